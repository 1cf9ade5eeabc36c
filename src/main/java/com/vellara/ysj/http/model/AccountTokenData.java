/*
 * Carries a token string, readable only through its getter, on an HttpData base typed with Void.
 */
package com.vellara.ysj.http.model;

/**
 * @description :账号令牌数据
 */
public class AccountTokenData extends HttpData<Void> {

    private String token;//令牌

    public String getToken() {
        return token;
    }
}
