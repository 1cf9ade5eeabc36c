package com.ixrevo.proxysdk;

import java.nio.ByteBuffer;

import pf.AudioFrameInfo;
import pf.DeviceBase;
import pf.DeviceInfo;

import androidx.annotation.NonNull;

/**
 * 麦克风设备系统调用接口
 */
public interface MicrophoneDeviceApi extends DeviceBase {

    /**
     * 麦克风设备回调接口
     */
    public interface MicDeviceCallback {
        /**
         * 请求通知
         *
         * @param mediaTrackId  轨道id
         */
        void onRequest(int mediaTrackId);

        /**
         * MicCallbackAdapter calls this for every native event whose first value is positive,
         * whatever the event type. The last three values come from the native height, frame rate
         * and bit rate slots.
         */
        void onStart(int mediaTrackId, int audioSampleRate, int audioChannels, int audioSampleBits);

        /**
         * Receives a first value of zero or below as the track id.
         */
        void onStop(int mediaTrackId);

        void onResume(int mediaTrackId);

        void onPause(int mediaTrackId);
    }

    /**
     * 获取麦克风设备信息
     *
     * @return null：获取设备信息失败
     */
    DeviceInfo getDeviceInfo();

    /**
     * 获取麦克风设备状态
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
    boolean registerCallback(MicDeviceCallback callback);

    /**
     * 取消注册回调接口
     *
     * @param callback 回调接口
     * @return true：取消成功，false：取消失败
     */
    boolean unregisterCallback(MicDeviceCallback callback);

    /**
     * 发送语音帧
     *
     * @param frame     语音帧数据
     * @param frameLen  frame buffer长度
     * @param audioInfo 音频帧描述信息
     * @return true：发送成功，false：发送失败
     */
    boolean pushAudioFrame(@NonNull byte[] frame, int frameLen, @NonNull AudioFrameInfo audioInfo);

    /**
     * 发送语音帧
     *
     * @param frame     语音帧数据
     * @param audioInfo 音频帧描述信息
     * @return true：发送成功，false：发送失败
     */
    boolean pushAudioFrameEx(@NonNull ByteBuffer frame, @NonNull AudioFrameInfo audioInfo);


}
