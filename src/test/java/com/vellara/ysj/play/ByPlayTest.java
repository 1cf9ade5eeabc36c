/*
 * Tests ByInstancePlayActivity against three pieces: the BackendServer, a RelayServer whose
 * address is stored in the backend state, and MediaStream. MediaStream's static latest field holds
 * the newest stream and the messages it sent. setUp keeps only live source-3 phones, so the list
 * passed from a card, and with it next, previous and picking, is fixed. start opens the player
 * from a card, and open also waits for the loading view to hide, which is taken as the first
 * frame. Assertions read relay.state, MediaStream.latest.sent, toasts, MMKV keys in
 * "instance_cache" and the intents found with nextOf.
 */
package com.vellara.ysj.play;

import static com.vellara.ysj.AppTestSupport.nextStarted;
import static com.vellara.ysj.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.mmkv.MMKV;
import com.vellara.ysj.AppTestSupport;
import com.vellara.ysj.R;
import com.vellara.ysj.http.model.InstanceChannelData;
import com.vellara.ysj.http.model.InstanceData;
import com.vellara.ysj.ui.activity.ByInstancePlayActivity;
import com.vellara.ysj.ui.activity.HomeActivity;
import com.vellara.ysj.ui.activity.UploadManagerActivity;

import java.util.ArrayList;

import org.garsario.MediaStream;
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

import stubs.server.BackendServer;
import stubs.server.relay.RelayServer;

