// Stand-in for WebRTC's org.webrtc.SessionDescription (vendor engine, not served here).
package org.webrtc;

import java.util.Locale;

public class SessionDescription {
    public enum Type {
        OFFER, PRANSWER, ANSWER, ROLLBACK;

        public static Type fromCanonicalForm(String canonical) {
            return Type.valueOf(canonical.toUpperCase(Locale.US));
        }
    }

    public final String description;

    /**
     * The type argument is dropped here, unlike WebRTC, which keeps it in a public type field.
     */
    public SessionDescription(Type type, String description) {
        this.description = description;
    }
}
