/*
 * Requests a connection token for one device, sending a pad code, a uuid and an online time. The
 * nested Bean returns a server token and a session id along with the pad code.
 */
package com.vellara.ysj.http.api;

import request.RequestApi;

/**
 *    desc   : 获取与设备连接的 token
 */
public final class GetConnectTokenApi implements RequestApi {

    private String padCode;

    private String uuid;

    /**
     * Primitive int, so it stays 0 when setOnlineTime is not called.
     */
    private int onlineTime;

    public GetConnectTokenApi setOnlineTime(int onlineTime) {
        this.onlineTime = onlineTime;
        return this;
    }

    public GetConnectTokenApi setPadCode(String padCode) {
        this.padCode = padCode;
        return this;
    }

    public GetConnectTokenApi setUuid(String uuid) {
        this.uuid = uuid;
        return this;
    }

    @Override
    public String getPath() {
        return "/p/auth/device/connect";
    }


    /**
     * Only getters are declared; unfilled fields read null, so a reply without a serverToken
     * yields null rather than an error.
     */
    public final static class Bean {

        private String serverToken;

        private String sessionId;

        private String padCode;

        public String getPadCode() {
            return padCode;
        }

        public String getServerToken() {
            return serverToken;
        }

        public String getSessionId() {
            return sessionId;
        }
    }

}
