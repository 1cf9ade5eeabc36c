// Stand-in for WebRTC's org.webrtc.NativeLibraryLoader (vendor engine, not served here).
package org.webrtc;

public interface NativeLibraryLoader {
    boolean load(String name);
}
