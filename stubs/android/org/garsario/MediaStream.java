// Stand-in for the vendor streaming engine's org.garsario.MediaStream (a modified WebRTC with NATS
// signalling; not to be had here). Once started with a signalling server it reports the ICE link
// and the data channel as up, shows a plain placeholder frame in the remote target (the renderer
// then reports the first frame), and keeps what it is sent for tests to read: the data-channel
// JSON (keys, quality, pause, keyboard ...) in sent, the binary touch packets in sentBinary.
package org.garsario;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import org.webrtc.DataChannel;
import org.webrtc.EglBase;
import org.webrtc.Loggable;
import org.webrtc.Logging;
import org.webrtc.SurfaceViewRenderer;

public class MediaStream {
    public interface MediaStreamClientEvents {
        void onCameraOpen();
        void onVideoInfo(String info);
        void onAudioOpen();
        void onDisConnected(String peerName);
        void onIceConnected(String peerName);
        void onSelectedCandidatePairChanged(String local, String remote, String networkType);
        void onIceDisconnected(String peerName);
        void onChannelConnect();
        void onChannelData(DataChannel.Buffer data, String peerName);
        void onConnectedError(String peerName, String description);
        void onFirstFrameRendered();
        void onFrameResolutionChanged(int videoWidth, int videoHeight, int rotation);
        void onAuthResult(String peerName, int code, String descriptions);
        String onNatsData(String peerName, String message);
        void onStatsDeliverd(String stats);
        void onSimpleLog(String log, ClustersSurfaceView.TerminalType terminalType);
    }

    /** The engine made last, for tests. */
    public static volatile MediaStream latest;

    public final List<String> sent = Collections.synchronizedList(new ArrayList<>());
    public final List<byte[]> sentBinary = Collections.synchronizedList(new ArrayList<>());

    private final Handler main = new Handler(Looper.getMainLooper());
    private MediaStreamClientEvents events;
    private Loggable loggable;
    private SurfaceViewRenderer target;
    private String server, room, name, iceServer;
    private int width, height, frameRotation;
    private boolean connected, prelink, screencapture;

    public MediaStream(boolean isServer, boolean isPush) {
        latest = this;
    }

    public void setLoggable(Loggable loggable) { this.loggable = loggable; }
    public void setActivity(Activity activity) {}
    public void setClientEvents(MediaStreamClientEvents events) { this.events = events; }
    public void setIceServerUri(String uri) { iceServer = uri; }
    public void setIceServerUriEx(String uri, String uriEx) { iceServer = uri; }
    public void setScreencaptureEnabled(boolean enabled) { screencapture = enabled; }
    public void setFrameRotation(int rotation) { frameRotation = rotation; }
    public void setPrelinkEnable(boolean enable) { prelink = enable; }
    public void enableAudioPlayout(String peerName) {}
    public void setCardLogToFile(String host, String target) {}

    public void init(String server, String room, String name) {
        this.server = server;
        this.room = room;
        this.name = name;
    }

    public void start(Context context, EglBase eglBase, SurfaceViewRenderer renderer, String credential, int fps,
                      int maxChunk, int width, int height, boolean hwAcceleration,
                      Boolean b1, Boolean b2, Boolean b3, Boolean b4, Boolean b5, Boolean b6, Boolean b7, Boolean b8,
                      String peerName, boolean isServer, int i1, int i2, int i3, String userData, boolean b9, boolean prelink) {
        this.width = width;
        this.height = height;
        this.target = renderer;
        final String peer = peerName;
        main.post(() -> {
            MediaStreamClientEvents e = events;
            if (e == null || !peer.equals(name)) return;
            if (server == null || server.isEmpty()) {
                log("no signalling server for " + room);
                e.onDisConnected(peer);
                return;
            }
            connected = true;
            log("connected to " + room + " via " + server + " ice " + iceServer);
            e.onIceConnected(peer);
            e.onChannelConnect();
            showFrame();
        });
    }

    public void setRemoteTarget(SurfaceViewRenderer renderer) {
        target = renderer;
        main.post(this::showFrame);
    }

    public void send(String message, String peerName) {
        if (connected && peerName.equals(name)) sent.add(message);
    }

    public void sendBinary(byte[] data, int len, String peerName) {
        if (connected && peerName.equals(name)) sentBinary.add(Arrays.copyOf(data, len));
    }

    /** The link to the phone drops, as on a lost network: the engine reports ICE disconnected. */
    public void loseLink() {
        main.post(() -> {
            connected = false;
            if (events != null) events.onIceDisconnected(name);
        });
    }

    public void close(String peerName) {
        if (peerName.equals(name)) connected = false;
    }

    private void showFrame() {
        SurfaceViewRenderer r = target;
        if (connected && r != null && width > 0 && height > 0) r.onFrame(width, height);
    }

    private void log(String line) {
        if (loggable != null) loggable.onLogMessage(line, Logging.Severity.LS_INFO, "MediaStream");
    }
}
