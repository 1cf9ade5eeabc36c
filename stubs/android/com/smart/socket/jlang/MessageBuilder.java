// Stand-in for the vendor cloud-phone SDK's com.smart.socket.jlang.MessageBuilder (source 2; not
// to be had here). Its byte layout is the stand-in's own: int32 type, int32 length, then each
// field in order (int/long/float as is, boolean as a byte, String as a short length + UTF-8,
// byte[] as an int length + bytes). Request types are even; the replies the driver reads are odd.
package com.smart.socket.jlang;

import com.smart.socket.error.EncodeException;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

public class MessageBuilder {
    public byte[] buildAuth(String sessionId, String token, String userId, int protocolVersion, int platform, String appId, int streamMode) {
        return pack(1000, sessionId, token, userId, protocolVersion, platform, appId, streamMode);
    }
    public byte[] buildPlay(int width, int fps, int bitrate, int height, int quality, int a, int sampleRate, int channels, String info, String extra, String sessionId) {
        return pack(1002, width, fps, bitrate, height, quality, a, sampleRate, channels, info, extra, sessionId);
    }
    public byte[] buildOffer(String sdp, String sessionId) { return pack(1006, sdp, sessionId); }
    public byte[] buildAnswer(String sdp, String sessionId) { return pack(1010, sdp, sessionId); }
    public byte[] buildCandidate(String candidate, String mid, int mLineIndex, int serverIndex, String sessionId) {
        return pack(1012, candidate, mid, mLineIndex, serverIndex, sessionId);
    }
    public byte[] buildString(String str, String sessionId) { return pack(1014, str, sessionId); }
    public byte[] buildVideoConfig(int fps, int bitrate, int width, int height, String sessionId) {
        return pack(2000, fps, bitrate, width, height, sessionId);
    }
    public byte[] buildKeyboard(String status, boolean down, String sessionId) throws EncodeException {
        if (status == null || status.isEmpty()) throw new EncodeException("empty key");
        return pack(2002, status, down, sessionId);
    }
    public byte[] buildTouch(int action, int count, int[] xs, int[] ys, String sessionId) {
        ByteBuffer points = ByteBuffer.allocate(count * 8);
        for (int i = 0; i < count; i++) points.putInt(xs[i]).putInt(ys[i]);
        return pack(2004, action, count, points.array(), sessionId);
    }
    public byte[] buildClipboard(String text, String sessionId) { return pack(2006, text, sessionId); }
    public byte[] buildMessageTrans(String message, String service, String sessionId) { return pack(2010, message, service, sessionId); }
    public byte[] buildAvPlay(boolean audio, boolean video, String sessionId) { return pack(2012, audio, video, sessionId); }
    public byte[] buildLocation(float lon, float lat, float alt, float floor, float hAcc, float vAcc, float speed, float dir, String sessionId) {
        return pack(2014, lon, lat, alt, floor, hAcc, vAcc, speed, dir, sessionId);
    }
    public byte[] buildSensor(int type, float x, float y, float z, String sessionId) { return pack(2016, type, x, y, z, sessionId); }
    public byte[] buildDelay(long time, String sessionId) { return pack(2008, time, sessionId); }
    public byte[] buildControl(int position, String sessionId) { return pack(2018, position, sessionId); }
    public byte[] buildInfo(int type, String content, int params, String sessionId) { return pack(2020, type, content, params, sessionId); }
    public byte[] buildEvent(int type, int value) { return pack(2022, type, value); }
    public byte[] buildMicHead(int streamType, int sampleRate, int sampleBit) { return pack(3010, streamType, sampleRate, sampleBit); }
    public byte[] buildCameraHead(int type, int analyserType, int audioEnergy, byte[] spspps) { return pack(3012, type, analyserType, audioEnergy, spspps); }
    public byte[] buildUpload(int type, byte[] data) { return pack(type, data); }

    private static byte[] pack(int type, Object... fields) {
        try {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(body);
            for (Object f : fields) {
                if (f instanceof Integer) out.writeInt((Integer) f);
                else if (f instanceof Long) out.writeLong((Long) f);
                else if (f instanceof Float) out.writeFloat((Float) f);
                else if (f instanceof Boolean) out.writeBoolean((Boolean) f);
                else if (f instanceof byte[]) { out.writeInt(((byte[]) f).length); out.write((byte[]) f); }
                else { byte[] s = String.valueOf(f == null ? "" : f).getBytes(StandardCharsets.UTF_8); out.writeShort(s.length); out.write(s); }
            }
            return ByteBuffer.allocate(8 + body.size()).putInt(type).putInt(body.size()).put(body.toByteArray()).array();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
