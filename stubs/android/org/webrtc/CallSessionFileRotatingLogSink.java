// Stand-in for WebRTC's org.webrtc.CallSessionFileRotatingLogSink (vendor engine, not served here):
// makes the log folder; the engine stand-in writes no native log.
package org.webrtc;

import java.io.File;

public class CallSessionFileRotatingLogSink {
    private final File dir;
    private boolean disposed;

    public CallSessionFileRotatingLogSink(String dirPath, int maxFileSize, Logging.Severity severity) {
        dir = new File(dirPath);
        dir.mkdirs();
    }

    public void dispose() {
        disposed = true;
    }
}
