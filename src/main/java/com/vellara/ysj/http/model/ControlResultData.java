/*
 * Holds the control-server part of a connect result: a token for that server, its ip, an instance
 * id, an idc string and an expiry, all plain strings with pass-through accessors. ConnectData
 * keeps one of these in its controlResult field.
 */
package com.vellara.ysj.http.model;

public class ControlResultData {

    private String expireTime;

    private String idc;

    private String instanceId;

    private String ip;

    private String token;//控制服务器token

    public String getExpireTime() {
        return expireTime;
    }

    public String getIdc() {
        return idc;
    }

    public String getInstanceId() {
        return instanceId;
    }

    public String getIp() {
        return ip;
    }

    public String getToken() {
        return token;
    }

    public void setExpireTime(String expireTime) {
        this.expireTime = expireTime;
    }

    public void setIdc(String idc) {
        this.idc = idc;
    }

    public void setInstanceId(String instanceId) {
        this.instanceId = instanceId;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
