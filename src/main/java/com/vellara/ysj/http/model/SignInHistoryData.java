/*
 * Holds one sign-in history entry: the points earned as an int, plus the sign time and sign type
 * kept as strings. Each field has a getter and setter that store and return the value unchanged,
 * with no parsing or checks.
 */
package com.vellara.ysj.http.model;

public class SignInHistoryData {

    /**
     * 积分
     */
    private int pointNumber;

    /**
     * 打卡时间
     */
    private String signTime;

    /**
     * 类型
     */
    private String signType;

    public int getPointNumber() {
        return pointNumber;
    }

    public String getSignTime() {
        return signTime;
    }

    public String getSignType() {
        return signType;
    }

    public void setPointNumber(int pointNumber) {
        this.pointNumber = pointNumber;
    }

    public void setSignTime(String signTime) {
        this.signTime = signTime;
    }

    public void setSignType(String signType) {
        this.signType = signType;
    }
}
