/*
 * Holds up to three signalling server addresses, one each for TCP, WS and WSS, as independent
 * strings; any of them stays null if never set, and the accessors do no validation.
 */
package com.vellara.ysj.http.model;

public class BySignalServerInfoData {
    private String tcpAddr;//TCP信令服务器

    private String wsAddr;//WS信令服务器

    private String wssAddr;//WSS信令服务器

    public String getTcpAddr() {
        return tcpAddr;
    }

    public String getWsAddr() {
        return wsAddr;
    }

    public String getWssAddr() {
        return wssAddr;
    }

    public void setTcpAddr(String tcpAddr) {
        this.tcpAddr = tcpAddr;
    }

    public void setWsAddr(String wsAddr) {
        this.wsAddr = wsAddr;
    }

    public void setWssAddr(String wssAddr) {
        this.wssAddr = wssAddr;
    }
}
