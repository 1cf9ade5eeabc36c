/*
 * Shows a bottom-sheet order summary for a package and, on confirm, creates an order on the server
 * and opens PayActivity with the returned order id. setPackage prices a new purchase of count
 * units, while setPackageWithInstances prices a renewal of count units for each listed instance
 * and keeps those instances. onClick chooses the request from that state: no instances means
 * CreateOrderApi, and otherwise CreateRenewOrderApi is sent with one InstanceChannelData per
 * instance, built by buildChannelList. One of the two setters must run before confirm, because
 * both requests read packageData and count.
 */
package app.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.LifecycleOwner;

import com.vellara.ysj.R;
import com.vellara.ysj.http.api.CreateOrderApi;
import com.vellara.ysj.http.api.CreateRenewOrderApi;
import com.vellara.ysj.http.model.HttpData;
import com.vellara.ysj.http.model.InstanceChannelData;
import com.vellara.ysj.http.model.InstanceData;
import com.vellara.ysj.http.model.PackageData;
import com.vellara.ysj.ui.activity.PayActivity;

import java.util.ArrayList;
import java.util.List;

import anim.AnimAction;
import androidx.annotation.NonNull;
import base.BaseDialog;
import callback.HttpCallback;
import callback.OnHttpListener;
import request.HttpPostRequest;

/**
 *    desc   : 创建订单对话框
 */
public class OrderDialogs {

    /**
     * 创建订单详细信息对话框
     */
    public static final class OrderDialogBuilder extends BaseDialog.Builder<OrderDialogBuilder> {

        /**
         * The top total and the grand total both show the same computed amount.
         */
        public final TextView totalPriceView;
        public final TextView packageContentView;
        public final TextView packagePriceView;
        public final TextView grandTotalView;
        /**
         * Set by either setter and read again by the requests when confirm is clicked.
         */
        public PackageData packageData;
        public int count;
        /**
         * Null or empty selects a new order on confirm, and a non-empty list selects a renewal.
         */
        public List<InstanceData> instances;
        /**
         * Handed to each HttpPostRequest built on confirm.
         */
        public LifecycleOwner lifecycleOwner;

        public OrderDialogBuilder(Context context,LifecycleOwner lifecycleOwner) {
            super(context);
            setContentView(R.layout.order_dialog);
            setAnimStyle(AnimAction.ANIM_BOTTOM);
            setGravity(Gravity.BOTTOM);
            totalPriceView = findViewById(R.id.tv_package_total_price);
            packageContentView = findViewById(R.id.tv_package_content);
            packagePriceView = findViewById(R.id.tv_package_price);
            grandTotalView = findViewById(R.id.tv_total_price);
            setOnClickListener(this, R.id.btn_purchase_confirm);
            this.lifecycleOwner=lifecycleOwner;
        }


        public OrderDialogBuilder setPackage(PackageData packageData, int count) {
            this.packageData = packageData;
            this.count = count;
            // Prices are stored in hundredths of the currency unit: a current price of 1990 with
            // count 3 gives 3 * 19.9 = 59.70. The %.2f format always shows two decimals.
            @SuppressLint("DefaultLocale") String total = String.format("%.2f", count * (packageData.getCurrentPrice()/100.0));
            totalPriceView.setText(total);
            // The content line shows the package name and the purchased quantity.
            packageContentView.setText(String.format(getString(R.string.package_detail_content), this.packageData.getName(), count));
            @SuppressLint("DefaultLocale") String price = String.format("%.2f", packageData.getCurrentPrice()/100.0);
            packagePriceView.setText(price);
            grandTotalView.setText(total);
            return this;
        }

        @SuppressLint("DefaultLocale")
        public OrderDialogBuilder setPackageWithInstances(PackageData packageData, int count, @NonNull List<InstanceData> instances) {
            this.packageData = packageData;
            this.count = count;
            this.instances = instances;
            // The renewal total also multiplies by the number of instances: price 1990, count 2
            // and 3 instances give 2 * 19.9 * 3 = 119.40, and the content line below shows 6
            // units.
            @SuppressLint("DefaultLocale") String total = String.format("%.2f", count * (packageData.getCurrentPrice()/100.0) * instances.size());
            totalPriceView.setText(total);
            packageContentView.setText(String.format(getString(R.string.package_detail_content), this.packageData.getName(), instances.size()*count));
            @SuppressLint("DefaultLocale") String price = String.format("%.2f", packageData.getCurrentPrice()/ 100.0);
            packagePriceView.setText(price);
            grandTotalView.setText(total);
            return this;
        }



        @Override
        public void onClick(View v) {
            // Only the purchase button is registered in the constructor, so this is the single
            // click path.
            if (v.getId() == R.id.btn_purchase_confirm) {
                // 没有续费实例时创建新订单
                if (instances == null || instances.isEmpty()) {
                    requestCreateOrder();
                } else {
                     requestRenewOrder();
                }
            }
        }

        /**
         * Sends the package id, the quantity and pay type "1"; on success, it reads the order id
         * from the response data and starts PayActivity with it under the "orderId" extra.
         */
        public final void requestCreateOrder() {
            ((HttpPostRequest) new HttpPostRequest(lifecycleOwner)
                    .api(new CreateOrderApi()
                            .setPackageId(packageData.getId())
                            .setQuantity(count)
                            .setPayType("1")
                    ))
                    .request(new HttpCallback<HttpData<CreateOrderApi.Bean>>(new OnHttpListener() {
                        @Override
                        public void onSucceed(Object result) {
                        }

                        @Override
                        public void onFail(Exception e) {
                        }
                    }) {
                        // This override of HttpCallback's success method is what opens the payment
                        // screen.
                        @Override
                        public void onSucceed(HttpData<CreateOrderApi.Bean> result) {
                            Intent intent = new Intent();
                            intent.setClass(OrderDialogBuilder.this.context, PayActivity.class);
                            intent.putExtra("orderId", result.getData().getOrderId());
                            OrderDialogBuilder.this.startActivity(intent);
                        }
                    });
        }

        /**
         * Follows the same flow as requestCreateOrder, but uses integer pay type and order type 1
         * and adds the channel list of the selected instances.
         */
        public final void requestRenewOrder() {
            ((HttpPostRequest) new HttpPostRequest(lifecycleOwner)
                    .api(new CreateRenewOrderApi()
                    .setPackageId(packageData.getId())
                    .setQuantity(count)
                    .setPayType(1).setOrderType(1)
                    .setInstances(buildChannelList())))
                    .request(new HttpCallback<HttpData<CreateRenewOrderApi.Bean>>(new OnHttpListener() {
                        @Override
                        public void onSucceed(Object result) {
                        }

                        @Override
                        public void onFail(Exception e) {
                        }
                    }) {
                        @Override
                        public void onSucceed(HttpData<CreateRenewOrderApi.Bean> result) {
                            Intent intent = new Intent();
                            intent.setClass(OrderDialogBuilder.this.context, PayActivity.class);
                            intent.putExtra("orderId", result.getData().getOrderId());
                            OrderDialogBuilder.this.startActivity(intent);
                        }
                    });
        }

        /**
         * Maps each instance to its source and code and keeps the input order; instances must be
         * non-null, which onClick ensures by taking this path only for a non-empty list.
         */
        public final List<InstanceChannelData> buildChannelList() {
            List<InstanceChannelData> list = new ArrayList<>();
            for (InstanceData item : instances) {
                list.add(new InstanceChannelData(item.getSource(), item.getJzyCode()));
            }
            return list;
        }
    }
}
