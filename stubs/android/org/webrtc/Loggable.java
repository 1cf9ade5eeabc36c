// Stand-in for WebRTC's org.webrtc.Loggable (vendor engine, not served here).
package org.webrtc;

public interface Loggable {
    void onLogMessage(String message, Logging.Severity severity, String tag);
}
