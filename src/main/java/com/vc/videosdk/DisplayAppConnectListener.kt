/*
 * Runs one "app_display" request over a WebSocket connection. When the socket opens, it sends a
 * MessageInfo3 holding the request id, the command name and the timeout. When a reply, close or
 * error arrives, it cancels the timer, closes the connection through WebSocketManager and passes a
 * result to the OperatorListener. The Ref holders are shared with whoever built the listener, so
 * clientConnect must be set before onOpen runs. isSendResult works as a one-shot flag: each
 * terminal callback reports only while it is true and then clears it, so the listener hears at
 * most one outcome from these callbacks.
 */
package com.vc.videosdk

import com.alibaba.fastjson.JSON
import com.vc.videosdk.custom.OperatorListener
import com.vc.videosdk.interfaces.WebSocketConnectListener
import com.vc.videosdk.message.MessageInfo3
import com.vc.videosdk.xlog.XLogUtil
import java.util.Timer
import kotlin.jvm.internal.Ref
import org.java_websocket.client.WebSocketClient
import org.java_websocket.handshake.ServerHandshake

/**
 * The Ref fields are mutable boxes shared with the creator, not copies, so writes made here are
 * visible to every other holder of the same box, such as the client stored in onOpen or the
 * cleared isSendResult.
 */
class DisplayAppConnectListener(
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
        XLogUtil.debug(
            StringBuilder().append(manager.TAG).append("displayApp connect onClose code:").append(code)
                .append(",,,,,reason:").append(reason).append(",,,remote:").append(remote)
                .append(",,,instanceId:").append(instanceId).append(",,,ip:").append(ip)
                .append(",,,requestId:").append(this.requestId).toString()
        )
        // Timer.cancel drops any scheduled timeout task, so no timeout report follows this one; a
        // task that is already running is not stopped.
        timer.cancel()
        clientConnect.element?.let {
            WebSocketManager.getInstance().closeConnect(it)
        }
        // Code -1 marks a connection failure, kept apart from the -2 that the timeout tasks
        // report.
        if (isSendResult.element) {
            listener.operatorResult(
                this.requestId,
                instanceId,
                -1,
                " connect onClose:${reason}",
                ""
            )
        }
        // Cleared even when nothing was reported, so every later callback, including an onClose
        // that comes after another path closed the connection, finds false and stays silent.
        isSendResult.element = false
    }

    override fun onError(ex: Exception) {
        XLogUtil.error(
            StringBuilder()
                .append(manager.TAG)
                .append("displayApp onError Exception:")
                .append(ex)
                .append(",,,,,,instanceId")
                .append(instanceId)
                .append(",,,,,,ip").append(ip).append(",,,requestId:")
                .append(this.requestId)
                .toString()
        )
        timer.cancel()
        clientConnect.element?.let {
            WebSocketManager.getInstance().closeConnect(it)
        }
        if (isSendResult.element) {
            listener.operatorResult(
                this.requestId,
                instanceId,
                -1,
                "connect onError:${ex}",
                ""
            )
        }
        isSendResult.element = false
    }

    override fun onOpen(handshakedata: ServerHandshake) {
        clientConnect.element?.let {
            webSocketClient.element = it.client
            // Nothing is sent if the connection has no client yet; the request then ends only
            // through close, error or the timer.
            if (webSocketClient.element != null) {
                val message = MessageInfo3(
                    requestId, "app_display", timeout
                )
                WebSocketManager.getInstance()
                    .sendMessage(webSocketClient.element!!, instanceId, ip, JSON.toJSONString(message))
            }
        } ?: run {
            XLogUtil.error(
                StringBuilder()
                    .append(manager.TAG)
                    .append("displayApp sendMessage fail,clientConnect==null,,,instanceId=")
                    .append(instanceId).append(",,,ip=").append(ip)
                    .append(",,,requestId:").append(this.requestId).toString()
            )
        }
    }

    override fun onRecMessage(message: String) {
        XLogUtil.debug(StringBuilder().append(manager.TAG).append("displayApp 收到服务端返回 message:").append(message).append(",,,ip:").append(ip).toString())
        timer.cancel()
        // The reply is parsed before the connection is closed; only its code and message are
        // forwarded, and an empty string fills the data slot.
        val messageResult = manager.parseMessage(instanceId, "app_display", message)
        clientConnect.element?.let {
            WebSocketManager.getInstance().closeConnect(it)
        }
        if (isSendResult.element) {
            listener.operatorResult(
                this.requestId,
                instanceId,
                messageResult.code,
                messageResult.message,
                ""
            )
        }
        isSendResult.element = false
    }
}
