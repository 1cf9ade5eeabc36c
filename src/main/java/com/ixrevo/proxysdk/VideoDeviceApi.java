package com.ixrevo.proxysdk;

import java.nio.ByteBuffer;

import pf.DeviceBase;
import pf.DeviceInfo;
import pf.VideoFrameInfo;

import androidx.annotation.NonNull;

/**
 * 摄像头设备系统通用接口
 */
public interface VideoDeviceApi extends DeviceBase {

    /**
     * 摄像头设备回调接口
     */
    public interface VideoDeviceCallback {
        /**
         * 发送视频帧
         *
         * @param mediaTrackId  输出轨道id
         * @param width         宽度
         * @param height        高度
         * @param maxFrameRate  帧率
         */
        void onStart(int mediaTrackId, int width, int height, int maxFrameRate);

        /**
         * 停止发送视频帧
         *
         * @param mediaTrackId 输出轨道id
         */
        void onStop(int mediaTrackId);

        /**
         * 启用编码，发送视频帧
         * @param mediaTrackId 输出轨道id
         */
        void onResume(int mediaTrackId);

        /**
         * 停用编码，停止发送视频帧
         * @param mediaTrackId 输出轨道id
         */
        void onPause(int mediaTrackId);

        /**
         * 帧事件通知回调
         *
         * @param frameType       帧事件类型
         */
        void onRequest(int frameType, int width, int height, int maxFrameRate, int maxBitRate);
    }

    /**
     * 获取摄像头设备信息
     *
     * @return null: 获取设备信息失败
     */
    DeviceInfo getDeviceInfo();

    /**
     * 获取摄像头设备状态
     *
     * @return 设备状态，-1：获取失败
     */
    byte getDeviceStatus();

    /**
     * 注册回调接口
     *
     * @param callback 回调接口
     * @return true：注册成功，false：注册失败
     */
    boolean registerCallback(VideoDeviceCallback callback);

    /**
     * 取消注册回调接口
     *
     * @param callback 回调接口
     * @return true：取消成功，false：取消失败
     */
    boolean unregisterCallback(VideoDeviceCallback callback);

    /**
     * 发送视频帧
     *
     * @param frame     视频帧数据
     * @param frameLen  frame buffer长度
     * @param frameInfo 帧描述信息
     * @return true：发送成功，false：发送失败
     */
    boolean pushVideoFrame(@NonNull byte[] frame, int frameLen, @NonNull VideoFrameInfo frameInfo);

    /**
     * This method takes no length argument. The camera device in DeviceProxyManager flips the
     * buffer first, so pass it as left after writing. After writing 1024 bytes the position is
     * 1024, and flipping gives limit 1024, position 0 and a sent length of 1024. A buffer that is
     * already flipped would be sent with length 0.
     */
    boolean pushVideoFrameEx(@NonNull ByteBuffer frame, @NonNull VideoFrameInfo frameInfo);
}
