/*
 * Describes the request that turns on screenshot preview for instances. getPath names the
 * endpoint, and chained setters fill in the capture settings and the target instances. Each setter
 * returns this, so the whole request can be built in one expression.
 */
package com.vellara.ysj.http.api;

import request.RequestApi;

import com.vellara.ysj.http.model.InstanceChannelData;

import java.util.List;

/**
 * 开启实例预览
 */
public class InstanceScreenShotApi implements RequestApi {

    /** 覆盖间隔 */
    private int intervalTime;

    /** 过期时间 */
    private int expireTime;

    /** 缩放 */
    private int scale;

    /** 质量 */
    private int quality;

    /** 截屏类型 */
    private String screenshotType;

    /** 实例列表 */
    private List<InstanceChannelData> instances;

    /**
     * Until their setters run, the int settings stay at 0 and screenshotType and instances stay
     * null.
     */
    public InstanceScreenShotApi() {
    }

    @Override
    public String getPath() {
        return "/p/command/screenshot/syn";
    }

    public InstanceScreenShotApi setExpireTime(int expireTime) {
        this.expireTime = expireTime;
        return this;
    }

    /**
     * Keeps the caller's list reference, so later changes the caller makes to that list also show
     * up in this request.
     */
    public InstanceScreenShotApi setInstances(List<InstanceChannelData> instances) {
        this.instances = instances;
        return this;
    }

    public InstanceScreenShotApi setIntervalTime(int intervalTime) {
        this.intervalTime = intervalTime;
        return this;
    }

    public InstanceScreenShotApi setQuality(int quality) {
        this.quality = quality;
        return this;
    }

    public InstanceScreenShotApi setScale(int scale) {
        this.scale = scale;
        return this;
    }

    public InstanceScreenShotApi setScreenshotType(String screenshotType) {
        this.screenshotType = screenshotType;
        return this;
    }
}
