/*
 * Describes the request that redeems points for a single instance. It carries that instance and
 * the number of units to redeem.
 */
package com.vellara.ysj.http.api;

import request.RequestApi;

import com.vellara.ysj.http.model.InstanceChannelData;

/**
 * 兑换点数
 */
public class RenewInstanceByPointApi implements RequestApi {

    /**
     * Holds one instance, not a list, so each redemption targets exactly one instance.
     */
    private InstanceChannelData instance;

    /** 兑换点数数量 */
    private int redemptionNumber;

    public RenewInstanceByPointApi() {
    }

    @Override
    public String getPath() {
        return "/p/points/redemption";
    }

    public RenewInstanceByPointApi setInstance(InstanceChannelData instance) {
        this.instance = instance;
        return this;
    }


    public RenewInstanceByPointApi setRedemptionNumber(int redemptionNumber) {
        this.redemptionNumber = redemptionNumber;
        return this;
    }
}
