/*
 * Tests buying, renewing, paying and order listing, each on its own screen, built directly with
 * Robolectric against a backend whose state the tests read and change. A new order is detected
 * when state.orders grows by one and is read back with lastOrder. The pay screen that follows is
 * matched by its order id. Tests that assert a single order, or that call lastOrder before buying,
 * rely on the fixture starting with exactly one pending order. click idles the main looper after
 * each tap, and row waits until a list position has a bound holder.
 */
package com.vellara.ysj.purchase;

import static com.vellara.ysj.AppTestSupport.follow;
import static com.vellara.ysj.AppTestSupport.nextStarted;
import static com.vellara.ysj.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vellara.ysj.AppTestSupport;
import com.vellara.ysj.R;
import com.vellara.ysj.http.model.InstanceData;
import com.vellara.ysj.ui.activity.OrderActivity;
import com.vellara.ysj.ui.activity.PayActivity;
import com.vellara.ysj.ui.activity.PurchaseActivity;
import com.vellara.ysj.ui.activity.RenewInstanceActivity;
import com.vellara.ysj.ui.activity.RenewalActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import app.fragment.OrderFragment;
import app.fragment.PackageListFragment;
import app.fragment.PurchaseFragment;
import stubs.server.BackendServer;
import stubs.server.BackendState;

