/*
 * Cancels sharing for one instance, given as a single InstanceChannelData record set through a
 * chained setter.
 */
package com.vellara.ysj.http.api;

import request.RequestApi;

import com.vellara.ysj.http.model.InstanceChannelData;

/**
 *    desc   : 取消分享
 */
public class InstanceCancelShareApi implements RequestApi {

    private InstanceChannelData instance;

    public InstanceCancelShareApi setInstance(InstanceChannelData instance) {
        this.instance = instance;
        return this;
    }

    @Override
    public String getPath() {
        return "/p/myInstance/device/cancel/auth";
    }
}
