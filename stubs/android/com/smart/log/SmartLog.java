// Stand-in for the vendor cloud-phone SDK's com.smart.log.SmartLog (source 2; not to be had here).
package com.smart.log;

import android.util.Log;

public class SmartLog {
    public static void d(String tag, String msg) { Log.d(tag, msg); }
    public static void e(String tag, String msg) { Log.e(tag, msg); }
}
