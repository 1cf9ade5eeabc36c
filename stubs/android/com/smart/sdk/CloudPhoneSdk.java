// Stand-in for the vendor cloud-phone SDK (source 2; not to be had here). It drives the callback
// given to initPhone as a connection would: it asks for connect info, and start(host, token)
// reports connected, then play started (a placeholder frame in the SdkView), or a failure when
// host or token is empty or a test has set failure. Everything it is sent is kept in sent, one
// line a call (e.g. "key back", "profile 720x1280 4096 30", "sensor 1 0.0 9.8 0.0", "copy text").
package com.smart.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import com.smart.play.api.SdkView;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class CloudPhoneSdk {
    /** When set by a test, the next start fails with this message. */
    public static volatile String failure;

    public final List<String> sent = Collections.synchronizedList(new ArrayList<>());
    private final Handler main = new Handler(Looper.getMainLooper());
    private SdkCallback callback;
    private SdkView view;
    private int width, height;
    private boolean playing, paused;

    public CloudPhoneSdk(Activity activity) {
    }

    public void initPhone(HashMap<String, Object> info) {
        callback = (SdkCallback) info.get("sdkCallback");
        view = (SdkView) info.get("sdkView");
        width = (Integer) info.get("width");
        height = (Integer) info.get("height");
        sent.add("init " + info.get("instanceNo") + " " + width + "x" + height + " " + info.get("bitrate") + " " + info.get("fps"));
        main.post(() -> callback.onRequestConnectInfo());
    }

    public void start(String host, String token) {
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
            if (view != null) view.showFrame(width, height);
            callback.onPlayStarted();
        });
    }

    public void stopPhone() {
        sent.add("stop");
        playing = false;
        if (view != null) view.showFrame(0, 0);
        if (callback != null) main.post(() -> callback.onRelease());
    }

    public void pause() { paused = true; sent.add("pause"); }
    public void resume() { paused = false; sent.add("resume"); }
    public void back() { key("back"); }
    public void home() { key("home"); }
    public void menu() { key("menu"); }
    public void volumeUp() { key("volumeUp"); }
    public void volumeDown() { key("volumeDown"); }

    public void setStreamProfile(int width, int height, int kbps, int fps) {
        if (!playing) return;
        this.width = width;
        this.height = height;
        sent.add("profile " + width + "x" + height + " " + kbps + " " + fps);
        if (view != null) view.showFrame(width, height);
        main.post(() -> callback.onMessage(0, "profile " + width + "x" + height + " " + kbps + " " + fps));
    }

    public void sendSensor(int type, float x, float y, float z) {
        if (playing && !paused) sent.add("sensor " + type + " " + x + " " + y + " " + z);
    }

    public void sendCopy(String text) {
        if (playing) sent.add("copy " + text);
    }

    private void key(String name) {
        if (playing && !paused) sent.add("key " + name);
    }
}
