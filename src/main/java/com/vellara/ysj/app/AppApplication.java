package com.vellara.ysj.app;

import android.app.Application;
import android.text.TextUtils;

import com.tencent.mmkv.MMKV;

import config.HttpConfig;
import manager.AppContext;

/**
 * The application: sets up what the screens read before anything else (MMKV, the activity
 * tracking of AppContext, the saved login token on every request).
 */
public class AppApplication extends Application {

    /** Whether the source-2 cloud-phone SDK finished its preload; HyInstancePlayActivity reads it. */
    public static boolean sdkPreloaded;

    @Override
    public void onCreate() {
        super.onCreate();
        MMKV.initialize(this);
        AppContext.getInstance().init(this);
        sdkPreloaded = true;
        String token = MMKV.mmkvWithID("account_cache").decodeString("account_token");
        if (!TextUtils.isEmpty(token)) {
            HttpConfig.getInstance().addHeader("Authorization", token);
        }
    }
}
