// Stand-in for the streaming engine's org.garsario.ScreenCapturer1Android (screen capture through
// the vendor's system hooks, not to be had here): keeps the capture format it is started with.
package org.garsario;

import android.content.Context;

import org.webrtc.VideoCapturer;

public class ScreenCapturer1Android implements VideoCapturer {
    public final int display;
    public boolean capturing;
    public int width, height, framerate;

    public ScreenCapturer1Android(Context context, int display) {
        this.display = display;
    }

    @Override
    public void startCapture(int width, int height, int framerate) {
        this.width = width;
        this.height = height;
        this.framerate = framerate;
        capturing = true;
    }

    @Override
    public void stopCapture() {
        capturing = false;
    }
}
