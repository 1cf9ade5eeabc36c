/*
 * Runs one disableApp exchange over a WebSocket connection: onOpen sends an app_disable request
 * naming packageName, and a reply, an error or a close finishes the exchange. Each finishing step
 * cancels the timer, closes the connection in clientConnect, calls the listener while isSendResult
 * is still true, and then clears that flag. The connection, the client and the flag are held in
 * Ref objects shared outside this listener, so only the first finishing step or timeout task to
 * clear the flag reports a result.
 */
package com.vc.videosdk

import com.alibaba.fastjson.JSON
import com.vc.videosdk.bean.ReqDisableApp
import com.vc.videosdk.custom.OperatorListener
import com.vc.videosdk.interfaces.WebSocketConnectListener
import com.vc.videosdk.message.MessageInfo
import com.vc.videosdk.xlog.XLogUtil
import org.java_websocket.handshake.ServerHandshake
import kotlin.jvm.internal.Ref
import org.java_websocket.client.WebSocketClient
import java.util.Timer

/**
 * Sends the disableApp request once the connection is open and reports the server's answer or a failure.
 */
class DisableAppConnectListener(
    private val clientConnect: Ref.ObjectRef<ClientConnect>,
    private val webSocketClient: Ref.ObjectRef<WebSocketClient>,
    private val manager: VcOperateManager,
    private val instanceId: String,
    private val ip: String,
    private val requestId: String,
    private val packageName: String,
    private val timeout: Int,
    private val timer: Timer,
    private val isSendResult: Ref.BooleanRef,
    private val listener: OperatorListener
) : WebSocketConnectListener {
    override fun onClose(code: Int, reason: String, remote: Boolean) {
        XLogUtil.d(
            StringBuilder().append(manager.TAG).append("disableApp connect onClose code:")
                .append(code).append(",,,,,reason:").append(reason).append(",,,remote:").append(remote)
                .append(",,,instanceId:").append(instanceId).append(",,,ip:").append(ip)
                .append(",,,requestId:").append(requestId).toString(), "")
        // Stopping the Timer discards a timeout task not yet run, so this close does not also
        // produce a timeout report.
        timer.cancel()
        if (clientConnect.element != null) {
            WebSocketManager.getInstance().closeConnect(clientConnect.element)
        }
        // The flag check makes the report happen once at most; after a reply or a timeout has
        // cleared it, the close is only logged.
        if (isSendResult.element) {
            listener.operatorResult(requestId, instanceId, -1, " connect onClose:$reason", "")
        }
        isSendResult.element = false
    }

    override fun onError(ex: Exception) {
        XLogUtil.e(
            StringBuilder().append(manager.TAG).append("disableApp onError Exception:")
                .append(ex.message).append(",,,,,,instanceId")
                .append(instanceId).append(",,,,,,ip").append(ip)
                .append(",,,requestId:").append(requestId).toString(), "")

        // This mirrors onClose, reporting -1 with the exception message instead of the close
        // reason.
        timer.cancel()
        if (clientConnect.element != null) {
            WebSocketManager.getInstance().closeConnect(clientConnect.element)
        }
        if (isSendResult.element) {
            listener.operatorResult(requestId, instanceId, -1, "connect onError:${ex.message}", "")
        }
        isSendResult.element = false
    }

    override fun onOpen(handshakedata: ServerHandshake) {
        if (clientConnect.element != null) {
            // The connection's client is published to the shared Ref, and the request is sent only
            // when that client is non-null.
            webSocketClient.element = clientConnect.element.client
            if (webSocketClient.element != null) {
                val app = ReqDisableApp(packageName)
                val messageInfo = MessageInfo(requestId, "app_disable", app, timeout)
                // fastjson serialises requestId, the app_disable type, the package body and
                // timeout into the outgoing JSON text.
                val message = JSON.toJSONString(messageInfo)
                WebSocketManager.getInstance().sendMessage(webSocketClient.element, instanceId, ip, message)
            }
        } else {
            // When clientConnect is empty nothing is sent and nothing is reported here, so the
            // result can only come from a later close, error or the timer.
            XLogUtil.e(
                StringBuilder().append(manager.TAG).append("disableApp() sendMessage fail,clientConnect==null,,,instanceId=")
                    .append(instanceId).append(",,,ip=").append(ip)
                    .append(",,,requestId:").append(requestId).toString(), "")
        }
    }

    override fun onRecMessage(message: String) {
        XLogUtil.d(manager.TAG + "disableApp 收到服务端返回 message:$message", "")
        // The reply has come in, so the pending timeout is cancelled before any other step.
        timer.cancel()
        // parseMessage converts the raw app_disable reply into the code and message that the
        // listener receives.
        val result = manager.parseMessage(instanceId, "app_disable", message)
        if (clientConnect.element != null) {
            WebSocketManager.getInstance().closeConnect(clientConnect.element)
        }
        if (isSendResult.element) {
            // The server's code goes through unchanged, unlike the -1 and -2 that this listener
            // and the timeout task use.
            listener.operatorResult(requestId, instanceId, result.code, result.message, "")
        }
        isSendResult.element = false
    }
}
