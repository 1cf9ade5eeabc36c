package org.garsario;

import org.webrtc.Logging;

/** Logs a label and a value under a tag. */
public class LogFormatter {
    public static void log(String label, Object value, String tag) {
        Logging.d(tag, label + value);
    }
}
