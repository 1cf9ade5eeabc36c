/*
 * Timer task that reports a sys_preview_stop timeout by clearing the shared pending flag and
 * sending code -2 with callback_message_time_out. It does nothing when no listener was supplied.
 */
package com.vc.videosdk

import com.vc.videosdk.custom.OperatorListener
import com.vc.videosdk.xlog.XLogUtil
import java.util.TimerTask
import kotlin.jvm.internal.Ref

class SysPreviewStopTask(
    private val listener: OperatorListener?, private val isSendResult: Ref.BooleanRef,
    private val requestId: String, private val instanceId: String,
    private val manager: VcOperateManager, private val ip: String
) : TimerTask() {
    override fun run() {
        if (listener != null) {
            // Cleared before the callback so that other paths reading this flag no longer report.
            isSendResult.element = false
            listener.operatorResult(
                requestId,
                instanceId,
                -2,
                "callback_message_time_out",
                ""
            )
            XLogUtil.xLogExceDebug(
                manager.TAG + "sysPreviewStop callback_message_time_out"
                        + ",,,requestId:" + requestId + ",,,instanceId:" + instanceId + ",,,ip:" + ip
            )
        }
    }
}
