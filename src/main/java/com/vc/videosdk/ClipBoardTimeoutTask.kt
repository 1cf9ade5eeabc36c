/*
 * Fires when the clipboard reply is late. It sets isSendResult to false before calling the
 * listener, so a connect listener sharing the flag will not report again, then reports -2 with
 * callback_message_time_out and logs the request.
 */
package com.vc.videosdk

import com.vc.videosdk.custom.OperatorListener
import com.vc.videosdk.xlog.XLogUtil
import kotlin.jvm.internal.Ref
import java.util.TimerTask

/**
 * Reports a timeout to the listener when the server does not answer the clipBoard request in time.
 */
class ClipBoardTimeoutTask(
    private val listener: OperatorListener?,
    private val isSendResult: Ref.BooleanRef,
    private val requestId: String,
    private val instanceId: String,
    private val manager: VcOperateManager,
    private val ip: String
) : TimerTask() {
    override fun run() {
        // A null listener makes the task a no-op that leaves the flag untouched.
        if (listener != null) {
            isSendResult.element = false
            listener.operatorResult(requestId, instanceId, -2, "callback_message_time_out", "")
            XLogUtil.d(
                StringBuilder().append(manager.TAG).append("clipBoard callback_message_time_out,,,requestId:")
                    .append(requestId).append(",,,instanceId:").append(instanceId).append(",,,ip:")
                    .append(ip).toString(), "")
        }
    }
}
