// Stand-in for WebRTC's org.webrtc.VideoCapturer (vendor engine, not served here): the capture
// calls the peer connection makes.
package org.webrtc;

public interface VideoCapturer {
    void startCapture(int width, int height, int framerate);

    void stopCapture();
}
