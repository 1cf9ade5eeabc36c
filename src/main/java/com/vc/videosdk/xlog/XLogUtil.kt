/*
 * Sends every SDK log line to android.util.Log under the single tag VcSdk. The two-argument forms
 * append extra to msg, and debug, error and the xLogExce variants forward to d or e.
 */
package com.vc.videosdk.xlog

import android.util.Log

// The SDK's log facade over android.util.Log.
object XLogUtil {
    private const val TAG = "VcSdk"

    @JvmStatic fun init() {}
    @JvmStatic fun d(msg: String) { Log.d(TAG, msg) }
    @JvmStatic fun d(msg: String, extra: String) { Log.d(TAG, msg + extra) }
    @JvmStatic fun e(msg: String) { Log.e(TAG, msg) }
    @JvmStatic fun e(msg: String, extra: String) { Log.e(TAG, msg + extra) }
    @JvmStatic fun i(msg: String) { Log.i(TAG, msg) }
    @JvmStatic fun debug(msg: String) = d(msg)
    @JvmStatic fun error(msg: String) = e(msg)
    @JvmStatic fun xLogExceDebug(msg: String) = d(msg)
    @JvmStatic fun xLogExceError(msg: String) = e(msg)
}
