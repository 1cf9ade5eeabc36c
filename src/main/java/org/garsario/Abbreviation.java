/*
 * Logs a label joined to a value through the WebRTC Logging class, at error or debug level under
 * the caller's tag.
 */
package org.garsario;

import org.webrtc.Logging;

/** Short log helpers of the streaming code. */
public class Abbreviation {
    public static class ErrorLogger {
        public static void log(String label, Object value, String tag) {
            // String concatenation prints a null value as "null".
            Logging.e(tag, label + value);
        }

        public static void logInfo(String label, Object value, String tag) {
            Logging.d(tag, label + value);
        }
    }
}
