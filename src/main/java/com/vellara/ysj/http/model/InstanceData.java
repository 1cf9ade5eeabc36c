/*
 * Describes one cloud instance: its identity through instanceCode, jzyCode and name, its group
 * membership, its network addresses, status values, timestamps and a screenshot URL. It is
 * Serializable, so every field type here must stay serializable; at present all of them are
 * strings or ints. Accessors pass values through unchanged. InstanceListData holds a list of these
 * for each group.
 */
package com.vellara.ysj.http.model;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the JVM computes one from the class shape, and adding or
 * removing fields changes it for copies that were already serialized.
 */
public class InstanceData implements Serializable {

    private String auth;
    private String createTime;
    private String expireTime;
    private String forwardServer;
    /**
     * groupId is a primitive int, so a missing value reads as 0 rather than null.
     */
    private int groupId;
    private String groupName;
    private String instanceCode;
    private String instanceGrade;
    private String ip;
    private String jzyCode;
    private String maintainStatus;
    private String name;
    /**
     * Status comes in two forms: onlineStatus and maintainStatus are strings while status is an
     * int, so comparisons must match each type.
     */
    private String onlineStatus;
    private String publicIp;
    private String screenshotUrl;
    /**
     * source is an int, the same type as the source carried by InstanceChannelData.
     */
    private int source;
    private int status;


    public String getAuth() {
        return auth;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getExpireTime() {
        return expireTime;
    }

    public String getForwardServer() {
        return forwardServer;
    }

    public int getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getInstanceCode() {
        return instanceCode;
    }

    public String getInstanceGrade() {
        return instanceGrade;
    }

    public String getIp() {
        return ip;
    }

    public String getJzyCode() {
        return jzyCode;
    }

    public String getMaintainStatus() {
        return maintainStatus;
    }

    public String getName() {
        return name;
    }

    public String getOnlineStatus() {
        return onlineStatus;
    }

    public String getPublicIp() {
        return publicIp;
    }

    public String getScreenshotUrl() {
        return screenshotUrl;
    }

    public int getSource() {
        return source;
    }

    public int getStatus() {
        return status;
    }

    public void setAuth(String auth) {
        this.auth = auth;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setExpireTime(String expireTime) {
        this.expireTime = expireTime;
    }

    public void setForwardServer(String forwardServer) {
        this.forwardServer = forwardServer;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setInstanceCode(String instanceCode) {
        this.instanceCode = instanceCode;
    }

    public void setInstanceGrade(String instanceGrade) {
        this.instanceGrade = instanceGrade;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setJzyCode(String jzyCode) {
        this.jzyCode = jzyCode;
    }

    public void setMaintainStatus(String maintainStatus) {
        this.maintainStatus = maintainStatus;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOnlineStatus(String onlineStatus) {
        this.onlineStatus = onlineStatus;
    }

    public void setPublicIp(String publicIp) {
        this.publicIp = publicIp;
    }

    public void setScreenshotUrl(String screenshotUrl) {
        this.screenshotUrl = screenshotUrl;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
