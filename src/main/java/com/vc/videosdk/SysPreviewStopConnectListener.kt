/*
 * Sends one sys_preview_stop request over a WebSocket connection and reports its outcome to an
 * OperatorListener. The connection layer calls onOpen, which sends the request, and then
 * onRecMessage for the reply, or onClose or onError when the link fails. Each of these ending
 * paths cancels the shared Timer, closes the ClientConnect, and reports only while the shared
 * isSendResult flag is still true, then clears it. The flag and both Ref boxes are shared with
 * whoever built this listener, so a timeout task that clears the flag first stops any later report
 * from here.
 */
package com.vc.videosdk

import com.alibaba.fastjson.JSON
import com.vc.videosdk.custom.OperatorListener
import com.vc.videosdk.interfaces.WebSocketConnectListener
import com.vc.videosdk.message.MessageInfo3
import com.vc.videosdk.message.MessageResult
import com.vc.videosdk.utils.RequestIdCreatUtil
import com.vc.videosdk.xlog.XLogUtil
import org.java_websocket.handshake.ServerHandshake
import kotlin.jvm.internal.Ref
import org.java_websocket.client.WebSocketClient
import java.util.Timer

/**
 * clientConnect must hold the connection by the time onOpen runs, otherwise nothing is sent;
 * timeout is not used locally but is carried inside the request message.
 */
internal class SysPreviewStopConnectListener(
    private val clientConnect: Ref.ObjectRef<ClientConnect?>,
    private val webSocketClient: Ref.ObjectRef<WebSocketClient?>,
    private val manager: VcOperateManager,
    private val instanceId: String,
    private val ip: String,
    private val requestId: String,
    private val timeout: Int,
    private val timer: Timer,
    private val isSendResult: Ref.BooleanRef,
    private val listener: OperatorListener,
) : WebSocketConnectListener {
    override fun onClose(code: Int, reason: String, remote: Boolean) {
        XLogUtil.debug(buildString {
            append("sysPreviewStop connect onClose code:").append(code)
                .append(",,,,,reason:").append(reason)
                .append(",,,remote:").append(remote)
                .append(",,,instanceId:").append(instanceId)
                .append(",,,ip:").append(ip)
                .append(",,,requestId:").append(requestId)
        })
        // Timer.cancel discards the scheduled timeout task, so a close cannot be followed by a -2
        // timeout report.
        timer.cancel()
        clientConnect.element?.let {
            WebSocketManager.getInstance().closeConnect(it)
        }
        // Reports -1 only if no other path has reported yet; a reason of "bye" becomes the message
        // " connect onClose:bye", leading space included.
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
                append("sysPreviewStop onError Exception:")
                    .append(ex)
                    .append(",,,,,,instanceId")
                    .append(instanceId)
                    .append(",,,,,,ip")
                    .append(ip)
                    .append(",,,requestId:")
                    .append(requestId)
            }
        )
        // Same teardown order as onClose: stop the timeout, release the connection, then report.
        timer.cancel()
        clientConnect.element?.let {
            WebSocketManager.getInstance().closeConnect(it)
        }
        if (isSendResult.element) {
            // The message carries the exception's string form, which differs from the onClose text
            // format.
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
                    append("sysPreviewStop sendMessage fail,clientConnect==null")
                        .append(",,,instanceId=").append(instanceId)
                        .append(",,,ip=").append(ip)
                        .append(",,,requestId:").append(requestId)
                }
            )
            return
        }
        // The underlying WebSocketClient is published into the shared box before sending, so the
        // code holding the box sees the client that carries this request.
        webSocketClient.element = client.getClient()
        if (null != webSocketClient.element) {
            // The id inside the message is generated fresh from the "sys_preview_stop" prefix
            // rather than taken from requestId; the listener report still uses requestId.
            val loginMessage = MessageInfo3(
                RequestIdCreatUtil.creatId("sys_preview_stop"),
                "sys_preview_stop",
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
            "sysPreviewStop 收到服务端返回 message:$message"
        )
        // Cancelling first means a reply that arrives before the deadline is never followed by a
        // -2 timeout report.
        timer.cancel()
        val result: MessageResult = manager.parseMessage(
            instanceId,
            "sys_preview_stop",
            message
        )
        if (isSendResult.element) {
            // Forwards the server's parsed code and message; the data argument is always empty for
            // this command.
            listener.operatorResult(requestId, instanceId, result.getCode(), result.getMessage(), "")
        }
        isSendResult.element = false
        // Here the connection is closed after reporting, whereas the close and error paths close
        // it before reporting.
        clientConnect.element?.let {
            WebSocketManager.getInstance().closeConnect(it)
        }
    }

}
