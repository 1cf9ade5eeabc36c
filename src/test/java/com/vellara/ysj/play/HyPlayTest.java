/*
 * Tests the source-2 cloud phone player under Robolectric, opening it the way a user does: from
 * the home screen's grid, with a logged-in account and a backend started fresh for each test. Each
 * test then taps buttons, fills dialogs, calls menu actions or sends sensor events. It checks four
 * things: the text commands the player passed to the SDK (its sent list), the backend's state, the
 * latest toast, and values kept in MMKV. The static helpers poll with waitUntil because loading,
 * dialogs and network replies finish asynchronously. The menu mode is stored before any activity
 * is built, so every player here starts from the same mode.
 */
package com.vellara.ysj.play;

import static com.vellara.ysj.AppTestSupport.follow;
import static com.vellara.ysj.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.smart.sdk.CloudPhoneSdk;
import com.tencent.mmkv.MMKV;
import com.vellara.ysj.AppTestSupport;
import com.vellara.ysj.R;
import com.vellara.ysj.app.AppApplication;
import com.vellara.ysj.http.model.InstanceChannelData;
import com.vellara.ysj.ui.activity.BdInstancePlayActivity;
import com.vellara.ysj.ui.activity.HomeActivity;
import com.vellara.ysj.ui.activity.HyInstancePlayActivity;
import com.vellara.ysj.ui.activity.UploadManagerActivity;

import java.util.ArrayList;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import app.dialog.InstancePlayMenus;
import app.fragment.InstanceListFragment;

import stubs.server.BackendServer;
import stubs.server.BackendState;

