/*
 * Customizes one instance, chosen by code, with a name, a description and an order number. The
 * nested Bean carries back only an int code and a message.
 */
package com.vellara.ysj.http.api;

import request.RequestApi;

/**
 *    desc   : 自定义设备
 */
public class InstanceCustomizeApi implements RequestApi {

    private String instanceCode;

    private String name;

    private String desc;

    /**
     * Stays 0 when setOrderNum is not called.
     */
    private int orderNum;

    public InstanceCustomizeApi setDesc(String desc) {
        this.desc = desc;
        return this;
    }

    public InstanceCustomizeApi setInstanceCode(String instanceCode) {
        this.instanceCode = instanceCode;
        return this;
    }

    public InstanceCustomizeApi setName(String name) {
        this.name = name;
        return this;
    }

    public InstanceCustomizeApi setOrderNum(int orderNum) {
        this.orderNum = orderNum;
        return this;
    }

    @Override
    public String getPath() {
        return "/p/myInstance";
    }

    /**
     * Does not extend HttpData, so the reply status is read from getCode and getMsg directly; both
     * read 0 or null if absent.
     */
    public final static class Bean {

        private int code;

        private String msg;

        public int getCode() {
            return code;
        }

        public String getMsg() {
            return msg;
        }
    }
}
