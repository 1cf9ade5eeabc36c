/*
 * Describes the request that rebinds instances to another phone number. It carries only the
 * instance list and the target number.
 */
package com.vellara.ysj.http.api;

import request.RequestApi;

import com.vellara.ysj.http.model.InstanceChannelData;

import java.util.List;

public class InstanceTransferApi implements RequestApi {

    /** 实例列表 */
    private List<InstanceChannelData> instances;

    /** 电话号码 */
    private String phoneNumber;

    public InstanceTransferApi() {
    }

    @Override
    public String getPath() {
        return "/p/myInstance/changeBind";
    }

    public InstanceTransferApi setInstances(List<InstanceChannelData> instances) {
        this.instances = instances;
        return this;
    }

    /**
     * The number that the listed instances are rebound to. If it is never set, it stays null.
     */
    public InstanceTransferApi setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
        return this;
    }
}
