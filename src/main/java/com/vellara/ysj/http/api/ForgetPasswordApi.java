/*
 * Carries a phone number, a new password and a code for a forgotten-password reset. Each value is
 * stored by a setter that returns this, with no checks on the values.
 */
package com.vellara.ysj.http.api;

import request.RequestApi;

/**
 *    desc   : 忘记密码
 */
public final class ForgetPasswordApi implements RequestApi {
    private String phone;

    private String password;

    private String code;

    public ForgetPasswordApi setCode(String code) {
        this.code = code;
        return this;
    }

    public ForgetPasswordApi setPassword(String password) {
        this.password = password;
        return this;
    }

    public ForgetPasswordApi setPhone(String phone) {
        this.phone = phone;
        return this;
    }

    @Override
    public String getPath() {
        return "/p/pwd/forget";
    }
}
