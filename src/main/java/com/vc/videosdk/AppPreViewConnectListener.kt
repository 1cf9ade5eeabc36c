/*
 * Runs one app-preview request over a WebSocket and reports its outcome to an OperatorListener.
 * When the socket opens, onOpen sends an "app_preview" message. Whichever of onRecMessage, onClose
 * or onError fires next stops the shared Timer, closes the connection and reports. The BooleanRef
 * isSendResult is shared with the code that built this listener. Each path reports only while the
 * flag is true and then clears it, so a callback that comes after a report stays silent.
 */
package com.vc.videosdk

import com.alibaba.fastjson.JSON
import com.vc.videosdk.bean.ReqAppPreView
import com.vc.videosdk.custom.OperatorListener
import com.vc.videosdk.interfaces.WebSocketConnectListener
import com.vc.videosdk.message.MessageInfo
import com.vc.videosdk.xlog.XLogUtil
import kotlin.jvm.internal.Ref
import org.java_websocket.client.WebSocketClient
import java.util.Timer

/**
 * 设置应用预览
 */
internal class AppPreViewConnectListener(
    private val clientConnect: Ref.ObjectRef<ClientConnect?>,
    private val webSocketClient: Ref.ObjectRef<WebSocketClient?>,
    private val manager: VcOperateManager,
    private val instanceId: String,
    private val ip: String,
    private val requestId: String,
    private val packageName: String,
    private val opt: Int,
    private val timeout: Int,
    private val timer: Timer,
    private val isSendResult: Ref.BooleanRef,
    private val listener: OperatorListener
) : WebSocketConnectListener {

    /**
     * The connection is read from the shared ref when the socket opens. Its raw client is stored
     * into webSocketClient so other holders of that ref can reach the socket.
     */
    override fun onOpen(handshakedata: org.java_websocket.handshake.ServerHandshake) {
        val client = clientConnect.element
        if(null != client) {
            webSocketClient.element = client.client
            webSocketClient.element?.let {
                // The request id, the "app_preview" type, a payload of package name and opt, and
                // the timeout are serialized together by fastjson into one JSON text.
                WebSocketManager.getInstance().sendMessage(it, instanceId, ip, JSON.toJSONString(MessageInfo(requestId, "app_preview",
                    ReqAppPreView(packageName, opt), timeout)))
            }
        }else{
            // With no connection nothing is sent and no result is reported, so isSendResult stays
            // as it was.
            XLogUtil.e("${manager.TAG}setAppPreView() sendMessage fail,clientConnect==null,,,instanceId=${instanceId},,,ip=${ip},,,requestId:${requestId}")
        }
    }

    /**
     * The timer is cancelled first, which discards any pending timeout task. The reply is then
     * parsed into a code and message, and the connection is closed. The listener hears the parsed
     * result only if no other path has cleared isSendResult.
     */
    override fun onRecMessage(message: String) {
        XLogUtil.d("${manager.TAG}setAppPreView 收到服务端返回 message:${message}")
        timer.cancel()
        val operateResult = manager.parseMessage(instanceId, "app_preview",message)
        val connect =  clientConnect.element
        if(connect!=null) {
            WebSocketManager.getInstance().closeConnect(connect)
        }
        if (isSendResult.element){
            listener.operatorResult(requestId, instanceId, operateResult.code, operateResult.message,"")
        }
        isSendResult.element = false
    }

    /**
     * A close that reaches this point with the flag still set counts as failure and is reported
     * with code -1 and the close reason. Otherwise the close is only logged and cleaned up.
     */
    override fun onClose(code: Int, reason: String, remote: Boolean) {
        XLogUtil.d("${manager.TAG}setAppPreView connect onClose code:${code},,,,,reason:${reason},,,remote:${remote},,,instanceId:${instanceId},,,ip:${ip},,,requestId:${requestId}")
        timer.cancel()
        val connect =  clientConnect.element
        if(connect!=null) {
            WebSocketManager.getInstance().closeConnect(connect)
        }
        if (isSendResult.element){
            listener.operatorResult(requestId, instanceId, -1, " connect onClose:${reason}", "")
        }
        // Cleared even when nothing was reported, so the flag ends false on every path through
        // this method.
        isSendResult.element = false
    }

    /**
     * The cleanup matches onClose, and the report is -1 with the exception text. A null message
     * appears as the word null in that text.
     */
    override fun onError(ex: Exception) {
        XLogUtil.e("${manager.TAG}setAppPreView onError Exception:${ex.message},,,,,,instanceId${instanceId},,,,,,ip${ip},,,requestId:${requestId}")
        timer.cancel()
        val connect =  clientConnect.element
        if(connect!=null) {
            WebSocketManager.getInstance().closeConnect(connect)
        }
        if (isSendResult.element){
            listener.operatorResult(requestId, instanceId, -1, "connect onError:${ex.message}", "")
        }
        isSendResult.element = false
    }

}
