/*
 * Asks for an SMS code for a phone number, passing a picture code, a uuid and an int type along
 * with it. Each value is set by a chained setter.
 */
package com.vellara.ysj.http.api;

import request.RequestApi;

/**
 *    desc   : 获取验证码
 */
public final class GetCodeApi implements RequestApi {

    private String phone;

    private String picCode;

    /**
     * Has the same name and type as the uuid that GetImgCodeApi.Bean returns.
     */
    private String uuid;

    private int type;

    public GetCodeApi setPhone(String phone) {
        this.phone = phone;
        return this;
    }

    public GetCodeApi setPicCode(String picCode) {
        this.picCode = picCode;
        return this;
    }

    public GetCodeApi setType(int type) {
        this.type = type;
        return this;
    }

    public GetCodeApi setUuid(String uuid) {
        this.uuid = uuid;
        return this;
    }

    @Override
    public String getPath() {
        return "/p/sms/send";
    }

}
