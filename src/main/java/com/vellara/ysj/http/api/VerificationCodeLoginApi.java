/*
 * Describes the login request that uses an SMS code. It carries the phone, the SMS code, an image
 * code and a uuid. Bean returns the session token.
 */
package com.vellara.ysj.http.api;

import request.RequestApi;

import com.vellara.ysj.http.model.HttpData;

public final class VerificationCodeLoginApi implements RequestApi {

    private String phone;
    private String code;
    private String picCode;
    private String uuid;

    public VerificationCodeLoginApi() {}


    @Override
    public String getPath() {
        return "/p/login/code";
    }



    public VerificationCodeLoginApi setCode(String code) {
        this.code = code;
        return this;
    }

    public VerificationCodeLoginApi setPhone(String phone) {
        this.phone = phone;
        return this;
    }

    /**
     * picCode is the image code. It goes together with uuid, which names the image challenge it
     * answers.
     */
    public VerificationCodeLoginApi setPicCode(String picCode) {
        this.picCode = picCode;
        return this;
    }

    public VerificationCodeLoginApi setUuid(String uuid) {
        this.uuid = uuid;
        return this;
    }

    /**
     * Holds the token returned by a successful code login.
     */
    public static class Bean extends HttpData<Void> {

        private String token;

        public String getToken() {
            return token;
        }
    }
}
