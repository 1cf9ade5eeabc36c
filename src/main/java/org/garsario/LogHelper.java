package org.garsario;

import org.webrtc.Logging;

/** Logs a label and a value under a tag. */
public class LogHelper {
    public static void log(String label, Object value, String tag) {
        Logging.d(tag, label + value);
    }
}
