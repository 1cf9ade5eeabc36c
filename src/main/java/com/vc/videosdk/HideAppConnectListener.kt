/*
 * Runs one hide-app request over a WebSocket connection. When the handshake completes, onOpen
 * sends an app_hide message. The first server reply is parsed by VcOperateManager.parseMessage and
 * passed to the OperatorListener, while a close or an error reports code -1 instead. Each of these
 * three endings cancels the shared Timer, closes the ClientConnect through WebSocketManager and
 * clears isSendResult. That flag is shared with the timeout task, and a path only reports while
 * the flag is still true.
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
 * The Ref holders are cells shared with the code that builds this listener. Reads of clientConnect
 * and writes to webSocketClient and isSendResult go through the same cells that the caller and the
 * timeout task use.
 */
internal class HideAppConnectListener(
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
                    .append("hideApp connect onClose code:")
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
        // Cancelling stops a pending timeout task from later reporting -2 after this -1 result. A
        // task that is already running is not interrupted by Timer.cancel.
        timer.cancel()
        clientConnect.element?.let { WebSocketManager.getInstance().closeConnect(it) }
        // Example: reason "bye" reports (requestId, instanceId, -1, " connect onClose:bye", "").
        // Nothing is reported if the timeout task or another callback has already cleared the
        // flag.
        if (isSendResult.element) {
            listener.operatorResult(
                requestId,
                instanceId,
                -1,
                " connect onClose:" + reason,
                "",
            )
        }
        // The flag is cleared unconditionally, so any later close, error or message callback for
        // this request stays silent.
        isSendResult.element = false
    }

    override fun onError(ex: Exception) {
        XLogUtil.e(
            buildString {
                append(manager.TAG)
                    .append("hideApp onError Exception:")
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
        // ex.message may be null, and string concatenation then gives "connect onError:null".
        // Unlike the onClose text, this one has no leading space.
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
        // The connection must already be stored in clientConnect when the handshake completes.
        // Otherwise nothing is sent, only a log line is written, and the result comes from the
        // timeout task or a later close or error.
        if (clientConnect.element != null) {
            // Stores the underlying client in the shared ref so the caller holding that ref can
            // reach it.
            webSocketClient.element = clientConnect.element!!.client
            if (webSocketClient.element != null) {
                // MessageInfo3 carries only the request id, the command name and the timeout, and
                // it is serialized to JSON with fastjson.
                val messageInfo = MessageInfo3(requestId, "app_hide", timeout)
                WebSocketManager.getInstance().sendMessage(webSocketClient.element, instanceId, ip, JSON.toJSONString(messageInfo))
            }
        } else {
            XLogUtil.e(
                buildString {
                    append(manager.TAG)
                        .append("hideApp sendMessage fail,clientConnect==null,,,instanceId=")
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
                    .append("hideApp 收到服务端返回 message:")
                    .append(message)
            },
        )
        // The first message received is treated as the reply. The connection is closed right after
        // parsing, so later messages are not handled.
        timer.cancel()
        val result = manager.parseMessage(instanceId, "app_hide", message)
        clientConnect.element?.let { WebSocketManager.getInstance().closeConnect(it) }
        if (isSendResult.element) {
            // The parsed code and message are passed through, and the data argument is always
            // empty for this command.
            listener.operatorResult(requestId, instanceId, result.code, result.message, "")
        }
        isSendResult.element = false
    }
}
