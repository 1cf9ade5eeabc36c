/*
 * Forwards WebRTC video frames and audio playback samples to a virtual camera and microphone from
 * the device proxy SDK. It also reports the proxies' start, stop and request events to a
 * VirtualEvents listener. start() registers the camera and microphone callbacks and picks up
 * devices that are already open. The callbacks' onStart and onStop then size or clear the YUV and
 * PCM buffers that onFrame and onWebRtcAudioPlayerSamplesReady fill and push. Events go to one
 * peer from a client map kept by addClient and removeClient, usually the one added earliest.
 * Buffers, statuses and the client map are shared across callback threads and mostly guarded by
 * one lock, and stop() notifies the peer, unregisters both callbacks and releases the proxy
 * instance.
 */
package org.garsario;

import android.content.Context;
import android.os.Build;
import android.os.SystemClock;

import com.ixrevo.proxysdk.DeviceProxyManager;
import com.ixrevo.proxysdk.MicrophoneDeviceApi;
import com.ixrevo.proxysdk.VideoDeviceApi;

import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.webrtc.JavaI420Buffer;
import org.webrtc.Logging;
import org.webrtc.VideoFileRenderer;
import org.webrtc.VideoFrame;
import org.webrtc.VideoSink;
import org.webrtc.YuvHelper;
import org.webrtc.audio.JavaAudioDeviceModule;

import pf.AudioFrameInfo;
import pf.DeviceInfo;
import pf.VideoFrameInfo;

public class VirtualDevice implements JavaAudioDeviceModule.SamplesPlayerCallback, VideoSink {
  private static final String TAG = "VirtualDevice";
  /**
   * Single monitor for the buffers, device statuses and client map; Java monitors are reentrant,
   * so getClient can be called from code already holding it.
   */
  private final Object lock = new Object();
  private DeviceProxyManager proxyContext;

  /**
   * Set by start() and cleared by stop(); getVirDeviceInfo does nothing while it is false.
   */
  private boolean isRunning;
  private VideoDeviceApi cameraProxyManager;
  private MicrophoneDeviceApi microphoneProxyManager;
  private VideoFileRenderer videoFileRenderer;
  /**
   * Target frame size taken from the camera onStart; onFrame only pushes frames whose pixel count
   * equals width times height, and pushVideo scales to it.
   */
  private int virtualWidth = 1280;
  private int virtualHeight = 720;
  private VirtualEvents virtualEvents;
  /**
   * Maps a client name to SystemClock.elapsedRealtime() at the time it was added, which getClient
   * uses to pick the earliest one.
   */
  private HashMap<String, Long> mPeerConnectionClients = new HashMap<>();

  /**
   * deviceType is 0 for camera and 1 for microphone in the calls made here, matching kVirCamera
   * and kVirMicrophone; onRequest passes its status argument in that slot.
   */
  public interface VirtualEvents {
    void onNotifyCallback(
        String peer, int deviceType, int status, int val1, int val2, int val3);
  }

  /**
   * Set by initCameraParams; while true, pushVideo drops frames whose probed bytes are all zero.
   */
  private boolean mCheckYuvData;
  /**
   * Target orientation that incoming frame rotation is compared against: 270 when the camera
   * status is 2, otherwise 90.
   */
  private int mCameraRotation;
  /**
   * Greater than zero while the virtual camera is open; onFrame pushes nothing otherwise.
   */
  private int mCameraStatus;
  private boolean mAudioStatus;
  /**
   * Peer that was notified when the camera or microphone started, so getVirDeviceInfo can avoid
   * notifying the same peer twice.
   */
  private String mCameraPeerName;
  private String mMicrophonePeerName;

  public class VirtualDeviceType {
    public static final int kVirCamera = 0;
    public static final int kVirMicrophone = 1;
    public static final int kVirAudioOut = 2;
    public static final int kVirFlashLight = 3;
    public static final int kAeExposureCompensation = 4;
    public static final int kAll = 100;
  }

  /**
   * Holds one converted NV21 or NV12 frame; it is null while the camera is stopped, and onFrame
   * checks that before pushing.
   */
  private ByteBuffer mYuvBuffer;
  private int mYuvBufferSize;
  private byte[] mPcmFrameBuf;
  /**
   * Number of bytes already written into mPcmFrameBuf for the frame being filled.
   */
  private int mIdx;
  private int mPcmFrameBufSize;

