/*
 * Reports a timeout with code -2 and "callback_message_time_out" for the request it was built
 * with. Before reporting, it clears the shared isSendResult flag, so callbacks that check that
 * flag skip their own report. It then logs the request id, instance and ip.
 */
package com.vc.videosdk

import com.vc.videosdk.custom.OperatorListener
import com.vc.videosdk.xlog.XLogUtil
import java.util.TimerTask
import kotlin.jvm.internal.Ref

internal class SetAppPreViewTimerTask(
    private val listener: OperatorListener?,
    private val isSendResult: Ref.BooleanRef,
    private val requestId: String,
    private val instanceId: String,
    private val manager: VcOperateManager,
    private val ip: String,
) : TimerTask() {
    override fun run() {
        // A null listener makes the run a no-op, so the flag stays as it was.
        listener?.let {
            // The flag is cleared before operatorResult is invoked, so a reply that arrives during
            // the callback already finds it false.
            isSendResult.element = false
            it.operatorResult(requestId, instanceId, -2, "callback_message_time_out", "")
            XLogUtil.e(
                buildString {
                    append(manager.TAG)
                        .append("setAppPreView callback_message_time_out,,,requestId:")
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
