/*
 * Describes a new instance group by name and order number, set through chained setters. It goes to
 * the same path that EditInstanceGroupApi uses.
 */
package com.vellara.ysj.http.api;

import request.RequestApi;

/**
 *    desc   : 新增实例组
 */
public class AddInstanceGroupApi implements RequestApi {

    private String groupName;

    /**
     * Primitive int, so it stays 0 when setOrderNum is not called.
     */
    private int orderNum;

    public AddInstanceGroupApi setGroupName(String groupName) {
        this.groupName = groupName;
        return this;
    }

    public AddInstanceGroupApi setOrderNum(int orderNum) {
        this.orderNum = orderNum;
        return this;
    }

    @Override
    public String getPath() {
        return "/p/group";
    }
}
