/*
 * Sends remote control commands, such as starting, stopping or uninstalling apps, screenshots,
 * clipboard, location, DPI and resolution, to remote instances over WebSocket connections held by
 * WebSocketManager, and tracks the pending replies. Each public operation creates a request id and
 * schedules a one-shot Timer for timeout + 1000 ms. It then either reuses the instance's existing
 * connection, where it serializes the request with fastjson, sends it and records the listener, or
 * asks WebSocketManager.addClient to open a new connection with a connect listener that carries
 * every request parameter. Pending operations are keyed first by instanceId and then by operation
 * type in mOperatorInstanceIdMap, which other SDK code reaches through getOperatorResult and
 * removeOperatorListener. parseMessage turns a raw server reply into a MessageResult, and init
 * must run first so the device id sent with new connections is resolved.
 */
package com.vc.videosdk

import android.content.Context
import com.alibaba.fastjson.JSON
import com.vc.videosdk.bean.OperatorResult
import com.vc.videosdk.bean.ReqAppPreView
import com.vc.videosdk.bean.ReqAppRoot
import com.vc.videosdk.bean.ReqCleanAppData
import com.vc.videosdk.bean.ReqClipboard
import com.vc.videosdk.bean.ReqDisableApp
import com.vc.videosdk.bean.ReqEnableApp
import com.vc.videosdk.bean.ReqNewDevice
import com.vc.videosdk.bean.ReqScreenShot
import com.vc.videosdk.bean.ReqSetScreenOrientation
import com.vc.videosdk.bean.ReqStartApp
import com.vc.videosdk.bean.ReqStopApp
import com.vc.videosdk.bean.ReqSysDpi
import com.vc.videosdk.bean.ReqSysResolution
import com.vc.videosdk.bean.ReqSysRoot
import com.vc.videosdk.bean.ReqUnInstallApp
import com.vc.videosdk.bean.ReqVirtualLocation
import com.vc.videosdk.custom.OperatorListener
import com.vc.videosdk.custom.PreviewOperatorListener
import com.vc.videosdk.message.MessageInfo
import com.vc.videosdk.message.MessageInfo2
import com.vc.videosdk.message.MessageInfo3
import com.vc.videosdk.message.MessageResult
import com.vc.videosdk.utils.DeviceUtil
import com.vc.videosdk.utils.RequestIdCreatUtil
import com.vc.videosdk.xlog.XLogUtil
import org.java_websocket.WebSocketImpl
import org.java_websocket.client.WebSocketClient
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.ConcurrentHashMap
import kotlin.jvm.internal.Ref

/**
 * Process-wide singleton reached only through getInstance, because the constructor is private; all
 * state below is shared by every caller and every instance id.
 */
class  VcOperateManager  private constructor(){
    companion object {
        /**
         * Created lazily on first read by the custom getter, so the first getInstance call builds
         * the manager and later reads return the same object.
         */
        private var singleInstance: VcOperateManager? = null
            get() {
                if (null == field) {
                    field = VcOperateManager()
                }
                return field
            }
        /**
         * Synchronized on the companion, so concurrent first calls run the lazy getter one at a
         * time and only one VcOperateManager is created; the !! cannot fail because the getter
         * never returns null.
         */
        @Synchronized
        fun getInstance(): VcOperateManager {
            return singleInstance!!
        }
    }

    val TAG = "VcOperateManager_"
    val TAG_ERROR = "VcOperateManager_Error_"
    /**
     * Default id used until init supplies a non-empty one from DeviceUtil; getDeviceId always
     * returns it with a fixed prefix.
     */
    private var mDeviceId = "device_id_123456789"
    /**
     * Holds the single heartbeat Timer; openHeartBeatSend sets it and cancelTimeHeartBeatSend
     * cancels it and resets it to null.
     */
    private var mTimerSendHeartBeat: Timer? = null

    /**
     * Outer key is instanceId, inner key is the operation type string such as "app_stop", and the
     * value bundles the request id, listener and timeout Timer. A ConcurrentHashMap is used at
     * both levels because timer threads and WebSocket callback threads read and remove entries
     * while caller threads add them.
     */
    private val mOperatorInstanceIdMap = ConcurrentHashMap<String, ConcurrentHashMap<String, OperatorResult>>()


    /****************************** 本地方法 start ************************************/
    /**
     * 初始化,程序运行开始时调用
     */
    fun init(context:Context){
        // Logging is initialized before anything else so the following log call, and any error
        // logged while resolving the device id, has a working logger.
        XLogUtil.init()
        // Must run before the first operation, because every addClient call passes getDeviceId(),
        // which otherwise carries the built-in default.
        setDeviceId(DeviceUtil.getDeviceId(context))
        XLogUtil.d("$TAG"+"init VC_SDK_VERSION:${getSdkVersion()},,,deviceId:${getDeviceId()}")
    }

    /**
     * 释放资源,程序退出时调用
     */
    fun onRelease(){
        // Only the pending-operation map is emptied; the connections owned by WebSocketManager are
        // not touched by this method, so closeConnectFromInstanceIdList is the call that closes
        // them.
        mOperatorInstanceIdMap.clear()

    }

    /**
     * 关闭连接服务端
     */
    fun closeConnectFromInstanceIdList(instanceIdList:ArrayList<String>) {
        // An empty list returns without calling WebSocketManager.
        if (instanceIdList.size > 0) {
            WebSocketManager.getInstance().closeConnectFromInstanceIdList(instanceIdList)
        }
    }

    /**
     * Returns the live map itself, so changes made by the caller affect the pending operations
     * seen by getOperatorResult.
     */
    fun getMOperatorInstanceIdMap(): ConcurrentHashMap<String, ConcurrentHashMap<String, OperatorResult>> {
        return mOperatorInstanceIdMap
    }

    /**
     * 获取设备ID
     */
    fun getDeviceId(): String {
        // The result is the fixed prefix joined to either the default id or the id set in init,
        // never the bare stored value.
        return "0x61"+mDeviceId
    }

    private fun setDeviceId(newDeviceId:String){
        // An empty id from DeviceUtil is ignored, so the previous value, initially the default,
        // stays in place.
        if (newDeviceId.isNotEmpty()){
           this.mDeviceId = newDeviceId
       }
    }

    /**
     * 获取SDK版本
     */
    fun getSdkVersion(): String {
        // Hard-coded version string that init writes to the log.
        return "V2.0.6-20250523"
    }


    /**
     * Registers one pending operation for an instance. There is one slot per (instanceId,
     * doOperate) pair, so a second request of the same type on the same instance replaces the
     * first one's OperatorResult, and lookups then find only the newer request id, listener and
     * Timer.
     */
    private fun addOperatorListener( instanceId: String,doOperate:String,listener: OperatorListener,requestId:String,timeTask: Timer){
        var instanceIdMap = mOperatorInstanceIdMap[instanceId]
        // First operation on this instance: a fresh inner map is created and, on the put below,
        // stored under instanceId.
        if (instanceIdMap == null) {
            instanceIdMap = ConcurrentHashMap<String, OperatorResult>()
        }
        instanceIdMap[doOperate] = OperatorResult(requestId,listener, timeTask)
        // Writing the inner map back is what links a newly created map into the outer map; for an
        // existing map it stores the same object again.
        mOperatorInstanceIdMap[instanceId] = instanceIdMap
    }

    /**
     * Returns null when either the instance has no inner map or that map has no entry for the
     * operation type, so callers must handle both cases as "no pending request".
     */
    internal fun getOperatorResult(instanceId: String,doOperate:String): OperatorResult? {
        var stringOperatorResultMap = mOperatorInstanceIdMap[instanceId]
        if (stringOperatorResultMap != null)  {
            val operatorListener = stringOperatorResultMap[doOperate]
            if (operatorListener != null) {
                return operatorListener
            }
        }
        return null
    }

    internal fun removeOperatorListener(instanceId: String,doOperate:String) {
        var instanceIdMap = mOperatorInstanceIdMap[instanceId]
        // Removes only the operation entry; the instance's inner map stays in the outer map even
        // when it becomes empty, and an unknown instance is a no-op.
        instanceIdMap?.remove(doOperate)
    }


    /**
     * Runs on the heartbeat Timer thread every 30 s and keeps the connection alive with a
     * WebSocket ping frame, not an application message.
     */
    private fun sendHeartBeatToServer(
        client: WebSocketClient?
    ) {
        val messagePing = MessageInfo2(
            RequestIdCreatUtil.creatId("heartbeat"),
            "heartbeat"
        )
        // A null client skips the ping. The cast assumes the client's connection object is the
        // library's WebSocketImpl, which exposes sendPing.
        if (null != client) {
            (client.connection as WebSocketImpl).sendPing()
        }
    }

