// Stand-in for the vendor fork's org.webrtc.JavaI420Buffer (not served here): three planes in heap
// buffers, chroma at half size; setBlack() is the fork's addition.
package org.webrtc;

import java.nio.ByteBuffer;

public class JavaI420Buffer implements VideoFrame.I420Buffer {
    private final int width, height;
    private final ByteBuffer y, u, v;

    private JavaI420Buffer(int width, int height) {
        this.width = width;
        this.height = height;
        int cw = (width + 1) / 2, ch = (height + 1) / 2;
        y = ByteBuffer.allocate(width * height);
        u = ByteBuffer.allocate(cw * ch);
        v = ByteBuffer.allocate(cw * ch);
    }

    public static JavaI420Buffer allocate(int width, int height) {
        return new JavaI420Buffer(width, height);
    }

    /** Luma 0, chroma 128. */
    public void setBlack() {
        java.util.Arrays.fill(y.array(), (byte) 0);
        java.util.Arrays.fill(u.array(), (byte) 128);
        java.util.Arrays.fill(v.array(), (byte) 128);
    }

    @Override public int getWidth() { return width; }
    @Override public int getHeight() { return height; }
    @Override public ByteBuffer getDataY() { return y.duplicate(); }
    @Override public ByteBuffer getDataU() { return u.duplicate(); }
    @Override public ByteBuffer getDataV() { return v.duplicate(); }
    @Override public int getStrideY() { return width; }
    @Override public int getStrideU() { return (width + 1) / 2; }
    @Override public int getStrideV() { return (width + 1) / 2; }
    /**
     * Returns itself without adding a reference, unlike WebRTC's JavaI420Buffer, which retains
     * before returning itself.
     */
    @Override public VideoFrame.I420Buffer toI420() { return this; }
    /**
     * Does nothing here, whereas WebRTC's JavaI420Buffer counts references and runs its release
     * callback when the count reaches zero.
     */
    @Override public void release() { }

    @Override
    public VideoFrame.Buffer cropAndScale(int cropX, int cropY, int cropWidth, int cropHeight, int scaleWidth, int scaleHeight) {
        JavaI420Buffer out = allocate(scaleWidth, scaleHeight);
        YuvHelper.plane(y, getStrideY(), cropX, cropY, cropWidth, cropHeight, out.y, out.getStrideY(), 0, 0, scaleWidth, scaleHeight);
        YuvHelper.plane(u, getStrideU(), cropX / 2, cropY / 2, cropWidth / 2, cropHeight / 2, out.u, out.getStrideU(), 0, 0, (scaleWidth + 1) / 2, (scaleHeight + 1) / 2);
        YuvHelper.plane(v, getStrideV(), cropX / 2, cropY / 2, cropWidth / 2, cropHeight / 2, out.v, out.getStrideV(), 0, 0, (scaleWidth + 1) / 2, (scaleHeight + 1) / 2);
        return out;
    }
}
