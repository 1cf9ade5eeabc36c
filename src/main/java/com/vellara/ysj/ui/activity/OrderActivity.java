/*
 * Shows the user's orders in a tab strip paired with a swipeable pager, and lets an order be paid
 * for or cancelled. initData fetches the order list once; on success the rows are grouped by
 * status into ordersByStatus, and setupTabs builds four fragments, each with a matching tab.
 * Fragments and tabs are added in the same order, so a tab index equals its page index. Fragments
 * report taps back through the shared main-thread handler, which records the tapped order in
 * currentOrder before opening payment or the cancel dialog. Cancelling relies on that stored order
 * and, on success, restarts this screen so the list is fetched again.
 */
package com.vellara.ysj.ui.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import androidx.annotation.NonNull;

import base.BaseActivity;
import base.BaseFragment;
import app.dialog.MessageDialogs;
import app.fragment.OrderFragment;

import adapter.TabAdapter;

import base.BaseDialog;
import pager.PackagePagerAdapter;

import callback.HttpCallback;

import com.vellara.ysj.R;
import com.vellara.ysj.http.api.CancelOrderApi;
import com.vellara.ysj.http.api.GetOrderListApi;
import com.vellara.ysj.http.model.HttpData;
import com.vellara.ysj.http.model.OrderData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import okhttp3.Call;

import request.HttpRequest;

