/*
 * Describes one instance group: its id, name, order number, member count, a default flag, a
 * remark, the owning user id, and audit fields recording who created and updated it and when.
 * Every numeric field is a primitive int, so an absent value reads as 0, and the time fields are
 * unparsed strings. Accessors pass values through with no checks.
 */
package com.vellara.ysj.http.model;

/**
 * @description :实例分组
 */
public class InstanceGroupData {


    private String createBy;

    private String createTime;

    /**
     * defaultFlag is a plain int, not a boolean, and which values mean default is not decided
     * here.
     */
    private int defaultFlag;

    private int groupId;

    private String groupName;

    private int orderNum;

    private String remark;

    /**
     * size is a stored count, and nothing here keeps it in step with any list of instances.
     */
    private int size;

    private String updateBy;

    private String updateTime;

    private int userId;


    public String getCreateBy() {
        return createBy;
    }

    public String getCreateTime() {
        return createTime;
    }

    public int getDefaultFlag() {
        return defaultFlag;
    }

    public int getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public int getOrderNum() {
        return orderNum;
    }

    public String getRemark() {
        return remark;
    }

    public int getSize() {
        return size;
    }

    public String getUpdateBy() {
        return updateBy;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public int getUserId() {
        return userId;
    }

    public void setCreateBy(String createBy) {
        this.createBy = createBy;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setDefaultFlag(int defaultFlag) {
        this.defaultFlag = defaultFlag;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setOrderNum(int orderNum) {
        this.orderNum = orderNum;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setUpdateBy(String updateBy) {
        this.updateBy = updateBy;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }
}
