/*
 * Drives the app's launch path under Robolectric against a backend started fresh in setUp and
 * stopped in tearDown. Each test launches SplashActivity with the launcher intent and follows the
 * activities it starts through AppTestSupport.follow. Along the way it checks the first-run
 * consent dialog, the "first_in" flag in the "phone_cache" MMKV store, the "msg" extra handed to
 * AdvertisementActivity, and where the chain ends. The MMKV stores carry state into the launch:
 * tests that write "first_in" as false go straight to AdvertisementActivity, and a token in
 * "account_cache" decides between login and home.
 */
package com.vellara.ysj.account;

import static com.vellara.ysj.AppTestSupport.follow;
import static com.vellara.ysj.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.tencent.mmkv.MMKV;
import com.vellara.ysj.AppTestSupport;
import com.vellara.ysj.R;
import com.vellara.ysj.ui.activity.AdvertisementActivity;
import com.vellara.ysj.ui.activity.BrowserActivity;
import com.vellara.ysj.ui.activity.SplashActivity;
import com.vellara.ysj.ui.activity.VerificationCodeLoginActivity;
import com.vc.videosdk.VcOperateManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.BackendServer;

/** The start chain: privacy consent, then Splash → Advertisement → login or home. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Replaced in every setUp, so no test sees accounts or tokens another test changed on the
     * server side.
     */
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startBackend();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private SplashActivity launch() {
        // Matches what the home screen sends, and setup() runs create, start and resume, so any
        // dialog the splash shows is already up when launch returns.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        return Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
    }

    private static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
    }

    @Test
    public void firstRunAgreeRoutesToAdvertisementThenLogin() {
        launch();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The message holds clickable spans, and clicking the first one must open BrowserActivity
        // on the user agreement page.
        TextView message = dialog.findViewById(R.id.tv_message_message);
        ((Spanned) message.getText()).getSpans(0, message.length(), ClickableSpan.class)[0].onClick(message);
        BrowserActivity browser = follow(BrowserActivity.class);
        assertEquals("https://agreement.example/user_agreement.html", shadowOf(browser.browserView).getLastLoadedUrl());
        // decodeBool is read with a default of true, so a missing key counts as not yet agreed;
        // confirming must write false.
        click(dialog, R.id.tv_ui_confirm);
        assertFalse(MMKV.mmkvWithID("phone_cache").decodeBool("first_in", true));
        AdvertisementActivity ad = follow(AdvertisementActivity.class);
        // No token was saved in this test, so the advertisement screen is told the user is not
        // logged in and moves on to the code login screen.
        assertEquals("notLogin", ad.getIntent().getStringExtra("msg"));
        assertEquals("跳过", ad.skipView.getText().toString());
        follow(VerificationCodeLoginActivity.class);
    }

    @Test
    public void firstRunDisagreeFinishes() {
        SplashActivity splash = launch();
        // Cancelling finishes the splash and leaves "first_in" reading true, so consent is still
        // outstanding.
        click(ShadowDialog.getLatestDialog(), R.id.tv_ui_cancel);
        assertTrue(splash.isFinishing());
        assertTrue(MMKV.mmkvWithID("phone_cache").decodeBool("first_in", true));
    }

    @Test
    public void savedTokenLogsInAutomaticallyAndOpensHome() {
        // Logs in against this server and leaves the token in the account cache for the cold start
        // below.
        AppTestSupport.login(server);
        // a cold start with the saved token sets up the video SDK as a login does
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "cold42");
        RuntimeEnvironment.getApplication().onCreate();
        // The expected id ends with the ANDROID_ID value written just above, which shows onCreate
        // read the secure setting when it set up the SDK.
        assertEquals("0x61cold42", VcOperateManager.Companion.getInstance().getDeviceId());
        // Marks consent as given so the launch skips the dialog.
        MMKV.mmkvWithID("phone_cache").encode("first_in", false);
        launch();
        AdvertisementActivity ad = follow(AdvertisementActivity.class);
        assertEquals("success", ad.getIntent().getStringExtra("msg"));
        MMKV cache = MMKV.mmkvWithID("account_cache");
        // The automatic login refreshes the account cache from the backend's copy of the account.
        assertEquals("13800000000", cache.decodeString("account_user_phone_number"));
        assertEquals(server.state.accounts.get(AppTestSupport.PHONE).nickName, cache.decodeString("account_user_nickName"));
        // Each poll takes one started intent off the queue, so intents started before Home are
        // consumed and dropped.
        waitUntil(() -> {
            Intent i = AppTestSupport.nextStarted();
            return i != null && i.getComponent().getClassName().equals("com.vellara.ysj.ui.activity.HomeActivity");
        });
    }

    @Test
    public void expiredTokenGoesToLogin() {
        // A token this backend does not accept, so the automatic login fails.
        MMKV.mmkvWithID("account_cache").encode("account_token", "Bearer expired");
        MMKV.mmkvWithID("phone_cache").encode("first_in", false);
        launch();
        AdvertisementActivity ad = follow(AdvertisementActivity.class);
        // Only checks that the result is not "success"; the exact failure text is not fixed here.
        assertFalse("success".equals(ad.getIntent().getStringExtra("msg")));
        follow(VerificationCodeLoginActivity.class);
        assertEquals("登录信息已过期，请重新登录", ShadowToast.getTextOfLatestToast());
    }
}
