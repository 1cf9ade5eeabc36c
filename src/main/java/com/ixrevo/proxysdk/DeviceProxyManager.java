/*
 * Gives clients one shared object that opens two native shared-buffer handles, one for the camera
 * and one for the microphone, through a single SharedBufferClient, and exposes them as a
 * VideoDeviceApi and a MicrophoneDeviceApi. The inner device classes read the outer manager's
 * handles each time they are called and forward frames, info and status queries, and callback
 * registration to the native client. A boolean result is true only when the native call returns 0.
 * Native frame events come back through adapter objects that turn five integers into listener
 * calls. Handles are freed by releaseInstance or by finalization, after which the device calls
 * that check the handle return their failure value.
 */
package com.ixrevo.proxysdk;

import android.content.Context;
import android.util.Log;

import java.nio.ByteBuffer;

import pf.AudioFrameInfo;
import pf.DeviceInfo;
import pf.VideoFrameInfo;

import androidx.annotation.NonNull;

//客户端调用入口类
public class DeviceProxyManager {
    public static final String TAG = "DeviceProxyContext";
    /**
     * Volatile makes a thread that sees a non-null instance also see its fully built fields, which
     * the unlocked first check in getInstance relies on.
     */
    public static volatile DeviceProxyManager instance = null;

    public static final int DEVICE_TYPE_NONE       = 0;
    public static final int DEVICE_TYPE_CAMERA     = 1;
    public static final int DEVICE_TYPE_MICROPHONE = 2;

    public VideoDeviceApi      cameraDevice    = null;
    public MicrophoneDeviceApi micDevice       = null;
    public SharedBufferClient  bufferClient    = null;
    /**
     * -1 marks "no handle"; every guard tests for a value above 0, so a handle of 0 from native
     * code is also treated as unusable.
     */
    public long                cameraHandle    = -1;
    public long                micHandle       = -1;

    /**
     * The first null check skips the lock once the instance exists; the second check inside the
     * lock stops two racing threads from each creating a manager and opening duplicate native
     * buffers.
     */
    public static DeviceProxyManager getInstance(Context context) {
        if (null == instance) {
            synchronized (DeviceProxyManager.class) {
                if (null == instance) {
                    instance = new DeviceProxyManager();
                }
            }
        }

        return instance;
    }

    /**
     * The shared buffers are created before the device objects; the devices hold no handle copies
     * and read the outer fields on each call, so they see a later release.
     */
    public DeviceProxyManager() {
        bufferClient = new SharedBufferClient();
        cameraHandle = bufferClient.nativeCreateSharedBuffer(SharedBufferClient.BUFFER_TYPE_CAMERA);
        micHandle    = bufferClient.nativeCreateSharedBuffer(SharedBufferClient.BUFFER_TYPE_MICROPHONE);
        cameraDevice = new CameraDevice();
        micDevice    = new MicrophoneDevice();
    }

    /**
     * After this, getInstance builds a new manager with fresh handles, but device objects taken
     * from the old manager still point at it; their handles are now -1, so most of their calls
     * return false, null or -1.
     */
    public static void releaseInstance() {
        if (instance != null) {
            synchronized (DeviceProxyManager.class) {
                if (instance != null) {
                    instance.releaseHandles();
                    instance = null;
                }
            }
        }
    }

    /**
     * Each handle is reset to -1 after release so a second call, or the later finalize, does not
     * release it again.
     */
    public final void releaseHandles() {
        if (cameraHandle > 0) {
            bufferClient.nativeReleaseSharedBuffer(cameraHandle);
            cameraHandle = -1;
        }
        if (micHandle > 0) {
            bufferClient.nativeReleaseSharedBuffer(micHandle);
            micHandle = -1;
        }
    }

    /**
     * Repeats releaseHandles for a manager dropped without releaseInstance; if the handles were
     * already released both are -1 and nothing native is called.
     */
    @Override
    public void finalize() throws Throwable {
        super.finalize();

        Log.i(TAG, "finalize DeviceProxyContext, mCameraHandle=" + cameraHandle + ", mMicroPhoneHandle=" + micHandle);
        if (cameraHandle > 0) {
            bufferClient.nativeReleaseSharedBuffer(cameraHandle);
            cameraHandle = -1;        // 释放掉handle
        }
        if (micHandle > 0) {
            bufferClient.nativeReleaseSharedBuffer(micHandle);
            micHandle = -1;        // 释放掉handle
        }
    }

