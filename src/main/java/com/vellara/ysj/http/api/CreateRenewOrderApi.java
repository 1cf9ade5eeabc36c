/*
 * Builds a renewal order from a package id, a quantity, an order type, a pay type and a list of
 * InstanceChannelData records, each set through a chained setter. The nested Bean returns the new
 * order id as a String.
 */
package com.vellara.ysj.http.api;

import request.RequestApi;

import com.vellara.ysj.http.model.InstanceChannelData;

import java.util.List;

/**
 *    desc   : 创建续费订单
 */
public class CreateRenewOrderApi implements RequestApi {

    private int packageId;

    private int quantity;

    /**
     * orderType, like packageId, quantity and payType, is a primitive int and falls back to 0 when
     * its setter is not called.
     */
    private int orderType;

    /**
     * The setter stores the caller's list reference without copying it, so later changes to that
     * list are seen through this object.
     */
    private List<InstanceChannelData> instances;

    private int payType;

    public CreateRenewOrderApi setInstances(List<InstanceChannelData> instances) {
        this.instances = instances;
        return this;
    }

    public CreateRenewOrderApi setOrderType(int orderType) {
        this.orderType = orderType;
        return this;
    }

    public CreateRenewOrderApi setPackageId(int packageId) {
        this.packageId = packageId;
        return this;
    }

    public CreateRenewOrderApi setPayType(int payType) {
        this.payType = payType;
        return this;
    }

    public CreateRenewOrderApi setQuantity(int quantity) {
        this.quantity = quantity;
        return this;
    }

    @Override
    public String getPath() {
        return "/p/pay/renewV1";
    }

    public static final class Bean {

        private String orderId;

        public String getOrderId() {
            return orderId;
        }

        public void setOrderId(String orderId) {
            this.orderId = orderId;
        }
    }
}
