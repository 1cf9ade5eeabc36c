/*
 * Runs the multi-phone operation screens end to end: setUp starts a fresh BackendServer per test
 * and logs in against it. pick then goes from the home list's menu to the wanted
 * BulkOperationsActivity subclass. tick selects one group's phones, and each test drives the
 * action's dialogs. Every test then checks the toast, the return to HomeActivity, and the counters
 * or fields that the action changed in the server's BackendState. The transfer test reaches its
 * screen from the personal tab instead but reuses tick. tearDown stops the server, so no test sees
 * another's changes.
 */
package com.vellara.ysj.ops;

import static com.vellara.ysj.AppTestSupport.follow;
import static com.vellara.ysj.AppTestSupport.nextStarted;
import static com.vellara.ysj.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.vellara.ysj.AppTestSupport;
import com.vellara.ysj.R;
import com.vellara.ysj.http.model.InstanceData;
import com.vellara.ysj.ui.activity.BulkOperationsActivity;
import com.vellara.ysj.ui.activity.HomeActivity;
import com.vellara.ysj.ui.activity.ShareOperationActivity;
import com.vellara.ysj.ui.activity.TransferActivity;
import com.vellara.ysj.ui.activity.UploadManagerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import app.fragment.InstanceListFragment;
import stubs.server.BackendServer;
import stubs.server.BackendState;

/** Operations on several phones: BulkOperationsActivity of every type, sharing and transfer. */
@RunWith(RobolectricTestRunner.class)
public class BulkOperationsTest {

    /**
     * The three phone codes the bulk assertions loop over after ticking the group named "工作机". The
     * transfer test also checks that none of them is still listed on the home screen afterwards.
     */
    private static final List<String> WORK = List.of("JZY00002", "JZY00004", "JZY00006");

