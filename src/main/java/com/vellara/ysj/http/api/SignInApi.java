package com.vellara.ysj.http.api;

import bc.b_2;

/**
 * 签到
 */
public class SignInApi implements b_2 {


    /**
     * No request fields, so the class defines only this path.
     */
    public SignInApi() {
    }

    @Override
    public String a() {
        return "/p/points/sign";
    }

}
