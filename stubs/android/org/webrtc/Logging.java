// Stand-in for WebRTC's org.webrtc.Logging (vendor engine, not served here): android.util.Log underneath.
package org.webrtc;

import android.util.Log;

public class Logging {
    public enum Severity { LS_VERBOSE, LS_INFO, LS_WARNING, LS_ERROR, LS_NONE }

    private static Severity minSeverity = Severity.LS_INFO;

    /**
     * Only sets this filter here; WebRTC's own also enables native log output.
     */
    public static void enableLogToDebugOutput(Severity severity) {
        minSeverity = severity;
    }

    public static void d(String tag, String message) {
        if (minSeverity.ordinal() <= Severity.LS_INFO.ordinal()) Log.d(tag, message);
    }

    public static void w(String tag, String message) {
        if (minSeverity.ordinal() <= Severity.LS_WARNING.ordinal()) Log.w(tag, message);
    }

    public static void e(String tag, String message) {
        if (minSeverity.ordinal() <= Severity.LS_ERROR.ordinal()) Log.e(tag, message);
    }
}