public class OrderActivity extends BaseActivity
        implements TabAdapter.TabSelectListener, ViewPager.OnPageChangeListener {

    public RecyclerView tabRecyclerView;
    public ViewPager viewPager;
    public TabAdapter tabAdapter;
    public PackagePagerAdapter<BaseFragment<?>> pagerAdapter;

    public OrderData currentOrder;
    /**
     * Full order list from the last successful load; it backs the first tab and is replaced, not
     * appended to, on each load.
     */
    public List<OrderData> orders = new ArrayList<>();
    /**
     * Maps a status code to the orders with that status; loadOrders fills it and setupTabs reads
     * it to build the per-status tabs.
     */
    public HashMap<Integer, List<OrderData>> ordersByStatus = new HashMap<>();

    /**
     * Bound to the main looper, so the activity start and dialog it triggers run on the UI thread;
     * every OrderFragment receives this handler and posts an order action with the OrderData as
     * msg.obj.
     */
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            // Stored before the switch so that cancelOrder, which runs later from the dialog's
            // confirm button, knows which order to cancel; a what value other than the two cases
            // still overwrites currentOrder but does nothing else.
            currentOrder = (OrderData) msg.obj;
            switch (msg.what) {
                case 1001: // Pay
                    Intent intent = new Intent();
                    intent.setClass(getContext(), PayActivity.class);
                    intent.putExtra("order", currentOrder);
                    startActivity(intent);
                    break;
                case 1002: // Cancel
                    showCancelOrderDialog();
                    break;
            }
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.order_activity;
    }

    @Override
    public void initView() {
        tabRecyclerView = findViewById(R.id.rv_order_tab);
        viewPager = findViewById(R.id.vp_order_pager);

        tabAdapter = new TabAdapter(this, 1, true);
        tabAdapter.tabListener = this;
        tabRecyclerView.setAdapter(tabAdapter);

        pagerAdapter = new PackagePagerAdapter<>(this);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(this);
    }

    @Override
    public void initData() {
        loadOrders();
    }

    /**
     * The progress dialog opens in onStart, and every onSucceed branch hides it. A response with
     * code 200 but null rows falls to the else branch and shows the server message instead of
     * building tabs.
     */
    public final void loadOrders() {
        ((HttpRequest) new HttpRequest(this)
                .api(new GetOrderListApi())
        )    .request(new HttpCallback<GetOrderListApi.Bean>(this) {
                    @Override
                    public void onStart(Call call) {
                        showDialog();
                    }

                    @Override
                    public void onSucceed(GetOrderListApi.Bean result) {
                        if(result == null){
                            OrderActivity.this.hideDialog();
                            toast("加载失败");
                            return;
                        }
                        if(result.getCode()==200 && result.getRows() != null){
                            orders = result.getRows();
                            // Groups orders by status, creating a bucket the first time a status
                            // appears; for example, statuses 1, 3, 1, 5 give {1: two orders, 3:
                            // one, 5: one}.
                            for (OrderData order : orders) {
                                int status = order.getOrderStatus();
                                if (!ordersByStatus.containsKey(status)) {
                                    ordersByStatus.put(status, new ArrayList<>());
                                }
                                // The key was ensured just above, so requireNonNull cannot throw
                                // here; it only satisfies the nullable result of get.
                                Objects.requireNonNull(ordersByStatus.get(status)).add(order);
                            }
                            // Tabs are built only after grouping because setupTabs reads both
                            // orders and ordersByStatus.
                            setupTabs();
                            OrderActivity.this.hideDialog();
                        }else {
                            OrderActivity.this.hideDialog();
                            toast(result.getMessage());
                        }
                    }
                });
    }

    /**
     * Adds pages and tab labels in lockstep: index 0 holds every order, 1 holds status 1, 2 holds
     * status 3, and 3 holds any other status. Continuing the example 1, 3, 1, 5, the four tabs
     * hold 4, 2, 1 and 1 orders, with the status 5 order going to the last tab.
     */
    public final void setupTabs() {
        // 添加全部Tab
        pagerAdapter.addFragment(OrderFragment.newInstance(orders, handler), "全部");
        tabAdapter.addItem("全部");

        // 添加状态Tabs
        List<OrderData> status1Orders = new ArrayList<>();
        List<OrderData> status3Orders = new ArrayList<>();
        List<OrderData> other = new ArrayList<>();

        // HashMap iteration order does not matter here, because each entry is routed by its key
        // into one of three fixed lists.
        for (Map.Entry<Integer, List<OrderData>> entry : ordersByStatus.entrySet()) {
            if(entry.getKey() == 1){
                status1Orders.addAll(entry.getValue());
            }else if(entry.getKey() == 3){
                status3Orders.addAll(entry.getValue());
            }else {
                other.addAll(entry.getValue());
            }

        }

        pagerAdapter.addFragment(new OrderFragment(status1Orders, handler), "待付款");
        tabAdapter.addItem("待付款");
        pagerAdapter.addFragment(new OrderFragment(status3Orders, handler), "已完成");
        tabAdapter.addItem("已完成");
        pagerAdapter.addFragment(new OrderFragment(other, handler), "已关闭");
        tabAdapter.addItem("已关闭");
    }

    /**
     * A tab tap moves the pager, and onPageSelected moves the tab highlight, so the strip and the
     * pager share one index in both directions.
     */
    @Override
    public boolean interceptTabSelect(RecyclerView recyclerView, int position) {
        // 转换到对应位置
        viewPager.setCurrentItem(position);
        return true;
    }

    @Override
    public void onPageSelected(int position) {
        if (tabAdapter == null) return;
        tabAdapter.setSelectedIndex(position);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

    @Override
    public void onPageScrollStateChanged(int state) {}

    /**
     * Confirming calls cancelOrder for whichever order the handler last stored in currentOrder.
     */
    public final void showCancelOrderDialog() {
        MessageDialogs.MessageDialogBuilder builder = new MessageDialogs.MessageDialogBuilder(getActivity());
        builder.titleView.setText(getString(R.string.cancel_order_title));
        builder.messageView.setText(getString(R.string.cancel_order_content));
        builder.confirmView.setText(getString(R.string.common_confirm));
        MessageDialogs.MessageDialogBuilder cancelBuilder = builder.setCancel(getString(R.string.common_cancel));
        cancelBuilder.listener = new MessageDialogs.MessageListener() {
            @Override
            public void onConfirm(BaseDialog dialog) {
                cancelOrder();
            }
        };
        cancelBuilder.show();
    }

    /**
     * Reads currentOrder, so it may run only after the handler has set that field. A non-200 code
     * shows the server message and leaves the screen as it is.
     */
    public final void cancelOrder() {
        HttpRequest request = new HttpRequest(this)
                .api(new CancelOrderApi().setOrderId(currentOrder.getOrderId()));

        request.request(new HttpCallback<HttpData<Void>>(this) {
            @Override
            public void onStart(Call call) {
            }

            @Override
            public void onSucceed(HttpData<Void> result) {
                if (result.getCode() != 200) {
                    toast(result.getMessage());
                    return;
                }
                // On success the screen finishes and starts a fresh OrderActivity without a
                // transition animation, which reloads and regroups the list from the server.
                OrderActivity.this.finish();

                Intent intent = new Intent();
                intent.setClass(getContext(), OrderActivity.class);
                startActivity(intent);
                overridePendingTransition(0,0);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaching the adapter, the page listener and the tab listener drops the references that
        // the views and adapter hold back to this activity.
        viewPager.setAdapter(null);
        viewPager.removeOnPageChangeListener(this);
        tabAdapter.tabListener = null;
    }
}
