// Stand-in for WebRTC's org.webrtc.PeerConnectionFactory (vendor engine, not served here): only
// its Options.
package org.webrtc;

public class PeerConnectionFactory {
    public static class Options {
        public int networkIgnoreMask;
        public boolean disableNetworkMonitor;
    }
}
