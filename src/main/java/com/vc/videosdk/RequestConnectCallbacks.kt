/*
 * Runs one control request over its own WebSocket. onOpen wraps the subclass's content() in a
 * MessageInfo envelope, serializes it with fastjson and sends it through WebSocketManager; the
 * first text reply is parsed by the manager into a code and message. Replies, closes and errors
 * all end in finish, which cancels the Timer, closes the connection and reports only while the
 * caller's shared isSendResult flag is still true. A RequestTimeoutTask on the same Timer clears
 * that flag and reports -2. Subclasses fix only the wire type string and build the payload.
 */
package com.vc.videosdk

import com.alibaba.fastjson.JSON
import com.vc.videosdk.bean.ReqNewDevice
import com.vc.videosdk.bean.ReqStopApp
import com.vc.videosdk.bean.ReqSysDpi
import com.vc.videosdk.bean.ReqSysRoot
import com.vc.videosdk.bean.ReqUnInstallApp
import com.vc.videosdk.bean.ReqVirtualLocation
import com.vc.videosdk.custom.OperatorListener
import com.vc.videosdk.interfaces.WebSocketConnectListener
import com.vc.videosdk.message.MessageInfo
import com.vc.videosdk.xlog.XLogUtil
import kotlin.jvm.internal.Ref
import org.java_websocket.client.WebSocketClient
import org.java_websocket.handshake.ServerHandshake
import java.util.Timer
import java.util.TimerTask

/**
 * A request on its own connection, as StartAppConnectListener: sent in onOpen, the first text
 * frame is the reply, then the connection is closed; one result at most reaches the listener.
 */
internal abstract class RequestConnectCallback(
    private val clientConnect: Ref.ObjectRef<ClientConnect?>,
    private val webSocketClient: Ref.ObjectRef<WebSocketClient?>,
    private val manager: VcOperateManager,
    private val instanceId: String,
    private val ip: String,
    private val requestId: String,
    private val doOperate: String,
    private val timeout: Int,
    private val timer: Timer,
    private val isSendResult: Ref.BooleanRef,
    private val listener: OperatorListener
) : WebSocketConnectListener {

    /**
     * Payload for MessageInfo's content field, built from the subclass's constructor values each
     * time onOpen runs.
     */
    abstract fun content(): Any

    /**
     * Sends through the client held in the shared clientConnect holder and copies it into
     * webSocketClient, so the caller's reference points at the same socket.
     */
    override fun onOpen(handshakedata: ServerHandshake) {
        val client = clientConnect.element
        if (null != client) {
            webSocketClient.element = client.client
            WebSocketManager.getInstance().sendMessage(webSocketClient.element, instanceId, ip,
                JSON.toJSONString(MessageInfo(requestId, doOperate, content(), timeout)))
        } else {
            // Nothing is reported here; the listener hears only from a later close or error, or
            // from the timeout task.
            XLogUtil.e("${manager.TAG}$doOperate sendMessage fail,clientConnect==null,,,instanceId=${instanceId},,,ip=${ip},,,requestId:${requestId}")
        }
    }

    override fun onRecMessage(message: String) {
        XLogUtil.d("${manager.TAG}$doOperate 收到服务端返回 message:${message}")
        // Any text frame is taken as this request's reply; no request id is matched in this
        // method.
        val result = manager.parseMessage(instanceId, doOperate, message)
        finish(result.code, result.message)
    }

    override fun onClose(code: Int, reason: String, remote: Boolean) {
        XLogUtil.d("${manager.TAG}$doOperate connect onClose code:${code},,,reason:${reason},,,instanceId:${instanceId},,,requestId:${requestId}")
        // A close reports -1 with the reason, but only if no result was reported before, since
        // finish checks the flag.
        finish(-1, " connect onClose:${reason}")
    }

    override fun onError(ex: Exception) {
        XLogUtil.e("${manager.TAG}$doOperate onError Exception:${ex.message},,,instanceId${instanceId},,,requestId:${requestId}")
        // ex.message may be null, which the string template writes as the text "null".
        finish(-1, "connect onError:${ex.message}")
    }

    /**
     * Common end of every path. Cancelling the Timer first discards the pending timeout task
     * (Timer.cancel drops tasks not yet run and the Timer accepts no new ones), so a timeout does
     * not follow a delivered result.
     */
    private fun finish(code: Int, message: String) {
        timer.cancel()
        clientConnect.element?.let { WebSocketManager.getInstance().closeConnect(it) }
        if (isSendResult.element) {
            listener.operatorResult(requestId, instanceId, code, message, "")
        }
        // Cleared even when nothing was reported, so a later finish, such as one from an onClose
        // after the close above, stays silent.
        isSendResult.element = false
    }
}

internal class StopAppConnectCallback(
    c: Ref.ObjectRef<ClientConnect?>, w: Ref.ObjectRef<WebSocketClient?>, m: VcOperateManager, instanceId: String, ip: String,
    requestId: String, private val packageName: String, timeout: Int, timer: Timer, flag: Ref.BooleanRef, listener: OperatorListener
) : RequestConnectCallback(c, w, m, instanceId, ip, requestId, "app_stop", timeout, timer, flag, listener) {
    /**
     * Wire type app_stop, with the package name as the payload.
     */
    override fun content(): Any = ReqStopApp(packageName)
}

