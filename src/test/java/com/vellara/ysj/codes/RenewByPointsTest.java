/*
 * Tests the points renewal screen, opened with an InstanceData extra built from the backend phone
 * "JZY00001" of the logged-in account. setUp waits until the screen has loaded a positive point
 * balance and checks the balance label. Each test ticks one option, enters a quantity through
 * submit, then checks the toast and the backend's account and phone. demo and phone are the
 * objects held in the backend's maps, so the tests read changes straight from them.
 */
package com.vellara.ysj.codes;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.vellara.ysj.AppTestSupport;
import com.vellara.ysj.R;
import com.vellara.ysj.http.model.InstanceData;
import com.vellara.ysj.ui.activity.RenewInstanceByPointActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDateTime;

import stubs.server.BackendServer;
import stubs.server.BackendState;

/** Renew a phone with points, and its checks. */
@RunWith(RobolectricTestRunner.class)
public class RenewByPointsTest {

    private BackendServer server;
    private BackendState.Account demo;
    private BackendState.Phone phone;
    private RenewInstanceByPointActivity a;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startBackend();
        AppTestSupport.login(server);
        demo = server.state.accounts.get(AppTestSupport.PHONE);
        phone = server.state.phones.get("JZY00001");
        InstanceData data = new InstanceData();
        data.setJzyCode(phone.jzyCode);
        data.setSource(phone.source);
        data.setName(phone.name);
        // BackendState.text formats the expiry the way the screen receives it in the extra.
        data.setExpireTime(BackendState.text(phone.expireTime));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RenewInstanceByPointActivity.class)
                .putExtra("instance", data);
        a = Robolectric.buildActivity(RenewInstanceByPointActivity.class, intent).setup().get();
        // A positive point balance is the sign the account info has loaded, so the demo account
        // must start with points.
        AppTestSupport.waitUntil(() -> a.point > 0);
        assertEquals("当前积分：" + demo.points, a.currentPointView.getText().toString());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Only sets the quantity and confirms; the caller ticks the option first.
     */
    private void submit(String count) {
        a.pointNumberEdit.setText(count);
        a.findViewById(R.id.btn_confirm).performClick();
    }

    @Test
    public void renewsWithPoints() {
        LocalDateTime before = phone.expireTime;
        int points = demo.points;
        // With the ten option and a quantity of 2, the backend takes 20 points and adds two hours,
        // ten points for each hour.
        a.tenCheckBox.setChecked(true);
        submit("2");
        ActivationCodeTest.waitForHome();
        assertEquals("兑换成功，云手机已续时2小时", ShadowToast.getTextOfLatestToast());
        assertEquals(points - 20, demo.points);
        assertEquals(before.plusHours(2), phone.expireTime);
    }

    @Test
    public void refusesMorePointsThanTheBalanceAndEmptyOrOverlongQuantity() {
        int points = demo.points;
        // The hundred option with a quantity of 1 costs more than the demo balance, so the screen
        // refuses it.
        a.hundredCheckBox.setChecked(true);
        submit("1");
        AppTestSupport.waitUntil(() -> "超出当前剩余积分数".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        submit("");
        AppTestSupport.waitUntil(() -> "请输入有效数量".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // The empty quantity above left the same toast, so it is cleared to make the next wait see
        // a new one.
        ShadowToast.reset();
        // Eleven digits, more than an int holds, must be refused as an invalid quantity.
        submit("99999999999");
        AppTestSupport.waitUntil(() -> "请输入有效数量".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // None of the refused submits reached the backend: balance and redeemed hours are
        // unchanged.
        assertEquals(points, demo.points);
        assertEquals(0, demo.redeemedHours);
    }
}
