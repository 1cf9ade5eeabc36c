/*
 * Starts an app by package name through one WebSocket request and reports the outcome to an
 * OperatorListener. On open, an "app_start" message is sent. A reply, close or error then cancels
 * the shared Timer, closes the ClientConnect and reports, but only while the shared isSendResult
 * flag is true. Each of those handlers sets the flag false after its check. Because the flag and
 * the Timer come from the creator, other code holding them can silence or stop this request.
 */
package com.vc.videosdk

import com.alibaba.fastjson.JSON
import com.vc.videosdk.bean.ReqStartApp
import com.vc.videosdk.custom.OperatorListener
import com.vc.videosdk.interfaces.WebSocketConnectListener
import com.vc.videosdk.message.MessageInfo
import com.vc.videosdk.xlog.XLogUtil
import kotlin.jvm.internal.Ref
import org.java_websocket.client.WebSocketClient
import java.util.Timer

/**
 * 打开一个应用程序
 */
internal class StartAppConnectListener(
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
    private val listener: OperatorListener
) : WebSocketConnectListener {

    /**
     * The connection is looked up in the shared ref at open time, and its client is published
     * through webSocketClient before sending.
     */
    override fun onOpen(handshakedata: org.java_websocket.handshake.ServerHandshake) {
        val client = clientConnect.element
        if(null != client) {
            webSocketClient.element = client.client
            webSocketClient.element?.let {
                // The payload is just the package name wrapped in ReqStartApp. The timeout value
                // travels inside the MessageInfo alongside the request id.
                WebSocketManager.getInstance().sendMessage(it, instanceId, ip, JSON.toJSONString(MessageInfo(requestId, "app_start",
                    ReqStartApp(packageName), timeout)))
            }
        }else{
            // If no connection is present, only this log line is written. No message goes out and
            // no result is reported here.
            XLogUtil.e("${manager.TAG}startApp() sendMessage fail,clientConnect==null,,,instanceId=${instanceId},,,ip=${ip},,,requestId:${requestId}")
        }
    }

    /**
     * The order is cancel the timer, parse, close, then report. Cancelling first prevents a
     * timeout report after the reply has been received. The parsed code and message are forwarded
     * as they are.
     */
    override fun onRecMessage(message: String) {
        XLogUtil.d("${manager.TAG}startApp 收到服务端返回 message:${message}")
        timer.cancel()
        val operateResult = manager.parseMessage(instanceId, "app_start",message)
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
     * A close is reported as failure code -1 only if no result has gone out yet. Otherwise it just
     * cancels the timer and closes the connection.
     */
    override fun onClose(code: Int, reason: String, remote: Boolean) {
        XLogUtil.d("${manager.TAG}startApp connect onClose code:${code},,,,,reason:${reason},,,remote:${remote},,,instanceId:${instanceId},,,ip:${ip},,,requestId:${requestId}")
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
     * Errors follow the same steps, reporting -1 and the exception message. A null message is
     * rendered as the text null.
     */
    override fun onError(ex: Exception) {
        XLogUtil.e("${manager.TAG}startApp onError Exception:${ex.message},,,,,,instanceId${instanceId},,,,,,ip${ip},,,requestId:${requestId}")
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
