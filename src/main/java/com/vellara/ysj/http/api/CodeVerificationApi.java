/*
 * Checks a code against a phone number; the nested Bean carries back one boolean result.
 */
package com.vellara.ysj.http.api;

import request.RequestApi;

/**
 *    desc   : 验证验证码
 */
public class CodeVerificationApi implements RequestApi {

    private String code;

    private String phoneNumber;

    public CodeVerificationApi setCode(String code) {
        this.code = code;
        return this;
    }

    public CodeVerificationApi setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
        return this;
    }

    @Override
    public String getPath() {
        return "/p/check/code";
    }


    public final static class Bean {

        private boolean checkCode;

        /**
         * Returns false when the reply never filled checkCode, since that is the boolean default.
         */
        public boolean getCheckCode() {
            return checkCode;
        }
    }

}
