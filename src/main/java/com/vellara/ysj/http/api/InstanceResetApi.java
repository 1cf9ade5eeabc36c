/*
 * Resets instances given as InstanceChannelData records, on the same path that BdInstanceResetApi
 * uses with pad code strings.
 */
package com.vellara.ysj.http.api;

import request.RequestApi;

import com.vellara.ysj.http.model.InstanceChannelData;

import java.util.List;

/**
 *    desc   : 重置设备
 */
public class InstanceResetApi implements RequestApi {

    private List<InstanceChannelData> instances;

    public InstanceResetApi setInstances(List<InstanceChannelData> instances) {
        this.instances = instances;
        return this;
    }

    @Override
    public String getPath() {
        return "/p/command/reset";
    }
}