  private static final String mDumpYuvProp = "dump.vir_cam_yuv";
  private boolean mDumpYuv;
  /**
   * Set on every initCameraParams so that onFrame discards the first frame after each camera
   * start.
   */
  private boolean mDropFirstYuvFrame;

  /**
   * Sizes the I420 buffer as width*height*3/2, e.g. 1280x720 gives 1382400 bytes. An existing
   * buffer is kept, and onStop and stop() clear it so the next start allocates again.
   */
  private void initCameraParams(int status, int width, int height, int fps) {
    mYuvBufferSize = width * height * 3 / 2;
    if ((mYuvBufferSize > 0) && (mYuvBuffer == null)) {
      mYuvBuffer = ByteBuffer.allocateDirect(mYuvBufferSize);
    }

    mDropFirstYuvFrame = true;
    mCameraStatus = status;
    // Only status 2 selects 270; any other status, including 1, selects 90, which pushVideo then
    // uses as the wanted frame rotation.
    if (status == 2) {
      mCameraRotation = 270;
    } else {
      mCameraRotation = 90;
    }
    // 判断是否需要检查yuv数据
    mCheckYuvData = true;
  }

  /**
   * Sizes the PCM frame as channels times two bytes times period_size, e.g. 2 channels and a
   * period of 480 give 1920 bytes. An existing buffer is kept, and mIdx is reset so filling
   * restarts at the front.
   */
  private void initMicrophoneParams(int status, int rate, int chnnels, int period_size) {
    mAudioStatus = true;
    mPcmFrameBufSize = chnnels * 2 * period_size;
    if ((mPcmFrameBufSize > 0) && (mPcmFrameBuf == null)) {
      mPcmFrameBuf = new byte[mPcmFrameBufSize];
    }
    mIdx = 0;
  }

  /**
   * Receives camera lifecycle events from the proxy. onStart and onStop update buffers under the
   * lock and then tell the chosen peer, with device type 0, that the camera opened or closed.
   */
  private VideoDeviceApi.VideoDeviceCallback cameraCallback = new VideoDeviceApi.VideoDeviceCallback() {
    @Override
    public void onStart(int status, int val1, int val2, int val3) {
      Logging.d(TAG, "camera onStart id: " + status + ", width: " + val1 + ", height: " + val2 + ", fps: " + val3);

      // These are written before the lock is taken; onFrame and pushVideo read them to decide
      // which frames to accept and what size to scale to.
      virtualWidth = val1;
      virtualHeight = val2;

      synchronized (lock) {
        initCameraParams(status, val1, val2, val3);
      }

      String clientName = getClient();
      if ((virtualEvents != null) && (clientName != null)) {
        // Remembered so that a later getVirDeviceInfo does not report the camera again to the peer
        // that already got this start event.
        mCameraPeerName = clientName;
        virtualEvents.onNotifyCallback(clientName, 0, status, val1, val2, val3);
      }
    }

    @Override
    public void onRequest(int status, int val1, int val2, int val3, int val4) {
      Logging.d(TAG, "camera OnRequest id: " + status + ", status: " + val1 + ", val1: " + val2 + ", val2: " + val3 + ", val3: " + val4);

      String clientName = getClient();
      if ((virtualEvents != null) && (clientName != null)) {
        // The proxy's status argument is forwarded as the deviceType and the four values shift one
        // place left, so the listener receives them in the same order as onRequest got them.
        virtualEvents.onNotifyCallback(clientName, status, val1, val2, val3, val4);
      } else {
        Logging.e(TAG, "onRequest failed, virtualEvents: " + virtualEvents + ", peerName: " + clientName);
      }
    }

    @Override
    public void onStop(int status) {
      Logging.d(TAG, "camera onStop id: " + status);

      synchronized (lock) {
        mCameraStatus = status;
        // Dropping the buffer makes onFrame skip pushing even if a frame arrives before the status
        // update is seen; the next onStart reallocates it.
        mYuvBuffer = null;
        mDumpYuv = false;
      }

      String clientName = getClient();
      if ((virtualEvents != null) && (clientName != null)) {
        mCameraPeerName = null;
        virtualEvents.onNotifyCallback(clientName, 0, status, 0, 0, 0);
      }
    }

    @Override
    public void onPause(int status) {
      Logging.d(TAG, "camera onPause id=" + status);
    }

    @Override
    public void onResume(int status) {
      Logging.d(TAG, "camera onPause id=" + status);
    }
  };

