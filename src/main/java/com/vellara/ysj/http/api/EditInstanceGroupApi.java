/*
 * Edits an instance group's name and order number, chosen by group id. It uses the same path as
 * AddInstanceGroupApi and differs only by the extra groupId field.
 */
package com.vellara.ysj.http.api;

import request.RequestApi;

/**
 *    desc   : 编辑实例组
 */
public class EditInstanceGroupApi implements RequestApi {

    private String groupName;

    private int orderNum;

    /**
     * Defaults to 0 when setGroupId is not called.
     */
    private int groupId;

    public EditInstanceGroupApi setGroupId(int groupId) {
        this.groupId = groupId;
        return this;
    }

    public EditInstanceGroupApi setGroupName(String groupName) {
        this.groupName = groupName;
        return this;
    }

    public EditInstanceGroupApi setOrderNum(int orderNum) {
        this.orderNum = orderNum;
        return this;
    }

    @Override
    public String getPath() {
        return "/p/group";
    }
}