/** The source-3 player, opened from the home screen's card: stream, keys, menus and phone operations against the backend, relay and engine stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class ByPlayTest {
    private BackendServer backend;
    private RelayServer relay;

    @Before
    public void setUp() throws Exception {
        backend = AppTestSupport.startBackend();
        AppTestSupport.login(backend);
        relay = new RelayServer();
        // The relay must be started before its address is read and handed to the backend, which
        // passes it on to the player.
        relay.start();
        backend.state.relayAddress = relay.address();
        // latest is static, so it is cleared to stop an earlier test's stream from passing these
        // checks; connectFailureLeaves relies on it staying null.
        MediaStream.latest = null;
        // the account keeps its live source-3 phones, so the list the card tap passes is JZY00005, JZY00006, JZY00008 (shared to me)
        backend.state.phones.values().removeIf(p -> p.source != 3 || backend.state.expired(p));
    }

    @After
    public void tearDown() throws Exception {
        // The relay is stopped before the backend, the reverse of the order they were started in.
        relay.stop();
        backend.stop();
    }

    /** Opens the player from the home screen's card of the phone. */
    private ByInstancePlayActivity start(String jzyCode) {
        return HyPlayTest.open(ByInstancePlayActivity.class, jzyCode);
    }

    /** Starts the player and waits for the first frame. */
    private ByInstancePlayActivity open(String jzyCode) {
        ByInstancePlayActivity a = start(jzyCode);
        waitUntil(() -> a.loadingBg.getVisibility() == View.GONE);
        return a;
    }

    private static void click(View root, int id) {
        root.findViewById(id).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static View dialogView(int id) {
        return ShadowDialog.getLatestDialog().findViewById(id);
    }

    private static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        // Measures and lays out the list at 1080 by up to 4000 pixels, so holders for rows beyond
        // the visible area are bound without a real layout pass.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, 4000);
        // Returns null for a position that still has no bound holder.
        return list.findViewHolderForAdapterPosition(position);
    }

    private Intent nextOf(Class<?> cls) {
        // Drains started intents until one targets cls; skipped intents are consumed, and null is
        // returned once the queue gives null.
        Intent i = nextStarted();
        while (i != null && !i.getComponent().getClassName().equals(cls.getName())) i = nextStarted();
        return i;
    }

    @Test
    public void opensTheStream() {
        ByInstancePlayActivity a = open("JZY00005");
        assertTrue(backend.state.sessions.containsValue("JZY00005"));
        // Opening must ask the relay for the stream quality config, and the first message on the
        // stream must contain clientInfo.
        assertTrue(relay.state.requests.contains("sys_get_stream_quality_config"));
        assertTrue(MediaStream.latest.sent.get(0).contains("clientInfo"));
        assertFalse(a.isFinishing());
    }

    @Test
    public void picksThePictureQuality() {
        // With this six-field config, picking popup child 3 must send maxBitrate 9000, the first
        // field, and save index 3 under "instance_hd".
        relay.state.qualityConfig = "9000:7000:5000:3000:1:12000";
        ByInstancePlayActivity a = open("JZY00005");
        click(a.getWindow().getDecorView(), R.id.dv_check_hd);
        ViewGroup popup = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        popup.getChildAt(3).performClick();
        // The popup click posts its work, so the looper is idled before reading the stream
        // messages.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(MediaStream.latest.sent.contains("{\"type\":\"maxBitrate\",\"bitrate\":9000}"));
        assertEquals("超清", a.hdButton.getText().toString());
        assertEquals(3, MMKV.mmkvWithID("instance_cache").decodeInt("instance_hd", 2));
        assertEquals("画质已切换至超清", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sideMenusAndNavigationKeysToggle() {
        ByInstancePlayActivity a = open("JZY00005");
        // The horizontal menu starts hidden; the mode switch shows both it and the vertical menu.
        assertEquals(View.GONE, a.horizontalMenu.getVisibility());
        a.showMenuDialog();
        a.menuDialog.modeSwitch.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, a.horizontalMenu.getVisibility());
        assertEquals(View.VISIBLE, a.verticalMenu.getVisibility());
        a.showMenuDialog();
        // The virtual-key switch hides the navigation bar.
        a.menuDialog.virtualKeySwitch.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(View.GONE, a.navigationBar.getVisibility());
        MMKV cache = MMKV.mmkvWithID("instance_cache");
        // Both switches are saved: "instance_menu_mode" becomes true and
        // "instance_show_navigation_key" becomes false.
        assertTrue(cache.decodeBool("instance_menu_mode", false));
        assertFalse(cache.decodeBool("instance_show_navigation_key", true));
    }

    @Test
    public void resetAndRebootFromThePlayer() {
        ByInstancePlayActivity a = open("JZY00005");
        click(a.getWindow().getDecorView(), R.id.ll_menu);
        // ll_menu opens menuDialog, whose resetLayout asks for a confirm before the reset is sent.
        a.menuDialog.resetLayout.performClick();
        dialogView(R.id.tv_ui_confirm).performClick();
        waitUntil(() -> backend.state.phones.get("JZY00005").resets == 1);
        // After the reset the player starts HomeActivity, found with nextOf among other started
        // intents.
        waitUntil(() -> nextOf(HomeActivity.class) != null);
        assertTrue(ShadowToast.showedToast(a.getString(R.string.instance_reset_tips)));
        // A second player is opened for JZY00006 to test reboot through the refresh button, with
        // the same return home.
        ByInstancePlayActivity b = open("JZY00006");
        click(b.getWindow().getDecorView(), R.id.ll_refresh);
        dialogView(R.id.tv_ui_confirm).performClick();
        waitUntil(() -> backend.state.phones.get("JZY00006").reboots == 1);
        waitUntil(() -> nextOf(HomeActivity.class) != null);
        assertTrue(ShadowToast.showedToast(b.getString(R.string.instance_reboot_tips)));
    }

    @Test
    public void takesAScreenshot() {
        ByInstancePlayActivity a = open("JZY00005");
        click(a.getWindow().getDecorView(), R.id.ll_screentshot);
        waitUntil(() -> ShadowToast.showedToast("截图成功，正在保存至相册"));
    }

    @Test
    public void sendsASavedClipboardText() {
        ByInstancePlayActivity a = open("JZY00005");
        click(a.getWindow().getDecorView(), R.id.ll_copy);
        RecyclerView rows = (RecyclerView) dialogView(R.id.rv_clipboard);
        // The clipboard dialog always shows eight slots.
        assertEquals(8, rows.getAdapter().getItemCount());
        View first = row(rows, 0).itemView;
        ((TextView) first.findViewById(R.id.et_content)).setText("hello cloud");
        // Copying slot 0 sends the text to the relay's clipboard and saves it under
        // "instance_clipboard_cache_0".
        first.findViewById(R.id.et_copy).performClick();
        waitUntil(() -> "hello cloud".equals(relay.state.clipboard));
        assertEquals("hello cloud", MMKV.mmkvWithID("instance_cache").decodeString("instance_clipboard_cache_0"));
        assertEquals("复制成功，返回云手机内粘贴", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyClipboardSlotSendsNothing() {
        ByInstancePlayActivity a = open("JZY00005");
        // Menu action 6 opens the same clipboard dialog directly.
        a.handleMenuAction(6, 0);
        RecyclerView rows = (RecyclerView) dialogView(R.id.rv_clipboard);
        // Slot 1 has no saved text, so copying it makes no "sys_clipboard" request and shows no
        // toast.
        row(rows, 1).itemView.findViewById(R.id.et_copy).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(relay.state.requests.contains("sys_clipboard"));
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shakeReachesThePhone() throws Exception {
        SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.SENSOR_SERVICE);
        // The accelerometer is added before the player opens so that the player can find it when
        // it registers its listener.
        Sensor acc = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sm).addSensor(acc);
        ByInstancePlayActivity a = open("JZY00005");
        for (float x : new float[]{0f, 200f}) {
            // Two readings 150 ms apart, with x jumping from 0 to 200, are expected to count as
            // exactly one shake at the relay.
            Thread.sleep(150);
            shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(acc)
                    .setValues(new float[]{x, 0f, 9.8f}).build());
        }
        waitUntil(() -> relay.state.shakes == 1);
    }

    @Test
    public void uploadOpensTheUploadScreen() {
        ByInstancePlayActivity a = open("JZY00005");
        click(a.getWindow().getDecorView(), R.id.ll_upload);
        Intent upload = nextOf(UploadManagerActivity.class);
        // The upload screen receives the current phone as the first entry of the "instances" list.
        ArrayList<InstanceChannelData> channels = upload.getParcelableArrayListExtra("instances");
        assertEquals("JZY00005", channels.get(0).getJzyCode());
    }

    @Test
    public void leavesWithDoubleBack() {
        ByInstancePlayActivity a = open("JZY00005");
        // The first back only warns with a toast, and the second back finishes the player.
        a.onBackPressed();
        assertEquals("再次点击返回退出云机", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void reconnectsWhenIceDrops() {
        ByInstancePlayActivity a = open("JZY00005");
        MediaStream before = MediaStream.latest;
        // Dropping the link must show the reconnect dialog, then replace MediaStream.latest with a
        // new stream and hide the dialog.
        before.loseLink();
        waitUntil(() -> a.reconnectDialog != null && a.reconnectDialog.isShowing());
        waitUntil(() -> MediaStream.latest != before && !a.reconnectDialog.isShowing());
        a.findViewById(R.id.home_btn).performClick();
        // The home key after reconnecting goes out on the new stream as keyCode 3, and the player
        // stays open.
        assertTrue(MediaStream.latest.sent.contains("{\"type\":\"keyCode\",\"value\":3}"));
        assertFalse(a.isFinishing());
    }

    @Test
    public void missingDataLeaves() {
        // An empty intent carries no phone data, so the player shows the data error toast and
        // finishes.
        ByInstancePlayActivity a = Robolectric.buildActivity(ByInstancePlayActivity.class, new Intent()).setup().get();
        // The failure is detected on a delay, so the looper is advanced by two seconds.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertEquals("数据异常...", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
    }

    @Test
    public void connectFailureLeaves() {
        // An offline phone makes the connect step fail before any stream is made, so latest stays
        // null.
        backend.state.phones.get("JZY00005").onlineStatus = "OFFLINE";
        ByInstancePlayActivity a = start("JZY00005");
        waitUntil(a::isFinishing);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("已离线"));
        assertNull(MediaStream.latest);
    }

    @Test
    public void aPhoneSharedToMeCantBeReset() {
        ByInstancePlayActivity a = open("JZY00008");
        // Menu action 3 is reset; on a phone shared to this account it only shows the authorized
        // tips toast, and the server counts no reset.
        a.handleMenuAction(3, 0);
        assertEquals(a.getString(R.string.authorized_tips), ShadowToast.getTextOfLatestToast());
        assertEquals(0, backend.state.phones.get("JZY00008").resets);
    }

    @Test
    public void remoteAndHardwareKeysReachThePhone() {
        ByInstancePlayActivity a = open("JZY00005");
        View root = a.getWindow().getDecorView();
        // The five buttons send HOME 3, BACK 4, MENU 82, VOLUME_UP 24 and VOLUME_DOWN 25.
        for (int id : new int[]{R.id.home_btn, R.id.back_btn, R.id.menu_btn, R.id.ll_add_volume, R.id.ll_downs_volume}) click(root, id);
        // The hardware volume keys are forwarded too, which adds 24 and 25 again.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        ArrayList<String> keys = new ArrayList<>();
        // Keeps only the keyCode messages and strips every non-digit, leaving just the codes in
        // the order sent.
        for (String s : MediaStream.latest.sent) if (s.contains("keyCode")) keys.add(s.replaceAll("\\D", ""));
        assertEquals(java.util.List.of("3", "4", "82", "24", "25", "24", "25"), keys);
    }

    @Test
    public void previousAndNextPhoneAndNoMoreAtEitherEnd() {
        // From JZY00006 at position 1 of the three-phone list, next must start a player with
        // position "2" as a string and isChange set.
        ByInstancePlayActivity a = open("JZY00006");
        click(a.getWindow().getDecorView(), R.id.iv_next);
        Intent next = nextOf(ByInstancePlayActivity.class);
        assertEquals("2", next.getStringExtra("position"));
        assertTrue(next.getBooleanExtra("isChange", false));
        assertTrue(a.isFinishing());
        // The next intent is built directly so that a player exists for the last phone; after it
        // announces the phone's name, next gives the no-more toast and it stays open.
        ByInstancePlayActivity last = Robolectric.buildActivity(ByInstancePlayActivity.class, next).setup().get();
        waitUntil(() -> ShadowToast.showedToast("已切换至云手机：" + last.instance.getName()));
        click(last.getWindow().getDecorView(), R.id.iv_next);
        assertEquals(a.getString(R.string.no_more_instance), ShadowToast.getTextOfLatestToast());
        assertFalse(last.isFinishing());
        ByInstancePlayActivity first = open("JZY00005");
        // JZY00005 is first in the list, so previous is refused in the same way.
        click(first.getWindow().getDecorView(), R.id.iv_previous);
        assertFalse(first.isFinishing());
        assertEquals(a.getString(R.string.no_more_instance), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void picksAnotherPhoneFromTheList() {
        ByInstancePlayActivity a = open("JZY00005");
        // Tapping the title opens the group picker dialog; row 1 is the work group, and clicking
        // it expands its phone list.
        a.titleText.performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        RecyclerView groups = (RecyclerView) dialogView(R.id.rv_instance_select_list);
        waitUntil(() -> row(groups, 1) != null);
        RecyclerView.ViewHolder work = row(groups, 1);
        work.itemView.performClick();
        RecyclerView phones = work.itemView.findViewById(R.id.rv_instance);
        waitUntil(() -> phones.getAdapter().getItemCount() > 0 && row(phones, 0) != null);
        int pick = -1;
        // Finds the row labelled "云手机6"; if no row matches, pick stays -1.
        for (int i = 0; i < phones.getAdapter().getItemCount(); i++) {
            if (((TextView) row(phones, i).itemView.findViewById(R.id.tv_instance_id)).getText().toString().equals("云手机6")) pick = i;
        }
        row(phones, pick).itemView.performClick();
        Intent intent = nextOf(ByInstancePlayActivity.class);
        ArrayList<InstanceData> list = (ArrayList<InstanceData>) intent.getSerializableExtra("instances");
        // The started intent carries the full list plus the position as a string, and that entry
        // must be JZY00006.
        assertEquals("JZY00006", list.get(Integer.parseInt(intent.getStringExtra("position"))).getJzyCode());
        assertTrue(a.isFinishing());
    }
}
