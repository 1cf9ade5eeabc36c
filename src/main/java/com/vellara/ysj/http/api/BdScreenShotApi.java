/*
 * Asks for screenshots of a list of pad codes at a given quality. The nested Bean returns each pad
 * code with an int task id. That id has the same int type as the task ids GetBdScreenShotApi
 * accepts in its Integer list.
 */
package com.vellara.ysj.http.api;

import request.RequestApi;

import java.util.List;

/**
 *    desc   : 设备截图
 */
public final class BdScreenShotApi implements RequestApi {

    private List<String> padCodes;
    /**
     * Stays 0 when setQuality is not called, since it is a primitive int.
     */
    private int quality;
    public BdScreenShotApi setPadCodes(List<String> padCodes) {
        this.padCodes = padCodes;
        return this;
    }
    public BdScreenShotApi setQuality(int quality) {
        this.quality = quality;
        return this;
    }

    @Override
    public String getPath() {
        return "/p/command/screenshot";
    }



    public final static class Bean {

        private String padCode;

        private int taskId;

        public String getPadCode() {
            return padCode;
        }

        public int getTaskId() {
            return taskId;
        }
    }
}
