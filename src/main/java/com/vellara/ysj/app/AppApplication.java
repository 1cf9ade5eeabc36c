package com.vellara.ysj.app;

import android.app.Application;
import android.text.TextUtils;

import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.mmkv.MMKV;
import com.vc.videosdk.VcOperateManager;

import config.HttpConfig;
import manager.AppContext;

/**
 * The application: sets up what the screens read before anything else (MMKV, the activity
 * tracking of AppContext, and for a saved login what a login sets up: the token on every request,
 * the crash report and the video SDK).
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
            CrashReport.initCrashReport(this, "YOUR_BUGLY_APP_ID", false);
            VcOperateManager.Companion.getInstance().init(this);
        }
    }
}
