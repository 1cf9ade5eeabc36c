/*
 * Drives LoginActivity and VerificationCodeLoginActivity against a backend started fresh for each
 * test, reading the server's state to get valid SMS codes and to confirm issued tokens. Success is
 * judged from three places: the HomeActivity intent, the Authorization header, and the
 * account_cache MMKV entries. Refusals are judged by a toast, by the submit button's state, and by
 * the absence of a stored token. Several helpers tie the steps together: codeScreenWithCodeSent
 * gets a screen to the point where the backend holds a code, and toast() lets posted work run
 * before reading the latest toast.
 */
package com.vellara.ysj.account;

import static com.vellara.ysj.AppTestSupport.PASSWORD;
import static com.vellara.ysj.AppTestSupport.PHONE;
import static com.vellara.ysj.AppTestSupport.follow;
import static com.vellara.ysj.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.hjq.bar.TitleBar;
import com.tencent.mmkv.MMKV;
import com.vellara.widget.view.SubmitButton;
import com.vellara.ysj.AppTestSupport;
import com.vellara.ysj.R;
import com.vellara.ysj.ui.activity.LoginActivity;
import com.vellara.ysj.ui.activity.VerificationCodeLoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import config.HttpConfig;
import stubs.server.BackendServer;

/** The two login screens against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * Compared against the started intent's class name as a plain string.
     */
    private static final String HOME = "com.vellara.ysj.ui.activity.HomeActivity";
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        // startBackend cancels HTTP calls left by the previous test and removes any Authorization
        // header, so each test starts logged out.
        server = AppTestSupport.startBackend();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void waitForHome() {
        // Pulls started intents until one is HomeActivity; any other intents it passes over are
        // discarded.
        waitUntil(() -> {
            Intent i = AppTestSupport.nextStarted();
            return i != null && i.getComponent().getClassName().equals(HOME);
        });
    }

    private static MMKV cache() {
        // The same MMKV id the login screens write the token and profile to.
        return MMKV.mmkvWithID("account_cache");
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static String toast() {
        // A condition that is already true makes waitUntil run exactly one 100 ms looper step, so
        // toasts posted by the click are shown first. The result is the latest toast, which may be
        // an older one if the click raised none.
        waitUntil(() -> true);
        return ShadowToast.getTextOfLatestToast();
    }

    private VerificationCodeLoginActivity codeScreenWithCodeSent() {
        VerificationCodeLoginActivity login = Robolectric.buildActivity(VerificationCodeLoginActivity.class).setup().get();
        login.phoneView.setText(PHONE);
        // Asks the backend for an SMS code; the countdown becomes disabled once sending starts the
        // timer, which is what the wait checks for.
        login.countdownView.performClick();
        waitUntil(() -> !login.countdownView.isEnabled());
        return login;
    }

    @Test
    public void smsCodeLoginStoresAndSendsToken() {
        VerificationCodeLoginActivity login = codeScreenWithCodeSent();
        // Right after the code is sent, the countdown text shows the full 60 seconds.
        assertTrue(login.countdownView.getText().toString().contains("60"));
        login.codeView.setText(server.state.smsCodes.get(PHONE));
        login.agreementView.setChecked(true);
        login.commitView.performClick();
        waitForHome();
        String token = cache().decodeString("account_token");
        assertEquals(token, HttpConfig.getInstance().getHeaders().get("Authorization"));
        // The server keeps tokens without the scheme, so "Bearer abc" is looked up as "abc".
        assertTrue(server.state.tokens.containsKey(token.substring("Bearer ".length())));
        assertTrue(cache().decodeBool("account_agreement"));
        // the profile comes from GET /p/info, which answers only with the token sent
        assertEquals(PHONE, cache().decodeString("account_user_phone_number"));
    }

    @Test
    public void imageCaptchaIsShown() {
        VerificationCodeLoginActivity login = Robolectric.buildActivity(VerificationCodeLoginActivity.class).setup().get();
        login.imgCodeView.performClick();
        // The key is set and the image is drawn after the captcha reply arrives; the server must
        // have issued that same key.
        waitUntil(() -> login.imgCodeKey != null && login.imgCodeView.getDrawable() != null);
        assertTrue(server.state.captchas.containsKey(login.imgCodeKey));
    }

    @Test
    public void passwordLogin() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.accountInput.setText(PHONE);
        login.passwordInput.setText(PASSWORD);
        login.agreementCheck.setChecked(true);
        login.commitButton.performClick();
        waitForHome();
        String token = cache().decodeString("account_token");
        assertTrue(server.state.tokens.containsKey(token.substring("Bearer ".length())));
        // The password login must not keep the password in the cache.
        assertNull(cache().decodeString("account_password"));
        // The profile arrives after the home intent, so this waits for the phone number rather
        // than asserting it at once.
        waitUntil(() -> PHONE.equals(cache().decodeString("account_user_phone_number")));
    }

    @Test
    public void switchBetweenLoginScreens() {
        VerificationCodeLoginActivity code = Robolectric.buildActivity(VerificationCodeLoginActivity.class).setup().get();
        ((TitleBar) code.getTitleBar()).getChildAt(2).performClick();
        LoginActivity login = follow(LoginActivity.class);
        login.getTitleBar().getChildAt(2).performClick();
        follow(VerificationCodeLoginActivity.class);
    }

    @Test
    public void wrongPasswordIsRefused() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.accountInput.setText(PHONE);
        login.passwordInput.setText("wrong");
        login.agreementCheck.setChecked(true);
        login.commitButton.performClick();
        // Waits for the exact refusal text the backend returns for a wrong password.
        waitUntil(() -> "用户不存在或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(cache().decodeString("account_token"));
    }

    @Test
    public void unreachableServerReachesOnFail() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.accountInput.setText(PHONE);
        login.passwordInput.setText(PASSWORD);
        login.agreementCheck.setChecked(true);
        // The server is stopped before the tap, so the request fails at the connection; the button
        // must be enabled again after the failure toast.
        server.stop();
        login.commitButton.performClick();
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null && login.commitButton.isEnabled());
        assertNull(cache().decodeString("account_token"));
    }

    @Test
    public void wrongSmsCodeIsRefused() {
        VerificationCodeLoginActivity login = codeScreenWithCodeSent();
        String right = server.state.smsCodes.get(PHONE);
        // Any code other than the right one will do: "000000", or "111111" when the right code
        // happens to be "000000".
        login.codeView.setText(right.equals("000000") ? "111111" : "000000");
        login.agreementView.setChecked(true);
        login.commitView.performClick();
        waitUntil(() -> login.commitView.state == SubmitButton.ERROR);
        assertNull(cache().decodeString("account_token"));
        assertNull(AppTestSupport.nextStarted());
        // A refused attempt leaves the server's stored code in place, and no screen is started.
        assertEquals(right, server.state.smsCodes.get(PHONE));
    }

    @Test
    public void codeLoginInputChecks() {
        VerificationCodeLoginActivity login = Robolectric.buildActivity(VerificationCodeLoginActivity.class).setup().get();
        // Each check is made in turn: a 5-digit number fails the phone check, a number other than
        // the one the code went to fails the mismatch check, a 2-digit code fails the code check,
        // and a valid code with the agreement unchecked fails the agreement check.
        login.phoneView.setText("12345");
        login.countdownView.performClick();
        assertEquals(string(R.string.common_phone_input_error), toast());
        login.phoneView.setText(PHONE);
        login.countdownView.performClick();
        waitUntil(() -> server.state.smsCodes.containsKey(PHONE));
        login.phoneView.setText("13900000000");
        login.commitView.performClick();
        assertEquals(string(R.string.common_phone_input_mismatch_error), toast());
        login.phoneView.setText(PHONE);
        login.codeView.setText("12");
        login.commitView.performClick();
        assertEquals(string(R.string.common_code_error_hint), toast());
        login.codeView.setText(server.state.smsCodes.get(PHONE));
        login.commitView.performClick();
        assertEquals(string(R.string.common_agreement_error), toast());
        assertNull(cache().decodeString("account_token"));
    }

    @Test
    public void passwordLoginInputChecks() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // An empty account is rejected first; once an account is filled in, the unchecked
        // agreement is rejected, and the account_agreement flag stays false.
        login.commitButton.performClick();
        assertEquals(string(R.string.common_username_input_error), toast());
        login.accountInput.setText(PHONE);
        login.commitButton.performClick();
        assertEquals(string(R.string.common_agreement_error), toast());
        assertFalse(cache().decodeBool("account_agreement"));
    }
}
