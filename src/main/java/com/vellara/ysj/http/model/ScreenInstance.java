/*
 * Holds one instance's code and screenshot URL in plain fields, each read and written through a
 * getter and setter that store and return the value unchanged.
 */
package com.vellara.ysj.http.model;

public class ScreenInstance {

    private String instanceCode;
    private String screenshotUrl;
    private int expireTime;

    public String getInstanceCode() {
        return instanceCode;
    }

    public String getScreenshotUrl() {
        return screenshotUrl;
    }

    public void setInstanceCode(String instanceCode) {
        this.instanceCode = instanceCode;
    }

    public void setScreenshotUrl(String screenshotUrl) {
        this.screenshotUrl = screenshotUrl;
    }
}
