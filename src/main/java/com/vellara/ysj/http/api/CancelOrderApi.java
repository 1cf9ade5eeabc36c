/*
 * Cancels an order whose id is written straight into the request path.
 */
package com.vellara.ysj.http.api;

import request.RequestApi;

/**
 *    desc   : 取消订单
 */
public class CancelOrderApi implements RequestApi {

    @annotation.PathField
    private String orderId;

    public CancelOrderApi setOrderId(String orderId) {
        this.orderId = orderId;
        return this;
    }

    /**
     * Plain string concatenation: id "42" gives "/p/pay/cancel/42", and an unset id gives
     * "/p/pay/cancel/null".
     */
    @Override
    public String getPath() {
        return "/p/pay/cancel/" + orderId;
    }
}
