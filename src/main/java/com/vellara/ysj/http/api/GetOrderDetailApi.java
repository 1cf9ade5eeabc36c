/*
 * Fetches one order whose id is written into the request path.
 */
package com.vellara.ysj.http.api;

import request.RequestApi;

/**
 *    desc   : 视图订单详情
 */
public class GetOrderDetailApi implements RequestApi {

    @annotation.PathField
    private String orderId;

    public GetOrderDetailApi setOrderId(String orderId) {
        this.orderId = orderId;
        return this;
    }

    /**
     * Id "42" gives "/p/order/42"; an unset id gives "/p/order/null".
     */
    @Override
    public String getPath() {
        return "/p/order/" + orderId;
    }
}
