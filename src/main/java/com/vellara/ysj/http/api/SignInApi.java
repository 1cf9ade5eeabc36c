/*
 * Names the daily sign-in endpoint. The request takes no parameters.
 */
package com.vellara.ysj.http.api;

import request.RequestApi;

/**
 * 签到
 */
public class SignInApi implements RequestApi {


    public SignInApi() {
    }

    @Override
    public String getPath() {
        return "/p/points/sign";
    }

}