    /**
     * 解析服务端返回的消息
     * @param doOperate 操作的类型,跟请求的操作一致
     */
    internal fun parseMessage(
        instanceId: String,
        doOperate: String,
        message: String,
    ): MessageResult {
        // Declared outside the try so the catch branch can still report whatever request id and
        // data were read before the failure.
        var requestId = "";
        var data = ""
        try {
            // Expected shape: an object with request_id, code, message and type, plus a content
            // object for the three types handled below. For example,
            // {"request_id":"r1","code":0,"message":"ok","type":"sys_get_screen_orientation","content":{"orientation":1}}
            // yields MessageResult("r1", 0, "sys_get_screen_orientation", "ok", "1").
            val messageJson = JSON.parseObject(message)
            requestId = messageJson.getString("request_id")
            val code = messageJson.getInteger("code")
            val subMessage = messageJson.getString("message")
            val type = messageJson.getString("type")
            // Only these three reply types carry a payload; any other type leaves data as the
            // empty string.
            when (type) {
                "sys_get_screen_orientation" -> {
                   // The integer orientation is converted to its decimal text, so the caller
                   // always receives data as a String.
                   data = messageJson.getJSONObject("content").getInteger("orientation").toString()
                }
                "sys_get_stream_quality_config" -> {
                    // Whitespace around the config text is trimmed; a missing content object or
                    // data field throws here and lands in the catch.
                    data = messageJson.getJSONObject("content").getString("data").trim()
                }
                "sys_screenshot" -> {
                    // Passed through unchanged; whatever encoding the server uses for the
                    // screenshot data reaches the caller as is.
                    data = messageJson.getJSONObject("content").getString("data")
                }
            }

            // The !! checks turn a missing code, type or message into a NullPointerException, so
            // any incomplete reply takes the catch path instead of producing a result with null
            // fields.
            return MessageResult(
                requestId, code!!,
                type!!, subMessage!!,data
            )

        } catch (e: Exception) {
            // Invalid JSON, missing fields and wrong field types all end up here.
            XLogUtil.e(TAG_ERROR + doOperate + " parseMessage exception,instanceId:${instanceId},,,Exception message:${e.message},,,doOperate:${doOperate},,,requestId:${requestId}")
            // Failure is reported as code -1, with the caller's doOperate in place of the unparsed
            // type, so callers can treat -1 as a local parse failure rather than a server code.
            return MessageResult(requestId, -1,doOperate, "parseMessage exception",data)
        }
    }

    /**
     * 开启心跳
     * @param client 连接客户端
     */
    private fun openHeartBeatSend( client: WebSocketClient) {
        // Each call creates a new Timer and assigns it to the shared field; the field then refers
        // only to the most recent one.
        try {
            mTimerSendHeartBeat = Timer()
            // First ping after 30 000 ms, then every 30 000 ms, on the Timer's own background
            // thread.
            mTimerSendHeartBeat?.schedule(object : TimerTask() {
                override fun run() {
                    sendHeartBeatToServer(client)
                }
            }, 30000L, 30000L)
        } catch (e: Exception) {
            XLogUtil.e(TAG_ERROR + "openHeartBeatSend Exception " + e.message)
        }

    }

    /**
     * 取消心跳
     */
    private fun cancelTimeHeartBeatSend() {
        // The null check makes repeated cancel calls harmless.
        if (null != mTimerSendHeartBeat) {
            XLogUtil.d("$TAG"+"closeHeartBeatSend")
            // Cancelling discards any scheduled ping; a cancelled Timer cannot be rescheduled,
            // which is why openHeartBeatSend always builds a new one.
            mTimerSendHeartBeat?.cancel()
            // Cleared so a later cancel call does nothing and the field reflects that no heartbeat
            // is running.
            mTimerSendHeartBeat = null
        }
    }
    /****************************** 本地方法 end   **************************************/


    /**********************************基础操作 start ********************************************/
    /**
     * 清除应用数据
     * @param forwardServerAddress 中转服务器连接信息
     * @param packageName    应用包名
     * @param timeout 超时时间(毫秒)
     * @param listener 操作结果回调
     */
    fun cleanAppData(
        instanceId: String,
        forwardServerAddress: String,
        ip: String,
        token: String,
        packageName: String,
        timeout: Int,
        listener: OperatorListener
    ) {
        // Starts as true and is shared by reference. The same BooleanRef object goes to both the
        // timeout task and the connect listener, so whichever runs later sees any change the other
        // made.
        val timeoutFlag = Ref.BooleanRef()
        timeoutFlag.element = true
        // Ref holders let the connect listener, created before addClient returns, read the
        // ClientConnect assigned on the else branch below and the client it fills in.
        val clientLink = Ref.ObjectRef<WebSocketClient>()
        val clientConnect = Ref.ObjectRef<ClientConnect>()
        // Generated without a prefix here; the id is sent in the request and stored in
        // OperatorResult so a reply's request_id can be matched against it.
        val requestId = RequestIdCreatUtil.creatId()
        val doOperate = "app_data_clean"
        XLogUtil.d("$TAG"+"cleanAppData requestId:${requestId},,,instanceId:${instanceId},,,ip:${ip},,,forwardServerAddress:${forwardServerAddress},,,timeout:${timeout}")

        // One Timer per request. It fires once after timeout + 1000 ms, for example 6000 ms for
        // timeout = 5000, giving the server's own timeout a one-second margin before the SDK-side
        // task runs.
        val timeTask = Timer()
        timeTask.schedule(CleanAppDataTimeoutTask(listener,timeoutFlag,requestId,instanceId,this, ip),
            timeout + 1000L)
        //判断连接是否已经存在，存在，就不需要创建了，发送消息即可
        clientConnect.element = WebSocketManager.getInstance().getClientConnect(instanceId)
        // A ClientConnect for this instanceId means a connection was already opened, so the
        // request is sent over it directly instead of opening a new one.
        if (clientConnect.element != null) {
            clientLink.element = clientConnect.element!!.client
            // With a ClientConnect but no client, nothing is sent and no listener is registered;
            // the scheduled timeout task is the only thing left pending for this request.
            if (clientLink.element != null) {
                var messageCleanAppData = ReqCleanAppData(packageName)
                var sendMessage = com.vc.videosdk.message.MessageInfo(
                    requestId,
                    doOperate, messageCleanAppData, timeout
                )
                // The request is the MessageInfo envelope (request id, operation type, payload,
                // timeout) serialized to JSON, with the package name inside ReqCleanAppData.
                WebSocketManager.getInstance().sendMessage(clientLink.element, instanceId, ip, JSON.toJSONString(sendMessage))
                // Recorded under "app_data_clean" for this instance, replacing any earlier clean
                // request still pending there.
                addOperatorListener(instanceId,doOperate, listener, requestId, timeTask)
            }
        }else{

            // New-connection path: the connect listener receives the request id, package name,
            // timeout, Timer, flag and user listener, so it has everything needed to build and
            // send this request once the connection is up. The !! throws if addClient returns
            // null.
            clientConnect.element = WebSocketManager.getInstance().addClient(instanceId,forwardServerAddress,ip,token,getDeviceId(),CleanAppDataConnectListener(clientConnect,clientLink,this,instanceId,ip,requestId,packageName,timeout,timeTask,timeoutFlag,listener))!!
        }
    }

    /**
     * 关闭应用程序
     * @param instanceId 实例ID
     * @param forwardServerAddress 中转服务器连接信息
     * @param packageName 应用包名
     * @param timeout 超时时间(毫秒)
     * @param listener 操作结果回调
     */
    fun stopApp(
        instanceId: String,
        forwardServerAddress: String,
        ip: String,
        token: String,
        packageName: String,
        timeout: Int,
        listener: OperatorListener
    ) {
        // Same timeout-flag pattern as cleanAppData, shared with StopAppTimeoutTask and
        // StopAppConnectCallback.
        val timeoutFlag = Ref.BooleanRef()
        timeoutFlag.element = true
        val clientLink = Ref.ObjectRef<WebSocketClient?>()
        val clientConnect = Ref.ObjectRef<ClientConnect?>()
        // Here the request id is generated from the operation name, unlike cleanAppData, which
        // uses the no-argument form.
        val requestId = RequestIdCreatUtil.creatId("app_stop")
        val doOperate = "app_stop"
        XLogUtil.d("$TAG"+"stopApp requestId:${requestId},,,instanceId:${instanceId},,,ip:${ip},,,forwardServerAddress:${forwardServerAddress},,,timeout:${timeout}")

        val timeTask = Timer()
        // Fires once at timeout + 1000 ms; for timeout = 3000 that is 4000 ms after this call, on
        // the Timer's own thread.
        timeTask.schedule(StopAppTimeoutTask(listener,timeoutFlag,requestId,instanceId,this, ip),
            timeout + 1000L)

        //判断连接是否已经存在，存在，就不需要创建了，发送消息即可
        clientConnect.element = WebSocketManager.getInstance().getClientConnect(instanceId)
        // Reuses the instance's existing connection when there is one.
        if (clientConnect.element != null) {
            clientLink.element = clientConnect.element!!.client
            if (clientLink.element != null) {
                var messageStopApp = ReqStopApp(packageName)
                var sendMessage = com.vc.videosdk.message.MessageInfo(
                    requestId,
                    doOperate, messageStopApp, timeout
                )
                // Only the package name travels in ReqStopApp; the server identifies the action
                // from the "app_stop" type in the envelope.
                WebSocketManager.getInstance().sendMessage(clientLink.element, instanceId, ip, JSON.toJSONString(sendMessage))
                // Registered after sending, under "app_stop", together with the Timer, so the
                // pending entry can later be found and removed by instanceId and type.
                addOperatorListener(instanceId,doOperate, listener, requestId, timeTask)
            }
        }else{

            // The callback is given every value needed to send the stop request once the new
            // connection is ready.
            clientConnect.element = WebSocketManager.getInstance().addClient(instanceId,forwardServerAddress,ip,token,getDeviceId(),StopAppConnectCallback(clientConnect,clientLink,this,instanceId,ip,requestId,packageName,timeout,timeTask,timeoutFlag,listener))!!
        }
    }

