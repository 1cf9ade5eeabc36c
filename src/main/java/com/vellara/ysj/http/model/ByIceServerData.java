/*
 * Pairs an ICE server address string with an int isp code, and its accessors set and read both
 * values without any checks.
 */
package com.vellara.ysj.http.model;

/**
 * @description :icerver 数据
 */
public class ByIceServerData {
    private String addr;
    private int isp;

    public String getAddr() {
        return addr;
    }

    public int getIsp() {
        return isp;
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }

    public void setIsp(int isp) {
        this.isp = isp;
    }
}
