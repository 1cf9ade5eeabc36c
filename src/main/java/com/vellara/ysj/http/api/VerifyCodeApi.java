package com.vellara.ysj.http.api;

import bc.b_2;

/**
 * Shares its path with VerificationCodeLoginApi but holds only phone and code.
 */
public final class VerifyCodeApi implements b_2 {

    /** 手机号 */
    private String phone;

    /** 验证码 */
    private String code;

    public VerifyCodeApi() {}

    @Override
    public String a() {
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