    /**
     * 启动应用程序
     * @param instanceId 实例ID
     * @param forwardServerAddress 中转服务器连接信息
     * @param packageName 应用包名
     * @param timeout 超时时间(毫秒)
     * @param listener 操作结果回调
     */
    fun startApp(
        instanceId: String,
        forwardServerAddress: String,
        ip: String,
        token: String,
        packageName: String,
        timeout: Int,
        listener: OperatorListener
    ) {
        val timeoutFlag = Ref.BooleanRef()
        timeoutFlag.element = true
        val clientLink = Ref.ObjectRef<WebSocketClient?>()
        // Nullable Ref element types here, unlike cleanAppData, so the holders may legitimately
        // stay empty.
        val clientConnect = Ref.ObjectRef<ClientConnect?>()
        val requestId = RequestIdCreatUtil.creatId("app_start")
        val doOperate = "app_start"
        XLogUtil.d("$TAG"+"startApp requestId:${requestId},,,instanceId:${instanceId},,,ip:${ip},,,forwardServerAddress:${forwardServerAddress},,,timeout:${timeout}")

        val timeTask = Timer()
        // One-shot timeout at timeout + 1000 ms, handled by StartAppTimeoutTask with the same flag
        // the connect listener receives.
        timeTask.schedule(StartAppTimeoutTask(listener,timeoutFlag,requestId,instanceId,this, ip),
            timeout + 1000L)

        //判断连接是否已经存在，存在，就不需要创建了，发送消息即可
        clientConnect.element = WebSocketManager.getInstance().getClientConnect(instanceId)
        // An existing connection for the instance is reused.
        if (clientConnect.element != null) {
            clientLink.element = clientConnect.element!!.client
            // If the stored ClientConnect has no client, this start request is neither sent nor
            // registered.
            if (clientLink.element != null) {
                var messageStartApp = ReqStartApp(packageName)
                var sendMessage = com.vc.videosdk.message.MessageInfo(
                    requestId,
                    doOperate, messageStartApp, timeout
                )
                // ReqStartApp carries only the package name.
                WebSocketManager.getInstance().sendMessage(clientLink.element, instanceId, ip, JSON.toJSONString(sendMessage))
                addOperatorListener(instanceId,doOperate, listener, requestId, timeTask)
            }
        }else{

            // Without a stored connection, StartAppConnectListener gets the package name, timeout
            // and Timer so it can send the start request after connecting.
            clientConnect.element = WebSocketManager.getInstance().addClient(instanceId,forwardServerAddress,ip,token,getDeviceId(),StartAppConnectListener(clientConnect,clientLink,this,instanceId,ip,requestId,packageName,timeout,timeTask,timeoutFlag,listener))!!
        }
    }

    /**
     * 获取屏幕方向
     * @param forwardServerAddress 中转服务器连接信息
     * @param timeout 超时时间(毫秒)
     * @param listener 操作结果回调
     */
    private fun getScreenOrientation(
        instanceId: String,
        forwardServerAddress: String,
        ip: String,
        token: String,
        timeout: Int,
        listener: OperatorListener
    ) {
        val timeoutFlag = Ref.BooleanRef()
        timeoutFlag.element = true
        val clientLink = Ref.ObjectRef<WebSocketClient?>()
        val clientConnect = Ref.ObjectRef<ClientConnect?>()
        val requestId = RequestIdCreatUtil.creatId()
        // This type is one of the three that parseMessage extracts a payload for:
        // content.orientation becomes the decimal text in MessageResult.data.
        val doOperate = "sys_get_screen_orientation"
        val timeTask = Timer()
        // Timeout task fires at timeout + 1000 ms, for example 2000 ms for timeout = 1000.
        timeTask.schedule(GetScreenOrientationTimeoutTask(listener,timeoutFlag,requestId,instanceId,this, ip),
            timeout + 1000L)
        //判断连接是否已经存在，存在，就不需要创建了，发送消息即可
        clientConnect.element = WebSocketManager.getInstance().getClientConnect(instanceId)
        if (clientConnect.element != null) {
            clientLink.element = clientConnect.element!!.client
            if (clientLink.element != null) {
                // MessageInfo3 is an envelope without a payload object, since querying orientation
                // needs no parameters.
                var sendMessage = com.vc.videosdk.message.MessageInfo3(
                    requestId,
                    doOperate, timeout
                )
                WebSocketManager.getInstance().sendMessage(clientLink.element, instanceId, ip, JSON.toJSONString(sendMessage))
                // Pending under "sys_get_screen_orientation" until a reply or the timeout task
                // deals with it.
                addOperatorListener(instanceId,doOperate, listener, requestId, timeTask)
            }
        }else{

            // No package name or payload is passed to this connect listener, matching the
            // parameterless request.
            clientConnect.element = WebSocketManager.getInstance().addClient(instanceId,forwardServerAddress,ip,token,getDeviceId(),GetScreenOrientationConnectListener(clientConnect,clientLink,this,instanceId,ip,requestId,timeout,timeTask,timeoutFlag,listener))!!
        }
    }

    /**
     * 获取流质量配置
     * @param instanceId 实例ID
     * @param forwardServerAddress 中转服务器连接信息
     * @param timeout 超时时间(毫秒)
     * @param listener 操作结果回调
     */
    fun getStreamQualityConfig(
        instanceId: String,
        forwardServerAddress: String,
        ip: String,
        token: String,
        timeout: Int,
        listener: OperatorListener
    ) {
        val timeoutFlag = Ref.BooleanRef()
        timeoutFlag.element = true
        val clientLink = Ref.ObjectRef<WebSocketClient?>()
        val clientConnect = Ref.ObjectRef<ClientConnect?>()
        val requestId = RequestIdCreatUtil.creatId()
        val timeTask = Timer()
        XLogUtil.d("$TAG"+"getStreamQualityConfig requestId:${requestId},,,instanceId:${instanceId},,,ip:${ip}")
        // The one-shot Timer runs GetStreamQualityConfigTimeoutTask at timeout + 1000 ms.
        timeTask.schedule(GetStreamQualityConfigTimeoutTask(listener,timeoutFlag,requestId,instanceId,this, ip),
            timeout + 1000L)
        //不复用已有连接，每次都新建连接
        clientConnect.element = WebSocketManager.getInstance().addClient(instanceId + "-quality",forwardServerAddress,ip,token,getDeviceId(),StreamQualityConfigListener(clientConnect,clientLink,this,instanceId,ip,requestId,timeout,timeTask,timeoutFlag,listener))!!
    }

