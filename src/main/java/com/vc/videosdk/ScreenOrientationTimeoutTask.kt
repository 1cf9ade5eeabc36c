/*
 * Runs when a screen-orientation request is not answered in time. With a listener present, it
 * clears the shared isSendResult flag first, so later reply, close or error handlers stay silent.
 * It then reports code -2 with callback_message_time_out and logs it. With a null listener it does
 * nothing.
 */
package com.vc.videosdk

import com.vc.videosdk.custom.OperatorListener
import com.vc.videosdk.xlog.XLogUtil
import kotlin.jvm.internal.Ref
import java.util.TimerTask

internal class ScreenOrientationTimeoutTask(
    private val listener: OperatorListener?,
    private val isSendResult: Ref.BooleanRef,
    private val requestId: String,
    private val instanceId: String,
    private val manager: VcOperateManager,
    private val ip: String
) : TimerTask() {

    override fun run() {
        if (listener!=null){
            isSendResult.element = false
            listener.operatorResult(requestId, instanceId, -2, "callback_message_time_out","")
            XLogUtil.e("${manager.TAG}setScreenOrientation callback_message_time_out,,,requestId:${requestId},,,instanceId:${instanceId},,,ip:${ip}")
        }
    }
}
