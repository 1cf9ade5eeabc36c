/*
 * Runs one "app_enable" request for a single package over a WebSocket connection. On open, it
 * wraps the package name in ReqEnableApp inside a MessageInfo with the request id and timeout, and
 * sends it as JSON. On reply, close or error, it cancels the timer, closes the connection via
 * WebSocketManager and reports to the OperatorListener. isSendResult is shared with
 * EnableAppTimeoutTask, which clears it before sending its own -2 result. Each callback here
 * reports only while the flag is still true and then clears it, so a reply that arrives after the
 * timeout is not reported a second time.
 */
package com.vc.videosdk

import com.alibaba.fastjson.JSON
import com.vc.videosdk.bean.ReqEnableApp
import com.vc.videosdk.custom.OperatorListener
import com.vc.videosdk.interfaces.WebSocketConnectListener
import com.vc.videosdk.message.MessageInfo
import com.vc.videosdk.xlog.XLogUtil
import java.util.Timer
import kotlin.jvm.internal.Ref
import org.java_websocket.client.WebSocketClient
import org.java_websocket.handshake.ServerHandshake

/**
 * All Ref fields are boxes shared with the caller; clientConnect must hold the connection before
 * onOpen fires, or nothing is sent.
 */
class EnableAppConnectListener(
    private val clientConnect: Ref.ObjectRef<ClientConnect?>,
    private val webSocketClient: Ref.ObjectRef<WebSocketClient?>,
    private val manager: VcOperateManager,
    private val instanceId: String,
    private val ip: String,
    private val requestId: String,
    private val packageName: String,
    private val timeout: Int,
    private val timer: Timer,
    private val isSendResult: Ref.BooleanRef,
    private val listener: OperatorListener,
) : WebSocketConnectListener {
    override fun onClose(code: Int, reason: String, remote: Boolean) {
        XLogUtil.debug(
            StringBuilder().append(manager.TAG).append("enableApp connect onClose code:").append(code)
                .append(",,,,,reason:").append(reason).append(",,,remote:").append(remote)
                .append(",,,instanceId:").append(instanceId).append(",,,ip:").append(ip)
                .append(",,,requestId:").append(requestId).toString()
        )
        // Cancelling first removes a still-pending EnableAppTimeoutTask, so it cannot report after
        // this callback does.
        timer.cancel()
        clientConnect.element?.let {
            WebSocketManager.getInstance().closeConnect(it)
        }
        // -1 signals a broken connection; the close reason is carried in the message text.
        if (isSendResult.element) {
            listener.operatorResult(
                requestId,
                instanceId,
                -1,
                " connect onClose:${reason}",
                ""
            )
        }
        // Reset unconditionally, so a second terminal callback for the same connection never
        // reports again.
        isSendResult.element = false
    }

    override fun onError(ex: Exception) {
        XLogUtil.error(
            StringBuilder()
                .append(manager.TAG)
                .append("enableApp onError Exception:")
                .append(ex)
                .append(",,,,,,instanceId")
                .append(instanceId)
                .append(",,,,,,ip").append(ip).append(",,,requestId:")
                .append(requestId)
                .toString()
        )
        timer.cancel()
        clientConnect.element?.let {
            WebSocketManager.getInstance().closeConnect(it)
        }
        // An exception during connect or transfer ends the request the same way a close does, with
        // -1 and the exception text.
        if (isSendResult.element) {
            listener.operatorResult(
                requestId,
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
            // A connection without a client is skipped silently here, and the request then
            // resolves only through close, error or the timer.
            if (webSocketClient.element != null) {
                val message = MessageInfo(
                    requestId,
                    "app_enable",
                    ReqEnableApp(packageName),
                    timeout
                )
                WebSocketManager.getInstance().sendMessage(
                    webSocketClient.element!!,
                    instanceId,
                    ip,
                    JSON.toJSONString(message)
                )
            }
        }
            ?: run {
                XLogUtil.error(
                    StringBuilder()
                        .append(manager.TAG)
                        .append("enableApp() sendMessage fail,clientConnect==null,,,instanceId=")
                        .append(instanceId).append(",,,ip=").append(ip)
                        .append(",,,requestId:").append(requestId).toString()
                )
            }
    }

    override fun onRecMessage(message: String) {
        XLogUtil.debug(StringBuilder().append(manager.TAG).append("enableApp 收到服务端返回 message:").append(message).toString())
        timer.cancel()
        // parseMessage turns the raw reply into a code and message; the data slot is left empty
        // for this command.
        val messageResult = manager.parseMessage(instanceId, "app_enable", message)
        clientConnect.element?.let {
            WebSocketManager.getInstance().closeConnect(it)
        }
        if (isSendResult.element) {
            listener.operatorResult(
                requestId,
                instanceId,
                messageResult.code,
                messageResult.message,
                ""
            )
        }
        isSendResult.element = false
    }
}