    //摄像头设备实现类
    public class CameraDevice implements VideoDeviceApi {
        /**
         * Holds the adapter passed to native code, not the caller's listener, so unregistering
         * must pass this stored object.
         */
        public SharedBufferClient.FrameCallback    callback    = null;

        @Override
        public boolean registerCallback(VideoDeviceApi.VideoDeviceCallback listener) {
            boolean result = false;
            // Only the client is checked here, not the handle, so registering after release still
            // reaches native code with a handle of -1.
            if (null == bufferClient) {
                Log.e(TAG, "error, mSharedBufferClient: " + bufferClient + ", mCameraHandle: " + cameraHandle);
                return result;
            }
            callback = new CameraCallbackAdapter(listener);
            Log.d(TAG, "cam registerCallback: " + callback.toString());
            int ret = bufferClient.nativeRegisterCallback(cameraHandle, callback);
            result = (0 == ret);
            return result;
        }

        @Override
        public boolean unregisterCallback(VideoDeviceApi.VideoDeviceCallback listener) {
            boolean result = false;
            if (null == bufferClient || cameraHandle <= 0) {
                return result;
            }
            // The stored adapter is passed instead of the listener argument, because the adapter
            // is the object native code received at registration.
            int ret = bufferClient.nativeUnregisterCallback(cameraHandle, callback);
            callback = null;
            result = (0 == ret);
            return result;
        }

        @Override
        public boolean pushVideoFrame(@NonNull byte[] videoData, int videoDataLen, @NonNull VideoFrameInfo frameInfo) {
            boolean result = false;
            if (null == bufferClient || cameraHandle <= 0) {
                return result;
            }
            int ret = bufferClient.nativePushVideoFrame(cameraHandle, videoData, videoDataLen, frameInfo);
            result = (0 == ret);
            return result;
        }

        @Override
        public boolean pushVideoFrameEx(@NonNull ByteBuffer videoData, @NonNull VideoFrameInfo frameInfo) {
            boolean result = false;
            if (null == bufferClient || cameraHandle <= 0) {
                return result;
            }
            // flip makes the bytes just written readable: a buffer with position 4096 becomes
            // position 0, limit 4096, and 4096 is sent as the length. The caller must pass the
            // buffer still in write mode; an already-flipped buffer would end up with limit 0.
            videoData.flip();
            int ret = bufferClient.nativePushVideoFrameEx(cameraHandle, videoData,  (videoData.limit() - videoData.position()), frameInfo);
            result = (0 == ret);
            return result;
        }

        @Override
        public DeviceInfo getDeviceInfo() {
            DeviceInfo deviceInfo = null;
            if (null == bufferClient || cameraHandle <= 0) {
                return deviceInfo;
            }

            deviceInfo = bufferClient.nativeGetVirDeviceInfo(cameraHandle);
            return deviceInfo;
        }

        @Override
        public byte getDeviceStatus() {
            // -1 is the failure value the interface documents for status.
            byte ret = -1;
            if (null == bufferClient || cameraHandle <= 0) {
                return ret;
            }

            ret = bufferClient.nativeGetVirDeviceStatus(cameraHandle);
            return ret;
        }

        /**
         * If the adapter is still registered and the manager's handle is still valid, it is
         * unregistered before this object is collected.
         */
        @Override
        public void finalize() {
            if (null != callback && getCameraHandle(DeviceProxyManager.this) > 0) {
                bufferClient.nativeUnregisterCallback(cameraHandle, callback);
            }
        }
    }

    //麦克风设备实现类
    public class MicrophoneDevice implements MicrophoneDeviceApi {
        /**
         * Same role as the camera's field: the registered adapter that unregister hands back to
         * native code.
         */
        public SharedBufferClient.FrameCallback  callback    = null;

        @Override
        public boolean registerCallback(MicDeviceCallback listener) {
            boolean result = false;
            if (null == bufferClient) {
                Log.e(TAG, "error, mSharedBufferClient: " + bufferClient + ", mMicroPhoneHandle: " + micHandle);
                return result;
            }
            callback = new MicCallbackAdapter(listener);
            Log.d(TAG, "mic registerCallback: " + callback.toString());
            int ret = bufferClient.nativeRegisterCallback(micHandle, callback);
            result = (0 == ret);
            return result;
        }

