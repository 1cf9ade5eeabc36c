package com.vellara.ysj.play;

import static com.vellara.ysj.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.vellara.ysj.AppTestSupport;
import com.vellara.ysj.R;
import com.vellara.ysj.ui.activity.BdInstancePlayActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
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
        player = HyPlayTest.open(BdInstancePlayActivity.class, "JZY00001");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void openConnectsAndPlays() {
        assertTrue(player.bgsSdk.sent.contains("start ACP00001-1"));
        assertTrue(player.bgsSdk.sent.contains("quality 4096"));
        assertEquals(1, player.playView.getChildCount());
        assertTrue(server.state.sessions.containsValue("JZY00001"));
    }

    @Test
    public void keysReachThePhone() {
        for (int id : new int[]{R.id.back_btn, R.id.home_btn, R.id.ll_add_volume}) player.findViewById(id).performClick();
        assertTrue(player.bgsSdk.sent.contains("key " + KeyEvent.KEYCODE_BACK));
        assertTrue(player.bgsSdk.sent.contains("key " + KeyEvent.KEYCODE_HOME));
        assertTrue(player.bgsSdk.sent.contains("key " + KeyEvent.KEYCODE_VOLUME_UP));
    }

    @Test
    public void clipboardCopiesToRemote() {
        player.findViewById(R.id.ll_copy).performClick();
        RecyclerView list = HyPlayTest.recyclerIn(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        waitUntil(() -> list.findViewHolderForAdapterPosition(1) != null);
        View row = list.findViewHolderForAdapterPosition(1).itemView;
        ((EditText) row.findViewById(R.id.et_content)).setText("from bd");
        row.findViewById(R.id.et_copy).performClick();
        waitUntil(() -> "复制成功，返回云手机内粘贴".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(player.bgsSdk.sent.contains("copy from bd"));
    }
}
