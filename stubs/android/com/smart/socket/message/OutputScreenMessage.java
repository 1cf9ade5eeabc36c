// Stand-in for the vendor cloud-phone SDK's OutputScreenMessage (source 2; not to be had here):
// rotation, fps, bitrate, width, height as int32.
package com.smart.socket.message;

import java.nio.ByteBuffer;

public class OutputScreenMessage extends RawMessage {
    private int rotation, fps, bitrate, width, height;

    public static OutputScreenMessage parse(ByteBuffer buffer) {
        if (buffer.remaining() < 20) return null;
        OutputScreenMessage m = new OutputScreenMessage();
        m.rotation = buffer.getInt();
        m.fps = buffer.getInt();
        m.bitrate = buffer.getInt();
        m.width = buffer.getInt();
        m.height = buffer.getInt();
        return m;
    }

    public int getRotation() { return rotation; }
    public int getFps() { return fps; }
    public int getBitrate() { return bitrate; }
    public int getWidth() { return width; }
    public int getHeight() { return height; }
}
