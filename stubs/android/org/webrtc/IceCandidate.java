// Stand-in for WebRTC's org.webrtc.IceCandidate (vendor engine, not served here).
package org.webrtc;

public class IceCandidate {
}
