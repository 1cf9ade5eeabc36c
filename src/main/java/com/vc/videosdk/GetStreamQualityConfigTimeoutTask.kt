package com.vc.videosdk

import com.vc.videosdk.custom.OperatorListener
import com.vc.videosdk.xlog.XLogUtil
import java.util.TimerTask
import kotlin.jvm.internal.Ref

/**
 * A TimerTask that sends a -2 "callback_message_time_out" result for a getStreamQualityConfig
 * request once its timer fires. It clears the shared isSendResult flag before calling the
 * listener, so any callback that checks the flag afterwards skips its own report. With a null
 * listener, nothing runs.
 */
class GetStreamQualityConfigTimeoutTask(
    private val listener: OperatorListener?,
    private val isSendResult: Ref.BooleanRef,
    private val requestId: String,
    private val instanceId: String,
    private val manager: VcOperateManager,
    private val ip: String,
) : TimerTask() {
    override fun run() {
        listener?.let {
            isSendResult.element = false
            it.operatorResult(
                requestId,
                instanceId,
                -2,
                "callback_message_time_out",
                ""
            )
            // Logged after the report, with request id, instance id and ip to match the timeout to
            // its request.
            XLogUtil.debug(
                StringBuilder()
                    .append(manager.TAG)
                    .append("getStreamQualityConfig callback_message_time_out,,,requestId:")
                    .append(requestId).append(",,,instanceId:")
                    .append(instanceId)
                    .append(",,,ip:").append(ip).toString()
            )
        }
    }
}
