// Stand-in for the vendor fork's org.webrtc.YuvHelper (libyuv in native code, not to be had here):
// the same conversions in plain Java, nearest-neighbour where they scale.
package org.webrtc;

import java.nio.ByteBuffer;

public class YuvHelper {

    /** Samples the source rectangle into the destination rectangle, nearest neighbour. */
    static void plane(ByteBuffer src, int srcStride, int sx, int sy, int sw, int sh,
                      ByteBuffer dst, int dstStride, int dx, int dy, int dw, int dh) {
        for (int row = 0; row < dh; row++) {
            for (int col = 0; col < dw; col++) {
                int from = (sy + row * sh / dh) * srcStride + sx + col * sw / dw;
                dst.put((dy + row) * dstStride + dx + col, src.get(from));
            }
        }
    }

    private static void rotate(ByteBuffer src, int srcStride, ByteBuffer dst, int dstStride, int w, int h, int rotation) {
        for (int row = 0; row < h; row++) {
            for (int col = 0; col < w; col++) {
                int to;
                switch (rotation) {
                    case 90: to = col * dstStride + (h - 1 - row); break;
                    case 180: to = (h - 1 - row) * dstStride + (w - 1 - col); break;
                    case 270: to = (w - 1 - col) * dstStride + row; break;
                    default: to = row * dstStride + col;
                }
                dst.put(to, src.get(row * srcStride + col));
            }
        }
    }

    public static void I420Rotate(ByteBuffer srcY, int srcStrideY, ByteBuffer srcU, int srcStrideU, ByteBuffer srcV, int srcStrideV,
                                  ByteBuffer dstY, int dstStrideY, ByteBuffer dstU, int dstStrideU, ByteBuffer dstV, int dstStrideV,
                                  int srcWidth, int srcHeight, int rotationMode) {
        rotate(srcY, srcStrideY, dstY, dstStrideY, srcWidth, srcHeight, rotationMode);
        rotate(srcU, srcStrideU, dstU, dstStrideU, (srcWidth + 1) / 2, (srcHeight + 1) / 2, rotationMode);
        rotate(srcV, srcStrideV, dstV, dstStrideV, (srcWidth + 1) / 2, (srcHeight + 1) / 2, rotationMode);
    }

    public static void I420Scale(ByteBuffer srcY, int srcStrideY, ByteBuffer srcU, int srcStrideU, ByteBuffer srcV, int srcStrideV,
                                 int srcWidth, int srcHeight,
                                 ByteBuffer dstY, int dstStrideY, ByteBuffer dstU, int dstStrideU, ByteBuffer dstV, int dstStrideV,
                                 int dstWidth, int dstHeight) {
        int sw = (srcWidth + 1) / 2, sh = (srcHeight + 1) / 2, dw = (dstWidth + 1) / 2, dh = (dstHeight + 1) / 2;
        plane(srcY, srcStrideY, 0, 0, srcWidth, srcHeight, dstY, dstStrideY, 0, 0, dstWidth, dstHeight);
        plane(srcU, srcStrideU, 0, 0, sw, sh, dstU, dstStrideU, 0, 0, dw, dh);
        plane(srcV, srcStrideV, 0, 0, sw, sh, dstV, dstStrideV, 0, 0, dw, dh);
    }

    /** Copies the smaller source into the middle of the destination. */
    public static void I420Copy(ByteBuffer srcY, int srcStrideY, ByteBuffer srcU, int srcStrideU, ByteBuffer srcV, int srcStrideV,
                                int srcWidth, int srcHeight,
                                ByteBuffer dstY, int dstStrideY, ByteBuffer dstU, int dstStrideU, ByteBuffer dstV, int dstStrideV,
                                int dstWidth, int dstHeight) {
        int x = (dstWidth - srcWidth) / 2, y = (dstHeight - srcHeight) / 2, cw = (srcWidth + 1) / 2, ch = (srcHeight + 1) / 2;
        plane(srcY, srcStrideY, 0, 0, srcWidth, srcHeight, dstY, dstStrideY, x, y, srcWidth, srcHeight);
        plane(srcU, srcStrideU, 0, 0, cw, ch, dstU, dstStrideU, x / 2, y / 2, cw, ch);
        plane(srcV, srcStrideV, 0, 0, cw, ch, dstV, dstStrideV, x / 2, y / 2, cw, ch);
    }

    /** Y rows, then interleaved chroma: V first for NV21, U first for NV12. */
    private static void semiPlanar(ByteBuffer srcY, int srcStrideY, ByteBuffer first, int strideFirst, ByteBuffer second, int strideSecond,
                                   ByteBuffer dst, int width, int height, int dstStride, int dstSliceHeight) {
        plane(srcY, srcStrideY, 0, 0, width, height, dst, dstStride, 0, 0, width, height);
        int uv = dstStride * dstSliceHeight;
        for (int row = 0; row < (height + 1) / 2; row++) {
            for (int col = 0; col < (width + 1) / 2; col++) {
                dst.put(uv + row * dstStride + 2 * col, first.get(row * strideFirst + col));
                dst.put(uv + row * dstStride + 2 * col + 1, second.get(row * strideSecond + col));
            }
        }
    }

    public static void I420ToNV21(ByteBuffer srcY, int srcStrideY, ByteBuffer srcU, int srcStrideU, ByteBuffer srcV, int srcStrideV,
                                  ByteBuffer dst, int width, int height) {
        semiPlanar(srcY, srcStrideY, srcV, srcStrideV, srcU, srcStrideU, dst, width, height, width, height);
    }

    /**
     * There is no capacity check here, unlike WebRTC's YuvHelper, which throws
     * IllegalArgumentException for a destination that is too small. Here a short buffer fails at
     * the first out-of-range put with IndexOutOfBoundsException, after earlier bytes have already
     * been written.
     */
    public static void I420ToNV12(ByteBuffer srcY, int srcStrideY, ByteBuffer srcU, int srcStrideU, ByteBuffer srcV, int srcStrideV,
                                  ByteBuffer dst, int width, int height, int dstStride, int dstSliceHeight) {
        semiPlanar(srcY, srcStrideY, srcU, srcStrideU, srcV, srcStrideV, dst, width, height, dstStride, dstSliceHeight);
    }
}
