/*
 * Exercises the per-phone actions on home screen cards: openHome loads the list. tapCard finds a
 * card by phone code and taps one of its views; menu builds on that to pick an item from the
 * card's menu dialog. After confirming, toastAndReload waits for the toast and for the list to
 * show the expected change. The test then checks the phone in BackendState. openHome sets home and
 * grid, which tapCard and listed read, so every test calls openHome before touching a card.
 * cancelShare edits state first so the first load already shows the share.
 */
package com.vellara.ysj.ops;

import static com.vellara.ysj.AppTestSupport.nextStarted;
import static com.vellara.ysj.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.vellara.ysj.AppTestSupport;
import com.vellara.ysj.R;
import com.vellara.ysj.http.model.InstanceData;
import com.vellara.ysj.ui.activity.HomeActivity;
import com.vellara.ysj.ui.activity.RenewInstanceActivity;
import com.vellara.ysj.ui.activity.RenewInstanceByPointActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.fragment.InstanceListFragment;
import stubs.server.BackendServer;
import stubs.server.BackendState;

/** A card's menu and renew tap on the home screen's list, as the user reaches them after login. */
@RunWith(RobolectricTestRunner.class)
public class InstanceMenuTest {

    private BackendServer server;
    private BackendState state;
    /**
     * Set by openHome and used by tests that need the activity's services, such as the clipboard
     * and the content resolver.
     */
    private HomeActivity home;
    /**
     * The home list fragment; tapCard and listed read its adapter and RecyclerView.
     */
    private InstanceListFragment grid;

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

    private void openHome() {
        // visible() attaches the window so rows can be laid out and their view holders found.
        home = Robolectric.buildActivity(HomeActivity.class).setup().visible().get();
        grid = (InstanceListFragment) home.getSupportFragmentManager().findFragmentById(R.id.fl_home_container);
        // The list loads from the server asynchronously, so openHome waits for at least one card.
        waitUntil(() -> InstanceListFragment.getAdapter(grid).getCount() > 0);
    }

    /** Taps the child of the card showing the phone. */
    private void tapCard(String jzyCode, int child) {
        RecyclerView list = InstanceListFragment.getRecyclerView(grid);
        // Scans from the top for the card's position; the loop stops only on a match, so the code
        // must be in the list.
        int position = 0;
        while (!InstanceListFragment.getAdapter(grid).getItem(position).getJzyCode().equals(jzyCode)) position++;
        // Scrolling brings the row into view so its holder gets bound.
        list.scrollToPosition(position);
        // Copies position into a final local so the lambda below can capture it.
        int at = position;
        waitUntil(() -> list.findViewHolderForAdapterPosition(at) != null);
        click(list.findViewHolderForAdapterPosition(at).itemView.findViewById(child));
    }

    /** Opens the card's menu and picks the item. */
    private void menu(String jzyCode, int item) {
        // The setting_floating view on a card opens the menu dialog whose items the tests click.
        tapCard(jzyCode, R.id.setting_floating);
        click(ShadowDialog.getLatestDialog().findViewById(item));
    }

    private static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void confirm() {
        // Clicks the confirm button of whichever dialog is latest, including one opened by the
        // previous confirm.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_ui_confirm));
    }

    /** The phone's card as listed now, or null. */
    private InstanceData listed(String jzyCode) {
        // Scans the adapter's current data on each call, so repeated calls see a reloaded list.
        for (InstanceData d : InstanceListFragment.getAdapter(grid).getData()) {
            if (d.getJzyCode().equals(jzyCode)) return d;
        }
        return null;
    }

    /** Waits for the toast and for the reloaded list to show the phone as the test expects. */
    private void toastAndReload(String toast, String jzyCode, java.util.function.Predicate<InstanceData> shown) {
        // The toast comes first, and the list reload that follows it is checked separately.
        waitUntil(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
        // listed is called again inside the predicate so the check uses the newest data, not an
        // earlier match.
        waitUntil(() -> listed(jzyCode) != null && shown.test(listed(jzyCode)));
    }

    @Test
    public void copyPhoneId() {
        openHome();
        menu("JZY00001", R.id.tv_copy);
        ClipboardManager clipboard = home.getSystemService(ClipboardManager.class);
        // The copy item puts the phone code as the first clip item.
        assertEquals("JZY00001", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("云号复制成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void reboot() {
        openHome();
        menu("JZY00001", R.id.ll_chongqi);
        confirm();
        // After the reboot the reloaded card's screenshot URL must contain "v=1", and the server
        // must count exactly one reboot.
        toastAndReload("操作成功，请稍候", "JZY00001", d -> d.getScreenshotUrl().contains("v=1"));
        assertEquals(1, state.phones.get("JZY00001").reboots);
    }

    @Test
    public void reset() {
        openHome();
        menu("JZY00003", R.id.ll_reset_device);
        confirm();
        // Reset is confirmed the same way and also expects "v=1" in the reloaded screenshot URL.
        toastAndReload("重置成功，请稍候", "JZY00003", d -> d.getScreenshotUrl().contains("v=1"));
        assertEquals(1, state.phones.get("JZY00003").resets);
    }

    @Test
    public void renameShowsInTheNextList() {
        openHome();
        menu("JZY00001", R.id.ll_gaiming);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.tv_input_message)).setText("主力机");
        confirm();
        // The reload only passes once the card shows the new name, so the check covers the list as
        // well as the server.
        toastAndReload("修改成功", "JZY00001", d -> "主力机".equals(d.getName()));
        assertEquals("主力机", state.phones.get("JZY00001").name);
    }

    @Test
    public void emptyNameRefused() {
        openHome();
        menu("JZY00001", R.id.ll_gaiming);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.tv_input_message)).setText("");
        confirm();
        waitUntil(() -> "名称不能为空".equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal the server keeps the phone's original name "云手机1".
        assertEquals("云手机1", state.phones.get("JZY00001").name);
    }

