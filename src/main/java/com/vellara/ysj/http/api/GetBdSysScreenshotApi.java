/*
 * Takes screenshots of a list of instance codes in one call. The nested Bean splits the outcome
 * into ScreenInstance successes, a list of failed codes as strings, and an int expiry time.
 */
package com.vellara.ysj.http.api;

import request.RequestApi;

import com.vellara.ysj.http.model.ScreenInstance;

import java.util.List;

/**
 *    desc   : 同步获取设备截图
 */
public final class GetBdSysScreenshotApi implements RequestApi {

    private List<String> instanceCodes;

    /**
     * A plain int that stays 0 when setSource is not called.
     */
    private int source;

    public GetBdSysScreenshotApi setInstanceCodes(List<String> instanceCodes) {
        this.instanceCodes = instanceCodes;
        return this;
    }

    public GetBdSysScreenshotApi setSource(int source) {
        this.source = source;
        return this;
    }

    @Override
    public String getPath() {
        return "/p/command/screenshot/syn";
    }


    public final static class Bean {

        private List<ScreenInstance> successList;

        private List<String> failList;

        /**
         * An int with no unit stated in this class; it reads 0 when absent.
         */
        private int expireTime;

        public int getExpireTime() {
            return expireTime;
        }

        public List<String> getFailList() {
            return failList;
        }

        public List<ScreenInstance> getSuccessList() {
            return successList;
        }
    }
}
