/*
 * Reboots devices named by pad code strings; the nested Bean pairs one pad code with an int task
 * id. InstanceRebootApi shares this path but sends InstanceChannelData records instead.
 */
package com.vellara.ysj.http.api;

import request.RequestApi;

import java.util.List;

/**
 *    desc   : 重启设备
 */
public final class BdInstanceRebootApi implements RequestApi {

    private List<String> padCodes;

    public BdInstanceRebootApi setPadCodes(List<String> padCodes) {
        this.padCodes = padCodes;
        return this;
    }

    @Override
    public String getPath() {
        return "/p/command/reboot";
    }

    /**
     * Only getters are declared, so a Bean that was never filled returns null and 0.
     */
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
