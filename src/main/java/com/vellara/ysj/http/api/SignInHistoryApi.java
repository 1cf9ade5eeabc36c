/*
 * Describes the request for the sign-in and points history. Bean holds the returned total and the
 * page of rows.
 */
package com.vellara.ysj.http.api;

import request.RequestApi;

import com.vellara.ysj.http.model.HttpData;
import com.vellara.ysj.http.model.SignInHistoryData;

import java.util.List;

/**
 * 签到历史(积分历史)
 */
public class SignInHistoryApi implements RequestApi {

    /** 页码 */
    private int pageNum;

    /** 每页数量 */
    private int pageSize = 10000;

    /**
     * pageNum and pageSize have no setters, so every request carries pageNum 0 and pageSize 10000.
     */
    public SignInHistoryApi() {
    }

    @Override
    public String getPath() {
        return "/p/points/sign/records";
    }

    /**
     * total is the reported record count, and rows holds the records of this page.
     */
    public static final class Bean extends HttpData<Void> {

        private int total;

        private List<SignInHistoryData> rows;

        public List<SignInHistoryData> getRows() {
            return rows;
        }

        public int getTotal() {
            return total;
        }
    }
}
