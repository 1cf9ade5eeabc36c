/*
 * Describes the password login request. getPath names the endpoint, and the two chained setters
 * fill in the phone number and the password.
 */
package com.vellara.ysj.http.api;

import request.RequestApi;

/**
 * 登录接口
 */
public final class LoginApi implements RequestApi {

    /** 手机号 */
    private String username;

    /** 密码 */
    private String password;

    public LoginApi() {}

    @Override
    public String getPath() {
        return "/p/login/pwd";
    }

    /**
     * The password is held as plain text in this object.
     */
    public LoginApi setPassword(String password) {
        this.password = password;
        return this;
    }


    public LoginApi setUsername(String username) {
        this.username = username;
        return this;
    }

}
