/*
 * Forwards messages to android.util.Log, under the fixed tag unless the caller passes one; print,
 * log and info all log at info level, and d logs at debug level.
 */
package log;

import android.util.Log;

/** Static log facade over android.util.Log. */
public final class Logger {

    private static final String TAG = "ysj";

    public static void print(String msg) {
        Log.i(TAG, msg);
    }

    public static void log(String msg) {
        Log.i(TAG, msg);
    }

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void error(Throwable t) {
        // String.valueOf gives "null" for a throwable with no message, and the stack trace is
        // logged with it.
        Log.e(TAG, String.valueOf(t.getMessage()), t);
    }
}
