/*
 * Replaces devices for a list of InstanceChannelData records, using a given brand and model
 * string. Brand and model stay null when their setters are not called.
 */
package com.vellara.ysj.http.api;

import request.RequestApi;

import com.vellara.ysj.http.model.InstanceChannelData;

import java.util.List;

/**
 *    desc   : 更换新设备
 */
public class InstanceNewDeviceApi implements RequestApi {

    private List<InstanceChannelData> instances;

    private String brand;

    private String model;

    public InstanceNewDeviceApi setBrand(String brand) {
        this.brand = brand;
        return this;
    }

    public InstanceNewDeviceApi setInstances(List<InstanceChannelData> instances) {
        this.instances = instances;
        return this;
    }

    public InstanceNewDeviceApi setModel(String model) {
        this.model = model;
        return this;
    }

    @Override
    public String getPath() {
        return "/p/command/newPad";
    }
}
