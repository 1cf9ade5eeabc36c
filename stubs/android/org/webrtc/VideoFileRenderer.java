// Stand-in for WebRTC's org.webrtc.VideoFileRenderer (vendor engine, not served here): the device
// side only names it as a field type, so it writes nothing.
package org.webrtc;

public class VideoFileRenderer {
}