/** The source-2 player, opened from the home screen's card, against the stand-in backend and the CloudPhoneSdk stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HyPlayTest {

    /**
     * The running backend; tests change server.state directly to prepare phones and read it back
     * to check what the app sent.
     */
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startBackend();
        AppTestSupport.login(server);
        // Written before the player exists so it reads this mode on start; flipMenuSwitches reads
        // the same key to work out which way the side menu must end up.
        MMKV.mmkvWithID("instance_cache").encode("instance_menu_mode", true);
    }

    @After
    public void tearDown() {
        // Stopping the server lets the next test start a new one with its own state.
        server.stop();
    }

    /**
     * Opens the player on the phone with this code as the user does: the home screen's grid after
     * login (with the agreement the login screens store), a tap on the phone's card, then the
     * activity the app starts; waits for the stream or the player's exit.
     */
    static <A extends android.app.Activity> A open(Class<A> cls, String jzyCode) {
        // Stored before HomeActivity is built, so the home screen reads the agreement as already
        // accepted.
        MMKV.mmkvWithID("account_cache").encode("account_agreement", true);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().visible().get();
        InstanceListFragment grid = (InstanceListFragment) home.getSupportFragmentManager().findFragmentById(R.id.fl_home_container);
        // The grid fills from a backend reply, so reading items before at least one has arrived
        // would fail.
        waitUntil(() -> InstanceListFragment.getAdapter(grid).getCount() > 0);
        RecyclerView list = InstanceListFragment.getRecyclerView(grid);
        // The search stops only at a matching code, so the code must be among the loaded items.
        int pos = 0;
        while (!InstanceListFragment.getAdapter(grid).getItem(pos).getJzyCode().equals(jzyCode)) pos++;
        // A copy of pos is needed because the lambdas below may only capture effectively final
        // variables, and pos changes in the loop.
        int at = pos;
        // A RecyclerView only has holders for positions it has laid out, so the card is scrolled
        // into view and then awaited before it is clicked.
        list.scrollToPosition(at);
        waitUntil(() -> list.findViewHolderForAdapterPosition(at) != null);
        list.findViewHolderForAdapterPosition(at).itemView.performClick();
        // follow returns the activity the card's click started, typed as the player class the
        // caller expects.
        A activity = follow(cls);
        // Returns once the player has either finished itself (as on the failure paths) or hidden
        // its loading background, meaning the stream is showing.
        waitUntil(() -> activity.isFinishing() || activity.findViewById(R.id.iv_loading_bg).getVisibility() == View.GONE);
        return activity;
    }

    private HyInstancePlayActivity open(String jzyCode) throws Exception {
        return open(HyInstancePlayActivity.class, jzyCode);
    }

    private static void click(HyInstancePlayActivity a, int id) {
        a.findViewById(id).performClick();
    }

    /** The first RecyclerView in a view tree (the clipboard dialog's list). */
    static RecyclerView recyclerIn(View v) {
        // Depth-first, in child order: returns the first RecyclerView reached, or null when the
        // tree has none.
        if (v instanceof RecyclerView) return (RecyclerView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            RecyclerView r = recyclerIn(((ViewGroup) v).getChildAt(i));
            if (r != null) return r;
        }
        return null;
    }

    private static void confirmLatestDialog() {
        // Assumes the newest dialog is a confirm dialog with a tv_ui_confirm button.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ui_confirm).performClick();
    }

    /** A laid-out row of a list in a dialog. */
    private static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        // Lists inside dialogs get a layout pass here (1080 px wide, up to 4000 px tall) so that
        // view holders exist; without it findViewHolderForAdapterPosition can return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position);
    }

    /** Taps the player's title, opens the second group (工作机) of the list dialog and picks the phone with this name. */
    static void pickFromWorkGroup(android.app.Activity a, String name) {
        a.findViewById(R.id.dv_instance).performClick();
        // The dialog appears after the tap's work runs, so the test waits for it and its group
        // list before reading either.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.rv_instance_select_list) != null);
        RecyclerView groups = ShadowDialog.getLatestDialog().findViewById(R.id.rv_instance_select_list);
        // Row 1 is the second group; row() lays the list out again on each poll until that holder
        // is bound.
        waitUntil(() -> row(groups, 1) != null);
        View work = row(groups, 1).itemView;
        // Tapping the group fills its nested rv_instance list, which the test waits on before
        // reading names.
        work.performClick();
        RecyclerView phones = work.findViewById(R.id.rv_instance);
        waitUntil(() -> phones.getAdapter().getItemCount() > 0 && row(phones, 0) != null);
        int pick = 0;
        while (!((TextView) row(phones, pick).itemView.findViewById(R.id.tv_instance_id)).getText().toString().equals(name)) pick++;
        row(phones, pick).itemView.performClick();
    }

    /** Flips both switches of the play menu: the side menus and the navigation keys follow, and the choice is kept. */
    static void flipMenuSwitches(Runnable showMenu, Supplier<InstancePlayMenus.PlayMenuDialog> menu, View sideMenu, View navigationBar) {
        MMKV cache = MMKV.mmkvWithID("instance_cache");
        // With setUp's value, fixed is true here, so the first switch flips the mode to false.
        boolean fixed = cache.decodeBool("instance_menu_mode", false);
        // showMenu runs before each switch, so each tap goes to a menu that has just been shown.
        showMenu.run();
        menu.get().modeSwitch.performClick();
        showMenu.run();
        menu.get().virtualKeySwitch.performClick();
        // Runs the work the switch taps posted to the main looper before the views and stored
        // values are checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Worked case: fixed = true, so the side menu is expected GONE and the stored mode false;
        // with fixed = false the menu is expected VISIBLE and the mode true.
        assertEquals(fixed ? View.GONE : View.VISIBLE, sideMenu.getVisibility());
        assertEquals(View.GONE, navigationBar.getVisibility());
        assertEquals(!fixed, cache.decodeBool("instance_menu_mode", fixed));
        // The default passed is true, so a missing key fails this check; only a stored false
        // passes.
        assertFalse(cache.decodeBool("instance_show_navigation_key", true));
    }

    /** Waits for the screenshot's toast and for the picture the backend served to be published in the gallery. */
    static void screenshotSaved() {
        waitUntil(() -> ShadowToast.showedToast("截图成功，正在保存至相册"));
        // Saving to the gallery shows up as a content resolver update whose URI starts with the
        // external images URI; the test waits for any such update.
        waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).getUpdateStatements().stream()
                .anyMatch(i -> i.getUri().toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString())));
    }

    /** The upload screen the app started, for the phone with this source and code. */
    static void uploadOpensFor(int source, String jzyCode) {
        // Skips started intents until the upload screen; nextStarted returns null once none
        // remain, which ends the loop.
        Intent i = AppTestSupport.nextStarted();
        while (i != null && !i.getComponent().getClassName().equals(UploadManagerActivity.class.getName())) i = AppTestSupport.nextStarted();
        ArrayList<InstanceChannelData> channels = i.getParcelableArrayListExtra("instances");
        // Exactly one phone is passed to the upload screen, with the code and source of the phone
        // being played.
        assertEquals(1, channels.size());
        assertEquals(jzyCode, channels.get(0).getJzyCode());
        assertEquals(source, channels.get(0).getSource());
    }

    @Test
    public void openConnectsAndPlays() throws Exception {
        HyInstancePlayActivity a = open("JZY00003");
        CloudPhoneSdk sdk = a.cloudPhoneSdk;
        // sent holds each SDK call as text; the player must init with the phone's own id and
        // stream settings, start on the backend's relay address, then set the profile.
        assertTrue(sdk.sent.contains("init ACP00003-2 720x1280 4096 30"));
        assertTrue(sdk.sent.contains("start " + server.state.relayAddress));
        assertTrue(sdk.sent.contains("profile 720x1280 4096 30"));
        // The backend's sessions map the player's token to the phone it opened.
        assertEquals("JZY00003", server.state.sessions.get(a.token));
        assertEquals("云手机3", a.instanceNameView.getText().toString());
    }

    @Test
    public void keysReachThePhone() throws Exception {
        HyInstancePlayActivity a = open("JZY00003");
        for (int id : new int[]{R.id.back_btn, R.id.home_btn, R.id.menu_btn, R.id.ll_add_volume, R.id.ll_downs_volume}) click(a, id);
        // The last five commands must match the five clicks in order, one key event per button.
        assertEquals(a.cloudPhoneSdk.sent.subList(a.cloudPhoneSdk.sent.size() - 5, a.cloudPhoneSdk.sent.size()).toString(),
                "[key back, key home, key menu, key volumeUp, key volumeDown]");
    }

    @Test
    public void qualityFromTheMenu() throws Exception {
        HyInstancePlayActivity a = open("JZY00003");
        click(a, R.id.ll_menu);
        a.menuDialog.hdLgView.performClick();
        waitUntil(() -> "画质已切换至超清".equals(ShadowToast.getTextOfLatestToast()));
        // Choosing the quality sends a new profile that keeps the size and frame rate but changes
        // the bitrate; the level is then stored as 3.
        assertTrue(a.cloudPhoneSdk.sent.contains("profile 720x1280 9720 30"));
        assertEquals("超清", a.hdQualityView.getText().toString());
        assertEquals(3, MMKV.mmkvWithID("instance_cache").decodeInt("instance_hd"));
    }

    @Test
    public void clipboardSendsText() throws Exception {
        HyInstancePlayActivity a = open("JZY00003");
        click(a, R.id.ll_copy);
        RecyclerView list = recyclerIn(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        waitUntil(() -> list.findViewHolderForAdapterPosition(0) != null);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        ((EditText) row.findViewById(R.id.et_content)).setText("hello cloud");
        ((EditText) row.findViewById(R.id.et_content)).append("!");
        // one filled row counts once, however many characters it takes
        assertEquals(1, MMKV.mmkvWithID("instance_cache").decodeInt("instance_clipboard_count", 0));
        // The copy button sends the row's full text, both edits included, to the phone.
        row.findViewById(R.id.et_copy).performClick();
        waitUntil(() -> "复制成功，返回云手机内粘贴".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(a.cloudPhoneSdk.sent.contains("copy hello cloud!"));
    }

    @Test
    public void nextOpensTheNextPhone() throws Exception {
        // Clearing the maintenance flag on JZY00004 makes it a phone the player can move to next.
        server.state.phones.get("JZY00004").maintainStatus = null;
        HyInstancePlayActivity a = open("JZY00003");
        click(a, R.id.iv_next);
        // Moving on closes the current player and starts a new one for the next phone.
        assertTrue(a.isFinishing());
        HyInstancePlayActivity next = follow(HyInstancePlayActivity.class);
        waitUntil(() -> "已切换至云手机：云手机4".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("JZY00004", next.jzyCode);
        // With every source-1 phone removed, the player for JZY00003 has nothing before it, so
        // previous only shows a toast.
        server.state.phones.values().removeIf(p -> p.source == 1);
        click(open("JZY00003"), R.id.iv_previous);
        assertEquals("没有更多云手机了", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rebootAndResetFromThePlayer() throws Exception {
        HyInstancePlayActivity a = open("JZY00003");
        click(a, R.id.ll_refresh);
        confirmLatestDialog();
        // Confirming the reboot leaves the player for HomeActivity; by then the backend has
        // counted one reboot.
        follow(HomeActivity.class);
        assertEquals(1, server.state.phones.get("JZY00003").reboots);
        // A fresh player is opened; menu action 3 with a confirm must lead to exactly one reset in
        // the backend.
        open("JZY00003").onMenuAction(3, 0);
        confirmLatestDialog();
        waitUntil(() -> server.state.phones.get("JZY00003").resets == 1);
        waitUntil(() -> "重置成功，请稍候".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void leaveStopsThePhone() throws Exception {
        HyInstancePlayActivity a = open("JZY00003");
        // The first back press only warns with a toast; the quit button is what closes the player
        // and sends stop.
        a.onBackPressed();
        assertEquals("再次点击返回退出云机", ShadowToast.getTextOfLatestToast());
        click(a, R.id.ll_quit);
        assertTrue(a.isFinishing());
        assertTrue(a.cloudPhoneSdk.sent.contains("stop"));
    }

    @Test
    public void notPreloadedClosesThePlayer() throws Exception {
        // A static flag read by the player; when it is false the player closes itself, which open
        // treats as done.
        AppApplication.sdkPreloaded = false;
        HyInstancePlayActivity a = open("JZY00003");
        assertTrue(a.isFinishing());
        assertEquals("云手机预加载失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failedConnectionClosesThePlayer() throws Exception {
        // A static failure message for the SDK; the player's toast includes it and then the player
        // closes.
        CloudPhoneSdk.failure = "busy";
        HyInstancePlayActivity a = open("JZY00003");
        waitUntil(() -> "连接失败..busy".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(a.isFinishing());
    }

    @Test
    public void sharedPhoneCannotBeReset() throws Exception {
        BackendState.Phone p = server.state.phones.get("JZY00009");
        // Sharing the phone to the logged-in account's own user id until tomorrow, in that user's
        // default group, makes the backend refuse the reset.
        p.sharedTo = server.state.accounts.get(AppTestSupport.PHONE).userId;
        p.shareUntil = server.state.now().plusDays(1);
        p.sharedGroupId = server.state.defaultGroup(p.sharedTo).groupId;
        HyInstancePlayActivity a = open("JZY00009");
        a.onMenuAction(3, 0);
        confirmLatestDialog();
        waitUntil(() -> "操作失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, p.resets);
        // The refused reset leaves the player open and the backend's reset count at zero.
        assertTrue(!a.isFinishing());
    }

    @Test
    public void picksAnotherPhoneFromTheGroupList() throws Exception {
        // JZY00002 is set online so it can be picked from the group list.
        server.state.phones.get("JZY00002").onlineStatus = "ONLINE";
        HyInstancePlayActivity a = open("JZY00003");
        pickFromWorkGroup(a, "云手机2");
        assertTrue(a.isFinishing());
        // The picked phone opens in the Bd player instead, which starts on that phone's own id and
        // creates a backend session for it.
        BdInstancePlayActivity bd = follow(BdInstancePlayActivity.class);
        waitUntil(() -> bd.bgsSdk.sent.contains("start ACP00002-1"));
        assertTrue(server.state.sessions.containsValue("JZY00002"));
    }

    @Test
    public void menuSwitchesToggleSideMenusAndKeys() throws Exception {
        HyInstancePlayActivity a = open("JZY00003");
        flipMenuSwitches(() -> click(a, R.id.ll_menu), () -> a.menuDialog, a.horizontalMenu, a.navigationBar);
        // Besides the checks in flipMenuSwitches, the vertical side menu must be hidden too.
        assertEquals(View.GONE, a.verticalMenu.getVisibility());
    }

    @Test
    public void takesAScreenshot() throws Exception {
        click(open("JZY00003"), R.id.ll_screentshot);
        screenshotSaved();
    }

    @Test
    public void tiltReachesThePhone() throws Exception {
        SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.SENSOR_SERVICE);
        // The accelerometer is registered before the player opens, so the player finds it when it
        // registers its listener.
        Sensor acc = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sm).addSensor(acc);
        HyInstancePlayActivity a = open("JZY00003");
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(acc).setValues(new float[]{1.5f, 0f, 9.8f}).build());
        // The event's three values reach the phone as one sensor command, printed as floats.
        assertTrue(a.cloudPhoneSdk.sent.contains("sensor 1 1.5 0.0 9.8"));
    }

    @Test
    public void uploadOpensTheUploadScreen() throws Exception {
        click(open("JZY00003"), R.id.ll_upload);
        // The source passed is 2, the source this player serves.
        uploadOpensFor(2, "JZY00003");
    }
}
