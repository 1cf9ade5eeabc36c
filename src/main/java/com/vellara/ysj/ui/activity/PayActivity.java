/*
 * Resolves an order id from the intent, loads that order over GET and fills four text views with
 * it. The pay button posts the same orderId. The answer's body is a JSON string whose tradeStatus
 * decides the outcome: TRADE_SUCCESS closes the screen, and any other status reloads the order so
 * its shown status is current.
 */
package com.vellara.ysj.ui.activity;

import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.vellara.ysj.R;
import com.vellara.ysj.http.api.GetOrderDetailApi;
import com.vellara.ysj.http.api.SignPayInfoApi;
import com.vellara.ysj.http.model.HttpData;
import com.vellara.ysj.http.model.OrderData;

import base.BaseActivity;

import callback.HttpCallback;

import request.HttpGetRequest;
import request.HttpPostRequest;

/**
 * Payment screen for the order passed as extra "orderId" (String) or "order" (OrderData). It shows
 * the order and sends it to payment through /p/pay/ali/get/transit, whose answer carries the trade
 * state; an order not paid stays pending.
 */
public final class PayActivity extends BaseActivity {

    /**
     * Bound in initView and written only by loadOrder's success callback.
     */
    public TextView orderIdText, packageNameText, statusText, priceText;

    public String orderId;

    @Override
    public int getLayoutId() {
        return R.layout.pay_activity;
    }

    @Override
    public void initView() {
        orderIdText = findViewById(R.id.tv_order_id);
        packageNameText = findViewById(R.id.tv_package_name);
        statusText = findViewById(R.id.tv_order_status);
        priceText = findViewById(R.id.tv_order_price);
        setOnClickListener(R.id.btn_pay);
    }

    @Override
    public void initData() {
        OrderData order = getSerializable("order");
        // A serialized OrderData extra takes precedence over the plain string extra.
        orderId = order != null ? order.getOrderId() : getString("orderId");
        // Without either extra there is nothing to load or pay, so the screen closes at once.
        if (orderId == null) {
            toast("数据异常，请稍后重试");
            finish();
            return;
        }
        loadOrder();
    }

    public final void loadOrder() {
        new HttpGetRequest(this)
                .api(new GetOrderDetailApi().setOrderId(orderId))
                .request(new HttpCallback<HttpData<OrderData>>(this) {
                    @Override
                    public void onSucceed(HttpData<OrderData> result) {
                        // On a non-200 code or missing data, only the server's message is shown
                        // and the views keep their previous text.
                        if (result.getCode() != 200 || result.getData() == null) {
                            toast(result.getMessage());
                            return;
                        }
                        OrderData order = result.getData();
                        orderIdText.setText(order.getOrderId());
                        packageNameText.setText(order.getProductName());
                        // Status 1 shows as pending, 3 as completed, and any other value as
                        // closed.
                        statusText.setText(order.getOrderStatus() == 1 ? "待支付" : order.getOrderStatus() == 3 ? "已完成" : "已关闭");
                        // The price is divided by 100, so a totalPrice of 1999 shows as 19.99;
                        // String.format uses the default locale's decimal separator.
                        priceText.setText(String.format("%.2f", order.getTotalPrice() / 100.0));
                    }
                });
    }

    @Override
    public void onClick(View view) {
        if (view.getId() != R.id.btn_pay) return;
        new HttpPostRequest(this)
                .api(new SignPayInfoApi().setBody(orderId))
                .request(new HttpCallback<HttpData<SignPayInfoApi.Bean>>(this) {
                    @Override
                    public void onSucceed(HttpData<SignPayInfoApi.Bean> result) {
                        if (result.getCode() != 200 || result.getData() == null) {
                            toast(result.getMessage());
                            return;
                        }
                        // getBody returns JSON text, and only its tradeStatus field is read.
                        String status = JsonParser.parseString(result.getData().getBody())
                                .getAsJsonObject().get("tradeStatus").getAsString();
                        if ("TRADE_SUCCESS".equals(status)) {
                            toast("支付成功");
                            finish();
                            return;
                        }
                        toast("支付未完成");
                        // A payment that is not finished reloads the order so the status text
                        // shows its current state.
                        loadOrder();
                    }
                });
    }
}