    /**
     * 设置应用预览
     * @param instanceId 实例ID
     * @param previewType 预览类型
     * @param forwardServerAddress 中转服务器连接信息
     * @param timeout 超时时间(毫秒)
     * @param listener 操作结果回调
     */
    private fun setAppPreView(
        instanceId: String,
        forwardServerAddress: String,
        ip: String,
        token: String,
        packageName: String,
        previewType: Int,
        timeout: Int,
        listener: OperatorListener
    ) {
        val timeoutFlag = Ref.BooleanRef()
        timeoutFlag.element = true
        val clientLink = Ref.ObjectRef<WebSocketClient?>()
        val clientConnect = Ref.ObjectRef<ClientConnect?>()
        val requestId = RequestIdCreatUtil.creatId()
        // Operation type written into the envelope and used as the key in the pending-operation
        // map.
        val doOperate = "app_preview"
        val timeTask = Timer()
        // Timeout task scheduled before any connection work, so it runs at timeout + 1000 ms on
        // either path.
        timeTask.schedule(SetAppPreViewTimerTask(listener,timeoutFlag,requestId,instanceId,this, ip),
            timeout + 1000L)
        clientConnect.element = WebSocketManager.getInstance().getClientConnect(instanceId)
        //判断连接是否已经存在，存在，就不需要创建了，发送消息即可
        if (clientConnect.element != null) {
            clientLink.element = clientConnect.element!!.client
            if (clientLink.element != null) {
                // previewType is sent as the payload's orientation field, next to the package
                // name.
                val previewAppMessage =
                    ReqAppPreView(packageName = packageName, orientation = previewType)
                val sendMessage = MessageInfo(
                    requestId,
                    doOperate,
                    previewAppMessage, timeout
                )
                val jsonMessage = JSON.toJSONString(sendMessage)
                WebSocketManager.getInstance().sendMessage(clientLink.element, instanceId, ip, jsonMessage)
                // Recorded under "app_preview"; a second preview request on the same instance
                // replaces this entry.
                addOperatorListener(instanceId,doOperate, listener, requestId, timeTask)
            }
        } else {
            // New connection: AppPreViewConnectListener receives the package name and previewType
            // so it can build the same ReqAppPreView after connecting. The !! throws if addClient
            // returns null.
            clientConnect.element = WebSocketManager.getInstance()
                .addClient(
                    instanceId,
                    forwardServerAddress, ip, token,getDeviceId(),
                    AppPreViewConnectListener(
                        clientConnect, clientLink,this,
                        instanceId, ip, requestId,packageName, previewType, timeout, timeTask, timeoutFlag, listener
                    )
                )!!
        }
    }

    /**
     * 设置屏幕方向
     * @param instanceId 实例ID
     * @param forwardServerAddress 中转服务器连接信息
     * @param ip IP地址
     * @param token 认证令牌
     * @param orientation 屏幕方向类型
     * @param timeout 超时时间(毫秒)
     * @param listener 操作结果回调
     */
    private fun setScreenOrientation(
        instanceId: String,
        forwardServerAddress: String,
        ip: String,
        token: String,
        orientation: Int,
        timeout: Int,
        listener: OperatorListener
    ) {
        val timeoutFlag = Ref.BooleanRef()
        timeoutFlag.element = true
        val clientLink = Ref.ObjectRef<WebSocketClient?>()
        val clientConnect = Ref.ObjectRef<ClientConnect?>()
        val requestId = RequestIdCreatUtil.creatId()
        // Set request, distinct from the "sys_get_screen_orientation" query, so a get and a set on
        // one instance occupy separate slots in the pending map.
        val doOperate = "sys_set_screen_orientation"
        val timeTask = Timer()
        // ScreenOrientationTimeoutTask runs once at timeout + 1000 ms.
        timeTask.schedule(ScreenOrientationTimeoutTask(listener,timeoutFlag,requestId,instanceId,this, ip),
            timeout + 1000L)
        clientConnect.element = WebSocketManager.getInstance().getClientConnect(instanceId)
        //根据instanceId判断连接是否已经存在，存在，就不需要创建连接了，直接发送消息即可
        if (clientConnect.element != null) {
            clientLink.element = clientConnect.element!!.client
            if (clientLink.element != null) {
                // The orientation Int is forwarded unchanged; no range check is done here.
                val setScreenOrientationMessage =
                    ReqSetScreenOrientation(
                        orientation = orientation
                    )
                val sendMessage = MessageInfo(
                    requestId,
                    doOperate, setScreenOrientationMessage, timeout
                )
                val jsonMessage = JSON.toJSONString(sendMessage)
                WebSocketManager.getInstance().sendMessage(clientLink.element, instanceId, ip, jsonMessage)
                // Pending under "sys_set_screen_orientation" with its Timer and request id.
                addOperatorListener(instanceId,doOperate, listener, requestId, timeTask)
            }
        } else {
            // The connect listener receives the orientation value so it can send the set request
            // once connected.
            clientConnect.element = WebSocketManager.getInstance()
                .addClient(
                    instanceId,
                    forwardServerAddress, ip, token,getDeviceId(),
                    ScreenOrientationConnectListener(
                        clientConnect, clientLink,this,
                        instanceId, ip, requestId,orientation, timeout, timeTask, timeoutFlag, listener
                    )
                )!!
        }
    }

    /**
     * 卸载应用
     * @param instanceId 实例ID
     * @param forwardServerAddress 中转服务器连接信息
     * @param packageName 应用包名
     * @param timeout 超时时间(毫秒)
     * @param listener 操作结果回调
     */
    fun unInstallApp(
        instanceId: String,
        forwardServerAddress: String,
        ip: String,
        token: String,
        packageName: String,
        timeout: Int,
        listener: OperatorListener
    ) {
        val timeoutFlag = Ref.BooleanRef()
        timeoutFlag.element = true
        val clientLink = Ref.ObjectRef<WebSocketClient?>()
        val clientConnect = Ref.ObjectRef<ClientConnect?>()
        // The request id is generated from the operation name, as in stopApp and startApp.
        val requestId = RequestIdCreatUtil.creatId("app_uninstall")
        val doOperate = "app_uninstall"
        XLogUtil.d("$TAG"+"unInstallApp requestId:${requestId},,,instanceId:${instanceId},,,ip:${ip},,,forwardServerAddress:${forwardServerAddress},,,timeout:${timeout}")

        val timeTask = Timer()
        // UnInstallAppTimeoutTask fires once at timeout + 1000 ms.
        timeTask.schedule(UnInstallAppTimeoutTask(listener,timeoutFlag,requestId,instanceId,this, ip),
            timeout + 1000L)
        clientConnect.element = WebSocketManager.getInstance().getClientConnect(instanceId)
        //根据instanceId判断连接是否已经存在，存在，就不需要创建连接了，直接发送消息即可
        if (clientConnect.element != null) {
            clientLink.element = clientConnect.element!!.client
            if (clientLink.element != null) {
                val unInstallAppMessage =
                    ReqUnInstallApp(
                        packageName = packageName
                    )
                val sendMessage = MessageInfo(
                    requestId,
                    doOperate, unInstallAppMessage, timeout
                )
                val jsonMessage = JSON.toJSONString(sendMessage)
                WebSocketManager.getInstance().sendMessage(clientLink.element, instanceId, ip, jsonMessage)
                // Registered under "app_uninstall" after the send, together with the Timer.
                addOperatorListener(instanceId,doOperate, listener, requestId, timeTask)
            }
        } else {
            // Unlike most operations here, the addClient result is stored without !!, so a null
            // return leaves clientConnect empty instead of throwing.
            clientConnect.element = WebSocketManager.getInstance()
                .addClient(
                    instanceId,
                    forwardServerAddress, ip, token,getDeviceId(),
                    UnInstallAppConnectCallback(
                        clientConnect, clientLink,this,
                        instanceId, ip, requestId,packageName, timeout, timeTask, timeoutFlag, listener
                    )
                )
        }
    }

    /**
     * 禁用应用
     * @param instanceId 实例ID
     * @param forwardServerAddress 中转服务器连接信息
     * @param ip IP地址
     * @param token 认证令牌
     * @param packageName 应用包名
     * @param timeout 超时时间，单位为毫秒
     * @param listener 操作结果回调
     */
    fun disableApp(
        instanceId: String,
        forwardServerAddress: String,
        ip: String,
        token: String,
        packageName: String,
        timeout: Int,
        listener: OperatorListener
    ) {
        val timeoutFlag = Ref.BooleanRef()
        timeoutFlag.element = true
        // Non-null Ref element types, as in cleanAppData, with the same flag-sharing pattern as
        // the other operations.
        val clientLink = Ref.ObjectRef<WebSocketClient>()
        val clientConnect = Ref.ObjectRef<ClientConnect>()
        val requestId = RequestIdCreatUtil.creatId()
        val doOperate = "app_disable"
        XLogUtil.d("$TAG"+"disableApp requestId:${requestId},,,instanceId:${instanceId},,,ip:${ip},,,forwardServerAddress:${forwardServerAddress},,,timeout:${timeout}")

        val timeTask = Timer()
        // DisableAppTimeoutTask runs at timeout + 1000 ms; for timeout = 10000 that is 11000 ms.
        timeTask.schedule(DisableAppTimeoutTask(listener,timeoutFlag,requestId,instanceId,this, ip),
            timeout + 1000L)
        clientConnect.element = WebSocketManager.getInstance().getClientConnect(instanceId)
        //根据instanceId判断连接是否已经存在，存在，就不需要创建连接了，直接发送消息即可
        if (clientConnect.element != null) {
            clientLink.element = clientConnect.element!!.client
            if (clientLink.element != null) {
                // ReqDisableApp carries only the package name; the action comes from "app_disable"
                // in the envelope.
                val disableAppMessage =
                    ReqDisableApp(
                        packageName = packageName
                    )
                val sendMessage = MessageInfo(
                    requestId,
                    doOperate, disableAppMessage, timeout
                )
                val jsonMessage = JSON.toJSONString(sendMessage)
                WebSocketManager.getInstance().sendMessage(clientLink.element, instanceId, ip, jsonMessage)
                // Pending under "app_disable", a slot separate from "app_enable", so both can be
                // outstanding at once.
                addOperatorListener(instanceId,doOperate, listener, requestId, timeTask)
            }
        } else {
            // New connection; the !! throws if addClient returns null.
            clientConnect.element = WebSocketManager.getInstance()
                .addClient(
                    instanceId,
                    forwardServerAddress, ip, token,getDeviceId(),
                    DisableAppConnectListener(
                        clientConnect, clientLink,this,
                        instanceId, ip, requestId,packageName, timeout, timeTask, timeoutFlag, listener
                    )
                )!!
        }
    }

