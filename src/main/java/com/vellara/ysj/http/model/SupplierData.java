/*
 * Holds one supplier record tied to a package: a numeric id, package and supplier IDs, status and
 * weight, a remark, and audit fields naming who created and last updated it and when. Every field
 * has a getter and setter that store and return the value unchanged; nothing checks ranges or
 * fills defaults.
 */
package com.vellara.ysj.http.model;

public class SupplierData {

    /**
     * Int fields start at 0 until set, so a real 0 cannot be told apart from an unset value.
     */
    private int id;

    private int packageId;

    private int supplierId;

    private int status;

    private int weight;

    private String remark;

    private String createBy;

    /**
     * Create and update times are plain strings; no format is enforced here.
     */
    private String createTime;

    private String updateBy;

    private String updateTime;

    public String getCreateBy() {
        return createBy;
    }

    public String getCreateTime() {
        return createTime;
    }

    public int getId() {
        return id;
    }

    public int getPackageId() {
        return packageId;
    }

    public String getRemark() {
        return remark;
    }

    public int getStatus() {
        return status;
    }

    public int getSupplierId() {
        return supplierId;
    }

    public String getUpdateBy() {
        return updateBy;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public int getWeight() {
        return weight;
    }

    public void setCreateBy(String createBy) {
        this.createBy = createBy;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setPackageId(int packageId) {
        this.packageId = packageId;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setSupplierId(int supplierId) {
        this.supplierId = supplierId;
    }

    public void setUpdateBy(String updateBy) {
        this.updateBy = updateBy;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }
}
