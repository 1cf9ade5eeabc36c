/*
 * Groups instances under one group: the group's id, name and order number, plus the list of
 * InstanceData belonging to it. The list is stored and returned by reference, so callers that
 * change it change this object's contents, and it stays null until set.
 */
package com.vellara.ysj.http.model;

import java.util.List;

public class InstanceListData {

    private int groupId;

    private String groupName;

    private int groupOrderNum;

    private List<InstanceData> instances;

    public int getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public int getGroupOrderNum() {
        return groupOrderNum;
    }

    public List<InstanceData> getInstances() {
        return instances;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setGroupOrderNum(int groupOrderNum) {
        this.groupOrderNum = groupOrderNum;
    }

    public void setInstances(List<InstanceData> instances) {
        this.instances = instances;
    }

}
