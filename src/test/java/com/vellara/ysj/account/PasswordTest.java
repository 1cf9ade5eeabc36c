/*
 * Covers two password paths against a fresh backend. The forgotten-password path starts on the
 * login screen, has an SMS code sent, then moves to PasswordResetActivity and back to login. The
 * change-password path starts from a session made by AppTestSupport.login. Success is checked in
 * the server's account and token state; each refusal is checked by its exact toast and by the
 * stored password or started intents staying unchanged.
 */
package com.vellara.ysj.account;

import static com.vellara.ysj.AppTestSupport.PHONE;
import static com.vellara.ysj.AppTestSupport.follow;
import static com.vellara.ysj.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.vellara.ysj.AppTestSupport;
import com.vellara.ysj.R;
import com.vellara.ysj.ui.activity.LoginActivity;
import com.vellara.ysj.ui.activity.PasswordForgetActivity;
import com.vellara.ysj.ui.activity.PasswordResetActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.server.BackendServer;

/** Forgot password (from the login screen) and change password. */
@RunWith(RobolectricTestRunner.class)
public class PasswordTest {

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startBackend();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Runs one looper step, then asserts the latest toast matches the given string resource.
     */
    private static String toast(int id) {
        waitUntil(() -> true);
        assertEquals(RuntimeEnvironment.getApplication().getString(id), ShadowToast.getTextOfLatestToast());
        return ShadowToast.getTextOfLatestToast();
    }

    private static void setPasswords(PasswordResetActivity reset, String first, String second) {
        reset.newPasswordEditText.setText(first);
        reset.confirmPasswordEditText.setText(second);
        // Both fields are filled before the tap, so a single click is judged on the pair.
        reset.commitButton.performClick();
    }

    private PasswordForgetActivity forgetScreenWithCodeSent() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.forgetView.performClick();
        PasswordForgetActivity forget = follow(PasswordForgetActivity.class);
        forget.phoneEditText.setText(PHONE);
        forget.countdownView.performClick();
        toast(R.string.common_code_send_hint);
        // The screen records the phone number the code was sent to only after the send succeeds,
        // and the later code check depends on it.
        waitUntil(() -> PHONE.equals(forget.sentPhone));
        return forget;
    }

    @Test
    public void forgotPasswordSetsNewPasswordThenLogin() {
        PasswordForgetActivity forget = forgetScreenWithCodeSent();
        forget.codeEditText.setText(server.state.smsCodes.get(PHONE));
        forget.commitButton.performClick();
        PasswordResetActivity reset = follow(PasswordResetActivity.class);
        setPasswords(reset, "newpass1", "newpass1");
        // A successful reset returns to the login screen; the new password is read straight from
        // the server account.
        follow(LoginActivity.class);
        assertEquals("newpass1", server.state.accounts.get(PHONE).password);
    }

    @Test
    public void changePasswordThenLogout() {
        String token = AppTestSupport.login(server);
        PasswordResetActivity reset = Robolectric.buildActivity(PasswordResetActivity.class).setup().get();
        setPasswords(reset, "changed2", "changed2");
        follow(LoginActivity.class);
        assertEquals("changed2", server.state.accounts.get(PHONE).password);
        // Changing the password also ends the session: the server no longer holds the token
        // without its "Bearer " prefix.
        assertFalse(server.state.tokens.containsKey(token.replace("Bearer ", "")));
    }

    @Test
    public void forgotPasswordInputChecks() {
        PasswordForgetActivity forget = forgetScreenWithCodeSent();
        // A 7-digit number fails the phone check. Unlike the code-login screen, a number other
        // than the one the code went to is also reported as a phone input error.
        forget.phoneEditText.setText("1380000");
        forget.countdownView.performClick();
        toast(R.string.common_phone_input_error);
        forget.phoneEditText.setText("13900000000");
        forget.codeEditText.setText(server.state.smsCodes.get(PHONE));
        forget.commitButton.performClick();
        toast(R.string.common_phone_input_error);
        forget.phoneEditText.setText(PHONE);
        forget.codeEditText.setText("123");
        forget.commitButton.performClick();
        toast(R.string.common_code_error_hint);
        // None of the refused submits opens the reset screen.
        assertNull(AppTestSupport.nextStarted());
    }

    @Test
    public void differentPasswordsAreRefused() {
        AppTestSupport.login(server);
        PasswordResetActivity reset = Robolectric.buildActivity(PasswordResetActivity.class).setup().get();
        setPasswords(reset, "abc123", "abc124");
        // Different entries are refused before any request, so the account keeps the demo
        // password.
        toast(R.string.common_password_input_unlike);
        assertEquals(AppTestSupport.PASSWORD, server.state.accounts.get(PHONE).password);
    }
}