    /**
     * 启用应用
     * @param instanceId 实例ID
     * @param forwardServerAddress 中转服务器连接信息
     * @param ip IP地址
     * @param token 认证令牌
     * @param packageName 应用包名
     * @param timeout 超时时间，单位为毫秒
     * @param listener 操作结果回调
     */
    fun enableApp(
        instanceId: String,
        forwardServerAddress: String,
        ip: String,
        token: String,
        packageName: String,
        timeout: Int,
        listener: OperatorListener
    ) {
        val timeoutFlag = Ref.BooleanRef()
        timeoutFlag.element = true
        val clientLink = Ref.ObjectRef<WebSocketClient?>()
        val clientConnect = Ref.ObjectRef<ClientConnect?>()
        val requestId = RequestIdCreatUtil.creatId()
        val doOperate = "app_enable"
        XLogUtil.d("$TAG"+"enableApp requestId:${requestId},,,instanceId:${instanceId},,,ip:${ip},,,forwardServerAddress:${forwardServerAddress},,,timeout:${timeout}")
        val timeTask = Timer()
        // EnableAppTimeoutTask fires once at timeout + 1000 ms.
        timeTask.schedule(EnableAppTimeoutTask(listener,timeoutFlag,requestId,instanceId,this, ip),
            timeout + 1000L)
        clientConnect.element = WebSocketManager.getInstance().getClientConnect(instanceId)
        //根据instanceId判断连接是否已经存在，存在，就不需要创建连接了，直接发送消息即可
        if (clientConnect.element != null) {
            clientLink.element = clientConnect.element!!.client
            if (clientLink.element != null) {
                // Only the package name is carried in ReqEnableApp.
                val enableAppMessage =
                    ReqEnableApp(
                        packageName = packageName
                    )
                val sendMessage = com.vc.videosdk.message.MessageInfo(
                    requestId,
                    doOperate, enableAppMessage, timeout
                )
                val jsonMessage = JSON.toJSONString(sendMessage)
                WebSocketManager.getInstance().sendMessage(clientLink.element, instanceId, ip, jsonMessage)
                // Recorded under "app_enable" together with its Timer.
                addOperatorListener(instanceId,doOperate, listener, requestId, timeTask)
            }
        } else {

            // EnableAppConnectListener gets the package name and the shared Refs so it can send
            // the enable request after connecting.
            clientConnect.element = WebSocketManager.getInstance()
                .addClient(
                    instanceId,
                    forwardServerAddress, ip, token,getDeviceId(),
                    EnableAppConnectListener(
                        clientConnect, clientLink,this,
                        instanceId, ip, requestId,packageName, timeout, timeTask, timeoutFlag, listener
                    )
                )!!
        }
    }

    /**
     * 显示应用
     * @param instanceId 实例ID
     * @param forwardServerAddress 中转服务器连接信息
     * @param ip IP地址
     * @param token 认证令牌
     * @param timeout 超时时间，单位为毫秒
     * @param listener 操作结果回调
     */
    fun displayApp(
        instanceId: String,
        forwardServerAddress: String,
        ip: String,
        token: String,
        timeout: Int,
        listener: OperatorListener
    ) {

        val timeoutFlag = Ref.BooleanRef()
        timeoutFlag.element = true
        val clientLink = Ref.ObjectRef<WebSocketClient?>()
        val clientConnect = Ref.ObjectRef<ClientConnect?>()
        // Id generated from the operation name; the request carries no parameters besides the
        // timeout.
        val requestId = RequestIdCreatUtil.creatId("app_display")
        val doOperate = "app_display"
        XLogUtil.d("$TAG"+"displayApp requestId:${requestId},,,instanceId:${instanceId},,,ip:${ip},,,forwardServerAddress:${forwardServerAddress},,,timeout:${timeout}")

        val timeTask = Timer()
        // DisplayAppTimeoutTask is scheduled once for timeout + 1000 ms.
        timeTask.schedule(DisplayAppTimeoutTask(listener,timeoutFlag,requestId,instanceId,this, ip),
            timeout + 1000L)

        clientConnect.element = WebSocketManager.getInstance().getClientConnect(instanceId)
        //根据instanceId判断连接是否已经存在，存在，就不需要创建连接了，直接发送消息即可
        if (clientConnect.element != null) {
            clientLink.element = clientConnect.element!!.client
            if (clientLink.element != null) {
                // Parameterless envelope (MessageInfo3): only request id, type and timeout are
                // serialized.
                var sendMessage = com.vc.videosdk.message.MessageInfo3(
                    requestId,
                    doOperate,timeout
                )
                WebSocketManager.getInstance().sendMessage(clientLink.element, instanceId, ip, JSON.toJSONString(sendMessage))
                // Pending under "app_display", separate from "app_hide".
                addOperatorListener(instanceId,doOperate, listener, requestId, timeTask)
            }
        } else {

            // addClient result stored without !!, so a null return leaves the holder empty.
            clientConnect.element = WebSocketManager.getInstance()
                .addClient(
                    instanceId,
                    forwardServerAddress, ip, token,getDeviceId(),
                    DisplayAppConnectListener(
                        clientConnect, clientLink,this,
                        instanceId, ip, requestId, timeout, timeTask, timeoutFlag, listener
                    )
                )
        }
    }

    /**
     * 隐藏应用
     * @param instanceId 实例ID
     * @param forwardServerAddress 中转服务器连接信息
     * @param ip IP地址
     * @param token 认证令牌
     * @param timeout 超时时间，单位为毫秒
     * @param listener 操作结果回调
     */
    fun hideApp(
        instanceId: String,
        forwardServerAddress: String,
        ip: String,
        token: String,
        timeout: Int,
        listener: OperatorListener
    ) {
        val timeoutFlag = Ref.BooleanRef()
        timeoutFlag.element = true
        val clientLink = Ref.ObjectRef<WebSocketClient?>()
        val clientConnect = Ref.ObjectRef<ClientConnect?>()
        val requestId = RequestIdCreatUtil.creatId("app_hide")
        val doOperate = "app_hide"
        XLogUtil.d("$TAG"+"hideApp requestId:${requestId},,,instanceId:${instanceId},,,ip:${ip},,,forwardServerAddress:${forwardServerAddress},,,timeout:${timeout}")

        val timeTask = Timer()
        // HideAppTimerTask runs once at timeout + 1000 ms.
        timeTask.schedule(HideAppTimerTask(listener,timeoutFlag,requestId,instanceId,this, ip),
            timeout + 1000L)
        clientConnect.element = WebSocketManager.getInstance().getClientConnect(instanceId)
        //根据instanceId判断连接是否已经存在，存在，就不需要创建连接了，直接发送消息即可
        if (clientConnect.element != null) {
            clientLink.element = clientConnect.element!!.client
            if (clientLink.element != null) {
                // Same parameterless envelope as displayApp, differing only in the "app_hide"
                // type.
                var sendMessage = com.vc.videosdk.message.MessageInfo3(
                    requestId,
                    doOperate,timeout
                )
                WebSocketManager.getInstance().sendMessage(clientLink.element, instanceId, ip, JSON.toJSONString(sendMessage))
                // Registered under "app_hide" with the Timer and request id.
                addOperatorListener(instanceId,doOperate, listener, requestId, timeTask)
            }
        } else {

            // HideAppConnectListener carries no extra parameters, since the hide request has none.
            clientConnect.element = WebSocketManager.getInstance()
                .addClient(
                    instanceId,
                    forwardServerAddress, ip, token,getDeviceId(),
                    HideAppConnectListener(
                        clientConnect, clientLink,this,
                        instanceId, ip, requestId, timeout, timeTask, timeoutFlag, listener
                    )
                )
        }
    }

