/*
 * Holds one order: the ids of the order, user and package, the package and product names, the
 * type, status, pay and delivery codes, prices, quantities and a nested OrderUser, plus a separate
 * time string for each stage from creation to refund. Accessors pass values through unchanged, and
 * nothing here computes totalPrice from unitPrice and quantity or checks that they agree.
 */
package com.vellara.ysj.http.model;

import java.io.Serializable;

/**
 * It is Serializable with no declared serialVersionUID, so the nested OrderUser must also be
 * serializable, and changing the set of fields changes the computed version.
 */
public class OrderData implements Serializable {
    /**
     * Each stage time is a separate string and stays null until that stage's value is set.
     */
    private String cancelTime;//取消时间

    private String closeTime;//关闭时间

    private String createTime;//创建时间

    private String deliveryTime;//发货时间

    private int deliveryType;//发货方式

    /**
     * This starts at 1 rather than 0, so an order created with new and never given a value counts
     * one instance.
     */
    private int instanceQuantity = 1;//实例数量

    private String orderId;//订单id

    /**
     * Status, type, pay and delivery are int codes whose meanings are not defined in this class.
     */
    private int orderStatus;//订单状态

    private int orderType;//订单类型

    private int packageId;//套餐id

    private String packageName;//套餐名称

    private String payTime;//支付时间

    private int payType;//支付方式

    private String productName;//商品名称

    /**
     * This also defaults to 1, independently of instanceQuantity, and setting one does not change
     * the other.
     */
    private int quantity = 1;//数量

    private String refundTime;//退款时间

    /**
     * Prices here are ints, unlike the double prices in PackageData; no unit is stated, so convert
     * carefully when comparing the two.
     */
    private int totalPrice;//总金额

    private int unitPrice;//单价

    private OrderUser user;

    private int userId;//用户id


    public String getCancelTime() {
        return cancelTime;
    }

    public String getCloseTime() {
        return closeTime;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getDeliveryTime() {
        return deliveryTime;
    }

    public int getDeliveryType() {
        return deliveryType;
    }

    public int getInstanceQuantity() {
        return instanceQuantity;
    }

    public String getOrderId() {
        return orderId;
    }

    public int getOrderStatus() {
        return orderStatus;
    }

    public int getOrderType() {
        return orderType;
    }

    public int getPackageId() {
        return packageId;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getPayTime() {
        return payTime;
    }

    public int getPayType() {
        return payType;
    }

    public String getProductName() {
        return productName;
    }

    public int getQuantity() {
        return quantity;
    }

    public String getRefundTime() {
        return refundTime;
    }

    public int getTotalPrice() {
        return totalPrice;
    }

    public int getUnitPrice() {
        return unitPrice;
    }

    public OrderUser getUser() {
        return user;
    }

    public int getUserId() {
        return userId;
    }

    public void setCancelTime(String cancelTime) {
        this.cancelTime = cancelTime;
    }

    public void setCloseTime(String closeTime) {
        this.closeTime = closeTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setDeliveryTime(String deliveryTime) {
        this.deliveryTime = deliveryTime;
    }

    public void setDeliveryType(int deliveryType) {
        this.deliveryType = deliveryType;
    }

    public void setInstanceQuantity(int instanceQuantity) {
        this.instanceQuantity = instanceQuantity;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setOrderStatus(int orderStatus) {
        this.orderStatus = orderStatus;
    }

    public void setOrderType(int orderType) {
        this.orderType = orderType;
    }

    public void setPackageId(int packageId) {
        this.packageId = packageId;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setPayTime(String payTime) {
        this.payTime = payTime;
    }

    public void setPayType(int payType) {
        this.payType = payType;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public void setRefundTime(String refundTime) {
        this.refundTime = refundTime;
    }

    public void setTotalPrice(int totalPrice) {
        this.totalPrice = totalPrice;
    }

    public void setUnitPrice(int unitPrice) {
        this.unitPrice = unitPrice;
    }

    public void setUser(OrderUser user) {
        this.user = user;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }
}
