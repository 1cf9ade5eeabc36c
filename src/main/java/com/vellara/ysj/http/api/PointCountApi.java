/*
 * Describes the request that queries a user's points summary. The request carries no parameters,
 * and Bean holds the figures that come back.
 */
package com.vellara.ysj.http.api;

import request.RequestApi;

/**
 * 查询积分详情
 */
public class PointCountApi implements RequestApi {

    public PointCountApi() {
    }

    @Override
    public String getPath() {
        return "/p/points/count";
    }

    /**
     * Holds the points figures through getters only. It does not extend HttpData, unlike the Bean
     * classes of several other requests here.
     */
    public static final class Bean  {

        /** 目前满足的使用点数 */
        private int remainingPoints;

        /** 已使用积分 */
        private int usePoints;

        /** 已签到天数 */
        private int signNumber;

        /** 总使用时长 */
        private int duration;

        /** 总积分 */
        private int totalPoints;

        public int getDuration() {
            return duration;
        }

        public int getRemainingPoints() {
            return remainingPoints;
        }

        public int getSignNumber() {
            return signNumber;
        }

        public int getTotalPoints() {
            return totalPoints;
        }

        public int getUsePoints() {
            return usePoints;
        }
    }
}
