/*
 * Shows a list of orders in a RecyclerView, or the status layout's empty state when there are
 * none. The order list and a Handler come in through the constructor. initView builds the adapter
 * around that Handler and attaches it, and initData then fills it, so initView must run before
 * initData. getStatusLayout hands the found status view to StatusLayoutOwner.
 */
package app.fragment;

import android.os.Handler;

import androidx.recyclerview.widget.RecyclerView;

import com.vellara.ysj.R;
import com.vellara.ysj.http.model.OrderData;
import com.vellara.ysj.ui.activity.OrderActivity;
import com.vellara.ysj.widget.StatusLayout;

import java.util.List;

import action.StatusLayoutOwner;

import adapter.OrderAdapter;

import base.BaseFragment;

public class OrderFragment extends BaseFragment<OrderActivity> implements StatusLayoutOwner {

    public static OrderFragment newInstance(List<OrderData> orders, Handler handler) {
        return new OrderFragment(orders, handler);
    }

    public StatusLayout statusLayout;
    public RecyclerView recyclerView;
    public OrderAdapter adapter;

    public List<OrderData> orders;

    public Handler handler;

    public OrderFragment(List<OrderData> orders, Handler handler) {
        this.orders = orders;
        this.handler = handler;
    }

    @Override
    public int getLayoutId() {
        return R.layout.oreder_fragment;
    }

    @Override
    public void initView() {
        statusLayout = findViewById(R.id.rl_status);
        recyclerView = findViewById(R.id.rv_order_list);
        adapter = new OrderAdapter(super.getContext(), handler);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void initData() {
        // A null list and an empty list both take the showEmpty path, so the adapter is never
        // given null.
        if (orders != null && !orders.isEmpty()) {
            adapter.setData(orders);
            // Keeps four fewer off-screen item views than there are orders; for example, 10 orders
            // give a cache of 6.
            recyclerView.setItemViewCacheSize(adapter.getItemCount() - 4);
        } else {
            showEmpty();
        }
    }

    @Override
    public StatusLayout getStatusLayout() {
        return statusLayout;
    }
}
