/*
 * Exercises the activation code screens against the local backend, logged in as
 * AppTestSupport.PHONE, whose userId is kept to check server state. The add tests open the code
 * list, click add, type codes and confirm, then check the toast, the next started intent and the
 * backend's codes and phones maps. The renewal test chooses a phone from the screen's list and
 * checks that its expiry moved. waitForHome is also used by RenewByPointsTest.
 */
package com.vellara.ysj.codes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.vellara.ysj.AppTestSupport;
import com.vellara.ysj.R;
import com.vellara.ysj.http.model.InstanceData;
import com.vellara.ysj.ui.activity.ActivationCodeActivity;
import com.vellara.ysj.ui.activity.ActivationCodeAddActivity;
import com.vellara.ysj.ui.activity.ActivationCodeRenewalActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDateTime;

import stubs.server.BackendServer;
import stubs.server.BackendState;

/** Bind activation codes, renew a phone with activation codes. */
@RunWith(RobolectricTestRunner.class)
public class ActivationCodeTest {

    /**
     * Compared with the class name of each started intent's component.
     */
    static final String HOME = "com.vellara.ysj.ui.activity.HomeActivity";

    private BackendServer server;
    /**
     * The logged-in account's id on the backend, set in setUp, which bound codes and their phones
     * must carry.
     */
    private int userId;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startBackend();
        AppTestSupport.login(server);
        userId = server.state.accounts.get(AppTestSupport.PHONE).userId;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Waits for the app to start Home with a cleared task. */
    static void waitForHome() {
        // The array keeps a match across polls; started intents that are not Home are taken off
        // the queue and dropped.
        Intent[] found = new Intent[1];
        AppTestSupport.waitUntil(() -> {
            Intent i = AppTestSupport.nextStarted();
            if (i != null && HOME.equals(i.getComponent().getClassName())) found[0] = i;
            return found[0] != null;
        });
        // Home must be started with a cleared task, so the code screens do not stay on the back
        // stack.
        assertTrue((found[0].getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    private ActivationCodeAddActivity openAdd() {
        ActivationCodeActivity codes = Robolectric.buildActivity(ActivationCodeActivity.class).setup().get();
        codes.findViewById(R.id.ll_add).performClick();
        return AppTestSupport.follow(ActivationCodeAddActivity.class);
    }

    @Test
    public void bindsCodes() {
        ActivationCodeAddActivity a = openAdd();
        // Two codes separated by a comma; the next test separates them with spaces.
        a.codeInput.setText("YSJ-A1B2-C3D4,YSJ-J9K8-L7M6");
        a.findViewById(R.id.btn_confirm).performClick();
        waitForHome();
        assertEquals("激活成功", ShadowToast.getTextOfLatestToast());
        for (String code : new String[]{"YSJ-A1B2-C3D4", "YSJ-J9K8-L7M6"}) {
            BackendState.Code c = server.state.codes.get(code);
            // usedBy is an Integer, so the int id is boxed for the comparison.
            assertEquals(Integer.valueOf(userId), c.usedBy);
            // boundTo names a phone, and each bound code must leave that phone owned by this user.
            assertEquals(userId, server.state.phones.get(c.boundTo).ownerId);
        }
    }

    @Test
    public void failedCodesShowResultAndCopy() {
        ActivationCodeAddActivity a = openAdd();
        // One valid code, one already used and one unknown, which must give one success and two
        // failures.
        a.codeInput.setText("YSJ-A1B2-C3D4 YSJ-USED-0001 NOPE-0000");
        a.findViewById(R.id.btn_confirm).performClick();
        // Waits for the result dialog in particular, told apart from other dialogs by its copy
        // button.
        AppTestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof Dialog
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_copy) != null);
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("成功：1 个", ((TextView) d.findViewById(R.id.tv_success_count)).getText().toString());
        assertEquals("失败：2 个", ((TextView) d.findViewById(R.id.tv_fail_count)).getText().toString());
        d.findViewById(R.id.tv_copy).performClick();
        AppTestSupport.waitUntil(() -> "激活码已复制至剪切板".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard gets only the failed codes, comma-joined in the order they were typed.
        assertEquals("YSJ-USED-0001,NOPE-0000", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // The valid code is bound even though others in the same submit failed, and the screen
        // stays open for the failures.
        assertEquals(Integer.valueOf(userId), server.state.codes.get("YSJ-A1B2-C3D4").usedBy);
        assertFalse(a.isFinishing());
    }

    @Test
    public void emptyCodesAndTheFiveSecondGuard() {
        ActivationCodeAddActivity a = openAdd();
        // With an empty input the click only shows a toast.
        a.findViewById(R.id.btn_confirm).performClick();
        AppTestSupport.waitUntil(() -> "请输入激活码".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        a.codeInput.setText("YSJ-A1B2-C3D4");
        a.findViewById(R.id.btn_confirm).performClick();
        // Right after the click the flag is up and the backend has not yet bound the code.
        assertTrue(a.submitting);
        assertNull(server.state.codes.get("YSJ-A1B2-C3D4").usedBy);
        // Moves the main looper five seconds on before clicking again; only this later click is
        // followed by Home.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
        a.findViewById(R.id.btn_confirm).performClick();
        waitForHome();
        assertEquals(Integer.valueOf(userId), server.state.codes.get("YSJ-A1B2-C3D4").usedBy);
    }

    @Test
    public void renewsAPhoneWithCodes() {
        ActivationCodeActivity codes = Robolectric.buildActivity(ActivationCodeActivity.class).setup().get();
        codes.findViewById(R.id.ll_renew).performClick();
        ActivationCodeRenewalActivity a = AppTestSupport.follow(ActivationCodeRenewalActivity.class);
        // The phone list loads from the backend, so the adapter is empty until the response
        // arrives.
        AppTestSupport.waitUntil(() -> a.adapter.getCount() > 0);
        a.codeInput.setText("YSJ-J9K8-L7M6");
        a.confirmButton.performClick();
        // Confirming before a phone is chosen only shows a toast.
        AppTestSupport.waitUntil(() -> "请选择云手机".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));

        int pos = -1;
        for (int i = 0; i < a.adapter.getCount(); i++) {
            InstanceData d = (InstanceData) a.adapter.getItem(i);
            // No phone in the list may have auth "2"; the loop also finds where "JZY00001" sits.
            assertFalse("2".equals(d.getAuth()));
            if ("JZY00001".equals(d.getJzyCode())) pos = i;
        }
        a.instanceLayout.performClick();
        // The lambda needs a final copy of the position found above.
        final int at = pos;
        // The row's view holder only exists once the opened list has been laid out.
        AppTestSupport.waitUntil(() -> a.instanceList.findViewHolderForAdapterPosition(at) != null);
        a.instanceList.findViewHolderForAdapterPosition(at).itemView.performClick();
        assertEquals("JZY00001", a.instanceCodeView.getText().toString());

        LocalDateTime before = server.state.phones.get("JZY00001").expireTime;
        a.confirmButton.performClick();
        waitForHome();
        assertEquals("续费激活成功", ShadowToast.getTextOfLatestToast());
        // The one code adds seven days to the phone's expiry on the backend and is bound to that
        // phone.
        assertEquals(before.plusDays(7), server.state.phones.get("JZY00001").expireTime);
        assertEquals("JZY00001", server.state.codes.get("YSJ-J9K8-L7M6").boundTo);
    }
}