  /**
   * Same pattern as the camera callback for the microphone, with device type 1; clearing
   * mPcmFrameBuf in onStop ends the sample loop in onWebRtcAudioPlayerSamplesReady.
   */
  private MicrophoneDeviceApi.MicDeviceCallback microphoneCallback = new MicrophoneDeviceApi.MicDeviceCallback() {
    @Override
    public void onStart(int status, int val1, int val2, int val3) {
      Logging.d(TAG, "Microphone onStart id: " + status + ", rate: " + val1 + ", channels: " + val2 + ", period_size: " + val3);

      synchronized (lock) {
        initMicrophoneParams(status, val1, val2, val3);
      }

      String clientName = getClient();
      if ((virtualEvents != null) && (clientName != null)) {
        mMicrophonePeerName = clientName;
        virtualEvents.onNotifyCallback(clientName, 1, status, val1, val2, val3);
      }
    }

    @Override
    public void onRequest(int status) {
    }

    @Override
    public void onStop(int status) {
      Logging.d(TAG, "Microphone onStop id: " + status);
      synchronized (lock) {
        mAudioStatus = false;
        mPcmFrameBuf = null;
        mIdx = 0;
      }

      String clientName = getClient();
      if ((virtualEvents != null) && (clientName != null)) {
        mMicrophonePeerName = null;
        virtualEvents.onNotifyCallback(clientName, 1, status, 0, 0, 0);
      }
    }

    @Override
    public void onPause(int status) {
    }

    @Override
    public void onResume(int status) {
    }
  };

  public VirtualDevice(VirtualEvents events) {
    Logging.d(TAG, "ctor");
    virtualEvents = events;
  }


  /**
   * Returns a newly allocated I420 buffer rotated by the given degrees; width and height are
   * swapped for 90 and 270. The input buffer is released here, so callers must not use it
   * afterwards and own the returned one.
   */
  private VideoFrame.I420Buffer
  Rotate(VideoFrame.I420Buffer buffer, int rotation) {

    int dstWidth = buffer.getWidth();
    int dstHeight = buffer.getHeight();
    if (rotation == 90 || rotation == 270) {
      dstWidth = buffer.getHeight();
      dstHeight = buffer.getWidth();
    }
    JavaI420Buffer tmp = JavaI420Buffer.allocate(dstWidth, dstHeight);

    YuvHelper.I420Rotate(buffer.getDataY(), buffer.getStrideY(),
      buffer.getDataU(), buffer.getStrideU(),
      buffer.getDataV(), buffer.getStrideV(),
      tmp.getDataY(), tmp.getStrideY(),
      tmp.getDataU(), tmp.getStrideU(),
      tmp.getDataV(), tmp.getStrideV(),
      buffer.getWidth(), buffer.getHeight(), rotation);
    buffer.release();
    return tmp;
  }

