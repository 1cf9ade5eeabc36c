/*
 * Requests a screenshot from the remote side with a sys_screenshot message over a WebSocket and
 * reports the reply, including its data, to an OperatorListener. onOpen sends the request, built
 * from quality and fullScreen. onRecMessage handles the answer, while onClose and onError handle
 * failure. Each ending path cancels the shared Timer, closes the ClientConnect and reports only
 * while the shared isSendResult flag is true, then clears it. The flag is shared with the timeout
 * task, so only the first side to clear it delivers a result.
 */
package com.vc.videosdk

import com.alibaba.fastjson.JSON
import com.vc.videosdk.bean.ReqScreenShot
import com.vc.videosdk.custom.OperatorListener
import com.vc.videosdk.interfaces.WebSocketConnectListener
import com.vc.videosdk.message.MessageInfo
import com.vc.videosdk.message.MessageResult
import com.vc.videosdk.xlog.XLogUtil
import org.java_websocket.handshake.ServerHandshake
import kotlin.jvm.internal.Ref
import org.java_websocket.client.WebSocketClient
import java.util.Timer

/**
 * quality and fullScreen are passed unchanged into the request body; timeout is only forwarded
 * inside the message.
 */
internal class SysScreenshotConnectListener(
    private val clientConnect: Ref.ObjectRef<ClientConnect?>,
    private val webSocketClient: Ref.ObjectRef<WebSocketClient?>,
    private val manager: VcOperateManager,
    private val instanceId: String,
    private val ip: String,
    private val requestId: String,
    private val quality: Int,
    private val fullScreen: Boolean,
    private val timeout: Int,
    private val timer: Timer,
    private val isSendResult: Ref.BooleanRef,
    private val listener: OperatorListener,
) : WebSocketConnectListener {
    override fun onClose(code: Int, reason: String, remote: Boolean) {
        XLogUtil.debug(buildString {
            append("sysScreenshot connect onClose code:").append(code)
                .append(",,,,,reason:").append(reason)
                .append(",,,remote:").append(remote)
                .append(",,,instanceId:").append(instanceId)
                .append(",,,ip:").append(ip)
                .append(",,,requestId:").append(requestId)
        })
        // Cancelling the Timer drops the scheduled timeout task, so a close is never followed by a
        // -2 report.
        timer.cancel()
        clientConnect.element?.let {
            WebSocketManager.getInstance().closeConnect(it)
        }
        // Reports -1 with the close reason, e.g. reason "bye" gives " connect onClose:bye";
        // skipped if a reply or timeout already reported.
        if (isSendResult.element) {
            listener.operatorResult(
                requestId,
                instanceId,
                -1,
                " connect onClose:$reason",
                ""
            )
        }
        isSendResult.element = false
    }

    override fun onError(ex: Exception) {
        XLogUtil.error(
            buildString {
                append("sysScreenshot onError Exception:")
                    .append(ex)
                    .append(",,,,,,instanceId")
                    .append(instanceId)
                    .append(",,,,,,ip")
                    .append(ip)
                    .append(",,,requestId:")
                    .append(requestId)
            }
        )
        // Same order as onClose: stop the timeout, release the connection, then report.
        timer.cancel()
        clientConnect.element?.let {
            WebSocketManager.getInstance().closeConnect(it)
        }
        if (isSendResult.element) {
            // The text carries the exception's string form, unlike the reason string used on
            // close.
            val err = "connect onError:$ex"
            listener.operatorResult(
                requestId,
                instanceId,
                -1,
                err,
                ""
            )
        }
        isSendResult.element = false
    }

    override fun onOpen(handshakedata: ServerHandshake) {
        val client = clientConnect.element
        if (client == null) {
            XLogUtil.error(
                buildString {
                    append("sysScreenshot sendMessage fail,clientConnect==null")
                        .append(",,,instanceId=").append(instanceId)
                        .append(",,,ip=").append(ip)
                        .append(",,,requestId:").append(requestId)
                }
            )
            return
        }
        // Publishes the underlying client into the shared box before sending, so the creator of
        // this listener can see it.
        webSocketClient.element = client.getClient()
        if (null != webSocketClient.element) {
            // The message reuses the caller's requestId as its own id, so the request and the
            // report share one identifier.
            val loginMessage = MessageInfo(
                requestId,
                "sys_screenshot",
                ReqScreenShot(quality, fullScreen),
                timeout
            )
            WebSocketManager.getInstance().sendMessage(
                webSocketClient.element,
                instanceId,
                ip,
                JSON.toJSONString(loginMessage)
            )
        }
    }

    override fun onRecMessage(message: String) {
        XLogUtil.debug(
            "sysScreenshot 收到服务端返回 message:$message"
        )
        // Cancel first so a reply that arrives in time is never followed by a timeout report.
        timer.cancel()
        val result: MessageResult = manager.parseMessage(
            instanceId,
            "sys_screenshot",
            message
        )

        // The connection is released before the listener is told.
        clientConnect.element?.let {
            WebSocketManager.getInstance().closeConnect(it)
        }
        if (isSendResult.element) {
            // Unlike the other commands, this forwards the parsed data as the fifth argument,
            // which holds the screenshot payload the server returned.
            listener.operatorResult(requestId, instanceId, result.getCode(), result.getMessage(), result.getData())
        }
        isSendResult.element = false
    }

}