internal class UnInstallAppConnectCallback(
    c: Ref.ObjectRef<ClientConnect?>, w: Ref.ObjectRef<WebSocketClient?>, m: VcOperateManager, instanceId: String, ip: String,
    requestId: String, private val packageName: String, timeout: Int, timer: Timer, flag: Ref.BooleanRef, listener: OperatorListener
) : RequestConnectCallback(c, w, m, instanceId, ip, requestId, "app_uninstall", timeout, timer, flag, listener) {
    /**
     * Wire type app_uninstall, with the package name as the payload.
     */
    override fun content(): Any = ReqUnInstallApp(packageName = packageName)
}

internal class SysDpiConnectCallback(
    c: Ref.ObjectRef<ClientConnect?>, w: Ref.ObjectRef<WebSocketClient?>, m: VcOperateManager, instanceId: String, ip: String,
    requestId: String, private val dpi: String, timeout: Int, timer: Timer, flag: Ref.BooleanRef, listener: OperatorListener
) : RequestConnectCallback(c, w, m, instanceId, ip, requestId, "sys_dpi", timeout, timer, flag, listener) {
    /**
     * dpi arrives as text and is parsed on each open, so "480" is sent as the number 480; a
     * non-numeric value throws NumberFormatException in onOpen before anything is sent.
     */
    override fun content(): Any = ReqSysDpi(dpi.toInt())
}

internal class SystemRootConnectCallback(
    c: Ref.ObjectRef<ClientConnect?>, w: Ref.ObjectRef<WebSocketClient?>, m: VcOperateManager, instanceId: String, ip: String,
    requestId: String, private val rootType: Int, timeout: Int, timer: Timer, flag: Ref.BooleanRef, listener: OperatorListener
) : RequestConnectCallback(c, w, m, instanceId, ip, requestId, "sys_root", timeout, timer, flag, listener) {
    /**
     * Wire type sys_root; the root type is sent unchanged.
     */
    override fun content(): Any = ReqSysRoot(rootType)
}

internal class VirtualLocationConnectCallback(
    c: Ref.ObjectRef<ClientConnect?>, w: Ref.ObjectRef<WebSocketClient?>, m: VcOperateManager, instanceId: String, ip: String,
    requestId: String, private val longitude: String, private val latitude: String, timeout: Int, timer: Timer,
    flag: Ref.BooleanRef, listener: OperatorListener
) : RequestConnectCallback(c, w, m, instanceId, ip, requestId, "virtual_location", timeout, timer, flag, listener) {
    /**
     * Coordinates stay strings on the wire and are not parsed here.
     */
    override fun content(): Any = ReqVirtualLocation(longitude, latitude)
}

internal class SysNewDeviceConnectCallback(
    c: Ref.ObjectRef<ClientConnect?>, w: Ref.ObjectRef<WebSocketClient?>, m: VcOperateManager, instanceId: String, ip: String,
    requestId: String, private val brand: String, private val model: String, timeout: Int, timer: Timer,
    flag: Ref.BooleanRef, listener: OperatorListener
) : RequestConnectCallback(c, w, m, instanceId, ip, requestId, "sys_new_device", timeout, timer, flag, listener) {
    /**
     * brand and model are nested in a device object inside the payload.
     */
    override fun content(): Any = ReqNewDevice(ReqNewDevice.Device(brand, model))
}

/** As StartAppTimeoutTask: reports -2 once the reply is overdue. */
internal open class RequestTimeoutTask(
    private val listener: OperatorListener?,
    private val isSendResult: Ref.BooleanRef,
    private val requestId: String,
    private val instanceId: String,
    private val manager: VcOperateManager,
    private val ip: String
) : TimerTask() {
    /**
     * Runs on the Timer's thread after the delay. It clears isSendResult before reporting -2, so a
     * reply arriving later is not reported through finish. It never reads the flag itself and
     * relies on finish cancelling the Timer to stay quiet after a result. With a null listener it
     * does nothing, and the flag is left as it is.
     */
    override fun run() {
        if (listener != null) {
            isSendResult.element = false
            listener.operatorResult(requestId, instanceId, -2, "callback_message_time_out", "")
            XLogUtil.e("${manager.TAG}callback_message_time_out,,,requestId:${requestId},,,instanceId:${instanceId},,,ip:${ip}")
        }
    }
}

/**
 * This class and the three below add no behaviour to RequestTimeoutTask.
 */
internal class UnInstallAppTimeoutTask(l: OperatorListener?, f: Ref.BooleanRef, r: String, i: String, m: VcOperateManager, ip: String) :
    RequestTimeoutTask(l, f, r, i, m, ip)
internal class SysDpiTimeoutTask(l: OperatorListener?, f: Ref.BooleanRef, r: String, i: String, m: VcOperateManager, ip: String) :
    RequestTimeoutTask(l, f, r, i, m, ip)
internal class VirtualLocationTimeoutTask(l: OperatorListener?, f: Ref.BooleanRef, r: String, i: String, m: VcOperateManager, ip: String) :
    RequestTimeoutTask(l, f, r, i, m, ip)
internal class SysNewDeviceTimeoutTask(l: OperatorListener?, f: Ref.BooleanRef, r: String, i: String, m: VcOperateManager, ip: String) :
    RequestTimeoutTask(l, f, r, i, m, ip)
