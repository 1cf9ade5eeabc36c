package com.vellara.ysj;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.tencent.mmkv.MMKV;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import config.HttpConfig;
import stubs.server.BackendServer;
import stubs.server.BackendState;

/**
 * What the tests share: a fresh stand-in backend on 127.0.0.1 that the app's RequestServer
 * reaches through the ysj.api.host setting, the demo account's login as the app stores it, and
 * waiting for replies on the main looper.
 */
public final class AppTestSupport {

    public static final String PHONE = "13800000000";
    public static final String PASSWORD = "123456";

    private AppTestSupport() {
    }

    /** Starts a backend with its demo data and points the app at it, logged out. */
    public static BackendServer startBackend() throws Exception {
        // replies to an earlier test's requests must not reach this test's screens
        HttpConfig.getInstance().getClient().dispatcher().cancelAll();
        BackendServer server = new BackendServer();
        server.start();
        System.setProperty("ysj.api.host", server.baseUrl());
        HttpConfig.getInstance().removeHeader("Authorization");
        return server;
    }

    /** Logs the demo account in as the login screens do: token header and account_cache. */
    public static String login(BackendServer server) {
        BackendState.Account account = server.state.accounts.get(PHONE);
        String token = "Bearer test-token-" + account.userId;
        server.state.tokens.put("test-token-" + account.userId, account.userId);
        HttpConfig.getInstance().addHeader("Authorization", token);
        MMKV cache = MMKV.mmkvWithID("account_cache");
        cache.encode("account_token", token);
        cache.encode("account_user_id", account.userId);
        return token;
    }

    /** Runs the main looper, its clock 100 ms a step, until the condition holds (HTTP replies arrive from other threads). */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The next activity the app started, or null. */
    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Waits for the app to start an activity of the given class, and creates it as the system would. */
    public static <A extends Activity> A follow(Class<A> cls) {
        Intent[] found = new Intent[1];
        waitUntil(() -> {
            Intent i = nextStarted();
            while (i != null && !i.getComponent().getClassName().equals(cls.getName())) {
                i = nextStarted();
            }
            found[0] = i;
            return i != null;
        });
        return Robolectric.buildActivity(cls, found[0]).setup().visible().get();
    }
}
