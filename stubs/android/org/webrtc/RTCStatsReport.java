// Stand-in for WebRTC's org.webrtc.RTCStatsReport (vendor engine, not served here).
package org.webrtc;

public class RTCStatsReport {
}
