/*
 * Fetches the stream quality configuration over a WebSocket connection. When the handshake
 * completes, onOpen sends a sys_get_stream_quality_config message with no body. The first reply is
 * parsed by VcOperateManager.parseMessage and reported with its code, message and data, while a
 * close or an error reports -1. Each ending cancels the Timer, closes the ClientConnect and clears
 * isSendResult. That flag is shared with the timeout task, so a result is reported only while the
 * flag is still set.
 */
package com.vc.videosdk

import com.alibaba.fastjson.JSON
import com.vc.videosdk.custom.OperatorListener
import com.vc.videosdk.interfaces.WebSocketConnectListener
import com.vc.videosdk.message.MessageInfo3
import com.vc.videosdk.xlog.XLogUtil
import org.java_websocket.handshake.ServerHandshake
import org.java_websocket.client.WebSocketClient
import java.util.Timer
import kotlin.jvm.internal.Ref

/**
 * The Ref cells are shared with the creating code. clientConnect is read here, webSocketClient is
 * written here, and isSendResult is read and cleared by both this listener and the timeout task.
 */
internal class StreamQualityConfigListener(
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
    override fun onClose(
        code: Int,
        reason: String,
        remote: Boolean,
    ) {
        XLogUtil.e(
            buildString {
                append(manager.TAG)
                    .append("getStreamQualityConfig connect onClose code:")
                    .append(code)
                    .append(",,,,,reason:")
                    .append(reason)
                    .append(",,,remote:")
                    .append(remote)
                    .append(",,,instanceId:")
                    .append(instanceId)
                    .append(",,,ip:")
                    .append(ip)
                    .append(",,,requestId:")
                    .append(requestId)
            },
        )
        // Stops the pending timeout task before reporting -1, so it does not fire afterwards. A
        // task already in progress is not interrupted.
        timer.cancel()
        clientConnect.element?.let { WebSocketManager.getInstance().closeConnect(it) }
        // Example: reason "timeout" yields (requestId, instanceId, -1, " connect onClose:timeout",
        // ""). Nothing is sent when the flag is already false.
        if (isSendResult.element) {
            listener.operatorResult(
                requestId,
                instanceId,
                -1,
                " connect onClose:" + reason,
                "",
            )
        }
        // Always cleared, so that any later close, error or message callback for this request
        // reports nothing.
        isSendResult.element = false
    }

    override fun onError(ex: Exception) {
        XLogUtil.e(
            buildString {
                append(manager.TAG)
                    .append("getStreamQualityConfig onError Exception:")
                    .append(ex)
                    .append(",,,,,,instanceId")
                    .append(instanceId)
                    .append(",,,,,,ip")
                    .append(ip)
                    .append(",,,requestId:")
                    .append(requestId)
            },
        )
        timer.cancel()
        clientConnect.element?.let { WebSocketManager.getInstance().closeConnect(it) }
        // If ex.message is null, the reported text becomes "connect onError:null".
        if (isSendResult.element) {
            listener.operatorResult(
                requestId,
                instanceId,
                -1,
                "connect onError:" + ex.message,
                "",
            )
        }
        isSendResult.element = false
    }

    override fun onOpen(handshakedata: ServerHandshake) {
        // The connection must be in clientConnect when the handshake finishes. Otherwise no query
        // is sent and only a log line records it.
        if (clientConnect.element != null) {
            // Exposes the connected client through the shared ref for the caller.
            webSocketClient.element = clientConnect.element!!.client
            if (webSocketClient.element != null) {
                // The query has no body. Only the request id, command name and timeout are
                // serialized, using fastjson.
                val messageInfo =
                    MessageInfo3(requestId, "sys_get_stream_quality_config", timeout)
                WebSocketManager.getInstance().sendMessage(webSocketClient.element, instanceId, ip, JSON.toJSONString(messageInfo))
            }
        } else {
            XLogUtil.e(
                buildString {
                    append(manager.TAG)
                        .append("getStreamQualityConfig sendMessage fail,clientConnect==null,,,instanceId=")
                        .append(instanceId)
                        .append(",,,ip=")
                        .append(ip)
                        .append(",,,requestId:")
                        .append(requestId)
                },
            )
        }
    }

    override fun onRecMessage(message: String) {
        XLogUtil.d(
            buildString {
                append(manager.TAG)
                    .append("getStreamQualityConfig 收到服务端返回 message:")
                    .append(message)
            },
        )
        // The timer is cancelled before parsing so the timeout task cannot report while the reply
        // is being handled.
        timer.cancel()
        val result = manager.parseMessage(instanceId, "sys_get_stream_quality_config", message)
        clientConnect.element?.let { WebSocketManager.getInstance().closeConnect(it) }
        if (isSendResult.element) {
            // Unlike the other commands, this one forwards result.data as the last argument, so
            // the caller receives the configuration itself.
            listener.operatorResult(requestId, instanceId, result.code, result.message, result.data)
        }
        isSendResult.element = false
    }
}
