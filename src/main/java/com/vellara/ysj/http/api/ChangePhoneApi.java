/*
 * Carries a new phone number together with a code and a preCode for a phone change. Each value is
 * stored by a setter that returns this, and none of the setters checks its input.
 */
package com.vellara.ysj.http.api;

import request.RequestApi;

/**
 *    desc   : 修改手机号
 */
public final class ChangePhoneApi implements RequestApi {

    private String phone;

    private String code;

    private String preCode;

    public ChangePhoneApi setCode(String code) {
        this.code = code;
        return this;
    }

    public ChangePhoneApi setPhone(String phone) {
        this.phone = phone;
        return this;
    }

    public ChangePhoneApi setPreCode(String preCode) {
        this.preCode = preCode;
        return this;
    }

    @Override
    public String getPath() {
        return "user/phone";
    }
}