  private VideoFrame.I420Buffer RotateAndScale(VideoFrame.I420Buffer buffer, int rotation) {
    //先旋转
    int dstWidth = buffer.getWidth();
    int dstHeight = buffer.getHeight();
    if (rotation == 90 || rotation == 270) {
      dstWidth = buffer.getHeight();
      dstHeight = buffer.getWidth();
    }
    JavaI420Buffer tmp = JavaI420Buffer.allocate(dstWidth, dstHeight);

    YuvHelper.I420Rotate(buffer.getDataY(), buffer.getStrideY(),
      buffer.getDataU(), buffer.getStrideU(),
      buffer.getDataV(), buffer.getStrideV(),
      tmp.getDataY(), tmp.getStrideY(),
      tmp.getDataU(), tmp.getStrideU(),
      tmp.getDataV(), tmp.getStrideV(),
      buffer.getWidth(), buffer.getHeight(), rotation);
    //再缩放
    float newHeight;
    float newWidth;
    // Fits the rotated image inside the original frame while keeping its aspect ratio. For a
    // 1280x720 input rotated by 90, tmp is 720x1280, so the else branch keeps height 720 and width
    // becomes 720/1280*720 = 405.
    if (buffer.getWidth() <= buffer.getHeight()) {
      newWidth = buffer.getWidth();
      newHeight = 1.0f * tmp.getHeight() / tmp.getWidth() * newWidth;
      if (newHeight > buffer.getHeight()) {
        newWidth *= buffer.getHeight() / newHeight;
        newHeight = buffer.getHeight();
      }
    } else {
      newHeight = buffer.getHeight();
      newWidth = 1.0f * tmp.getWidth() / tmp.getHeight() * newHeight;
      if (newWidth > buffer.getWidth()) {
        newHeight *= buffer.getWidth() / newWidth;
        newWidth = buffer.getWidth();
      }
    }

    JavaI420Buffer tmp2 = JavaI420Buffer.allocate((int) newWidth, (int) newHeight);
    YuvHelper.I420Scale(tmp.getDataY(), tmp.getStrideY(), tmp.getDataU(), tmp.getStrideU(), tmp.getDataV(), tmp.getStrideV(), tmp.getWidth(), tmp.getHeight(),
      tmp2.getDataY(), tmp2.getStrideY(), tmp2.getDataU(), tmp2.getStrideU(), tmp2.getDataV(), tmp2.getStrideV(), tmp2.getWidth(), tmp2.getHeight());
    buffer.release();
    tmp.release();

    //填充黑边
    JavaI420Buffer tmp3 = JavaI420Buffer.allocate(buffer.getWidth(), buffer.getHeight());
    tmp3.setBlack();
    YuvHelper.I420Copy(tmp2.getDataY(), tmp2.getStrideY(), tmp2.getDataU(), tmp2.getStrideU(), tmp2.getDataV(), tmp2.getStrideV(), tmp2.getWidth(), tmp2.getHeight(),
      tmp3.getDataY(), tmp3.getStrideY(), tmp3.getDataU(), tmp3.getStrideU(), tmp3.getDataV(), tmp3.getStrideV(), tmp3.getWidth(), tmp3.getHeight());
    tmp2.release();
    return tmp3;

  }

  /**
   * Returns true when every byte in [start, start+length) is zero; an empty range returns true and
   * a range past the array end throws.
   */
  public static boolean isAllZero(byte[] data, int start, int length) {
    for (int i = start; i < start + length; i++) {
      if (data[i] != 0) {
        return false;
      }
    }
    return true;

  }

  /**
   * Logs at most length bytes as space-separated two-digit hex values, fewer when the array is
   * shorter.
   */
  public static void printBytesAsHex(byte[] bytes, int length) {
    int lenToPrint = Math.min(bytes.length, length);
    StringBuilder hexString = new StringBuilder();
    for (int i = 0; i < lenToPrint; i++) {
      hexString.append(String.format("%02X ", bytes[i]));
    }
    Logging.d(TAG, "yuv buf: " + hexString.toString().trim());
  }