    /**
     * 应用权限设置
     * @param instanceId 实例ID
     * @param forwardServerAddress 中转服务器连接信息
     * @param ip IP地址
     * @param token 认证令牌
     * @param rootType 权限类型
     * @param packageList 要设置的应用包名列表
     * @param timeout 超时时间，单位为毫秒
     * @param listener 操作结果回调
     */
    fun rootApp(
        instanceId: String,
        forwardServerAddress: String,
        ip: String,
        token: String,
        rootType:Int,
        packageList:List<String>,
        timeout: Int,
        listener: OperatorListener
    ) {
        val timeoutFlag = Ref.BooleanRef()
        timeoutFlag.element = true
        val clientLink = Ref.ObjectRef<WebSocketClient?>()
        val clientConnect = Ref.ObjectRef<ClientConnect?>()
        val requestId = RequestIdCreatUtil.creatId("app_root")
        val doOperate = "app_root"
        XLogUtil.d("$TAG"+"rootApp requestId:${requestId},,,instanceId:${instanceId},,,ip:${ip},,,forwardServerAddress:${forwardServerAddress},,,timeout:${timeout}")

        val timeTask = Timer()
        // RootAppTimerTask fires at timeout + 1000 ms.
        timeTask.schedule(RootAppTimerTask(listener,timeoutFlag,requestId,instanceId,this, ip),
            timeout + 1000L)

        clientConnect.element = WebSocketManager.getInstance().getClientConnect(instanceId)
        //根据instanceId判断连接是否已经存在，存在，就不需要创建连接了，直接发送消息即可
        if (clientConnect.element != null) {
            clientLink.element = clientConnect.element!!.client
            if (clientLink.element != null) {
                // rootType and the package list are sent as given; an empty list is serialized as
                // an empty array and not checked here.
                var rootAppSend = ReqAppRoot(rootType, packageList)
                var sendMessage = com.vc.videosdk.message.MessageInfo(
                    requestId,
                    doOperate, rootAppSend, timeout
                )
                WebSocketManager.getInstance().sendMessage(clientLink.element, instanceId, ip, JSON.toJSONString(sendMessage))
                // Pending under "app_root"; a second rootApp call on the same instance replaces
                // this entry.
                addOperatorListener(instanceId,doOperate, listener, requestId, timeTask)
            }
        } else {
            // The connect listener receives rootType and packageList so it can build the same
            // ReqAppRoot after connecting.
            clientConnect.element = WebSocketManager.getInstance()
                .addClient(
                    instanceId,
                    forwardServerAddress, ip, token,getDeviceId(),
                    RootAppConnectListener(
                        clientConnect, clientLink,this,
                        instanceId, ip, requestId,rootType,packageList, timeout, timeTask, timeoutFlag, listener
                    )
                )
        }
    }

    /**
     * 设置DPI
     * @param instanceId 实例ID
     * @param forwardServerAddress 中转服务器连接信息
     * @param ip IP地址
     * @param token 认证令牌
     * @param dpi DPI值
     * @param timeout 超时时间(毫秒)
     * @param listener 操作结果回调
     */
    fun sysDpi(
        instanceId: String,
        forwardServerAddress: String,
        ip: String,
        token: String,
        dpi:String,
        timeout: Int,
        listener: OperatorListener
    ) {
        val timeoutFlag = Ref.BooleanRef()
        timeoutFlag.element = true
        val clientLink = Ref.ObjectRef<WebSocketClient?>()
        val clientConnect = Ref.ObjectRef<ClientConnect?>()
        val requestId = RequestIdCreatUtil.creatId("sys_dpi")
        val doOperate = "sys_dpi"
        XLogUtil.d("$TAG"+"sysDpi requestId:${requestId},,,instanceId:${instanceId},,,ip:${ip},,,forwardServerAddress:${forwardServerAddress},,,timeout:${timeout}")

        val timeTask = Timer()
        // SysDpiTimeoutTask is scheduled for timeout + 1000 ms before any parsing happens below.
        timeTask.schedule(SysDpiTimeoutTask(listener,timeoutFlag,requestId,instanceId,this, ip),
            timeout + 1000L)

        clientConnect.element = WebSocketManager.getInstance().getClientConnect(instanceId)
        //根据instanceId判断连接是否已经存在，存在，就不需要创建连接了，直接发送消息即可
        if (clientConnect.element != null) {
            clientLink.element = clientConnect.element!!.client
            if (clientLink.element != null) {
                // The DPI string is parsed to Int only on this reuse path. A non-numeric value
                // such as "abc" throws NumberFormatException here, after the timeout Timer is
                // already scheduled and before anything is sent or registered. On the
                // new-connection path the string is passed to the callback unparsed.
                var sysDpiSend = ReqSysDpi(dpi.toInt())
                var sendMessage = com.vc.videosdk.message.MessageInfo(
                    requestId,
                    doOperate, sysDpiSend, timeout
                )
                WebSocketManager.getInstance().sendMessage(clientLink.element, instanceId, ip, JSON.toJSONString(sendMessage))
                // Recorded under "sys_dpi" with its Timer.
                addOperatorListener(instanceId,doOperate, listener, requestId, timeTask)
            }
        } else {
            // The DPI stays a String when handed to SysDpiConnectCallback.
            clientConnect.element = WebSocketManager.getInstance()
                .addClient(
                    instanceId,
                    forwardServerAddress, ip, token,getDeviceId(),
                    SysDpiConnectCallback(
                        clientConnect, clientLink,this,
                        instanceId, ip, requestId,dpi, timeout, timeTask, timeoutFlag, listener
                    )
                )
        }
    }

    /**
     * 设置分辨率
     * @param instanceId 实例ID
     * @param forwardServerAddress 中转服务器连接信息
     * @param ip IP地址
     * @param token 认证令牌
     * @param width 分辨率 宽
     * @param height 分辨率 高
     * @param timeout 超时时间(毫秒)
     * @param listener 操作结果回调
     */
    fun sysResolution(
        instanceId: String,
        forwardServerAddress: String,
        ip: String,
        token: String,
        width: String,
        height: String,
        timeout: Int,
        listener: OperatorListener
    ) {
        val timeoutFlag = Ref.BooleanRef()
        timeoutFlag.element = true
        val clientLink = Ref.ObjectRef<WebSocketClient?>()
        val clientConnect = Ref.ObjectRef<ClientConnect?>()
        val requestId = RequestIdCreatUtil.creatId("sys_resolution")
        val doOperate = "sys_resolution"
        XLogUtil.d("$TAG"+"sysResolution requestId:${requestId},,,instanceId:${instanceId},,,ip:${ip},,,forwardServerAddress:${forwardServerAddress},,,timeout:${timeout}")

        val timeTask = Timer()
        // SysResolutionTimeoutTask runs once at timeout + 1000 ms.
        timeTask.schedule(SysResolutionTimeoutTask(listener,timeoutFlag,requestId,instanceId,this, ip),
            timeout + 1000L)
        clientConnect.element = WebSocketManager.getInstance().getClientConnect(instanceId)
        //根据instanceId判断连接是否已经存在，存在，就不需要创建连接了，直接发送消息即可
        if (clientConnect.element != null) {
            clientLink.element = clientConnect.element!!.client
            if (clientLink.element != null) {
                // Both strings are parsed to Int here; for example "1080" and "1920" become
                // ReqSysResolution(1080, 1920), while any non-numeric value throws
                // NumberFormatException before sending and registration.
                var SysResolutionSend = ReqSysResolution(width.toInt(),height.toInt())
                var sendMessage = com.vc.videosdk.message.MessageInfo(
                    requestId,
                    doOperate, SysResolutionSend, timeout
                )
                WebSocketManager.getInstance().sendMessage(clientLink.element, instanceId, ip, JSON.toJSONString(sendMessage))
                // Pending under "sys_resolution".
                addOperatorListener(instanceId,doOperate, listener, requestId, timeTask)
            }
        } else {

            // The width and height strings are passed to the listener unparsed for the
            // new-connection path.
            clientConnect.element = WebSocketManager.getInstance()
                .addClient(
                    instanceId,
                    forwardServerAddress, ip, token,getDeviceId(),
                    SysResolutionConnectListener(
                        clientConnect, clientLink,this,
                        instanceId, ip, requestId,width,height, timeout, timeTask, timeoutFlag, listener
                    )
                )

        }
    }

