// Stand-in for WebRTC's org.webrtc.VideoSink (vendor engine, not served here).
package org.webrtc;

public interface VideoSink {
    void onFrame(VideoFrame frame);
}
