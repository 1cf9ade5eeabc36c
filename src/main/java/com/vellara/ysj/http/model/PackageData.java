/*
 * Describes a purchasable package: its code, name, product name, descriptions, instance grade,
 * online time, sort order, status, three picture URLs, audit fields, and the suppliers offering it
 * as a list of SupplierData. Prices come as three doubles, original, current and shown, each
 * stored as given with no relation enforced between them. It is Serializable, so the supplier list
 * and its elements must be serializable too for the whole object to serialize.
 */
package com.vellara.ysj.http.model;

import java.io.Serializable;
import java.util.List;

/**
 * @description :套餐
 */
public class PackageData implements Serializable {

    private String code;//套餐编码
    private String contentDesc;//套餐描述
    private String createBy;
    private String createTime;
    /**
     * currentPrice, originalPrice and showPrice are doubles, so binary rounding can appear; for
     * example, 0.1 plus 0.2 is not exactly 0.3, so compare them with care.
     */
    private double currentPrice;//现价
    private String discountDesc;//促销描述
    /**
     * id is a primitive int, separate from the string code, and an unset id reads as 0.
     */
    private int id;
    private String instanceGrade;//实例等级
    private String name;//套餐名称
    /**
     * onlineTime is an int with no unit stated here; the field comment calls it the instance
     * expiry time.
     */
    private int onlineTime;//实例过期时间
    /**
     * orderNum is only stored, and no method here sorts by it.
     */
    private int orderNum;//排序号
    private double originalPrice;
    /**
     * There are three fixed picture slots rather than a list, and any of them may be null.
     */
    private String picUrl1;//图片url
    private String picUrl2;
    private String picUrl3;
    private String productName;
    private String remark;
    private double showPrice;//展示价格
    /**
     * status is an int code, and which values mean on sale is not decided here.
     */
    private int status;//套餐状态
    /**
     * The list is returned by reference through getSupplierList, so changes to the returned list
     * change this package; it stays null until set.
     */
    private List<SupplierData> supplierList;
    private String updateBy;
    private String updateTime;


    public String getCode() {
        return code;
    }

    public String getContentDesc() {
        return contentDesc;
    }

    public String getCreateBy() {
        return createBy;
    }

    public String getCreateTime() {
        return createTime;
    }

    public double getCurrentPrice() {
        return currentPrice;
    }

    public String getDiscountDesc() {
        return discountDesc;
    }

    public int getId() {
        return id;
    }

    public String getInstanceGrade() {
        return instanceGrade;
    }

    public String getName() {
        return name;
    }

    public int getOnlineTime() {
        return onlineTime;
    }

    public int getOrderNum() {
        return orderNum;
    }

    public double getOriginalPrice() {
        return originalPrice;
    }

    public String getPicUrl1() {
        return picUrl1;
    }

    public String getPicUrl2() {
        return picUrl2;
    }

    public String getPicUrl3() {
        return picUrl3;
    }

    public String getProductName() {
        return productName;
    }

    public String getRemark() {
        return remark;
    }

    public double getShowPrice() {
        return showPrice;
    }

    public int getStatus() {
        return status;
    }

    public List<SupplierData> getSupplierList() {
        return supplierList;
    }

    public String getUpdateBy() {
        return updateBy;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setContentDesc(String contentDesc) {
        this.contentDesc = contentDesc;
    }

    public void setCreateBy(String createBy) {
        this.createBy = createBy;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setCurrentPrice(double currentPrice) {
        this.currentPrice = currentPrice;
    }

    public void setDiscountDesc(String discountDesc) {
        this.discountDesc = discountDesc;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setInstanceGrade(String instanceGrade) {
        this.instanceGrade = instanceGrade;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOnlineTime(int onlineTime) {
        this.onlineTime = onlineTime;
    }

    public void setOrderNum(int orderNum) {
        this.orderNum = orderNum;
    }

    public void setOriginalPrice(double originalPrice) {
        this.originalPrice = originalPrice;
    }

    public void setPicUrl1(String picUrl1) {
        this.picUrl1 = picUrl1;
    }

    public void setPicUrl2(String picUrl2) {
        this.picUrl2 = picUrl2;
    }

    public void setPicUrl3(String picUrl3) {
        this.picUrl3 = picUrl3;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setShowPrice(double showPrice) {
        this.showPrice = showPrice;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setSupplierList(List<SupplierData> supplierList) {
        this.supplierList = supplierList;
    }

    public void setUpdateBy(String updateBy) {
        this.updateBy = updateBy;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }
}
