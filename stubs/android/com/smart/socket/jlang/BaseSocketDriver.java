// Stand-in for the vendor cloud-phone SDK's com.smart.socket.jlang.BaseSocketDriver (source 2;
// not to be had here): the driver contract that JLangSocketDriver fills in.
package com.smart.socket.jlang;

public abstract class BaseSocketDriver {
    public interface DriverCallback {
        void onError(int code);
        void onConnected(int reconnectCount);
        void onMessage(int type, Object message);
        void onStateChanged(boolean connected);
    }

    public abstract boolean isInputEnabled();
    public abstract int setInputEnabled(boolean enabled);
    public abstract void setCallback(DriverCallback callback);
    public abstract int connect(String serverUrl, String token, String sessionId, String appKey, String userId, int protocolVersion, int platform, int streamMode);
    public abstract int configurePlay(int width, int height, int videoQuality, int bitrate, int fps, int streamMode, String info, String videoMimeType);
    public abstract int writeMicHead(int micStreamType, int micSampleRate, int micSampleBit);
    public abstract int writeVideoConfig(int videoWidth, int videoHeight, int quality, int bitrate, int framerate);
    public abstract int writeKeyEvent(String status, boolean down);
    public abstract int writeTouch(int action, int pointCount, int[] pointsX, int[] pointsY);
    public abstract int writeCandidate(String candidate, String sdpMid, int sdpMLineIndex, int serverIndex);
    public abstract int writeOffer(String iceServers);
    public abstract int writeString(String str);
    public abstract int writeAnswer(String sessionDescription);
    public abstract int writeClipboard(String clipboard);
    public abstract int writeMessageTrans(String message, String service);
    public abstract int writeAvPlay(int playType);
    public abstract int writeLocation(float longitude, float latitude, float altitude, float floor, float horizontalAccuracy, float verticalAccuracy, float speed, float direction);
    public abstract int writeSensor(int type, float x, float y, float z);
    public abstract int writeMicData(byte[] data);
    public abstract int writeCameraHead(int type, int analyserType, int audioEnergy, byte[] spspps);
    public abstract int writeCameraData(byte[] data);
    public abstract int start2();
    public abstract void stop2();
    public abstract int setSessionId(String sessionId);
    public abstract int restart();
    public abstract void writeEvent(int type, int value);
    public abstract void writeControl(int controlPosition);
}
