/*
 * Pairs a forward server's public IP string with an int isp code, and its accessors pass both
 * values through without checks.
 */
package com.vellara.ysj.http.model;

public class ByForwardServerData {

    private int isp;

    private String publicIp;


    public int getIsp() {
        return isp;
    }

    public String getPublicIp() {
        return publicIp;
    }

    public void setIsp(int isp) {
        this.isp = isp;
    }

    public void setPublicIp(String publicIp) {
        this.publicIp = publicIp;
    }
}
