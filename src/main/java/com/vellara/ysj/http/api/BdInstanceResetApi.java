/*
 * Resets devices named by pad code strings; the nested Bean pairs one pad code with a task id.
 * InstanceResetApi shares this path but sends InstanceChannelData records.
 */
package com.vellara.ysj.http.api;

import request.RequestApi;

import java.util.List;

/**
 *    desc   : 重置设备
 */
public class BdInstanceResetApi implements RequestApi {

    private List<String> padCodes;

    public BdInstanceResetApi setPadCodes(List<String> padCodes) {
        this.padCodes = padCodes;
        return this;
    }


    @Override
    public String getPath() {
        return "/p/command/reset";
    }

    public final static class Bean {

        private String padCode;

        /**
         * The task id is a String here, whereas the reboot and screenshot Beans declare it as int.
         */
        private String taskId;

        public String getPadCode() {
            return padCode;
        }

        public String getTaskId() {
            return taskId;
        }
    }
}