    private BackendServer server;
    /**
     * The live BackendState behind the server; tests read counters from it and set phone fields on
     * it directly, with no request.
     */
    private BackendState state;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startBackend();
        state = server.state;
        // login takes the running server, so it must come after startBackend.
        AppTestSupport.login(server);
        // the work group's phone in maintenance would make the stand-in refuse live commands
        state.phones.get("JZY00004").maintainStatus = "NORMAL";
    }

    @After
    public void tearDown() {
        // Stopping the server after each test lets the next setUp start a new one with fresh
        // state.
        server.stop();
    }

    private static void click(View view) {
        view.performClick();
        // performClick can post work to the main looper; idling runs that work so dialogs and
        // started activities exist before the next lookup.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View dialogView(int id) {
        // Always reads from the most recently shown dialog, so callers must click through dialogs
        // in the order they open.
        return ShadowDialog.getLatestDialog().findViewById(id);
    }

    /** Opens the screen for the type from the home list's "more" menu and ticks the named group, whose phones load on the tick. */
    private <A extends BulkOperationsActivity> A pick(Class<A> cls, int type, String group, int count) {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        InstanceListFragment grid = (InstanceListFragment) home.getSupportFragmentManager().findFragmentById(R.id.fl_home_container);
        // The home list loads asynchronously; the menu is only opened once at least one card is
        // present.
        waitUntil(() -> InstanceListFragment.getAdapter(grid).getCount() > 0);
        grid.getView().findViewById(R.id.iv_menu).performClick();
        // The menu dialog's content root has one child whose children are the menu items in order.
        ViewGroup items = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        // The item at type + 1 is clicked, so child 0 is never picked: type 0 clicks child 1, type
        // 5 clicks child 6.
        click(items.getChildAt(type + 1));
        // follow returns the screen the menu started, and tick then selects the group on it.
        return tick(follow(cls), group, count);
    }

    private static <A extends BulkOperationsActivity> A tick(A screen, String group, int count) {
        // The screen is expected to list exactly two groups once loaded.
        waitUntil(() -> screen.adapter.getCount() == 2);
        // The named group is row 0 if it matches the first item's name; any other name selects row
        // 1.
        int position = group.equals(screen.adapter.getItem(0).getGroupName()) ? 0 : 1;
        // A holder exists only once the row is bound, so the click waits for it.
        waitUntil(() -> screen.instanceList.findViewHolderForAdapterPosition(position) != null);
        RecyclerView.ViewHolder row = screen.instanceList.findViewHolderForAdapterPosition(position);
        click(row.itemView.findViewById(R.id.iv_group_select_check));
        // The group's phones load after the tick, so the selection count is polled until it equals
        // count.
        waitUntil(() -> screen.selectedInstances.size() == count);
        // The summary label must carry the same count, e.g. count 3 gives "已选择3台云手机".
        assertEquals("已选择" + count + "台云手机", screen.totalView.getText().toString());
        return screen;
    }

    private static void backHome(String toast) {
        // Waits for this exact toast text, then asserts that the next started activity is
        // HomeActivity.
        waitUntil(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(HomeActivity.class.getName(), follow(HomeActivity.class).getClass().getName());
    }

    @Test
    public void bulkReboot() {
        // Menu type 0 opens the reboot variant; one confirm runs it, and each of the three phones
        // should record exactly one reboot.
        BulkOperationsActivity screen = pick(BulkOperationsActivity.class, 0, "工作机", 3);
        click(screen.operationButton);
        click(dialogView(R.id.tv_ui_confirm));
        backHome("操作成功，请稍候");
        for (String code : WORK) assertEquals(1, state.phones.get(code).reboots);
    }

    @Test
    public void bulkReset() {
        // Type 3 is the reset variant; the same single confirm applies, and each phone's resets
        // counter must reach exactly 1.
        BulkOperationsActivity screen = pick(BulkOperationsActivity.class, 3, "工作机", 3);
        click(screen.operationButton);
        click(dialogView(R.id.tv_ui_confirm));
        backHome("重置成功，请稍候");
        for (String code : WORK) assertEquals(1, state.phones.get(code).resets);
    }

    @Test
    public void bulkNewDevice() {
        BulkOperationsActivity screen = pick(BulkOperationsActivity.class, 2, "工作机", 3);
        // Type 2 is chosen above; the operation button opens a dialog with brand and model
        // spinners, and both are set to index 2.
        click(screen.operationButton);
        ((Spinner) dialogView(R.id.sp_phone_brand)).setSelection(2);
        ((Spinner) dialogView(R.id.sp_phone_model)).setSelection(2);
        // The first confirm accepts the brand and model choice; dialogView then finds the dialog
        // it opened.
        click(dialogView(R.id.tv_ui_confirm));
        // This second confirm runs the action, after which every phone must carry the brand and
        // model chosen at spinner index 2.
        click(dialogView(R.id.tv_ui_confirm));
        backHome("操作成功，请稍候");
        for (String code : WORK) {
            assertEquals("OPPO", state.phones.get(code).brand);
            assertEquals("PHB110", state.phones.get(code).model);
        }
    }

    @Test
    public void bulkRename() {
        // Type 4 opens a text dialog; the typed name must be stored on every phone of the group.
        BulkOperationsActivity screen = pick(BulkOperationsActivity.class, 4, "工作机", 3);
        click(screen.operationButton);
        ((EditText) dialogView(R.id.tv_input_message)).setText("办公机");
        click(dialogView(R.id.tv_ui_confirm));
        backHome("修改成功");
        for (String code : WORK) assertEquals("办公机", state.phones.get(code).name);
    }

    @Test
    public void bulkUploadOpensTheUploadScreen() {
        BulkOperationsActivity screen = pick(BulkOperationsActivity.class, 1, "工作机", 3);
        click(screen.operationButton);
        // Type 1 runs no backend action: the button only starts UploadManagerActivity, passing the
        // three selected phones as the "instances" list.
        Intent started = nextStarted();
        assertEquals(UploadManagerActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(3, started.getParcelableArrayListExtra("instances").size());
    }

    @Test
    public void nothingChosen() {
        // The screen is built directly with type 0 and no group ticked, so the selection is empty.
        BulkOperationsActivity screen = Robolectric.buildActivity(BulkOperationsActivity.class,
                new Intent().putExtra("type", 0)).setup().get();
        click(screen.operationButton);
        assertEquals("请选择云手机", ShadowToast.getTextOfLatestToast());
        // No dialog must appear, so the empty-selection check happens before any confirmation is
        // shown.
        assertNull(ShadowDialog.getLatestDialog());
    }

    /** Type 5 offers only own phones: the one shared to me and the expired one stay out. */
    @Test
    public void bulkShareForDays() {
        // The "默认分组" group still yields 3 selectable phones, and the check below expects them to
        // be JZY00001, JZY00003 and JZY00005.
        BulkOperationsActivity screen = pick(BulkOperationsActivity.class, 5, "默认分组", 3);
        click(screen.operationButton);
        // For type 5 the button leads to ShareOperationActivity, whose label repeats the selected
        // count.
        ShareOperationActivity share = follow(ShareOperationActivity.class);
        assertEquals("已选择3台云手机", share.instanceCodesText.getText().toString());
        // Day mode is chosen with a span of 3, and the friend's account is given by its phone
        // number.
        share.dayCheckBox.setChecked(true);
        share.timeNumberInput.setText("3");
        share.phoneNumberInput.setText("13900000000");
        click(share.findViewById(R.id.btn_confirm));
        backHome("云手机授权成功");
        int friend = state.accounts.get("13900000000").userId;
        for (String code : List.of("JZY00001", "JZY00003", "JZY00005")) {
            // Each shared phone must now point at the friend's user id in sharedTo.
            assertEquals(Integer.valueOf(friend), state.phones.get(code).sharedTo);
            // state.auth for the owning account must give "1" for each shared phone.
            assertEquals("1", state.auth(state.phones.get(code), state.accounts.get(AppTestSupport.PHONE).userId));
        }
    }

    @Test
    public void shareForHoursAndItsChecks() {
        BulkOperationsActivity screen = pick(BulkOperationsActivity.class, 5, "工作机", 3);
        click(screen.operationButton);
        ShareOperationActivity share = follow(ShareOperationActivity.class);
        share.hourCheckBox.setChecked(true);
        View confirm = share.findViewById(R.id.btn_confirm);
        click(confirm);
        assertEquals("请输入共享时间", ShadowToast.getTextOfLatestToast());
        share.timeNumberInput.setText("100");
        click(confirm);
        assertEquals("请输入有效时间", ShadowToast.getTextOfLatestToast());
        share.timeNumberInput.setText("20");
        share.phoneNumberInput.setText("1390000");
        click(confirm);
        assertEquals("输入手机号码错误", ShadowToast.getTextOfLatestToast());
        share.phoneNumberInput.setText("13900000000");
        click(confirm);
        backHome("云手机授权成功");
        BackendState.Phone phone = state.phones.get("JZY00002");
        // Twenty hours of sharing must leave shareUntil before now plus 21 hours, which shows the
        // span was applied in hours, not days.
        assertTrue(phone.shareUntil.isBefore(state.now().plusHours(21)));
    }

    /** Transfer from the personal tab; the phones move to the other account and leave the list. */
    @Test
    public void transferPhonesFromPersonalTab() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView tabs = home.findViewById(R.id.rv_home_navigation);
        // Position 2 of the navigation bar is the personal tab, which holds the transfer switch.
        click(tabs.findViewHolderForAdapterPosition(2).itemView);
        click(home.findViewById(R.id.sb_transfer));
        // TransferActivity is also a BulkOperationsActivity, so tick can select the group on it.
        TransferActivity screen = tick(follow(TransferActivity.class), "工作机", 3);
        click(screen.operationButton);
        ((EditText) dialogView(R.id.tv_input_message)).setText("13900000000");
        click(dialogView(R.id.tv_ui_confirm));
        waitUntil(() -> "转让成功".equals(ShadowToast.getTextOfLatestToast()));
        // After the transfer the app returns home, and the list there is reloaded from the server.
        InstanceListFragment grid = (InstanceListFragment) follow(HomeActivity.class).getSupportFragmentManager()
                .findFragmentById(R.id.fl_home_container);
        waitUntil(() -> InstanceListFragment.getAdapter(grid).getCount() > 0);
        // None of the transferred codes may appear among the reloaded cards.
        for (InstanceData listed : InstanceListFragment.getAdapter(grid).getData()) assertFalse(WORK.contains(listed.getJzyCode()));
        int friend = state.accounts.get("13900000000").userId;
        // Each transferred phone's ownerId in the server state must now be the receiving account's
        // user id.
        for (String code : WORK) assertEquals(friend, state.phones.get(code).ownerId);
    }
}
