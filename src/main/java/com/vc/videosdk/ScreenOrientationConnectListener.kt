/*
 * Sends one screen-orientation request over a WebSocket and reports its result to an
 * OperatorListener. onOpen sends a "sys_set_screen_orientation" message carrying the orientation.
 * The first of reply, close or error then cancels the Timer, closes the ClientConnect and, if
 * isSendResult is still true, calls operatorResult. That handler then sets the flag false. The
 * flag is a BooleanRef shared with the creator, so a timer task can clear it too and silence these
 * handlers.
 */
package com.vc.videosdk

import com.alibaba.fastjson.JSON
import com.vc.videosdk.bean.ReqSetScreenOrientation
import com.vc.videosdk.custom.OperatorListener
import com.vc.videosdk.interfaces.WebSocketConnectListener
import com.vc.videosdk.message.MessageInfo
import com.vc.videosdk.xlog.XLogUtil
import kotlin.jvm.internal.Ref
import org.java_websocket.client.WebSocketClient
import java.util.Timer

/**
 * 设置android系统设备屏幕旋转方向
 */
internal class ScreenOrientationConnectListener(
    private val clientConnect: Ref.ObjectRef<ClientConnect?>,
    private val webSocketClient: Ref.ObjectRef<WebSocketClient?>,
    private val manager: VcOperateManager,
    private val instanceId: String,
    private val ip: String,
    private val requestId: String,
    private val orientation: Int,
    private val timeout: Int,
    private val timer: Timer,
    private val isSendResult: Ref.BooleanRef,
    private val listener: OperatorListener
) : WebSocketConnectListener {

    /**
     * The ClientConnect is taken from the shared ref when the socket opens. Its client is written
     * back into webSocketClient, and that client is the socket the message is sent on.
     */
    override fun onOpen(handshakedata: org.java_websocket.handshake.ServerHandshake) {
        val client = clientConnect.element
        if(null != client) {
            webSocketClient.element = client.client
            webSocketClient.element?.let {
                // The orientation is passed through as given inside ReqSetScreenOrientation. The
                // manager later parses the reply under the same "sys_set_screen_orientation" key.
                WebSocketManager.getInstance().sendMessage(it, instanceId, ip, JSON.toJSONString(MessageInfo(requestId, "sys_set_screen_orientation",
                    ReqSetScreenOrientation(orientation), timeout)))
            }
        }else{
            // Only a log line is written here. No result is reported and the timer is not touched.
            XLogUtil.e("${manager.TAG}setScreenOrientation() sendMessage fail,clientConnect==null,,,instanceId=${instanceId},,,ip=${ip},,,requestId:${requestId}")
        }
    }

    /**
     * Stopping the timer before reporting keeps a timeout task from firing after the reply has
     * arrived. The result code and message come from manager.parseMessage, not from this class.
     */
    override fun onRecMessage(message: String) {
        XLogUtil.d("${manager.TAG}setScreenOrientation 收到服务端返回 message:${message}")
        timer.cancel()
        val operateResult = manager.parseMessage(instanceId, "sys_set_screen_orientation",message)
        val connect =  clientConnect.element
        if(connect!=null) {
            WebSocketManager.getInstance().closeConnect(connect)
        }
        // A false flag means some other path has already answered, so this reply is dropped after
        // cleanup.
        if (isSendResult.element){
            listener.operatorResult(requestId, instanceId, operateResult.code, operateResult.message,"")
        }
        isSendResult.element = false
    }

    /**
     * A close before a reported reply is reported as -1 with the reason. The reason text is
     * prefixed by a space and "connect onClose:".
     */
    override fun onClose(code: Int, reason: String, remote: Boolean) {
        XLogUtil.d("${manager.TAG}setScreenOrientation connect onClose code:${code},,,,,reason:${reason},,,remote:${remote},,,instanceId:${instanceId},,,ip:${ip},,,requestId:${requestId}")
        timer.cancel()
        val connect =  clientConnect.element
        if(connect!=null) {
            WebSocketManager.getInstance().closeConnect(connect)
        }
        if (isSendResult.element){
            listener.operatorResult(requestId, instanceId, -1, " connect onClose:${reason}", "")
        }
        isSendResult.element = false
    }

    /**
     * An error is reported as -1 with the exception message, after the same timer cancel and
     * connection close as the other handlers.
     */
    override fun onError(ex: Exception) {
        XLogUtil.e("${manager.TAG}setScreenOrientation onError Exception:${ex.message},,,,,,instanceId${instanceId},,,,,,ip${ip},,,requestId:${requestId}")
        timer.cancel()
        val connect =  clientConnect.element
        if(connect!=null) {
            WebSocketManager.getInstance().closeConnect(connect)
        }
        if (isSendResult.element){
            listener.operatorResult(requestId, instanceId, -1, "connect onError:${ex.message}", "")
        }
        // Clearing the flag on every path makes any callback that runs after this one a no-op for
        // the listener.
        isSendResult.element = false
    }

}