    /**
     * 模拟根设备
     * @param instanceId 实例ID
     * @param forwardServerAddress 中转服务器连接信息
     * @param ip IP地址
     * @param token 认证令牌
     * @param rootType 模拟根设备类型
     * @param timeout 超时时间(毫秒)
     * @param listener 操作结果回调
     */
    fun systemRoot(
        instanceId: String,
        forwardServerAddress: String,
        ip: String,
        token: String,
        rootType: Int,
        timeout: Int,
        listener: OperatorListener
    ) {
        val timeoutFlag = Ref.BooleanRef()
        timeoutFlag.element = true
        val clientLink = Ref.ObjectRef<WebSocketClient?>()
        val clientConnect = Ref.ObjectRef<ClientConnect?>()
        val requestId = RequestIdCreatUtil.creatId("sys_root")
        val doOperate = "sys_root"
        XLogUtil.d("$TAG"+"systemRoot requestId:${requestId},,,instanceId:${instanceId},,,ip:${ip},,,forwardServerAddress:${forwardServerAddress},,,timeout:${timeout}")

        val timeTask = Timer()
        // SystemRootTimeoutTask fires at timeout + 1000 ms.
        timeTask.schedule(SystemRootTimeoutTask(listener,timeoutFlag,requestId,instanceId,this, ip),
            timeout + 1000L)
        clientConnect.element = WebSocketManager.getInstance().getClientConnect(instanceId)
        //根据instanceId判断连接是否已经存在，存在，就不需要创建连接了，直接发送消息即可
        if (clientConnect.element != null) {
            clientLink.element = clientConnect.element!!.client
            if (clientLink.element != null) {
                // rootType is forwarded as is in ReqSysRoot; no range check is done here.
                var SystemRootSend = ReqSysRoot(rootType)
                var sendMessage = com.vc.videosdk.message.MessageInfo(
                    requestId,
                    doOperate, SystemRootSend, timeout
                )
                WebSocketManager.getInstance().sendMessage(clientLink.element, instanceId, ip, JSON.toJSONString(sendMessage))
                // Pending under "sys_root", separate from "app_root".
                addOperatorListener(instanceId,doOperate, listener, requestId, timeTask)
            }
        } else {

            // SystemRootConnectCallback gets rootType so it can send the same request after
            // connecting.
            clientConnect.element = WebSocketManager.getInstance()
                .addClient(
                    instanceId,
                    forwardServerAddress, ip, token,getDeviceId(),
                    SystemRootConnectCallback(
                        clientConnect, clientLink,this,
                        instanceId, ip, requestId,rootType, timeout, timeTask, timeoutFlag, listener
                    )
                )

        }
    }

    /**
     * 系统同步/获取剪切板
     * @param instanceId 实例ID
     * @param forwardServerAddress 中转服务器连接信息
     * @param ip IP地址
     * @param token 认证令牌
     * @param content 剪切板内容
     * @param timeout 超时时间(毫秒)
     * @param listener 操作结果回调
     */
    fun clipBoard(
        instanceId: String,
        forwardServerAddress: String,
        ip: String,
        token: String,
        content: String,
        timeout: Int,
        listener: OperatorListener
    ) {
        val timeoutFlag = Ref.BooleanRef()
        timeoutFlag.element = true
        // Non-null Ref element types, with the same shared flag and holder pattern as the other
        // operations.
        val clientLink = Ref.ObjectRef<WebSocketClient>()
        val clientConnect = Ref.ObjectRef<ClientConnect>()
        val requestId = RequestIdCreatUtil.creatId("sys_clipboard")
        val doOperate = "sys_clipboard"
        XLogUtil.d("$TAG"+"clipBoard requestId:${requestId},,,instanceId:${instanceId},,,ip:${ip},,,forwardServerAddress:${forwardServerAddress},,,timeout:${timeout}")

        val timeTask = Timer()
        // ClipBoardTimeoutTask is scheduled for timeout + 1000 ms.
        timeTask.schedule(ClipBoardTimeoutTask(listener,timeoutFlag,requestId,instanceId,this, ip),
            timeout + 1000L)
        clientConnect.element = WebSocketManager.getInstance().getClientConnect(instanceId)
        //根据instanceId判断连接是否已经存在，存在，就不需要创建连接了，直接发送消息即可
        if (clientConnect.element != null) {
            clientLink.element = clientConnect.element!!.client
            if (clientLink.element != null) {
                // The content string goes into ReqClipboard unchanged.
                var reqClipboard = ReqClipboard(content)
                var sendMessage = com.vc.videosdk.message.MessageInfo(
                    requestId,
                    doOperate, reqClipboard, timeout
                )
                WebSocketManager.getInstance().sendMessage(clientLink.element, instanceId, ip, JSON.toJSONString(sendMessage))
                // Registered under "sys_clipboard" with its Timer and request id.
                addOperatorListener(instanceId,doOperate, listener, requestId, timeTask)
            }
        } else {
            // The content string is handed to ClipBoardConnectListener for sending after the
            // connection opens.
            clientConnect.element = WebSocketManager.getInstance()
                .addClient(
                    instanceId,
                    forwardServerAddress, ip, token,getDeviceId(),
                    ClipBoardConnectListener(
                        clientConnect, clientLink,this,
                        instanceId, ip, requestId,content, timeout, timeTask, timeoutFlag, listener
                    )
                )

        }
    }

    /**
     * 虚拟地理位置
     * @param instanceId 实例ID
     * @param forwardServerAddress 中转服务器连接信息
     * @param ip IP地址
     * @param token 认证令牌
     * @param longitude 经度
     * @param latitude 纬度
     * @param timeout 超时时间(毫秒)
     * @param listener 操作结果回调
     */
    fun virtualLocation(
        instanceId: String,
        forwardServerAddress: String,
        ip: String,
        token: String,
        longitude: String,
        latitude: String,
        timeout: Int,
        listener: OperatorListener
    ) {
        val timeoutFlag = Ref.BooleanRef()
        timeoutFlag.element = true
        val clientLink = Ref.ObjectRef<WebSocketClient?>()
        val clientConnect = Ref.ObjectRef<ClientConnect?>()
        val requestId = RequestIdCreatUtil.creatId("virtual_location")
        val doOperate = "virtual_location"
        XLogUtil.d("$TAG"+"virtualLocation requestId:${requestId},,,instanceId:${instanceId},,,ip:${ip},,,forwardServerAddress:${forwardServerAddress},,,timeout:${timeout}")

        val timeTask = Timer()
        // VirtualLocationTimeoutTask fires once at timeout + 1000 ms.
        timeTask.schedule(VirtualLocationTimeoutTask(listener,timeoutFlag,requestId,instanceId,this, ip),
            timeout + 1000L)
        clientConnect.element = WebSocketManager.getInstance().getClientConnect(instanceId)
        //根据instanceId判断连接是否已经存在，存在，就不需要创建连接了，直接发送消息即可
        if (clientConnect.element != null) {
            clientLink.element = clientConnect.element!!.client
            if (clientLink.element != null) {
                // Longitude and latitude stay Strings and go into the payload unparsed; no numeric
                // check is done here.
                var reqClipboard = ReqVirtualLocation(longitude,latitude)
                var sendMessage = com.vc.videosdk.message.MessageInfo(
                    requestId,
                    doOperate, reqClipboard, timeout
                )
                WebSocketManager.getInstance().sendMessage(clientLink.element, instanceId, ip, JSON.toJSONString(sendMessage))
                // Pending under "virtual_location".
                addOperatorListener(instanceId,doOperate, listener, requestId, timeTask)
            }
        } else {

            // The same two strings are given to the connect callback for the new-connection path.
            clientConnect.element = WebSocketManager.getInstance()
                .addClient(
                    instanceId,
                    forwardServerAddress, ip, token,getDeviceId(),
                    VirtualLocationConnectCallback(
                        clientConnect, clientLink,this,
                        instanceId, ip, requestId,longitude,latitude, timeout, timeTask, timeoutFlag, listener
                    )
                )

        }
    }

