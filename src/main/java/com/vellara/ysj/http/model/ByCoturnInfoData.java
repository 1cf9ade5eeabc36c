/*
 * Holds two coturn server addresses, one for HTTP and one for HTTPS, as strings that are set and
 * read through plain accessors with no validation.
 */
package com.vellara.ysj.http.model;

public class ByCoturnInfoData {

    private String coturnHttp;

    private String coturnHttps;


    public String getCoturnHttp() {
        return coturnHttp;
    }

    public String getCoturnHttps() {
        return coturnHttps;
    }

    public void setCoturnHttp(String coturnHttp) {
        this.coturnHttp = coturnHttp;
    }

    public void setCoturnHttps(String coturnHttps) {
        this.coturnHttps = coturnHttps;
    }
}
