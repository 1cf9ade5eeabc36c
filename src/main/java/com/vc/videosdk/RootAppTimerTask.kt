/*
 * Reports a root-app timeout. If the listener is non-null, it first clears the shared isSendResult
 * flag so that RootAppConnectListener's later callbacks do not report. It then sends code -2 with
 * "callback_message_time_out" and logs the request id, instance and ip.
 */
package com.vc.videosdk

import com.vc.videosdk.custom.OperatorListener
import com.vc.videosdk.xlog.XLogUtil
import java.util.TimerTask
import kotlin.jvm.internal.Ref

internal class RootAppTimerTask(
    private val listener: OperatorListener?,
    private val isSendResult: Ref.BooleanRef,
    private val requestId: String,
    private val instanceId: String,
    private val manager: VcOperateManager,
    private val ip: String,
) : TimerTask() {
    override fun run() {
        // When the listener is null, nothing happens: no report, no log, and the flag is left
        // unchanged.
        listener?.let {
            isSendResult.element = false
            it.operatorResult(requestId, instanceId, -2, "callback_message_time_out", "")
            XLogUtil.e(
                buildString {
                    append(manager.TAG)
                        .append("rootApp callback_message_time_out,,,requestId:")
                        .append(requestId)
                        .append(",,,instanceId:")
                        .append(instanceId)
                        .append(",,,ip:")
                        .append(ip)
                },
            )
        }
    }
}
