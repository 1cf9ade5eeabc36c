/*
 * Describes a request with a phone number and SMS code. It sends them to the same path as
 * VerificationCodeLoginApi, but without the image code or uuid.
 */
package com.vellara.ysj.http.api;

import request.RequestApi;

public final class VerifyCodeApi implements RequestApi {

    /** 手机号 */
    private String phone;

    /** 验证码 */
    private String code;

    public VerifyCodeApi() {}

    @Override
    public String getPath() {
        return "/p/login/code";
    }

    public VerifyCodeApi setCode(String code) {
        this.code = code;
        return this;
    }

    
    public VerifyCodeApi setPhone(String phone) {
        this.phone = phone;
        return this;
    }
}
