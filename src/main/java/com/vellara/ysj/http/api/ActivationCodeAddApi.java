/*
 * Carries a list of activation codes for binding to the account. The list is set through a setter
 * that returns this, so calls can be chained, and the request path is fixed.
 */
package com.vellara.ysj.http.api;

import request.RequestApi;

import java.util.List;

/**
 *    desc   : 添加激活码
 */
public final class ActivationCodeAddApi implements RequestApi {

    private List<String> activationCodes;

    public ActivationCodeAddApi setActivationCodes(List<String> activationCodes) {
        this.activationCodes = activationCodes;
        return this;
    }

    @Override
    public String getPath() {
        return "/p/activationCode/bind";
    }

}