    @Test
    public void oneKeyNewDevice() {
        openHome();
        menu("JZY00005", R.id.ll_yijianxinji);
        // The new-device item opens a dialog titled with the brand-and-model prompt.
        assertEquals("选择新机品牌和型号", ((android.widget.TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_ui_title)).getText().toString());
        ((Spinner) ShadowDialog.getLatestDialog().findViewById(R.id.sp_phone_brand)).setSelection(2);
        confirm();
        // Two confirms are needed: the first accepts the choice and the second runs the action.
        confirm();
        toastAndReload("操作成功，请稍候", "JZY00005", d -> d.getScreenshotUrl().contains("v=1"));
        // With brand index 2 and the default model, the server expects the same pair as the bulk
        // test.
        assertEquals("OPPO", state.phones.get("JZY00005").brand);
        assertEquals("PHB110", state.phones.get("JZY00005").model);
    }

    @Test
    public void screenshotSavedToGallery() {
        openHome();
        menu("JZY00001", R.id.ll_screentshot);
        waitUntil(() -> "截图成功，正在保存至相册".equals(ShadowToast.getTextOfLatestToast()));
        // saved in the background through MediaStore
        waitUntil(() -> !shadowOf(home.getContentResolver()).getInsertStatements().isEmpty());
    }

    @Test
    public void changeDevice() {
        openHome();
        // The instance code is read before the action so that the change can be seen as a
        // different value.
        String before = state.phones.get("JZY00003").instanceCode;
        menu("JZY00003", R.id.ll_genghuanyunji);
        confirm();
        toastAndReload("操作成功，请稍候", "JZY00003", d -> !before.equals(d.getInstanceCode()));
        assertNotEquals(before, state.phones.get("JZY00003").instanceCode);
    }

    @Test
    public void cancelShare() {
        BackendState.Phone phone = state.phones.get("JZY00001");
        // The share is set up in the server before openHome, so the first list load already shows
        // the phone as shared.
        phone.sharedTo = state.accounts.get("13900000000").userId;
        phone.shareUntil = state.now().plusDays(1);
        openHome();
        menu("JZY00001", R.id.ll_cancel_share);
        // Cancelling needs no confirm; the reloaded card must report auth "0", and sharedTo is
        // cleared.
        toastAndReload("已取消分享", "JZY00001", d -> "0".equals(d.getAuth()));
        assertNull(phone.sharedTo);
    }

    @Test
    public void sharedToMeCannotBeResetRenamedOrChanged() {
        openHome();
        // JZY00008 is shared to this account, so its menu hides the cancel-share item.
        tapCard("JZY00008", R.id.setting_floating);
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.ll_cancel_share).getVisibility());
        for (int id : new int[]{R.id.ll_reset_device, R.id.ll_gaiming, R.id.ll_genghuanyunji}) {
            // Clearing toasts before each click makes the assertion see the toast from that click,
            // not one from an earlier item.
            ShadowToast.reset();
            click(ShadowDialog.getLatestDialog().findViewById(id));
            assertEquals("被授权的云手机不支持此操作", ShadowToast.getTextOfLatestToast());
        }
        // The refused items leave the menu dialog open.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, state.phones.get("JZY00008").resets);
    }

    @Test
    public void renewTapOpensDetailAndBothRenewals() {
        openHome();
        // The renew view on a shared phone is refused with a toast.
        tapCard("JZY00008", R.id.tv_xushi);
        assertEquals("被共享设备不可续费", ShadowToast.getTextOfLatestToast());
        tapCard("JZY00001", R.id.tv_xushi);
        // For an owned phone the renew view opens a dialog with two choices; pay starts
        // RenewInstanceActivity with the phone as the "instance" extra.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_renew_pay));
        Intent pay = nextStarted();
        assertEquals(RenewInstanceActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("JZY00001", ((InstanceData) pay.getSerializableExtra("instance")).getJzyCode());
        tapCard("JZY00003", R.id.tv_xushi);
        // The points choice starts RenewInstanceByPointActivity instead, and it carries the phone
        // in the same extra.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_renew_point));
        Intent points = nextStarted();
        assertEquals(RenewInstanceByPointActivity.class.getName(), points.getComponent().getClassName());
        assertEquals("JZY00003", ((InstanceData) points.getSerializableExtra("instance")).getJzyCode());
    }
}
