/*
 * Requests a page of orders. The nested Bean extends HttpData<Void> and returns OrderData rows
 * with an int total.
 */
package com.vellara.ysj.http.api;

import request.RequestApi;

import com.vellara.ysj.http.model.HttpData;
import com.vellara.ysj.http.model.OrderData;

import java.util.List;

/**
 *    desc   : 获取订单列表
 */
public class GetOrderListApi implements RequestApi {

    /**
     * Starts at 0 when setPageNum is not called.
     */
    private int pageNum;

    /**
     * Defaults to 10000 rather than 0, and setPageSize replaces that value.
     */
    private int pageSize = 10000;

    public GetOrderListApi setPageNum(int pageNum) {
        this.pageNum = pageNum;
        return this;
    }

    public GetOrderListApi setPageSize(int pageSize) {
        this.pageSize = pageSize;
        return this;
    }

    @Override
    public String getPath() {
        return "/p/order/list";
    }

    public final static class Bean extends HttpData<Void> {

        private List<OrderData> rows;

        private int total;

        public List<OrderData> getRows() {
            return rows;
        }

        public int getTotal() {
            return total;
        }
    }

}
