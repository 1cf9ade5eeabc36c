/*
 * Asks for a device connection using a jzyCode, a user id string, and three ints: source,
 * assignTime and assignCount. GetConnectTokenApi shares this path but sends a different set of
 * fields, and this class declares no Bean.
 */
package com.vellara.ysj.http.api;

import request.RequestApi;

/**
 *    desc   : 请求设备连接
 */
public class GetConnectKeyApi implements RequestApi {

    private String jzyCode;

    /**
     * A String here, whereas GetAccountInfoApi.Bean returns the user id as an int, so an id taken
     * from there has to be converted first.
     */
    private String userId;

    private int source;

    private int assignTime;

    private int assignCount;

    public GetConnectKeyApi setAssignCount(int assignCount) {
        this.assignCount = assignCount;
        return this;
    }

    public GetConnectKeyApi setAssignTime(int assignTime) {
        this.assignTime = assignTime;
        return this;
    }

    public GetConnectKeyApi setJzyCode(String jzyCode) {
        this.jzyCode = jzyCode;
        return this;
    }

    public GetConnectKeyApi setSource(int source) {
        this.source = source;
        return this;
    }

    public GetConnectKeyApi setUserId(String userId) {
        this.userId = userId;
        return this;
    }

    @Override
    public String getPath() {
        return "/p/auth/device/connect";
    }
}
