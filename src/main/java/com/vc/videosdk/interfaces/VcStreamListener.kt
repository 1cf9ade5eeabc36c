/*
 * Receives a video stream's events: the authentication result, ICE connection and disconnection,
 * keyboard type, stream statistics, resolution changes, the first rendered frame, abnormal drops,
 * reconnect outcome and failed video size settings.
 */
package com.vc.videosdk.interfaces

import com.vc.videosdk.enums.KeyboardType

interface VcStreamListener {
    fun onAuthResult(code:String,errCode:Int,msg:String)
    fun onIceConnected(id: String)
    fun onDisConnected(id:String)
    fun onKeyboardType(keyboardType:KeyboardType)
    /**
     * Frame width, height, frame rate and packet loss rate are nullable, while delay, receive rate
     * and decode time are not.
     */
    fun streamInfo(frameWidth: Int?,frameHeight: Int?,frameRate:String?,delay:Float,receivePerSecond:Int,packetLossRate:String?,decodeTime:String)
    fun onFrameResolutionChanged(videoWidth:Int,videoHeight:Int,rotation:Int)
    fun onFirstFrameRendered()
    fun onAbnormalDisconnected()
    fun reconnectSuccess()
    fun reconnectFail()
    fun videoSizeSettingFail(msg:String)
}
