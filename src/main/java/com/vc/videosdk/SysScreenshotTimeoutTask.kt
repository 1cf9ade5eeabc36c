/*
 * Timer task that reports a sys_screenshot request as timed out. When it runs with a listener, it
 * clears the shared isSendResult flag and then reports code -2 with "callback_message_time_out"
 * and empty data. Clearing the flag first keeps the screenshot listener from reporting again if a
 * reply arrives later.
 */
package com.vc.videosdk

import com.vc.videosdk.custom.OperatorListener
import com.vc.videosdk.xlog.XLogUtil
import kotlin.jvm.internal.Ref
import java.util.TimerTask

internal class SysScreenshotTimeoutTask(
    private val listener: OperatorListener?,
    private val isSendResult: Ref.BooleanRef,
    private val requestId: String,
    private val instanceId: String,
    private val manager: VcOperateManager,
    private val ip: String,
) : TimerTask() {
    override fun run() {
        // With a null listener nothing happens and the flag stays set, so a later reply can still
        // report.
        if (listener != null) {
            isSendResult.element = false
            listener.operatorResult(
                requestId,
                instanceId,
                -2,
                "callback_message_time_out",
                ""
            )
            XLogUtil.debug(
                buildString {
                    append("sysScreenshot callback_message_time_out,,,requestId:").append(requestId)
                        .append(",,,instanceId:").append(instanceId)
                        .append(",,,ip:").append(ip)
                }
            )
        }
    }
}
