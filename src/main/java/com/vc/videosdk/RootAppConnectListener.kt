/*
 * Runs one root-app request over a WebSocket connection. When the handshake completes, onOpen
 * wraps rootSwitch and packageList in a ReqAppRoot, embeds it in an app_root MessageInfo and sends
 * it as JSON. The first server reply goes through VcOperateManager.parseMessage to the
 * OperatorListener, while a close or an error reports -1. Each ending cancels the timeout Timer,
 * closes the ClientConnect and clears isSendResult, the flag shared with RootAppTimerTask. That
 * flag lets a path report only while no result has yet been sent.
 */
package com.vc.videosdk

import com.alibaba.fastjson.JSON
import com.vc.videosdk.bean.ReqAppRoot
import com.vc.videosdk.custom.OperatorListener
import com.vc.videosdk.interfaces.WebSocketConnectListener
import com.vc.videosdk.message.MessageInfo
import com.vc.videosdk.xlog.XLogUtil
import org.java_websocket.handshake.ServerHandshake
import org.java_websocket.client.WebSocketClient
import java.util.Timer
import kotlin.jvm.internal.Ref

/**
 * rootSwitch and packageList are only read in onOpen, where they become the request body. The Ref
 * cells are shared with the creating code and the timeout task.
 */
internal class RootAppConnectListener(
    private val clientConnect: Ref.ObjectRef<ClientConnect?>,
    private val webSocketClient: Ref.ObjectRef<WebSocketClient?>,
    private val manager: VcOperateManager,
    private val instanceId: String,
    private val ip: String,
    private val requestId: String,
    private val rootSwitch: Int,
    private val packageList: List<String>,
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
                    .append("rootApp connect onClose code:")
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
        // Cancelling first keeps the timeout task from reporting -2 after this -1 result. It does
        // not interrupt a task that is already running.
        timer.cancel()
        clientConnect.element?.let { WebSocketManager.getInstance().closeConnect(it) }
        // Example: remote close with reason "gone" reports (requestId, instanceId, -1, " connect
        // onClose:gone", ""). If the flag is already false, only the log and cleanup happen.
        if (isSendResult.element) {
            listener.operatorResult(
                requestId,
                instanceId,
                -1,
                " connect onClose:" + reason,
                "",
            )
        }
        // Cleared even when nothing was reported, so that any later event for this request is
        // ignored.
        isSendResult.element = false
    }

    override fun onError(ex: Exception) {
        XLogUtil.e(
            buildString {
                append(manager.TAG)
                    .append("rootApp onError Exception:")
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
        // A null ex.message produces "connect onError:null" through string concatenation.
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
        // If the connection has not been stored in clientConnect by the time the handshake
        // finishes, the request is never sent. The outcome then depends on the timer or a later
        // close or error.
        if (clientConnect.element != null) {
            // Publishes the live client through the shared ref so the caller can use or close it.
            webSocketClient.element = clientConnect.element!!.client
            if (webSocketClient.element != null) {
                // Unlike the MessageInfo3 requests, this message carries a body: the switch value
                // and the package list, serialized together by fastjson.
                val reqRoot = ReqAppRoot(rootSwitch, packageList)
                val messageInfo = MessageInfo(requestId, "app_root", reqRoot, timeout)
                val payload = JSON.toJSONString(messageInfo)
                WebSocketManager.getInstance().sendMessage(webSocketClient.element, instanceId, ip, payload)
            }
        } else {
            XLogUtil.e(
                buildString {
                    append(manager.TAG)
                        .append("rootApp sendMessage fail,clientConnect==null,,,instanceId=")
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
                    .append("rootApp 收到服务端返回 message:")
                    .append(message)
            },
        )
        // The first incoming message is taken as the answer. The timer is stopped before parsing
        // so a slow parse cannot race the timeout report.
        timer.cancel()
        val result = manager.parseMessage(instanceId, "app_root", message)
        clientConnect.element?.let { WebSocketManager.getInstance().closeConnect(it) }
        if (isSendResult.element) {
            // Only code and message from the parsed result are forwarded. The data argument is
            // always empty for app_root.
            listener.operatorResult(requestId, instanceId, result.code, result.message, "")
        }
        isSendResult.element = false
    }
}
