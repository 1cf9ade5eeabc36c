/*
 * Holds a list of activation codes plus one instance record for a renewal. Both are set through
 * setters that return this, so the two calls can be chained in either order.
 */
package com.vellara.ysj.http.api;

import request.RequestApi;

import com.vellara.ysj.http.model.InstanceChannelData;

import java.util.List;

/**
 *    desc   : 激活码续费
 */
public class ActivationCodeRenewApi implements RequestApi {

    private List<String> activationCodes;

    /**
     * A single InstanceChannelData record, not a list, unlike the code list above.
     */
    private InstanceChannelData instance;

    public ActivationCodeRenewApi setActivationCodes(List<String> activationCodes) {
        this.activationCodes = activationCodes;
        return this;
    }

    public ActivationCodeRenewApi setInstance(InstanceChannelData instance) {
        this.instance = instance;
        return this;
    }

    @Override
    public String getPath() {
        return "/p/activationCode/renew";
    }


}
