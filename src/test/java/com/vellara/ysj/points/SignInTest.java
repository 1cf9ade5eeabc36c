/*
 * Tests the sign-in screen against the backend's data for the logged-in demo account. The screen
 * shows the days signed, the points and a month calendar whose cell count includes leading blanks.
 * A daily sign-in adds 10 points and stores today's date in MMKV. A sign-in the backend already
 * holds for today is refused with the server's message, and a stored date disables the button. The
 * history entry is also checked. open waits for the points text and the calendar to load, because
 * both arrive asynchronously.
 */
package com.vellara.ysj.points;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.tencent.mmkv.MMKV;
import com.vellara.ysj.AppTestSupport;
import com.vellara.ysj.R;
import com.vellara.ysj.ui.activity.SignInActivity;
import com.vellara.ysj.ui.activity.SignInHistoryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.server.BackendServer;
import stubs.server.BackendState;
import util.DateUtil;

/** Points and the sign-in calendar, the daily sign-in, the history entry. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    private BackendServer server;
    /**
     * The logged-in account's backend record; tests read its points and sign-ins and can add
     * sign-ins before the screen opens.
     */
    private BackendState.Account demo;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startBackend();
        AppTestSupport.login(server);
        demo = server.state.accounts.get(AppTestSupport.PHONE);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private SignInActivity open() {
        SignInActivity a = Robolectric.buildActivity(SignInActivity.class).setup().get();
        // Both the points text and the calendar come from replies, so the test waits until each is
        // filled.
        AppTestSupport.waitUntil(() -> a.currentPointView.getText().length() > 0 && a.dateAdapter.getCount() > 0);
        return a;
    }

    @Test
    public void showsPointsAndCalendar() {
        SignInActivity a = open();
        assertEquals("已累计签到" + demo.signIns.size() + "天", a.totalDayView.getText().toString());
        assertEquals(String.valueOf(demo.points), a.currentPointView.getText().toString());
        // Cells are the blanks before the first weekday plus the days of the month; for a month
        // starting on weekday 3 with 31 days that is 2 + 31 = 33.
        assertEquals(DateUtil.getFirstWeekDay() - 1 + DateUtil.getDaysOfMonth(), a.dateAdapter.getCount());
        assertTrue(a.signInButton.isEnabled());
    }

    @Test
    public void signsInOnceADay() {
        SignInActivity a = open();
        int before = demo.points;
        a.signInButton.performClick();
        AppTestSupport.waitUntil(() -> !a.signInButton.isEnabled()
                && a.currentPointView.getText().toString().equals(String.valueOf(before + 10)));
        assertEquals("签到成功", ShadowToast.getTextOfLatestToast());
        // The account's sign-in count is checked as 4 after one sign-in, so the fixture holds
        // three before it.
        assertEquals(4, demo.signIns.size());
        assertEquals("今日已签到", a.signInButton.getText().toString());
        assertEquals(DateUtil.getCurrentDate(), MMKV.mmkvWithID("account_cache").decodeString("account_sign_in_time"));
    }

    @Test
    public void refusedSignInShowsTheServersMessage() {
        BackendState.SignIn elsewhere = new BackendState.SignIn();
        elsewhere.time = server.state.now();
        // A sign-in timed now exists only in the backend; MMKV has no date, so the button is still
        // enabled and the refusal comes from the server.
        demo.signIns.add(elsewhere);
        SignInActivity a = open();
        a.signInButton.performClick();
        AppTestSupport.waitUntil(() -> "今日已签到".equals(ShadowToast.getTextOfLatestToast()));
        // A refused sign-in stores no local date, and only the server's toast is shown.
        assertNull(MMKV.mmkvWithID("account_cache").decodeString("account_sign_in_time"));
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void alreadySignedInTodayDisablesTheButton() {
        // With today's date already in MMKV, the screen disables the button without contacting the
        // backend for the sign-in.
        MMKV.mmkvWithID("account_cache").encode("account_sign_in_time", DateUtil.getCurrentDate());
        SignInActivity a = open();
        assertFalse(a.signInButton.isEnabled());
        assertEquals("今日已签到", a.signInButton.getText().toString());
    }

    @Test
    public void historyEntryIsNotOpenYet() {
        SignInActivity a = open();
        // The title bar's third child is the history entry; tapping it shows only a toast.
        assertEquals("签到记录", ((android.widget.TextView) ((ViewGroup) a.getTitleBar()).getChildAt(2)).getText().toString());
        ((ViewGroup) a.getTitleBar()).getChildAt(2).performClick();
        AppTestSupport.waitUntil(() -> "功能开发中...".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        SignInHistoryActivity history = Robolectric.buildActivity(SignInHistoryActivity.class).setup().get();
        // The history screen still builds, with the layout checked here.
        assertEquals(R.layout.copy_activity, history.getLayoutId());
    }
}