  /**
   * Converts one frame to the proxy's format and pushes it. It scales to the virtual size if
   * needed, rotates or crops to mCameraRotation, and converts I420 into mYuvBuffer. It then pushes
   * mYuvBuffer unless the probed bytes are all zero. Must be called with lock held and mYuvBuffer
   * allocated.
   */
  private void pushVideo(VideoFrame videoFrame) {
    // Adapt hardware camera device capture frame size to frame buffer size
    VideoFrame.Buffer frameBuffer = videoFrame.getBuffer();
    final int frameWidth = frameBuffer.getWidth();
    final int frameHeight = frameBuffer.getHeight();
    // Pixel counts are compared, not dimensions, so a 720x1280 frame counts as matching a 1280x720
    // target and is not scaled.
    if (frameWidth * frameHeight != virtualWidth * virtualHeight) {
      final JavaI420Buffer tmp = JavaI420Buffer.allocate(virtualWidth, virtualHeight);
      VideoFrame.I420Buffer srcI420Buffer = frameBuffer.toI420();
      YuvHelper.I420Scale(srcI420Buffer.getDataY(), srcI420Buffer.getStrideY(), srcI420Buffer.getDataU(),
        srcI420Buffer.getStrideU(), srcI420Buffer.getDataV(), srcI420Buffer.getStrideV(), srcI420Buffer.getWidth(),
        srcI420Buffer.getHeight(), tmp.getDataY(), tmp.getStrideY(), tmp.getDataU(), tmp.getStrideU(),
        tmp.getDataV(), tmp.getStrideV(), tmp.getWidth(), tmp.getHeight());
      srcI420Buffer.release();
      frameBuffer = tmp;
    }
    VideoFrame.I420Buffer i420Buffer = frameBuffer.toI420();
    if (videoFrame.getRotation() != mCameraRotation) {
      // Example: mCameraRotation 90 and a frame rotation of 0 give 90; 90 and 270 give 180.
      int need_rotate = (mCameraRotation - videoFrame.getRotation() + 360) % 360;
      // A landscape frame that needs a quarter turn is not rotated whole. A fixed portrait window
      // is cropped, scaled to virtualHeight x virtualWidth, then rotated by 90, e.g. to 720x1280
      // and back to 1280x720. The window depends on virtualWidth, not on the frame size; with a
      // 1280-wide frame, x = 437 leaves 437 and 438 columns beside the 405-wide window.
      if (frameWidth > frameHeight && (need_rotate == 90 || need_rotate == 270)) {
        VideoFrame.Buffer croppedBuffer;
        if (virtualWidth > 640) {
          //浮窗图像需要裁剪
          //size=405*720
          croppedBuffer = i420Buffer.cropAndScale(437, 0, 405, 720, virtualHeight, virtualWidth);
        } else {
          //size=360*480
          croppedBuffer = i420Buffer.cropAndScale(140, 0, 360, 480, virtualHeight, virtualWidth);
        }
        i420Buffer.release();
        // Rotate releases the I420 copy of the cropped buffer, and the cropped buffer itself is
        // released on the next line.
        i420Buffer = Rotate(croppedBuffer.toI420(), 90);
        croppedBuffer.release();
      } else {
        // The difference is replaced by its complement, e.g. 90 becomes 270.
        need_rotate = 360 - need_rotate;
        i420Buffer = Rotate(i420Buffer, need_rotate);
      }
    }
    int format;
    // Devices below Android 12 get NV21 with format code 17; newer ones get NV12 with code 35, and
    // that code travels to the proxy in VideoFrameInfo.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
      format = 17; // NV21
      YuvHelper.I420ToNV21(
        i420Buffer.getDataY(),
        i420Buffer.getStrideY(),
        i420Buffer.getDataU(),
        i420Buffer.getStrideU(),
        i420Buffer.getDataV(),
        i420Buffer.getStrideV(),
        mYuvBuffer,
        i420Buffer.getWidth(),
        i420Buffer.getHeight());
    } else {
      format = 35; // NV12
      YuvHelper.I420ToNV12(
        i420Buffer.getDataY(),
        i420Buffer.getStrideY(),
        i420Buffer.getDataU(),
        i420Buffer.getStrideU(),
        i420Buffer.getDataV(),
        i420Buffer.getStrideV(),
        mYuvBuffer,
        i420Buffer.getWidth(),
        i420Buffer.getHeight(),
        i420Buffer.getWidth(),
        i420Buffer.getHeight());
    }
    boolean result = true;
    // The probe checks 15 bytes starting at offset virtualWidth/2, e.g. bytes 640 to 654 of the
    // first Y row at width 1280. If all are zero the frame is dropped, as the warning below logs.
    if (mCheckYuvData) {
      result = !isAllZero(mYuvBuffer.array(), virtualWidth / 2, 15);
    } else {
      mCheckYuvData = false;
    }

    if (result) {
      if (mDumpYuv) {
        mDumpYuv = false;
        writeBufferToFile("yuv", mYuvBuffer, mYuvBufferSize);
      }
      // Width and height are those after rotation and cropping, which may differ from virtualWidth
      // and virtualHeight.
      VideoFrameInfo vinfo = new VideoFrameInfo(i420Buffer.getWidth(), i420Buffer.getHeight(), format, 0, 0, 0L);
      if (!cameraProxyManager.pushVideoFrame(mYuvBuffer.array(), mYuvBufferSize, vinfo)) {
        Logging.e(TAG, "putVideoFrame failed");
      }
    } else {
      Logging.w(TAG, "putVideoFrame failed, drop the green frames");
    }

