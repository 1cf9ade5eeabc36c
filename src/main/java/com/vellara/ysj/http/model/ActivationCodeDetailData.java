/*
 * Plain holder for an activation code's details: the code itself, its expiry time, the instance
 * code it belongs to and an error message, each a string passed through getters and setters
 * without checks.
 */
package com.vellara.ysj.http.model;

/**
 * @description :激活码详情
 */
public class ActivationCodeDetailData {

    private String activationCode;//激活码

    /**
     * The expiry is kept as an unparsed string, and no format is enforced here.
     */
    private String expireTime;//过期时间

    private String instanceCode;//实例码

    private String msg;//错误消息


    public String getActivationCode() {
        return activationCode;
    }

    public String getExpireTime() {
        return expireTime;
    }

    public String getInstanceCode() {
        return instanceCode;
    }

    public String getMsg() {
        return msg;
    }

    public void setActivationCode(String activationCode) {
        this.activationCode = activationCode;
    }

    public void setExpireTime(String expireTime) {
        this.expireTime = expireTime;
    }

    public void setInstanceCode(String instanceCode) {
        this.instanceCode = instanceCode;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
