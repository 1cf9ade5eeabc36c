/*
 * Asks for new devices for a list of InstanceChannelData records. InstanceNewDeviceApi also sends
 * a brand and a model, and uses a different path.
 */
package com.vellara.ysj.http.api;

import request.RequestApi;

import com.vellara.ysj.http.model.InstanceChannelData;

import java.util.List;

/**
 *    desc   : 更改设备
 */
public class InstanceChangeDeviceApi implements RequestApi {

    private List<InstanceChannelData> instances;

    public InstanceChangeDeviceApi setInstances(List<InstanceChannelData> instances) {
        this.instances = instances;
        return this;
    }

    @Override
    public String getPath() {
        return "/p/myInstance/changeNewDevice";
    }
}
