// Stand-in for the vendor cloud-phone SDK of source 1 (not to be had here). The app calls
// copyToRemote(bytes) from its clipboard list; a source-1 player would also start a session in a
// container (a placeholder frame is shown there), send keys, quality, pause and resume, and stop.
// The callback hears connected, then play started, or a failure when host or token is empty
// or a test has set failure. Everything sent is kept in sent, one line a call.
package com.mci.commonplaysdk;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BgsSdk {
    public interface Callback {
        void onConnected();

        void onPlayStarted();

        void onConnectFailed(int code, String message);
    }

    /** When set by a test, the next start fails with this message. */
    public static volatile String failure;

    public final List<String> sent = Collections.synchronizedList(new ArrayList<>());
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Activity activity;
    private View frame;
    private boolean playing, paused;

    public BgsSdk(Activity activity) {
        this.activity = activity;
    }

    public void start(ViewGroup container, String host, String token, Callback callback) {
        sent.add("start " + host);
        String why = failure != null ? failure
                : host == null || host.isEmpty() ? "no host" : token == null || token.isEmpty() ? "no token" : null;
        failure = null;
        main.post(() -> {
            if (why != null) {
                callback.onConnectFailed(-1, why);
                return;
            }
            playing = true;
            callback.onConnected();
            frame = new View(activity);
            frame.setBackgroundColor(Color.DKGRAY);
            container.addView(frame, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            callback.onPlayStarted();
        });
    }

    public void stop() {
        sent.add("stop");
        playing = false;
        if (frame != null && frame.getParent() != null) ((ViewGroup) frame.getParent()).removeView(frame);
    }

    public void pause() { paused = true; sent.add("pause"); }
    public void resume() { paused = false; sent.add("resume"); }

    public void sendKey(int keyCode) {
        if (playing && !paused) sent.add("key " + keyCode);
    }

    public void setQuality(int kbps) {
        if (playing) sent.add("quality " + kbps);
    }

    /** The text arrives as bytes in the platform charset, as the app sends it. */
    public void copyToRemote(byte[] data) {
        if (playing) sent.add("copy " + new String(data, Charset.defaultCharset()));
    }
}