        @Override
        public boolean unregisterCallback(MicDeviceCallback listener) {
            boolean result = false;
            if (null == bufferClient || micHandle <= 0) {
                return result;
            }
            int ret = bufferClient.nativeUnregisterCallback(micHandle, callback);
            callback = null;
            result = (0 == ret);
            return result;
        }

        @Override
        public boolean pushAudioFrame(@NonNull byte[] audioData, int audioDataLen, @NonNull AudioFrameInfo audioInfo) {
            boolean result = false;
            if (null == bufferClient || micHandle <= 0) {
                return result;
            }
            int ret = bufferClient.nativePushAudioFrame(micHandle, audioData, audioDataLen, audioInfo);
            result = (0 == ret);
            return result;
        }

        @Override
        public boolean pushAudioFrameEx(@NonNull ByteBuffer audioData, @NonNull AudioFrameInfo audioInfo) {
            boolean result = false;
            if (null == bufferClient || micHandle <= 0) {
                return result;
            }
            // Same flip rule as for video: the buffer must arrive with its position at the end of
            // the written audio.
            audioData.flip();
            int ret = bufferClient.nativePushAudioFrameEx(micHandle, audioData,  (audioData.limit() - audioData.position()), audioInfo);
            result = (0 == ret);
            return result;
        }

        @Override
        public DeviceInfo getDeviceInfo() {
            DeviceInfo deviceInfo = null;
            if (null == bufferClient || micHandle <= 0) {
                return deviceInfo;
            }

            deviceInfo = bufferClient.nativeGetVirDeviceInfo(micHandle);
            return deviceInfo;
        }

        @Override
        public byte getDeviceStatus() {
            byte ret = -1;
            if (null == bufferClient || micHandle <= 0) {
                return ret;
            }

            ret = bufferClient.nativeGetVirDeviceStatus(micHandle);
            return ret;
        }

        @Override
        public void finalize() {
            if (null != callback && getMicrophoneHandle(DeviceProxyManager.this) > 0) {
                bufferClient.nativeUnregisterCallback(micHandle, callback);
            }
        }
    }

    //摄像头回调接口分发
    public class CameraCallbackAdapter implements SharedBufferClient.FrameCallback {
        public VideoDeviceApi.VideoDeviceCallback      listener    = null;

        public CameraCallbackAdapter(VideoDeviceApi.VideoDeviceCallback listener) {
            this.listener = listener;
        }

        /**
         * Type 0 means start or stop: (0, 3, 1280, 720, 30) calls onStart(3, 1280, 720, 30), and
         * (0, 0, …) calls onStop(0). Any other type goes to onRequest with all five values
         * unchanged, and maxBitRate in the fifth value is passed on only there.
         */
        @Override
        public void onFrameEvent(int type, int param1, int param2, int param3, int param4) {
            if (null == listener) {
                return;
            }

            if (type == 0) {
                if (param1 > 0) {
                    listener.onStart(param1, param2, param3, param4);
                } else {
                    listener.onStop(param1);
                }
            } else {
                listener.onRequest(type, param1, param2, param3, param4);
            }
        }
    }

    //麦克风回调接口分发
    public class MicCallbackAdapter implements SharedBufferClient.FrameCallback {
        public MicrophoneDeviceApi.MicDeviceCallback   listener    = null;

        public MicCallbackAdapter(MicrophoneDeviceApi.MicDeviceCallback listener) {
            this.listener = listener;
        }

        /**
         * The type is ignored: (any, 2, 48000, 2, 16) calls onStart(2, 48000, 2, 16) as track,
         * sample rate, channels and bits, and param1 ≤ 0 calls onStop. This adapter does not call
         * onRequest, onResume or onPause.
         */
        @Override
        public void onFrameEvent(int type, int param1, int param2, int param3, int param4) {
            if (null == listener) {
                return;
            }

            if (param1 > 0) {
                listener.onStart(param1, param2, param3, param4);
            } else {
                listener.onStop(param1);
            }
        }
    }

    public VideoDeviceApi getCameraDevice() {
        return cameraDevice;
    }

    public MicrophoneDeviceApi getMicrophoneDevice() {
        return micDevice;
    }

    public static long getCameraHandle(DeviceProxyManager manager) {
        return manager.cameraHandle;
    }

    public static long getMicrophoneHandle(DeviceProxyManager manager) {
        return manager.micHandle;
    }

    public static SharedBufferClient getBufferClient(DeviceProxyManager manager) {
        return manager.bufferClient;
    }
}
