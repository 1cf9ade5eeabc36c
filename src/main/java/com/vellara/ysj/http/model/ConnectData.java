/*
 * Gathers what a connect call to a cloud device yields: the access key and secret for its
 * signalling server, a server token, a session id, the pad code and an expiry. It also holds two
 * nested results, ControlResultData for the control server and StreamResultData, which the field
 * comment names as the signalling server address. Values pass through the getters and setters
 * unchanged, and the nested objects are held by reference, so changes made through
 * getControlResult or getStreamResult show up in this object.
 */
package com.vellara.ysj.http.model;

public class ConnectData {

    private String accessKey;//云机信令服务器accessKey

    private String accessSecretKey;//云机信令服务器通信密钥

    private ControlResultData controlResult;//行为结果

    /**
     * The expiry is a raw string, and nothing here parses it or compares it.
     */
    private String expireTime;//有效期

    private String padCode;//云机编码

    private String serverToken;//云机信令服务器token

    private String sessionId;

    private StreamResultData streamResult;//信令服务器地址

    public String getAccessKey() {
        return accessKey;
    }

    public String getAccessSecretKey() {
        return accessSecretKey;
    }

    public ControlResultData getControlResult() {
        return controlResult;
    }

    public String getExpireTime() {
        return expireTime;
    }

    public String getPadCode() {
        return padCode;
    }

    public String getServerToken() {
        return serverToken;
    }

    public String getSessionId() {
        return sessionId;
    }

    public StreamResultData getStreamResult() {
        return streamResult;
    }

    public void setAccessKey(String accessKey) {
        this.accessKey = accessKey;
    }

    public void setAccessSecretKey(String accessSecretKey) {
        this.accessSecretKey = accessSecretKey;
    }

    public void setControlResult(ControlResultData controlResult) {
        this.controlResult = controlResult;
    }

    public void setExpireTime(String expireTime) {
        this.expireTime = expireTime;
    }

    public void setPadCode(String padCode) {
        this.padCode = padCode;
    }

    public void setServerToken(String serverToken) {
        this.serverToken = serverToken;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setStreamResult(StreamResultData streamResult) {
        this.streamResult = streamResult;
    }
}
