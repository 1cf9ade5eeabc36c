package com.vellara.ysj.ops;

import static com.vellara.ysj.AppTestSupport.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.vellara.ysj.AppTestSupport;
import com.vellara.ysj.R;
import com.vellara.ysj.http.model.InstanceData;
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

import java.util.ArrayList;
import java.util.List;

import app.dialog.InstanceDetailDialog;
import app.dialog.InstanceMenuDialog;
import stubs.server.BackendServer;
import stubs.server.BackendState;

/** A card's menu and detail dialog, built on a host activity as the home list builds them. */
@RunWith(RobolectricTestRunner.class)
public class InstanceMenuTest {

    private BackendServer server;
    private AppCompatActivity host;
    private final List<Integer> actions = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startBackend();
        AppTestSupport.login(server);
        host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private InstanceData instance(String jzyCode, String auth) {
        BackendState.Phone phone = server.state.phones.get(jzyCode);
        InstanceData instance = new InstanceData();
        instance.setJzyCode(jzyCode);
        instance.setName(phone.name);
        instance.setAuth(auth);
        instance.setSource(phone.source);
        instance.setExpireTime(BackendState.text(phone.expireTime));
        return instance;
    }

    private InstanceMenuDialog.InstanceMenuBuilder menu(InstanceData instance) {
        InstanceMenuDialog.InstanceMenuBuilder menu = new InstanceMenuDialog.InstanceMenuBuilder(host,
                (action, code, name, source) -> actions.add(action));
        menu.bind(instance).show();
        return menu;
    }

    private static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void copyPhoneId() {
        click(menu(instance("JZY00001", "0")).findViewById(R.id.tv_copy));
        ClipboardManager clipboard = host.getSystemService(ClipboardManager.class);
        assertEquals("JZY00001", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("云号复制成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sharedToMeCannotBeResetRenamedOrChanged() {
        InstanceMenuDialog.InstanceMenuBuilder menu = menu(instance("JZY00008", "2"));
        assertEquals(View.GONE, menu.findViewById(R.id.ll_cancel_share).getVisibility());
        for (int id : new int[]{R.id.ll_reset_device, R.id.ll_gaiming, R.id.ll_genghuanyunji}) {
            ShadowToast.reset();
            click(menu.findViewById(id));
            assertEquals("被授权的云手机不支持此操作", ShadowToast.getTextOfLatestToast());
        }
        assertTrue(actions.isEmpty());
        assertTrue(menu.isShowing());
    }

    @Test
    public void detailDialogOpensBothRenewals() {
        new InstanceDetailDialog.Builder(host, instance("JZY00001", "0")).show();
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_renew_pay));
        Intent pay = nextStarted();
        assertEquals(RenewInstanceActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("JZY00001", ((InstanceData) pay.getSerializableExtra("instance")).getJzyCode());
        new InstanceDetailDialog.Builder(host, instance("JZY00003", "0")).show();
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_renew_point));
        Intent points = nextStarted();
        assertEquals(RenewInstanceByPointActivity.class.getName(), points.getComponent().getClassName());
        assertEquals("JZY00003", ((InstanceData) points.getSerializableExtra("instance")).getJzyCode());
    }
}
