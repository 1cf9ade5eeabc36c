/*
 * Tests BdInstancePlayActivity, which setUp opens through HyPlayTest.open for JZY00001 after
 * logging in. Most checks read the commands recorded in the player's bgsSdk.sent list, the play
 * view's children, toasts and the server's BackendState. Opening, picking from the work group, the
 * menu switches, the screenshot check and the upload check are shared helpers from HyPlayTest, so
 * changes there affect this class too.
 */
package com.vellara.ysj.play;

import static com.vellara.ysj.AppTestSupport.follow;
import static com.vellara.ysj.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.mci.commonplaysdk.BgsSdk;
import com.tencent.mmkv.MMKV;
import com.vellara.ysj.AppTestSupport;
import com.vellara.ysj.R;
import com.vellara.ysj.ui.activity.BdInstancePlayActivity;
import com.vellara.ysj.ui.activity.HomeActivity;
import com.vellara.ysj.ui.activity.HyInstancePlayActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.BackendServer;

/** The source-1 player, opened from the home screen's card, against the stand-in backend and the BgsSdk stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BdPlayTest {

    private BackendServer server;
    private BdInstancePlayActivity player;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startBackend();
        AppTestSupport.login(server);
        // Every test starts with this player already open and connected.
        player = HyPlayTest.open(BdInstancePlayActivity.class, "JZY00001");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void openConnectsAndPlays() {
        // Opening sends a start command naming ACP00001-1 and a quality command with 4096.
        assertTrue(player.bgsSdk.sent.contains("start ACP00001-1"));
        assertTrue(player.bgsSdk.sent.contains("quality 4096"));
        // The connected player adds exactly one view to playView.
        assertEquals(1, player.playView.getChildCount());
        // The server must hold a session for the opened phone.
        assertTrue(server.state.sessions.containsValue("JZY00001"));
    }

    @Test
    public void keysReachThePhone() {
        // The back, home and volume-up buttons are clicked in turn, and each must send its
        // KeyEvent code as a key command.
        for (int id : new int[]{R.id.back_btn, R.id.home_btn, R.id.ll_add_volume}) player.findViewById(id).performClick();
        assertTrue(player.bgsSdk.sent.contains("key " + KeyEvent.KEYCODE_BACK));
        assertTrue(player.bgsSdk.sent.contains("key " + KeyEvent.KEYCODE_HOME));
        assertTrue(player.bgsSdk.sent.contains("key " + KeyEvent.KEYCODE_VOLUME_UP));
    }

    @Test
    public void clipboardCopiesToRemote() {
        player.findViewById(R.id.ll_copy).performClick();
        // The copy button opens a dialog whose list is found with HyPlayTest.recyclerIn.
        RecyclerView list = HyPlayTest.recyclerIn(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        waitUntil(() -> list.findViewHolderForAdapterPosition(1) != null);
        // Row 1 of the clipboard list is used, and its text box is filled before its copy button
        // is clicked.
        View row = list.findViewHolderForAdapterPosition(1).itemView;
        ((EditText) row.findViewById(R.id.et_content)).setText("from bd");
        row.findViewById(R.id.et_copy).performClick();
        waitUntil(() -> "复制成功，返回云手机内粘贴".equals(ShadowToast.getTextOfLatestToast()));
        // The text goes to the remote phone as a copy command.
        assertTrue(player.bgsSdk.sent.contains("copy from bd"));
    }

    private void click(int id) {
        player.findViewById(id).performClick();
        // Unlike confirm, this helper idles the main looper after the click.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static void confirm() {
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ui_confirm).performClick();
    }

    @Test
    public void previousAndNextPhone() {
        // JZY00001 is first in the list, so previous only shows the no-more toast and the player
        // stays open.
        click(R.id.iv_previous);
        assertEquals(player.getString(R.string.no_more_instance), ShadowToast.getTextOfLatestToast());
        assertFalse(player.isFinishing());
        // Marking JZY00002 online makes it a valid next phone.
        server.state.phones.get("JZY00002").onlineStatus = "ONLINE";
        click(R.id.iv_next);
        // Switching finishes this player and starts a new one, which connects to ACP00002-1 and
        // announces the new phone by name.
        assertTrue(player.isFinishing());
        BdInstancePlayActivity next = follow(BdInstancePlayActivity.class);
        waitUntil(() -> "已切换至云手机：云手机2".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(next.bgsSdk.sent.contains("start ACP00002-1"));
    }

    @Test
    public void picksAnotherPhoneFromTheGroupList() {
        // The picked phone JZY00004 opens in HyInstancePlayActivity, not in this player, so the
        // chosen phone decides which player starts.
        HyPlayTest.pickFromWorkGroup(player, "云手机4");
        assertTrue(player.isFinishing());
        HyInstancePlayActivity hy = follow(HyInstancePlayActivity.class);
        assertEquals("JZY00004", hy.jzyCode);
        // The new player's cloudPhoneSdk must record an init command for ACP00004-2 with the given
        // size and settings.
        waitUntil(() -> hy.cloudPhoneSdk.sent.contains("init ACP00004-2 720x1280 4096 30"));
    }

    @Test
    public void picksThePictureQuality() {
        click(R.id.dv_check_hd);
        ViewGroup popup = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Child 3 of the quality popup is picked, which sends "quality 9720" and labels it "超清".
        popup.getChildAt(3).performClick();
        assertTrue(player.bgsSdk.sent.contains("quality 9720"));
        assertEquals("超清", player.hdQualityView.getText().toString());
        // The choice is saved as 3 under "instance_hd" in the "instance_cache" store.
        assertEquals(3, MMKV.mmkvWithID("instance_cache").decodeInt("instance_hd", 0));
        assertEquals("画质已切换至超清", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void menuSwitchesToggleSideMenusAndKeys() {
        // Flips the menu dialog's switches through the shared helper, passing how to open the
        // dialog and the views the switches affect.
        HyPlayTest.flipMenuSwitches(player::showMenuDialog, () -> player.menuDialog, player.horizontalMenu, player.navigationBar);
        assertEquals(View.VISIBLE, player.verticalMenu.getVisibility());
    }

    @Test
    public void rebootAndResetFromThePlayer() {
        click(R.id.ll_refresh);
        confirm();
        // The reboot confirm returns home once the server counts one reboot, with the reboot tips
        // shown as a toast.
        waitUntil(() -> server.state.phones.get("JZY00001").reboots == 1);
        follow(HomeActivity.class);
        assertTrue(ShadowToast.showedToast(player.getString(R.string.instance_reboot_tips)));
        // The player is reopened because the reboot closed it; the reset is then reached through
        // the menu dialog's resetLayout.
        player = HyPlayTest.open(BdInstancePlayActivity.class, "JZY00001");
        player.showMenuDialog();
        player.menuDialog.resetLayout.performClick();
        confirm();
        waitUntil(() -> server.state.phones.get("JZY00001").resets == 1);
        follow(HomeActivity.class);
        assertTrue(ShadowToast.showedToast(player.getString(R.string.instance_reset_tips)));
    }

    @Test
    public void takesAScreenshot() {
        click(R.id.ll_screentshot);
        // The shared helper checks that the image was saved before the success toast is awaited.
        HyPlayTest.screenshotSaved();
        waitUntil(() -> "截图成功，已保存至相册".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void uploadOpensTheUploadScreen() {
        click(R.id.ll_upload);
        // The upload helper checks the started upload screen for one phone, JZY00001.
        HyPlayTest.uploadOpensFor(1, "JZY00001");
    }

    @Test
    public void leaveStopsThePhone() {
        // The first back only shows the toast and keeps the player open.
        player.onBackPressed();
        assertEquals("再次点击返回退出云机", ShadowToast.getTextOfLatestToast());
        assertFalse(player.isFinishing());
        // The quit button leaves at once: it sends stop and empties playView.
        click(R.id.ll_quit);
        assertTrue(player.isFinishing());
        assertTrue(player.bgsSdk.sent.contains("stop"));
        assertEquals(0, player.playView.getChildCount());
    }

    @Test
    public void failedConnectionClosesThePlayer() {
        // The static BgsSdk.failure is set to "busy", so the next connection attempt fails with
        // that reason.
        BgsSdk.failure = "busy";
        BdInstancePlayActivity failed = HyPlayTest.open(BdInstancePlayActivity.class, "JZY00001");
        waitUntil(failed::isFinishing);
        assertEquals("连接失败..busy", ShadowToast.getTextOfLatestToast());
        // A failed connection sends no quality command, adds no play view, and puts the reason
        // into the toast.
        assertFalse(failed.bgsSdk.sent.toString().contains("quality"));
        assertEquals(0, failed.playView.getChildCount());
    }
}
