// Stand-in for WebRTC's org.webrtc.EglBase (vendor engine, not served here): no GL, a plain handle.
package org.webrtc;

public class EglBase {
    public interface Context {}

    private final Context context = new Context() {};

    public static EglBase create() {
        return new EglBase();
    }

    public Context getEglBaseContext() {
        return context;
    }
}
