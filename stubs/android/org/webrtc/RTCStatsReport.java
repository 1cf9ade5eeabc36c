// Stand-in for WebRTC's org.webrtc.RTCStatsReport (vendor engine, not served here): a timestamp.
package org.webrtc;

public class RTCStatsReport {
    public final long timestampUs;

    public RTCStatsReport(long timestampUs) {
        this.timestampUs = timestampUs;
    }
}
