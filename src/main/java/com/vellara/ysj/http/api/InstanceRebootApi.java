/*
 * Reboots instances given as InstanceChannelData records, on the same path that
 * BdInstanceRebootApi uses with pad code strings; it declares no Bean.
 */
package com.vellara.ysj.http.api;

import request.RequestApi;

import com.vellara.ysj.http.model.InstanceChannelData;

import java.util.List;

/**
 *    desc   : 重启
 */
public class InstanceRebootApi implements RequestApi {

    private List<InstanceChannelData> instances;

    public InstanceRebootApi setInstances(List<InstanceChannelData> instances) {
        this.instances = instances;
        return this;
    }

    @Override
    public String getPath() {
        return "/p/command/reboot";
    }


}