    /**
     * 截屏
     * @param instanceId 实例ID
     * @param forwardServerAddress 中转服务器连接信息
     * @param ip IP地址
     * @param token 认证令牌
     * @param screenshotType 截图类型
     * @param fullScreen  是否为全屏截图
     * @param timeout 超时时间(毫秒)
     * @param listener 操作结果回调
     */
    fun sysScreenshot(
        instanceId: String,
        forwardServerAddress: String,
        ip: String,
        token: String,
        screenshotType: Int,
        timeout: Int,
        fullScreen: Boolean = false,
        listener: OperatorListener
    ) {
        val timeoutFlag = Ref.BooleanRef()
        timeoutFlag.element = true
        val clientLink = Ref.ObjectRef<WebSocketClient?>()
        val clientConnect = Ref.ObjectRef<ClientConnect?>()
        val requestId = RequestIdCreatUtil.creatId()
        // Reply type for which parseMessage copies content.data into MessageResult.data unchanged.
        val doOperate = "sys_screenshot"
        XLogUtil.d("$TAG"+"sysScreenshot requestId:${requestId},,,instanceId:${instanceId},,,ip:${ip},,,forwardServerAddress:${forwardServerAddress},,,timeout:${timeout}")

        val timeTask = Timer()
        // SysScreenshotTimeoutTask runs once at timeout + 1000 ms.
        timeTask.schedule(SysScreenshotTimeoutTask(listener,timeoutFlag,requestId,instanceId,this, ip),
            timeout + 1000L)
        clientConnect.element = WebSocketManager.getInstance().getClientConnect(instanceId)
        //根据instanceId判断连接是否已经存在，存在，就不需要创建连接了，直接发送消息即可
        if (clientConnect.element != null) {
            clientLink.element = clientConnect.element!!.client
            if (clientLink.element != null) {
                // fullScreen defaults to false; because it is declared before listener, a
                // positional call has to supply it.
                var reqScreenShot = ReqScreenShot(screenshotType, fullScreen = fullScreen)
                var sendMessage = com.vc.videosdk.message.MessageInfo(
                    requestId,
                    doOperate, reqScreenShot, timeout
                )
                WebSocketManager.getInstance().sendMessage(clientLink.element, instanceId, ip, JSON.toJSONString(sendMessage))
                // Recorded under "sys_screenshot"; a newer screenshot request on the same instance
                // replaces this entry.
                addOperatorListener(instanceId,doOperate, listener, requestId, timeTask)
            }
        } else {

            // The listener receives screenshotType and fullScreen so the screenshot request it
            // sends matches the reuse path.
            clientConnect.element = WebSocketManager.getInstance()
                .addClient(
                    instanceId,
                    forwardServerAddress, ip, token,getDeviceId(),
                    SysScreenshotConnectListener(
                        clientConnect, clientLink,this,
                        instanceId, ip, requestId, screenshotType, fullScreen = fullScreen, timeout, timeTask, timeoutFlag, listener
                    )
                )

        }
    }

    /**
     * 开启屏幕预览
     * @param instanceId 实例ID
     * @param forwardServerAddress 中转服务器连接信息
     * @param ip IP地址
     * @param token 认证令牌
     * @param interval 采帧间隔 ms
     * @param width 裁剪后的图片宽度
     * @param height 裁剪后的图片高度
     * @param quality 图片质量
     * @param timeout 超时时间(毫秒)
     * @param listener 操作结果回调
     */
    fun sysPreviewStart(
        instanceId: String,
        forwardServerAddress: String,
        ip: String,
        token: String,
        interval: String,
        width: String,
        height: String,
        quality: String,
        timeout: Int,
        listener: PreviewOperatorListener
    ) {
        // Shared only with the connect listener here, since this operation schedules no timeout
        // task of its own.
        val timeoutFlag = Ref.BooleanRef()
        timeoutFlag.element = true
        val clientLink = Ref.ObjectRef<WebSocketClient?>()
        val clientConnect = Ref.ObjectRef<ClientConnect?>()
        // Id generated from the operation name.
        val requestId = RequestIdCreatUtil.creatId("sys_preview_start")
        XLogUtil.d("$TAG"+"sysPreviewStart requestId:${requestId},,,instanceId:${instanceId},,,ip:${ip},,,forwardServerAddress:${forwardServerAddress},,,timeout:${timeout}")

        //不复用已有连接，每次都新建连接
        clientConnect.element = WebSocketManager.getInstance()
            .addClient(
                instanceId,
                forwardServerAddress, ip, token,getDeviceId(),
                SysPreviewStartListener(
                    clientConnect, clientLink,this,
                    instanceId, ip, requestId, interval, width, height, quality, timeout, timeoutFlag, listener
                )
            )
    }

    /**
     * 停止屏幕预览
     * @param instanceId 实例ID
     * @param forwardServerAddress 中转服务器连接信息
     * @param ip IP地址
     * @param token 认证令牌
     * @param timeout 超时时间(毫秒)
     * @param listener 操作结果回调
     */
    fun sysPreviewStop(
        instanceId: String,
        forwardServerAddress: String,
        ip: String,
        token: String,
        timeout: Int,
        listener: OperatorListener
    ) {
        val timeoutFlag = Ref.BooleanRef()
        timeoutFlag.element = true
        val clientLink = Ref.ObjectRef<WebSocketClient?>()
        val clientConnect = Ref.ObjectRef<ClientConnect?>()
        val requestId = RequestIdCreatUtil.creatId("sys_preview_stop")
        val doOperate = "sys_preview_stop"
        XLogUtil.d("$TAG"+"sysPreviewStop requestId:${requestId},,,instanceId:${instanceId},,,ip:${ip},,,forwardServerAddress:${forwardServerAddress},,,timeout:${timeout}")

        val timeTask = Timer()
        // SysPreviewStopTask fires once at timeout + 1000 ms.
        timeTask.schedule(SysPreviewStopTask(listener,timeoutFlag,requestId,instanceId,this, ip),
            timeout + 1000L)
        clientConnect.element = WebSocketManager.getInstance().getClientConnect(instanceId)
        // Unlike sysPreviewStart, this reuses an existing connection for the instance when one is
        // stored.
        if (clientConnect.element != null) {
            clientLink.element = clientConnect.element!!.client
            if (clientLink.element != null) {
                // Parameterless envelope; only the "sys_preview_stop" type distinguishes it.
                var sendMessage = com.vc.videosdk.message.MessageInfo3(
                    requestId,
                    doOperate,timeout
                )
                WebSocketManager.getInstance().sendMessage(clientLink.element, instanceId, ip, JSON.toJSONString(sendMessage))
                // Pending under "sys_preview_stop" with its Timer.
                addOperatorListener(instanceId,doOperate, listener, requestId, timeTask)
            }
        } else {

            // Without a stored connection, a new one is opened just to send the stop request.
            clientConnect.element = WebSocketManager.getInstance()
                .addClient(
                    instanceId,
                    forwardServerAddress, ip, token,getDeviceId(),
                    SysPreviewStopConnectListener(
                        clientConnect, clientLink,this,
                        instanceId, ip, requestId, timeout, timeTask, timeoutFlag, listener
                    )
                )

        }
    }

    /**
     * 设置新设备信息
     * @param instanceId 实例ID
     * @param forwardServerAddress  中转服务器连接信息
     * @param ip IP地址
     * @param token  认证令牌
     * @param timeout  超时时间(毫秒)
     * @param listener  操作结果回调
     */
    fun sysNewDevice(
        instanceId: String,
        forwardServerAddress: String,
        ip: String,
        token: String,
        brand:String,
        model:String,
        timeout: Int,
        listener: OperatorListener
    ) {
        val timeoutFlag = Ref.BooleanRef()
        timeoutFlag.element = true
        val clientLink = Ref.ObjectRef<WebSocketClient?>()
        val clientConnect = Ref.ObjectRef<ClientConnect?>()
        val requestId = RequestIdCreatUtil.creatId()
        val doOperate = "sys_new_device"
        XLogUtil.d("$TAG"+"sysNewDevice requestId:${requestId},,,instanceId:${instanceId},,,ip:${ip},,,forwardServerAddress:${forwardServerAddress},,,timeout:${timeout}")

        val timeTask = Timer()
        // SysNewDeviceTimeoutTask is scheduled for timeout + 1000 ms.
        timeTask.schedule(SysNewDeviceTimeoutTask(listener,timeoutFlag,requestId,instanceId,this, ip),
            timeout + 1000L)
        clientConnect.element = WebSocketManager.getInstance().getClientConnect(instanceId)
        //根据instanceId判断连接是否已经存在，存在，就不需要创建连接了，直接发送消息即可
        if (clientConnect.element != null) {
            clientLink.element = clientConnect.element!!.client
            if (clientLink.element != null) {
                // Brand and model are nested in a Device object inside ReqNewDevice, so they
                // serialize as a sub-object of the payload.
                var reqNewDevice = ReqNewDevice(ReqNewDevice.Device(brand,model))
                var sendMessage = com.vc.videosdk.message.MessageInfo(
                    requestId,
                    doOperate, reqNewDevice, timeout
                )
                WebSocketManager.getInstance().sendMessage(clientLink.element, instanceId, ip, JSON.toJSONString(sendMessage))
                // Recorded under "sys_new_device" together with the Timer.
                addOperatorListener(instanceId,doOperate, listener, requestId, timeTask)
            }
        } else {

            // The connect callback receives brand and model for the new-connection path; the !!
            // throws if addClient returns null.
            clientConnect.element = WebSocketManager.getInstance()
                .addClient(
                    instanceId,
                    forwardServerAddress, ip, token,getDeviceId(),
                    SysNewDeviceConnectCallback(
                        clientConnect, clientLink,this,
                        instanceId, ip, requestId,brand,model, timeout, timeTask, timeoutFlag, listener
                    )
                )!!

        }
    }
    /**********************************基础操作 end ********************************************/
}
