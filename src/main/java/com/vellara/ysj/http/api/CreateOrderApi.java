/*
 * Creates a payment order from a package id, a quantity and a pay type string. The nested Bean
 * returns the new order id as a String, the same type that CancelOrderApi and GetOrderDetailApi
 * place in their paths.
 */
package com.vellara.ysj.http.api;

import request.RequestApi;

/**
 *    desc   : 充值
 */
public class CreateOrderApi implements RequestApi {

    private int packageId;

    private int quantity;

    private String payType;

    public CreateOrderApi setPackageId(int packageId) {
        this.packageId = packageId;
        return this;
    }

    public CreateOrderApi setQuantity(int quantity) {
        this.quantity = quantity;
        return this;
    }

    /**
     * The pay type is a String here, while CreateRenewOrderApi takes it as an int.
     */
    public CreateOrderApi setPayType(String payType) {
        this.payType = payType;
        return this;
    }

    @Override
    public String getPath() {
        return "/p/pay/ali/create";
    }

    public static final class Bean {

        private String orderId;

        public String getOrderId() {
            return orderId;
        }

        /**
         * Unlike the other Beans shown, this one also has a setter, so the order id can be written
         * after the reply is read.
         */
        public void setOrderId(String orderId) {
            this.orderId = orderId;
        }
    }
}
