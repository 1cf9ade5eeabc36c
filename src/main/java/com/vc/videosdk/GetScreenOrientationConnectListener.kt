/*
 * Runs one "sys_get_screen_orientation" query over a WebSocket connection. On open, it sends a
 * MessageInfo3 with the request id, command name and timeout as JSON. On reply, close or error, it
 * cancels the timer, closes the connection through WebSocketManager and reports to the
 * OperatorListener. Only a reply carries a payload: the parsed data is passed on as the result's
 * last argument, while close and error pass an empty string. isSendResult is shared with
 * GetScreenOrientationTimeoutTask, which clears it when it fires. Each callback here reports only
 * while the flag is true and then clears it, so at most one of them reports.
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
 * clientConnect, webSocketClient and isSendResult are Ref boxes shared with the code that built
 * this listener, so their contents can change from outside between callbacks.
 */
class GetScreenOrientationConnectListener(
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
            StringBuilder().append(manager.TAG).append("getScreenOrientation connect onClose code:").append(code)
                .append(",,,,,reason:").append(reason).append(",,,remote:").append(remote)
                .append(",,,instanceId:").append(instanceId).append(",,,ip:").append(ip)
                .append(",,,requestId:").append(requestId).toString()
        )
        // Stops a pending GetScreenOrientationTimeoutTask before reporting, so the timeout cannot
        // also fire for this request.
        timer.cancel()
        clientConnect.element?.let {
            WebSocketManager.getInstance().closeConnect(it)
        }
        // -1 reports a closed connection; the close reason is appended to the message.
        if (isSendResult.element) {
            listener.operatorResult(
                requestId,
                instanceId,
                -1,
                " connect onClose:${reason}",
                ""
            )
        }
        isSendResult.element = false
    }

    override fun onError(ex: Exception) {
        XLogUtil.error(
            StringBuilder()
                .append(manager.TAG)
                .append("getScreenOrientation onError Exception:")
                .append(ex)
                .append(",,,,,,instanceId")
                .append(instanceId)
                .append(",,,,,,ip").append(ip).append(",,,requestId:")
                .append(requestId)
                .toString()
        )
        // Same teardown as onClose, in the same order: timer, then connection, then a guarded
        // report.
        timer.cancel()
        clientConnect.element?.let {
            WebSocketManager.getInstance().closeConnect(it)
        }
        if (isSendResult.element) {
            listener.operatorResult(
                requestId,
                instanceId,
                -1,
                "connect onError:${ex}",
                ""
            )
        }
        // Cleared in every case, so an onClose caused by the connection being closed here adds no
        // second report.
        isSendResult.element = false
    }

    override fun onOpen(handshakedata: ServerHandshake) {
        clientConnect.element?.let {
            // Stores the connection's client in the shared box before sending, so the caller can
            // reach the same client.
            webSocketClient.element = it.client
            if (webSocketClient.element != null) {
                val message = MessageInfo3(
                    requestId, "sys_get_screen_orientation", timeout
                )
                WebSocketManager.getInstance()
                    .sendMessage(webSocketClient.element!!, instanceId, ip, JSON.toJSONString(message))
            }
        } ?: kotlin.run {
            XLogUtil.error(
                StringBuilder()
                    .append(manager.TAG)
                    .append("getScreenOrientation() sendMessage fail,clientConnect==null,,,instanceId=")
                    .append(instanceId).append(",,,ip=").append(ip)
                    .append(",,,requestId:").append(requestId).toString()
            )
        }
    }

    override fun onRecMessage(message: String) {
        XLogUtil.debug(
            StringBuilder().append(manager.TAG).append("getScreenOrientation 收到服务端返回 message:").append(message)
                .toString()
        )
        timer.cancel()
        // The reply is parsed before closing; unlike the display and enable listeners, the parsed
        // data is forwarded, which carries the orientation answer.
        val messageResult = manager.parseMessage(instanceId, "sys_get_screen_orientation", message)
        clientConnect.element?.let {
            WebSocketManager.getInstance().closeConnect(it)
        }
        if (isSendResult.element) {
            listener.operatorResult(
                requestId,
                instanceId,
                messageResult.code,
                messageResult.message,
                messageResult.data
            )
        }
        isSendResult.element = false
    }
}
