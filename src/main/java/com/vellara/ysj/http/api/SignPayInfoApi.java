/*
 * Describes the request for Alipay payment information. One body string goes out, and Bean returns
 * a body string.
 */
package com.vellara.ysj.http.api;

import request.RequestApi;

/**
 * 查询支付信息
 */
public class SignPayInfoApi implements RequestApi {

    private String body;

    public SignPayInfoApi() {
    }

    @Override
    public String getPath() {
        return "/p/pay/ali/get/transit";
    }

    public SignPayInfoApi setBody(String body) {
        this.body = body;
        return this;
    }

    /**
     * Wraps the single body string from the response.
     */
    public static final class Bean {

        private String body;

        public String getBody() {
            return body;
        }
    }
}
