/*
 * Runs when a start-app request is not answered in time. With a listener set, it first clears the
 * shared isSendResult flag so later handlers stay silent. It then reports code -2 with
 * callback_message_time_out and logs the request id, instance id and ip.
 */
package com.vc.videosdk

import com.vc.videosdk.custom.OperatorListener
import com.vc.videosdk.xlog.XLogUtil
import kotlin.jvm.internal.Ref
import java.util.TimerTask

internal class StartAppTimeoutTask(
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
            XLogUtil.e("${manager.TAG}startApp callback_message_time_out,,,requestId:${requestId},,,instanceId:${instanceId},,,ip:${ip}")
        }
    }
}
