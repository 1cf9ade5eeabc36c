/*
 * Describes the request that grants another phone number access to instances for a limited time.
 * Chained setters fill in the duration, its unit, the instances and the phone number.
 */
package com.vellara.ysj.http.api;

import request.RequestApi;

import com.vellara.ysj.http.model.InstanceChannelData;

import java.util.List;

/**
 * A duration left unset stays 0, and the unit, instances and phone number stay null.
 */
public class InstanceShareApi implements RequestApi {

    /** 时间 */
    private int duration;

    /** 时间单位 */
    private String durationType;

    /** 实例列表 */
    private List<InstanceChannelData> instances;

    /** 电话号码 */
    private String phoneNumber;

    public InstanceShareApi() {
    }

    @Override
    public String getPath() {
        return "/p/myInstance/device/auth";
    }

    /**
     * This number only has meaning together with durationType, which names its unit.
     */
    public InstanceShareApi setDuration(int duration) {
        this.duration = duration;
        return this;
    }

    public InstanceShareApi setDurationType(String durationType) {
        this.durationType = durationType;
        return this;
    }

    public InstanceShareApi setInstances(List<InstanceChannelData> instances) {
        this.instances = instances;
        return this;
    }

    public InstanceShareApi setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
        return this;
    }
}
