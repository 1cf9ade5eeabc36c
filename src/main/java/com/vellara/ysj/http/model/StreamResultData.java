/*
 * Carries the result of a streaming request: an access token and its expiry, the device and
 * instance IDs, the instance IP, and the signal server, coturn and ICE server details needed to
 * connect. Values are only stored and returned, and nothing is validated or derived here.
 */
package com.vellara.ysj.http.model;

import java.util.List;

public class StreamResultData {

    /**
     * 串流授权码
     */
    private String token;
    /**
     * 过期时间
     */
    private String expireTime;
    /**
     * 设备ID
     */
    private String deviceId;
    /**
     * 实例IP
     */
    private String ip;
    /**
     * 串流信令服务器
     */
    private BySignalServerInfoData signalServer;
    /**
     * coturn服务器
     */
    private ByCoturnInfoData coturnInfo;
    /**
     * 串流服务器ICE配置
     */
    private List<ByIceServerData> coturnServers;
    /**
     * 实例ID
     */
    private String instanceId;

    public ByCoturnInfoData getCoturnInfo() {
        return coturnInfo;
    }

    public List<ByIceServerData> getCoturnServers() {
        return coturnServers;
    }

    public String getDeviceId() {
        return deviceId;
    }

    /**
     * The expiry stays a string as received; any parsing or comparison is left to callers.
     */
    public String getExpireTime() {
        return expireTime;
    }

    public String getInstanceId() {
        return instanceId;
    }

    public String getIp() {
        return ip;
    }

    public BySignalServerInfoData getSignalServer() {
        return signalServer;
    }

    public String getToken() {
        return token;
    }

    public void setCoturnInfo(ByCoturnInfoData coturnInfo) {
        this.coturnInfo = coturnInfo;
    }

    /**
     * The list is stored by reference, so later changes the caller makes to it show through
     * getCoturnServers.
     */
    public void setCoturnServers(List<ByIceServerData> coturnServers) {
        this.coturnServers = coturnServers;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setExpireTime(String expireTime) {
        this.expireTime = expireTime;
    }

    public void setInstanceId(String instanceId) {
        this.instanceId = instanceId;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setSignalServer(BySignalServerInfoData signalServer) {
        this.signalServer = signalServer;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
