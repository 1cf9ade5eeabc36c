/*
 * Lists OrderData items with their status, type, quantity and prices. The cancel and pay buttons
 * appear only for status 1. Tapping cancel or pay forwards the order to the caller's Handler in a
 * Message: what is 1002 for cancel and 1001 for pay, and obj is the order. A long press on the
 * order-id area copies the order id to the system clipboard.
 */
package adapter;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import base.BaseRecyclerAdapter;
import com.vellara.ysj.R;
import com.vellara.ysj.http.model.OrderData;
import common.BaseListAdapter;
import toast.ToastUtil;

public class OrderAdapter extends BaseListAdapter<OrderData> implements
        BaseRecyclerAdapter.OnItemChildClickListener,
        BaseRecyclerAdapter.OnItemChildLongClickListener {
    private Handler handler;
    public OrderAdapter(Context context, Handler handler) {
        super(context);
        this.handler = handler;
        // Only these two ids reach onItemChildClick, and only ll_order_id reaches
        // onItemChildLongClick.
        setOnItemChildClickListener(R.id.tv_cancel, this);
        setOnItemChildClickListener(R.id.tv_pay, this);
        setOnItemChildLongClickListener(R.id.ll_order_id, this);
    }

    @NonNull
    @Override
    public OrderViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new OrderViewHolder();
    }

    @Override
    public boolean onItemChildLongClick(@NonNull RecyclerView recyclerView, @NonNull View childView, int position) {
        ClipboardManager clipboard = (ClipboardManager)getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        // Puts the order id as plain text on the system clipboard, replacing what was there.
        ClipData clip = ClipData.newPlainText("Label", getItem(position).getOrderId());
        clipboard.setPrimaryClip(clip);
        ToastUtil.show("复制成功");
        return false;
    }

    @Override
    public void onItemChildClick(@NonNull RecyclerView recyclerView, @NonNull View childView, int position) {
        // A fresh Message each tap; its obj is the tapped OrderData.
        Message message = new Message();
        message.obj = getItem(position);
        int id = childView.getId();
        // Any id other than these two leaves what at its default of 0.
        if (id == R.id.tv_cancel){
            message.what = 1002;
        }else if (id == R.id.tv_pay){
            message.what = 1001;
        }
        // Delivered on the Handler's thread, so the caller decides what cancel and pay do.
        handler.sendMessage(message);
    }

    final class OrderViewHolder extends BaseRecyclerAdapter<BaseRecyclerAdapter<?>.ViewHolder>.ViewHolder {

        private final TextView createTimeView;
        private final TextView orderStatusView;
        private final TextView packageTypeView;
        private final TextView packagePriceView;
        private final TextView packageNameView;
        private final TextView quantityView;
        private final TextView payTypeView;
        private final TextView orderIdView;
        private final TextView orderPriceView;
        private final LinearLayout priceLayout;
        private final LinearLayout buttonLayout;

        OrderViewHolder() {
            super(R.layout.order_list_item);
            createTimeView = findViewById(R.id.tv_create_time);
            orderStatusView = findViewById(R.id.tv_order_status);
            packageTypeView = findViewById(R.id.tv_package_type);
            packagePriceView = findViewById(R.id.tv_package_price);
            packageNameView = findViewById(R.id.tv_package_name);
            quantityView = findViewById(R.id.tv_quantity);
            payTypeView = findViewById(R.id.tv_payType);
            orderIdView = findViewById(R.id.tv_order_id);
            orderPriceView = findViewById(R.id.tv_order_price);
            priceLayout = findViewById(R.id.ll_order_price);
            buttonLayout = findViewById(R.id.ll_button);
        }

        @Override
        public void onBindView(int position) {
            OrderData item = getItem(position);
            int orderStatus = item.getOrderStatus();
            createTimeView.setText(item.getCreateTime());
            orderStatusView.setText(getStatusText(orderStatus));
            packageTypeView.setText(item.getProductName());
            packagePriceView.setText(formatPrice(item.getUnitPrice()));
            packageNameView.setText(item.getPackageName());
            // Type 0 shows quantity alone; any other type multiplies by the instance quantity,
            // e.g. 2 × 3 shows "6".
            quantityView.setText(String.valueOf(item.getOrderType() == 0 ? item.getQuantity() : item.getQuantity() * item.getInstanceQuantity()));
            payTypeView.setText(getOrderTypeText(item.getOrderType()));
            orderIdView.setText(item.getOrderId());
            orderPriceView.setText(formatPrice(item.getTotalPrice()));
            // Status 1 is the pending-payment state in the status map: only then are the buttons
            // shown and the price block aligned to the start. Every other status hides the buttons
            // and aligns the price to the end.
            if (orderStatus != 1){
                buttonLayout.setVisibility(View.GONE);
                priceLayout.setGravity(Gravity.END);
            } else {
                buttonLayout.setVisibility(View.VISIBLE);
                priceLayout.setGravity(Gravity.START);
            }
        }

        /**
         * 订单状态 1：待支付，2：已支付，3：已完成，4、7：已关闭，6：已取消
         */
        private String getStatusText(int status) {
            // Statuses 4 and 7 share one label; 5 and any unlisted value show an empty string.
            switch (status) {
                case 1: return "待支付";
                case 2: return "已支付";
                case 3: return "已完成";
                case 4:
                case 7:
                    return "已关闭";
                case 6: return "已取消";
                default: return "";
            }
        }

        /**
         * 0 shows the purchase label and 1 the renewal label; any other type shows an empty
         * string.
         */
        private String getOrderTypeText(int type) {
            switch (type) {
                case 0:
                    return "购买";
                case 1:
                    return "续费";
                default:
                    return "";
            }
        }
        @SuppressLint("DefaultLocale")
        private String formatPrice(double price){
            // Divides the stored amount by 100 and keeps two decimals, e.g. 1999 shows "19.99".
            // The default locale picks the decimal separator.
            return String.format("%.2f", price / 100);
        }
    }
}
