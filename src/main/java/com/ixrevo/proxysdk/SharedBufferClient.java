/*
 * Declares the JNI bridge to a native shared-memory exchange. Loading the native library when the
 * class is initialised binds the native methods. nativeCreateSharedBuffer returns a handle that
 * every other native method takes. DeviceProxyManager treats a return of 0 from the int methods as
 * success.
 */
package com.ixrevo.proxysdk;

import java.nio.ByteBuffer;

import pf.AudioFrameInfo;
import pf.DeviceInfo;
import pf.VideoFrameInfo;

//共享内存交换区客户端JNI调用类
public class SharedBufferClient {
    public static final int BUFFER_TYPE_CAMERA      = 1;//摄像头共享内存区
    public static final int BUFFER_TYPE_MICROPHONE  = 2;//麦克风共享内存区
    public static final int BUFFER_TYPE_THIRD       = 3;//第三共享内存区

    public interface FrameCallback {
        /**
         * 帧事件通知回调
         *
         * @param frameType       帧事件类型：0：通知启动或停止推流
         */
        void onFrameEvent(int frameType, int width, int height, int maxFrameRate, int maxBitRate);
    }

    static {
        // Runs once when the class is initialised, so the native methods are bound before any
        // instance is used; a missing library throws UnsatisfiedLinkError here.
        System.loadLibrary("sharedbufferclientjni");
    }

    // 创建一个共享内存访问接口，type 1:摄像头共享内存区，2:麦克风共享内存区，3:第三共享内存区
    public native long nativeCreateSharedBuffer(int type);

    /**
     * The callback object given here is the one native code reports frame events to, and the same
     * object is passed to nativeUnregisterCallback.
     */
    public native int nativeRegisterCallback(long handler, FrameCallback callback);

    public native int nativeUnregisterCallback(long handler, FrameCallback callback);

    /**
     * The byte-array variants take the length as a long, while the ByteBuffer variants take an
     * int.
     */
    public native int nativePushVideoFrame(long handler, byte[] videoFrameData, long videoFrameLen, VideoFrameInfo videoFrameInfo);

    public native int nativePushVideoFrameEx(long handler, ByteBuffer videoFrameData, int videoFrameLen, VideoFrameInfo videoFrameInfo);

    public native int nativePushAudioFrame(long handler, byte[] audioFrameData, long audioFrameLen, AudioFrameInfo audioFrameInfo);

    public native int nativePushAudioFrameEx(long handler, ByteBuffer audioFrameData, int audioFrameLen, AudioFrameInfo audioFrameInfo);

    public native int nativeReleaseSharedBuffer(long handler);

    public native DeviceInfo nativeGetVirDeviceInfo(long handler);

    public native byte nativeGetVirDeviceStatus(long handler);

}