/** Buying, renewing and paying, each from its own screen against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

    private BackendServer server;
    /**
     * Shortcut for server.state, the backend data the tests read and change.
     */
    private BackendState state;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startBackend();
        state = server.state;
        AppTestSupport.login(server);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * setup() takes the activity through create, start and resume with the given intent.
     */
    private static <A extends Activity> A start(Class<A> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static View row(RecyclerView list, int position) {
        waitUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps a view and lets the main looper run what the tap posted (handler messages). */
    private static void click(View view) {
        view.performClick();
        // Idling runs the handler messages the tap posted, so later checks see their effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The order the stand-in created last. */
    private BackendState.Order lastOrder() {
        // Takes the last entry in the orders map's iteration order, so at least one order must
        // exist.
        List<BackendState.Order> all = new ArrayList<>(state.orders.values());
        return all.get(all.size() - 1);
    }

    private PayActivity payScreenFor(BackendState.Order order) {
        PayActivity pay = follow(PayActivity.class);
        // The pay screen is confirmed as belonging to this order once its order id text matches.
        waitUntil(() -> order.orderId.equals(pay.orderIdText.getText().toString()));
        return pay;
    }

    @Test
    public void buyNewPhones() {
        PurchaseActivity screen = start(PurchaseActivity.class, new Intent());
        // Tabs come from a reply, so the test waits for all five before tapping one.
        waitUntil(() -> screen.tabAdapter.getCount() == 5);
        assertEquals("FVIP", screen.tabAdapter.getItem(0));
        assertEquals("GVIP", screen.tabAdapter.getItem(4));
        click(row(screen.tabRecycler, 1));
        PurchaseFragment page = (PurchaseFragment) screen.pagerAdapter.getItem(1);
        // Package row 1 on tab 1; two increases raise the quantity to 3, and the total 450.00 is 3
        // × 150.00.
        click(row(page.packageList, 1));
        click(screen.findViewById(R.id.btn_increase));
        click(screen.findViewById(R.id.btn_increase));
        assertEquals("450.00", screen.totalPriceText.getText().toString());
        int before = state.orders.size();
        click(screen.findViewById(R.id.btn_purchase_confirm));
        waitUntil(() -> state.orders.size() == before + 1);
        BackendState.Order order = lastOrder();
        assertEquals("VIP月卡", state.packages.get(order.packageId).name);
        assertEquals(3, order.quantity);
        // Status 1 is the value a newly created order has, and the pay screen shows it as pending.
        assertEquals(1, order.status);
        assertEquals("待支付", payScreenFor(order).statusText.getText().toString());
        OrderFragment pending = orderPage(start(OrderActivity.class, new Intent()), 1);
        // On the pending tab (index 1) the new order is the first row.
        assertEquals(order.orderId, pending.adapter.getItem(0).getOrderId());
    }

    /** The highlighted package is the one priced and ordered, on first open and after a tab change. */
    @Test
    public void highlightedPackageIsPricedAndOrdered() {
        PurchaseActivity screen = start(PurchaseActivity.class, new Intent());
        waitUntil(() -> screen.tabAdapter.getCount() == 5);
        PurchaseFragment first = (PurchaseFragment) screen.pagerAdapter.getItem(0);
        // Without any tap, the first package of the first tab is already selected, and it is the
        // one priced (60.00) and ordered.
        assertTrue(row(first.packageList, 0).isSelected());
        waitUntil(() -> "60.00".equals(screen.totalPriceText.getText().toString()));
        int before = state.orders.size();
        click(screen.findViewById(R.id.btn_purchase_confirm));
        waitUntil(() -> state.orders.size() == before + 1);
        assertEquals("FVIP周卡", state.packages.get(lastOrder().packageId).name);

        RenewalActivity renewal = start(RenewalActivity.class, new Intent());
        waitUntil(() -> renewal.tabAdapter.getCount() == 5);
        click(row(renewal.tabRecycler, 1));
        PackageListFragment page = (PackageListFragment) renewal.pagerAdapter.getItem(1);
        assertTrue(row(page.packageList, 0).isSelected());
        // The renewal tab lists three phones; selecting all of them with the first package
        // preselected gives 150.00, i.e. 50.00 each.
        waitUntil(() -> page.instanceAdapter.getCount() == 3);
        click(page.selectAllBox);
        waitUntil(() -> "150.00".equals(renewal.totalPriceView.getText().toString()));
        click(renewal.findViewById(R.id.btn_purchase_confirm));
        // The second order of this test is counted from the same starting size, so exactly two
        // were created.
        waitUntil(() -> state.orders.size() == before + 2);
        assertEquals("VIP周卡", state.packages.get(lastOrder().packageId).name);
    }

    @Test
    public void orderDetailSheet() {
        PurchaseActivity screen = start(PurchaseActivity.class, new Intent());
        waitUntil(() -> screen.tabAdapter.getCount() == 5);
        click(row(((PurchaseFragment) screen.pagerAdapter.getItem(0)).packageList, 0));
        // The detail sheet shows the same total and can place the order from its own confirm
        // button.
        click(screen.findViewById(R.id.dv_detail));
        TextView total = ShadowDialog.getLatestDialog().findViewById(R.id.tv_total_price);
        assertEquals("60.00", total.getText().toString());
        int before = state.orders.size();
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_purchase_confirm));
        waitUntil(() -> state.orders.size() == before + 1);
        assertEquals("FVIP周卡", state.packages.get(lastOrder().packageId).name);
        payScreenFor(lastOrder());
    }

    @Test
    public void renewSeveralPhones() {
        RenewalActivity screen = start(RenewalActivity.class, new Intent());
        waitUntil(() -> screen.tabAdapter.getCount() == 5);
        click(row(screen.tabRecycler, 1));
        PackageListFragment page = (PackageListFragment) screen.pagerAdapter.getItem(1);
        waitUntil(() -> page.instanceAdapter.getCount() == 3);
        click(row(page.packageList, 1));
        click(page.selectAllBox);
        // The screen's instance list must hold all three phones before the total and order are
        // checked.
        waitUntil(() -> screen.instances.size() == 3);
        assertEquals("450.00", screen.totalPriceView.getText().toString());
        int before = state.orders.size();
        click(screen.findViewById(R.id.btn_purchase_confirm));
        waitUntil(() -> state.orders.size() == before + 1);
        BackendState.Order order = lastOrder();
        // Renewal orders carry type 1 and list every selected phone; the codes are sorted before
        // comparing because their order is not fixed.
        assertEquals(1, order.orderType);
        assertEquals("VIP月卡", state.packages.get(order.packageId).name);
        assertEquals(List.of("JZY00004", "JZY00005", "JZY00007"), order.jzyCodes.stream().sorted().toList());
        payScreenFor(order);
    }

    /**
     * Builds the extra the single-phone renewal screen expects, copying name, grade, expiry and
     * source from the backend's phone so the screen matches it.
     */
    private Intent renewIntent(String jzyCode) {
        BackendState.Phone phone = state.phones.get(jzyCode);
        InstanceData instance = new InstanceData();
        instance.setJzyCode(jzyCode);
        instance.setName(phone.name);
        instance.setAuth("0");
        instance.setInstanceGrade(phone.grade);
        instance.setExpireTime(BackendState.text(phone.expireTime));
        instance.setSource(phone.source);
        return new Intent().putExtra("instance", instance);
    }

    @Test
    public void renewOnePhone() {
        RenewInstanceActivity screen = start(RenewInstanceActivity.class, renewIntent("JZY00001"));
        // Two packages are offered for this phone; the first one is preselected, giving 30.00.
        waitUntil(() -> screen.packageAdapter.getCount() == 2);
        assertEquals("30.00", screen.totalPriceText.getText().toString());
        int before = state.orders.size();
        click(screen.findViewById(R.id.btn_purchase_confirm));
        waitUntil(() -> state.orders.size() == before + 1);
        BackendState.Order order = lastOrder();
        assertEquals(List.of("JZY00001"), order.jzyCodes);
        assertEquals("SVIP周卡", state.packages.get(order.packageId).name);
        payScreenFor(order);
    }

    @Test
    public void plainParagraphDescriptionsAreShown() {
        for (BackendState.Pack k : state.packages.values()) {
            // Each description becomes two paragraphs; the screens show only the first paragraph's
            // text without tags, so the 7-day package shows the string asserted below.
            k.contentDesc = "<p>" + k.days + "天云手机使用时长</p><p>到期前可续费</p>";
        }
        PurchaseActivity screen = start(PurchaseActivity.class, new Intent());
        waitUntil(() -> screen.tabAdapter.getCount() == 5);
        assertEquals("7天云手机使用时长", ((PurchaseFragment) screen.pagerAdapter.getItem(0)).descView.getText().toString());
        RenewInstanceActivity renew = start(RenewInstanceActivity.class, renewIntent("JZY00001"));
        waitUntil(() -> renew.packageAdapter.getCount() == 2);
        assertEquals("7天云手机使用时长", renew.packageDescText.getText().toString());
    }

    private OrderFragment orderPage(OrderActivity screen, int tab) {
        waitUntil(() -> screen.tabAdapter.getCount() == 4);
        click(row(screen.tabRecyclerView, tab));
        OrderFragment page = (OrderFragment) screen.pagerAdapter.getItem(tab);
        // The page's list view may not exist until its tab has been shown, so it is checked for
        // null before its adapter is read.
        waitUntil(() -> page.recyclerView != null && page.adapter.getCount() > 0);
        return page;
    }

    @Test
    public void payPendingOrderStaysUnpaid() {
        // The fixture's pending order, taken before anything new is created.
        BackendState.Order order = lastOrder();
        OrderFragment pending = orderPage(start(OrderActivity.class, new Intent()), 1);
        click(row(pending.recyclerView, 0).findViewById(R.id.tv_pay));
        PayActivity pay = payScreenFor(order);
        click(pay.findViewById(R.id.btn_pay));
        waitUntil(() -> "支付未完成".equals(toast()));
        // A failed payment check leaves the order pending and the pay screen open.
        assertEquals(1, order.status);
        assertFalse(pay.isFinishing());
        // Only the test itself can pass the payment check.
        assertTrue(state.markOrderPaid(order.orderId));
        click(pay.findViewById(R.id.btn_pay));
        waitUntil(() -> "支付成功".equals(toast()));
        assertTrue(pay.isFinishing());
    }

    @Test
    public void orderListByStatus() {
        // Adds a second order for account 10001 and marks it paid, so the tabs split into one
        // pending and one paid order.
        BackendState.Order paid = state.addOrder(10001, state.packages.get(1), 1, 0, 1, List.of());
        state.markOrderPaid(paid.orderId);
        OrderActivity screen = start(OrderActivity.class, new Intent());
        // The first tab lists both orders, pending and paid.
        assertEquals(2, orderPage(screen, 0).adapter.getCount());
        OrderFragment pending = orderPage(screen, 1);
        assertEquals(1, pending.adapter.getCount());
        assertEquals("待支付", ((TextView) row(pending.recyclerView, 0).findViewById(R.id.tv_order_status)).getText().toString());
        OrderFragment done = orderPage(screen, 2);
        assertEquals(paid.orderId, done.adapter.getItem(0).getOrderId());
        // Paid orders hide their action buttons.
        assertEquals(View.GONE, row(done.recyclerView, 0).findViewById(R.id.ll_button).getVisibility());
    }

    @Test
    public void cancelPendingOrder() {
        BackendState.Order order = lastOrder();
        OrderActivity screen = start(OrderActivity.class, new Intent());
        click(row(orderPage(screen, 1).recyclerView, 0).findViewById(R.id.tv_cancel));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_ui_confirm));
        // Cancelling sets the order's status to 6; the order screen then restarts itself, so the
        // old one finishes and a new one is followed.
        waitUntil(() -> order.status == 6);
        OrderActivity fresh = follow(OrderActivity.class);
        assertTrue(screen.isFinishing());
        OrderFragment closed = orderPage(fresh, 3);
        // The cancelled order appears on the fourth tab.
        assertEquals("已取消", ((TextView) row(closed.recyclerView, 0).findViewById(R.id.tv_order_status)).getText().toString());
    }

    @Test
    public void copyOrderId() {
        BackendState.Order order = lastOrder();
        OrderFragment all = orderPage(start(OrderActivity.class, new Intent()), 0);
        // A long press on the order id copies it to the system clipboard and shows a toast.
        row(all.recyclerView, 0).findViewById(R.id.ll_order_id).performLongClick();
        waitUntil(() -> "复制成功".equals(toast()));
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(order.orderId, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void quantityBelowOneIsRefused() {
        PurchaseActivity screen = start(PurchaseActivity.class, new Intent());
        waitUntil(() -> screen.tabAdapter.getCount() == 5);
        // Quantity 0 is refused before any request: no order is created and no activity is
        // started.
        screen.countInput.setText("0");
        int before = state.orders.size();
        click(screen.findViewById(R.id.btn_purchase_confirm));
        waitUntil(() -> "请输入有效数量".equals(toast()));
        assertEquals(before, state.orders.size());
        assertNull(nextStarted());
    }

    @Test
    public void noPackageChosenIsRefused() {
        // With no packages, nothing can be selected; the test waits for the loading dialog to
        // close before tapping confirm.
        state.packages.clear();
        PurchaseActivity screen = start(PurchaseActivity.class, new Intent());
        waitUntil(() -> !screen.isShowDialog());
        click(screen.findViewById(R.id.btn_purchase_confirm));
        waitUntil(() -> "未选择有效套餐，请选择后重试".equals(toast()));
        // Only the fixture's order remains, so the refusal sent nothing to the backend.
        assertEquals(1, state.orders.size());
    }

    @Test
    public void noPhoneChosenIsRefused() {
        RenewalActivity screen = start(RenewalActivity.class, new Intent());
        waitUntil(() -> screen.tabAdapter.getCount() == 5);
        // Tapping confirm with no phone selected only shows a toast; no order is created.
        click(screen.findViewById(R.id.btn_purchase_confirm));
        waitUntil(() -> "请选择云机".equals(toast()));
        assertEquals(1, state.orders.size());
    }

    @Test
    public void phoneSharedToMeIsNotOffered() {
        RenewalActivity screen = start(RenewalActivity.class, new Intent());
        waitUntil(() -> screen.tabAdapter.getCount() == 5);
        click(row(screen.tabRecycler, 3));
        PackageListFragment page = (PackageListFragment) screen.pagerAdapter.getItem(3);
        waitUntil(() -> page.instanceAdapter != null && page.instanceAdapter.getCount() == 1);
        // Tab 3 lists only JZY00001, while the backend gives JZY00008 auth value 2 for account
        // 10001; that phone is not offered for renewal.
        assertEquals("JZY00001", page.instanceAdapter.getItem(0).getJzyCode());
        assertEquals("2", state.auth(state.phones.get("JZY00008"), 10001));
    }
}
