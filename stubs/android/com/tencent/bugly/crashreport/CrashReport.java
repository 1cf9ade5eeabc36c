// Stand-in for the Bugly crash-report SDK (com.tencent.bugly:crashreport), a remote reporting
// service that is not rebuilt here: it only logs what the app hands it, and sends nothing.
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

public class CrashReport {

    public static void initCrashReport(Context context, String appId, boolean debug) {
        Log.i("CrashReport", "init " + appId);
    }

    public static void postCatchedException(Throwable e) {
        Log.w("CrashReport", "caught", e);
    }
}
