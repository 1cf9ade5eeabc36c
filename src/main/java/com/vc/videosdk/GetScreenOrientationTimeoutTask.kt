package com.vc.videosdk

import com.vc.videosdk.custom.OperatorListener
import com.vc.videosdk.xlog.XLogUtil
import java.util.TimerTask
import kotlin.jvm.internal.Ref

/**
 * A TimerTask that reports a -2 "callback_message_time_out" result for a getScreenOrientation
 * request when no reply came in time. It clears isSendResult before calling the listener, so
 * GetScreenOrientationConnectListener's later callbacks see false and stay silent. A null listener
 * makes the run a no-op that leaves the flag set.
 */
class GetScreenOrientationTimeoutTask(
    private val listener: OperatorListener?,
    private val isSendResult: Ref.BooleanRef,
    private val requestId: String,
    private val instanceId: String,
    private val manager: VcOperateManager,
    private val ip: String,
) : TimerTask() {
    override fun run() {
        listener?.let {
            // Cleared before the callback, so a reply racing in on another thread is less likely
            // to report too.
            isSendResult.element = false
            it.operatorResult(
                requestId,
                instanceId,
                -2,
                "callback_message_time_out",
                ""
            )
            XLogUtil.debug(
                StringBuilder()
                    .append(manager.TAG)
                    .append("getScreenOrientation callback_message_time_out,,,requestId:")
                    .append(requestId).append(",,,instanceId:")
                    .append(instanceId)
                    .append(",,,ip:").append(ip).toString()
            )
        }
    }
}