    i420Buffer.release();
  }

  FileOutputStream videoOutFile;

  /**
   * Writes the first len bytes of the buffer's backing array to a file named with the current time
   * in milliseconds and the given suffix. Any exception is only printed.
   */
  private void writeBufferToFile(String name, ByteBuffer buf, int len) {
    Logging.d(TAG, "writeBufferToFile...");
    String videoFileName = "/data/media/" + Long.toString(System.currentTimeMillis()) + "." + name;
    try {
      FileOutputStream outStream = new FileOutputStream(videoFileName);
      outStream.write(buf.array(), buf.arrayOffset(), len);
      outStream.close();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }


  /**
   * put replaces an existing entry, so re-adding a client refreshes its timestamp and it stops
   * being the earliest one.
   */
  public void addClient(String clientName) {
    synchronized (lock) {
      mPeerConnectionClients.put(clientName, SystemClock.elapsedRealtime());
    }
    Logging.d(TAG, "addClient, mPeerConnectionClients size: " + mPeerConnectionClients.size());
  }

  /**
   * Sends a camera-closed notification after delay milliseconds, but only if the camera status is
   * still 0 when the task runs. Calling shutdown right away still lets the already scheduled task
   * run, after which the scheduler's single thread ends.
   */
  public void delayClose(int delay) {
    final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
    scheduler.schedule(() -> {
      synchronized (lock) {
        if (mCameraStatus == 0) {
          String peerName = getClient();
          if ((virtualEvents != null) && (peerName != null)) {
            Logging.e(TAG, "delay close camera");
            virtualEvents.onNotifyCallback(peerName, 0, mCameraStatus, 0, 0, 0);
          }
        }
      }
    }, delay, TimeUnit.MILLISECONDS);
    scheduler.shutdown();
  }

  /**
   * Chooses the peer for notifications. It returns null for no clients and the only key for one
   * client. Otherwise it returns the key with the smallest timestamp; ties keep the first one met
   * in the unordered iteration.
   */
  public String getClient() {
    synchronized (lock) {
      if (mPeerConnectionClients.isEmpty()) {
        return null;
      }
      if (mPeerConnectionClients.size() == 1) {
        for (Map.Entry<String, Long> entry : mPeerConnectionClients.entrySet()) {
          Logging.d(TAG, "getClient, mPeerConnectionClients size: " + mPeerConnectionClients.size());
          return entry.getKey();
        }
        return null;
      }
      Long earliest = 0L;
      String clientName = null;
      for (Map.Entry<String, Long> entry : mPeerConnectionClients.entrySet()) {
        // An earliest value of 0 means none chosen yet, so the first entry always becomes the
        // starting candidate.
        if ((earliest == 0) || (earliest > entry.getValue())) {
          Logging.d(TAG, "getClient, update time, new: " + entry.getValue() + ", old: " + earliest);
          earliest = entry.getValue();
          clientName = entry.getKey();
        }
      }
      return clientName;
    }
  }

  /**
   * Returns a name only when exactly one client is registered, otherwise null. It does not take
   * the lock; the caller shown here holds it.
   */
  public String getClientEx() {
    if (mPeerConnectionClients.size() == 1) {
      for (Map.Entry<String, Long> entry : mPeerConnectionClients.entrySet()) {
        return entry.getKey();
      }
    }
    return null;
  }

  /**
   * Re-reads both proxies' device info and, when a device is open and exactly one client exists,
   * tells that client about the device. The client is skipped if it is the peer already notified
   * by onStart. Closed devices are not reported, and nothing happens before start().
   */
  public void getVirDeviceInfo() {
    synchronized (lock) {
      if (!isRunning) {
        Logging.e(TAG, "getVirDeviceInfo failed, VirtualDevice is not start");
        return;
      }
      DeviceInfo cameraInfo = cameraProxyManager.getDeviceInfo();
      if (cameraInfo != null) {
        if (cameraInfo.status > 0) {
          Logging.d(TAG, "The camera is turned on, camera info: "
            + cameraInfo.status + ", " + cameraInfo.val1 + ", " + cameraInfo.val2 + ", " + cameraInfo.val3);

          // Keeps the local status in step with the proxy so onFrame accepts frames even if the
          // camera opened before this object was notified.
          if (mCameraStatus != cameraInfo.status) {
            mCameraStatus = cameraInfo.status;
          }

          // 仅有一个客户端时，通知其当前摄像头相关信息
          String peerName = getClientEx();

          if ((virtualEvents != null) && (peerName != null)) {
            // 当peerName不是当前摄像头主动拉起的客户端时，则需要通知
            if (!peerName.equals(mCameraPeerName)) {
              virtualEvents.onNotifyCallback(peerName, 0, cameraInfo.status, cameraInfo.val1, cameraInfo.val2, cameraInfo.val3);
            } else {
              Logging.d(TAG, "no need to onNotifyCallback, is same peer");
            }
          } else {
            Logging.d(TAG, "no need to onNotifyCallback, mClientCnts: " + mPeerConnectionClients.size());
          }
        }
      }
      DeviceInfo micInfo = microphoneProxyManager.getDeviceInfo();
      if (micInfo != null) {
        if (micInfo.status > 0) {
          Logging.d(TAG, "The microphone is turned on, microphone info: "
            + micInfo.status + ", " + micInfo.val1 + ", " + micInfo.val2 + ", " + micInfo.val3);

          boolean audioStatus = micInfo.status > 0;
          if (mAudioStatus != audioStatus) {
            mAudioStatus = audioStatus;
          }

          // 仅有一个客户端时，通知其当前麦克风相关信息
          String peerName = getClientEx();

          if ((virtualEvents != null) && (peerName != null)) {
            // 当peerName不是当前麦克风主动拉起的客户端时，则需要通知
            if (!peerName.equals(mMicrophonePeerName)) {
              virtualEvents.onNotifyCallback(peerName, 1, micInfo.status, micInfo.val1, micInfo.val2, micInfo.val3);
            } else {
              Logging.d(TAG, "no need to onNotifyCallback, is same peer");
            }
          } else {
            Logging.d(TAG, "no need to onNotifyCallback, mClientCnts: " + mPeerConnectionClients.size());
          }
        }
      }
    }
  }

  /**
   * Entry point for WebRTC video. It ignores frames while the camera is closed and drops the first
   * frame after each camera start. It pushes only when mYuvBuffer exists and the frame's pixel
   * count matches the virtual size; other frames are skipped without logging.
   */
  @Override
  public void onFrame(VideoFrame videoFrame) {
    synchronized (lock) {
      if (mCameraStatus > 0) {
        if (mDropFirstYuvFrame) {
          Logging.d(TAG, "onFrame, dropping the first frame.");
          mDropFirstYuvFrame = false;
          return;
        }
        if (mYuvBuffer != null) {
          VideoFrame.Buffer frameBuffer = videoFrame.getBuffer();
          final int frameWidth = frameBuffer.getWidth();
          final int frameHeight = frameBuffer.getHeight();
          if (frameWidth * frameHeight == virtualWidth * virtualHeight) {
            pushVideo(videoFrame);
          }
        }
      } else {
        VideoFrame.Buffer frameBuffer2 = videoFrame.getBuffer();
        Logging.w(TAG, "onFrame, but camera is closed, width: " + frameBuffer2.getWidth() + " height: " + frameBuffer2.getHeight());
      }
    }
  }

  @Override
  public void onWebRtcAudioPlayerSamplesReady(JavaAudioDeviceModule.AudioSamples audioSamples) {
    // Chunks are appended until the buffer holds mPcmFrameBufSize bytes, and then the whole buffer
    // is pushed. A chunk that overruns the remaining space completes the buffer and its rest starts
    // the next one. For example, a 1920-byte buffer fed 1920-byte chunks pushes on every call.
    synchronized (lock) {
      if (mAudioStatus) {
        byte[] data = audioSamples.getData();
        // mPcmFrameBuf is rechecked on each pass because the microphone onStop can clear it
        // between calls.
        for (int offset = 0, length; mPcmFrameBuf != null && offset < data.length; offset += length) {
          length = Math.min(data.length - offset, mPcmFrameBufSize - mIdx);
          System.arraycopy(data, offset, mPcmFrameBuf, mIdx, length);
          mIdx += length;
          if (mIdx < mPcmFrameBufSize) {
            // length was limited by the remaining data here, so all input is consumed and the
            // partial frame waits for the next call.
            return;
          }
          mIdx = 0;
          if (microphoneProxyManager != null) {
            // Sample rate and channel count come from the WebRTC samples, not from the values the
            // microphone onStart reported.
            AudioFrameInfo ainfo = new AudioFrameInfo(audioSamples.getSampleRate(), audioSamples.getChannelCount(), 0L);
            if (!microphoneProxyManager.pushAudioFrame(mPcmFrameBuf, mPcmFrameBufSize, ainfo)) {
              Logging.e(TAG, "putAudioFrame failed");
            }
          } else {
            Logging.e(TAG, "microphoneProxyManager is null");
          }

        }
      } else {
        Logging.w(TAG, "onWebRtcAudioPlayerSamplesReady, but mic is closed");
      }
    }
  }

  /**
   * Removing an unknown name changes nothing; if it was the earliest client, getClient moves to
   * the next oldest.
   */
  public void removeClient(String clientName) {
    synchronized (lock) {
      mPeerConnectionClients.remove(clientName);
    }
    Logging.d(TAG, "removeClient, mPeerConnectionClients size: " + mPeerConnectionClients.size());
  }

  /**
   * Gets the proxy singleton and registers both callbacks; the camera registration result is only
   * logged. If either device is already open, its buffers are set up as onStart would do, but
   * without notifying anyone. virtualWidth and virtualHeight then keep their previous values,
   * 1280x720 at first.
   */
  public boolean start(Context context) {
    Logging.d(TAG, "start");

    synchronized (lock) {
      boolean result;
      isRunning = true;
      proxyContext = DeviceProxyManager.getInstance(context);
      cameraProxyManager = proxyContext.getCameraDevice();
      result = cameraProxyManager.registerCallback(cameraCallback);
      if (result == false) {
        Logging.e(TAG, "registerCallback cameraCallback failed");
      }
      microphoneProxyManager = proxyContext.getMicrophoneDevice();
      microphoneProxyManager.registerCallback(microphoneCallback);
      if (result == false) {
        Logging.e(TAG, "registerCallback microphoneCallback failed");
      }
      DeviceInfo cameraInfo = cameraProxyManager.getDeviceInfo();
      if (cameraInfo != null) {
        if (cameraInfo.status > 0) {
          Logging.d(TAG, "The microphone is turned on, camera info: "
            + cameraInfo.status + ", " + cameraInfo.val1 + ", " + cameraInfo.val2 + ", " + cameraInfo.val3);
          initCameraParams(cameraInfo.status, cameraInfo.val1, cameraInfo.val2, cameraInfo.val3);
        }
      }
      DeviceInfo micInfo = microphoneProxyManager.getDeviceInfo();
      if (micInfo != null) {
        if (micInfo.status > 0) {
          Logging.d(TAG, "The microphone is turned on, microphone info: "
            + micInfo.status + ", " + micInfo.val1 + ", " + micInfo.val2 + ", " + micInfo.val3);
          initMicrophoneParams(micInfo.status, micInfo.val1, micInfo.val2, micInfo.val3);
        }
      }
      return true;
    }
  }

  /**
   * Reports close events for the microphone and the open camera to the chosen peer before tearing
   * down. It then resets the statuses, unregisters both callbacks, releases the proxy instance and
   * drops the buffers. It relies on the proxy objects obtained by start(), so start() must have
   * run first.
   */
  public void stop() {
    Logging.d(TAG, "stop");

    // The peer is looked up and notified before the lock is taken, while the statuses still show
    // which devices are open.
    String peerName = getClient();
    if (mAudioStatus) {
      if ((virtualEvents != null) && (peerName != null)) {
        virtualEvents.onNotifyCallback(peerName, 1, 0, 0, 0, 0);
      }
    }
    if (mCameraStatus > 0) {
      if ((virtualEvents != null) && (peerName != null)) {
        virtualEvents.onNotifyCallback(peerName, 0, 0, 0, 0, 0);
      }
    }
    synchronized (lock) {
      isRunning = false;
      mCameraStatus = 0;
      mAudioStatus = false;
      microphoneProxyManager.unregisterCallback(microphoneCallback);
      cameraProxyManager.unregisterCallback(cameraCallback);
      proxyContext = null;
      DeviceProxyManager.releaseInstance();
      mPcmFrameBuf = null;
      mYuvBuffer = null;
      mCameraPeerName = null;
      mMicrophonePeerName = null;
    }
  }
}
