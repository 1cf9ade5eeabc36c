/*
 * Fetches the account profile without sending any fields of its own. The reply is read into the
 * nested Bean, which extends HttpData<Void> and exposes the profile only through getters.
 */
package com.vellara.ysj.http.api;

import request.RequestApi;

import com.vellara.ysj.http.model.HttpData;

/**
 *    desc   : 获取用户信息
 */
public final class GetAccountInfoApi implements RequestApi {


    @Override
    public String getPath() {
        return "/p/info";
    }

public final static class Bean extends HttpData<Void> {

    private String nickName;

    private String avatar;

    private String userName;

    private String phoneNumber;

    /**
     * An int, so it reads 0 when the reply lacks it; GetConnectKeyApi takes a user id as a String.
     */
    private int userId;

    public String getAvatar() {
        return avatar;
    }

    public String getNickName() {
        return nickName;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public int getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }
}
}
