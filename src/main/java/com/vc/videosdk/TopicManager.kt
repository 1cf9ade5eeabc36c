/*
 * Maintains one topic connection to a cloud instance and carries all traffic over it. JSON
 * requests for subscriptions and device operations go out through WebSocketManager, and every
 * reply comes back through a single onRecMessage handler that switches on the message "type".
 * buildConnect must run first: it creates mClientConnect and stores the token, address and ip that
 * the screenshot download reuses, and until then every send method takes its failure branch.
 * Operation listeners are held in mOperatorListenerMap under one fixed key per operation and
 * looked up when the matching reply arrives. Subscription results and pushed topic data go to the
 * listener given to buildConnect, while sensor readings go out as small big-endian binary frames,
 * most of them throttled by a per-sensor time and change check.
 */
package com.vc.videosdk

import com.alibaba.fastjson.JSON
import com.vc.videosdk.bean.ReqClipboard
import com.vc.videosdk.bean.ReqScreenShot
import com.vc.videosdk.bean.ReqSettingBlow
import com.vc.videosdk.bean.ReqSettingShake
import com.vc.videosdk.bean.ReqSubscribeTopic
import com.vc.videosdk.bean.ReqTransmissAppMessage
import com.vc.videosdk.bean.ReqVirtualLocation
import com.vc.videosdk.interfaces.BarStatusListener
import com.vc.videosdk.interfaces.FileOperatorListener
import com.vc.videosdk.interfaces.ScreenOrientationListener
import com.vc.videosdk.interfaces.ScreenShotListener
import com.vc.videosdk.interfaces.StreamOperatorListener
import com.vc.videosdk.interfaces.SubscribeTopicListener
import com.vc.videosdk.interfaces.WebSocketConnectListener
import com.vc.videosdk.message.MessageInfo
import com.vc.videosdk.message.MessageInfo3
import com.vc.videosdk.message.MessageResult
import com.vc.videosdk.utils.RequestIdCreatUtil
import com.vc.videosdk.utils.VcFileUtil
import com.vc.videosdk.xlog.XLogUtil
import org.java_websocket.handshake.ServerHandshake
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.absoluteValue

/**
 * @Description:topic主题相关逻辑
 */
class TopicManager private constructor() {

    /**
     * Prefix for debug log lines. TAG_ERROR below is the prefix on every error log line in this
     * class, so both appear as the start of each XLogUtil message.
     */
    val TAG = "TopicManager_"
    val TAG_ERROR = "TopicManager_Error_"

    /**
     * Keys into mOperatorListenerMap, one per operation whose reply is delivered to a
     * caller-supplied listener. Each key holds at most one listener, so a second request of the
     * same kind made before the first reply replaces the first listener, and replies to both
     * requests then go to the newer one. The key strings are only compared as map keys and are
     * never sent to the server.
     */
    private val SETTING_BLOW_RESULT_KEY = "setttingBlowResult"
    private val SETTING_SHAKE_RESULT_KEY = "setttingShakeResult"
    private val SETTING_GPS_RESULT_KEY = "setttingGpsResult"
    private val SETTING_CLIP_BOARD_RESULT_KEY = "setClipBoardResult"
    private val HIDE_BAR_RESULT_KEY = "hideBarResult"
    private val DISPLAY_BAR_RESULT_KEY = "displayBarResult"
    private val GET_BAR_STATUS_KEY = "sys_get_bar_status"
    private val GET_SCREEN_ORIENTATION_KEY = "sys_get_screen_orientation"
    private val SYS_SCREEN_SHOT_KEY = "sysScreenshot"

    //主题连接
    private var mClientConnect: ClientConnect? = null

    /**
     * Listener from the most recent buildConnect. In this class it is read only on the failure
     * paths of the subscribe methods and sendMessageToApp, and disconnect sets it to null. The
     * receive handler calls the listener captured in its own closure instead, so clearing this
     * field does not stop topic callbacks from that handler.
     */
    private var mSubscribeTopicListener:SubscribeTopicListener? = null

    //发起接口请求时的回调监听
    private val mOperatorListenerMap: ConcurrentHashMap<String, Any> = ConcurrentHashMap()

    /**
     * Connection values from the last buildConnect, stored because the screenshot download in the
     * receive handler needs them after the connect call has returned. They start empty and
     * disconnect does not reset them.
     */
    private var mControlToken = ""
    private var mForwardServerAddress = ""
    private var mIp = ""

    //加速传感器数据
    private var lastAccelerometerUpdate: Long = 0
    /**
     * Throttle state for sendAccelerometerSensorData: the time of the last sample that passed the
     * 100 ms gate (0 means no sample yet) and its three axis values, which the next sample is
     * compared against.
     */
    private var lastAccelerometerX = 0F
    private var lastAccelerometerY = 0F
    private var lastAccelerometerZ = 0F

    //陀螺仪传感器数据
    private var lastGyroscopeUpdate: Long = 0
    /**
     * Gyroscope throttle state, used by sendGyroscopeSensorData in the same way as the
     * accelerometer fields.
     */
    private var lastGyroscopeX = 0F
    private var lastGyroscopeY = 0F
    private var lastGyroscopeZ = 0F

    //地磁传感器数据
    private var lastMagneticFieldUpdate: Long = 0
    /**
     * Magnetic field throttle state, used by sendMagneticFieldSensorData.
     */
    private var lastMagneticFieldX = 0F
    private var lastMagneticFieldY = 0F
    private var lastMagneticFieldZ = 0F

    //重力传感器数据
    private var lastGravityUpdate: Long = 0
    /**
     * Gravity throttle state, used by sendGravitySensorData.
     */
    private var lastGravityX = 0F
    private var lastGravityY = 0F
    private var lastGravityZ = 0F

    //旋转向量传感器数据
    private var lastRotationVectorUpdate: Long = 0
    /**
     * Rotation vector throttle state, used by sendRotationVectorSensorData.
     */
    private var lastRotationVectorX = 0F
    private var lastRotationVectorY = 0F
    private var lastRotationVectorZ = 0F

    //方向传感器数据
    private var lastOrientationUpdate: Long = 0
    /**
     * Orientation throttle state, used by sendOrientationSensorData.
     */
    private var lastOrientationX = 0F
    private var lastOrientationY = 0F
    private var lastOrientationZ = 0F

    //线性加速度传感器数据
    private var lastLinearAccelerationUpdate: Long = 0
    /**
     * Linear acceleration throttle state, used by sendLinearAccelerationSensorData.
     */
    private var lastLinearAccelerationX = 0F
    private var lastLinearAccelerationY = 0F
    private var lastLinearAccelerationZ = 0F

    companion object {
        /**
         * Lazy singleton. The custom getter on this private property builds the TopicManager on
         * the first read and returns the same object on every later read.
         */
        private var singleInstance: TopicManager? = null
            get() {
                if (null == field) {
                    field = TopicManager()
                }
                return field
            }

        /**
         * Synchronized on the companion, so two threads calling at the same moment cannot both see
         * null in the getter and build two managers. The !! cannot fail, because the getter
         * assigns the field before returning it.
         */
        @Synchronized
        fun getInstance(): TopicManager {
            return singleInstance!!
        }
    }

    /**
     * 解析消息结果
     */
    private fun parseMessage(message: String): MessageResult {
        // Declared outside the try so the fallback result at the end still carries the request id
        // when a later field is missing.
        var requestId = ""
        try {
            // Reads the four fields that every reply shares. If code, type or message is absent, a
            // !! in the return throws, and the catch turns that into the fallback result instead
            // of passing the exception on.
            val messageJson = JSON.parseObject(message)
            requestId = messageJson.getString("request_id")
            val code = messageJson.getInteger("code")
            val resultMessage = messageJson.getString("message")
            val type = messageJson.getString("type")
            return MessageResult(requestId, code!!, type!!, resultMessage!!, "")
        } catch (e: Exception) {
            //xlog日志上报
            XLogUtil.e(TAG_ERROR + "parseMessage exception,,,Exception message:" + e.message + ",,,requestId:" + requestId)
        }
        // Fallback after any exception. Code -1 is never 0, so every caller that tests code == 0
        // treats it as a failure, and the fixed text replaces the server's message.
        return MessageResult(requestId, -1, "", "parseMessage exception", "")
    }

    /**
     * 建立topic连接
     */
    fun buildConnect(instanceId: String, forwardServerAddress: String, ip: String,controlToken:String, listener: SubscribeTopicListener) {
        // Stored before addClient is called, so these values are already in place when a reply
        // reaches the screenshot download in the handler below.
        mControlToken = controlToken
        mForwardServerAddress = forwardServerAddress
        mIp = ip
        mSubscribeTopicListener = listener
        // The client is registered under instanceId with "-topic" appended, and the returned
        // connection becomes mClientConnect. The callbacks in the object below read this field
        // when they fire, not a copy taken at this point.
        mClientConnect = WebSocketManager.getInstance().addClient(
            instanceId + "-topic",
            forwardServerAddress,
            ip,
            controlToken,
            VcOperateManager.getInstance().getDeviceId(),
            object : WebSocketConnectListener{
                // Logs the close, closes the connection through WebSocketManager and reports false
                // to the listener. mClientConnect keeps its value here, and only disconnect sets
                // it to null, so send methods called after a close still take their connected
                // branch.
                override fun onClose(code: Int, reason: String, remote: Boolean) {
                    XLogUtil.e(
                        TAG_ERROR + "connect onClose code:" + code + ",,,reason:" + reason + ",,,remote:" + remote
                    )
                    // ?.let skips the close when disconnect has already cleared the field.
                    mClientConnect?.let {
                        WebSocketManager.getInstance().closeConnect(it)
                    }
                    listener.connectResult(false)
                }

                // Closes the connection but, unlike onClose, does not call connectResult, so an
                // error alone reports nothing to the listener.
                override fun onError(ex: Exception) {
                    XLogUtil.e(TAG_ERROR + "connect onError Exception:" + ex.message)
                    mClientConnect?.let {
                        WebSocketManager.getInstance().closeConnect(it)
                    }
                }

                // The only place in this class where connectResult(true) is reported.
                override fun onOpen(handshakedata: ServerHandshake) {
                    XLogUtil.d(TAG + "connect success")
                    listener.connectResult(true)
                }

                // Every text frame from the server arrives here. The outer try wraps the whole
                // dispatch, so a malformed frame, a missing field hit by !!, or a null content
                // object is logged with its stack trace and the frame is dropped without any
                // listener call. Types that the when does not list are ignored without a log line.
                override fun onRecMessage(message: String) {
                    XLogUtil.d(TAG + "onRecMessage message:" + message)
                    try {
                        val messageJson = JSON.parseObject(message)
                        val messageType = messageJson.getString("type")
                        // Each operation branch below finds its listener by a fixed key, not by
                        // request_id, so the reply goes to whichever listener was stored last for
                        // that operation type.
                        when (messageType) {
                            "subscribe_topic" -> {
                                //订阅主题结果回调
                                val messageResult = parseMessage(message)
                                // parseMessage parses the same text again to get the shared
                                // fields. If that fails it returns code -1, so the listener below
                                // is told the subscription failed.
                                val requestId = messageResult.request_id
                                val code = messageResult.code
                                val resultMessage = messageResult.message

                                //topic名称
                                val content = messageJson.getJSONObject("content")
                                // Only the three known topics reach the listener. Any other topic
                                // value ends the branch without a callback, and a missing content
                                // object makes getString throw into the outer catch.
                                val topic = content.getString("topic")
                                when (topic) {
                                    "screen_brightness" -> {
                                        // code == 0 is the only success value. The message and
                                        // request id are passed on exactly as the parse produced
                                        // them.
                                        listener.subScreenBrightResult(code == 0, resultMessage, requestId)
                                    }

                                    "clipboard_transmission" -> {
                                        listener.subClipboardTransmissResult(code == 0, resultMessage, requestId)
                                    }

                                    "message_transmission" -> {
                                        listener.subMessageTransmissResult(code == 0, resultMessage, requestId)
                                    }
                                }
                            }

                            "publish_topic" -> {
                                //消息主题发布回调
                                val content = messageJson.getJSONObject("content")
                                // These frames are pushed by the server rather than answering a
                                // request made here. The data field has a different type per
                                // topic: an integer for brightness, a string for the clipboard,
                                // and an object with package_name and message for app messages.
                                val topic = content.getString("topic")
                                when (topic) {
                                    "screen_brightness" -> {
                                        //屏幕亮度变化
                                        val data = content.getInteger("data")
                                        // A missing data value makes the !! throw, so the outer
                                        // catch logs it and the change is not delivered.
                                        listener.screenBrightChange(data!!)
                                    }

                                    "clipboard_transmission" -> {
                                        //云端剪贴板变化回调
                                        val data = content.getString("data")
                                        listener.clipboardCallback(data!!)
                                    }

                                    "message_transmission" -> {
                                        //接收到云端应用发送的消息
                                        val data = content.getJSONObject("data")
                                        // Both fields must be present. If either is null, the !!
                                        // below throws and the message is dropped.
                                        val packageName = data.getString("package_name")
                                        val messageContent = data.getString("message")
                                        listener.messageCallback(packageName!!, messageContent!!)
                                    }
                                }
                            }

                            "sys_screenshot" -> {
                                //云手机截屏结果
                                if (mOperatorListenerMap[SYS_SCREEN_SHOT_KEY] != null) {
                                    // Only a successful reply with a non-empty path starts a
                                    // download, and in that case onResult fires later from the
                                    // download callbacks rather than from this handler. Every
                                    // other case calls onResult(false, ...) right away.
                                    val screenShotListener =
                                        mOperatorListenerMap[SYS_SCREEN_SHOT_KEY] as ScreenShotListener
                                    val code = messageJson.getInteger("code")
                                    val resultMessage = messageJson.getString("message")
                                    val requestId = messageJson.getString("request_id")
                                    // A missing code counts as failure, the same as any non-zero
                                    // code.
                                    if (code != null && code == 0) {
                                        //服务端操作成功
                                        val content = messageJson.getJSONObject("content")
                                        val filePath = content.getString("data")
                                        // filePath!! throws when content has no data, and the
                                        // outer catch logs it with no onResult call. An empty
                                        // string instead takes the else branch below.
                                        if (filePath!!.isNotEmpty()) {
                                            //screenshot文件路径不为空
                                            VcFileUtil.getInstance().downloadScreenshotFile(
                                                filePath,
                                                mControlToken,
                                                mIp,
                                                mForwardServerAddress,
                                                object : FileOperatorListener {
                                                    // Download failure. The message and requestId here
                                                    // are the values VcFileUtil passes in, and they
                                                    // shadow the reply's own values.
                                                    override fun onFail(message: String, requestId: String) {
                                                        XLogUtil.e(TAG_ERROR + "sysScreenshot downloadScreenshotFile fail,filePath is null,message:" + message + "" + ip + ",,,requestId:" + requestId)
                                                        screenShotListener.onResult(false, message, requestId, "")
                                                    }

                                                    // Progress is not passed on; the listener sees only
                                                    // the final result.
                                                    override fun onProgress(progress: Int) {

                                                    }

                                                    // The filePath parameter here shadows the server
                                                    // path read above, and the listener receives this
                                                    // one.
                                                    override fun onSuccess(
                                                        message: String,
                                                        requestId: String,
                                                        filePath: String
                                                    ) {
                                                        XLogUtil.d(TAG + "sysScreenshot downloadScreenshotFile success, message:" + message + "" + ip + ",,,requestId:" + requestId + ",,,filePath:" + filePath)
                                                        screenShotListener.onResult(true, message, requestId, filePath)
                                                    }

                                                })
                                        } else {
                                            //screenshot文件路径为空
                                            XLogUtil.e(TAG_ERROR + "sysScreenshot callback fail,filePath is null,message:" + resultMessage + "" + ip + ",,,requestId:" + requestId)
                                            // The listener receives the fixed text given here; the
                                            // server's own message appears only in the log line
                                            // above.
                                            screenShotListener.onResult(
                                                false,
                                                "filePath is null,download fail ",
                                                requestId!!,
                                                ""
                                            )
                                        }


                                    } else {
                                        //服务端操作失败
                                        XLogUtil.e(TAG_ERROR + "sysScreenshot callback fail,message:" + resultMessage + "" + ip + ",,,requestId:" + requestId)
                                        // If a failed reply lacks its message or request_id, the
                                        // !! throws, the outer catch logs it, and the listener
                                        // gets no call.
                                        screenShotListener.onResult(false, resultMessage!!, requestId!!, "")
                                    }

                                } else {
                                    // Reached only when sysScreenshot has never stored a listener,
                                    // because no entry in mOperatorListenerMap is removed anywhere
                                    // in this class.
                                    XLogUtil.e(TAG_ERROR + "sysScreenshot callback fail,listener==null")
                                }
                            }

                            "sys_clipboard" -> {
                                //设置剪贴板回调
                                if (mOperatorListenerMap[SETTING_CLIP_BOARD_RESULT_KEY] != null) {
                                    // The same pattern repeats for location, shake, hide bar,
                                    // display bar and blow. parseMessage supplies the fields, and
                                    // the stored StreamOperatorListener gets code == 0 as its
                                    // success flag, so a parse failure (code -1) reaches it as
                                    // false.
                                    val messageResult = parseMessage(message)
                                    val requestId = messageResult.request_id
                                    val code = messageResult.code
                                    val resultMessage = messageResult.message
                                    // setClipBoard is the only writer of this key and always
                                    // stores a StreamOperatorListener, so the cast matches what
                                    // was stored.
                                    val callbackListener = mOperatorListenerMap[SETTING_CLIP_BOARD_RESULT_KEY] as StreamOperatorListener
                                    callbackListener?.onCallback(code == 0, resultMessage!!, requestId!!)
                                } else {
                                    XLogUtil.e(TAG_ERROR + "setClipBoard callback fail,listener==null")
                                }
                            }

                            "virtual_location" -> {
                                //设置虚拟定位回调
                                if (mOperatorListenerMap[SETTING_GPS_RESULT_KEY] != null) {
                                    // setttingGps is the only writer of this key.
                                    val messageResult = parseMessage(message)
                                    val requestId = messageResult.request_id
                                    val code = messageResult.code
                                    val resultMessage = messageResult.message
                                    val callbackListener = mOperatorListenerMap[SETTING_GPS_RESULT_KEY] as StreamOperatorListener
                                    callbackListener?.onCallback(code == 0, resultMessage!!, requestId!!)
                                } else {
                                    XLogUtil.e(TAG_ERROR + "setttingGps callback fail,listener==null")
                                }
                            }

                            "sys_shake" -> {
                                //设置震动回调
                                if (mOperatorListenerMap[SETTING_SHAKE_RESULT_KEY] != null) {
                                    // setttingShake is the only writer of this key.
                                    val messageResult = parseMessage(message)
                                    val requestId = messageResult.request_id
                                    val code = messageResult.code
                                    val resultMessage = messageResult.message
                                    val callbackListener = mOperatorListenerMap[SETTING_SHAKE_RESULT_KEY] as StreamOperatorListener
                                    callbackListener?.onCallback(code == 0, resultMessage!!, requestId!!)
                                } else {
                                    XLogUtil.e(TAG_ERROR + "setttingShake callback fail,listener==null")
                                }
                            }

                            "sys_hide_bar" -> {
                                //隐藏导航栏回调
                                if (mOperatorListenerMap[HIDE_BAR_RESULT_KEY] != null) {
                                    // hideBar is the only writer of this key.
                                    val messageResult = parseMessage(message)
                                    val requestId = messageResult.request_id
                                    val code = messageResult.code
                                    val resultMessage = messageResult.message
                                    val callbackListener = mOperatorListenerMap[HIDE_BAR_RESULT_KEY] as StreamOperatorListener
                                    callbackListener?.onCallback(code == 0, resultMessage!!, requestId!!)
                                } else {
                                    XLogUtil.e(TAG_ERROR + "hideBar callback fail,listener==null")
                                }
                            }

                            "sys_display_bar" -> {
                                //显示导航栏回调
                                if (mOperatorListenerMap[DISPLAY_BAR_RESULT_KEY] != null) {
                                    // displayBar is the only writer of this key.
                                    val messageResult = parseMessage(message)
                                    val requestId = messageResult.request_id
                                    val code = messageResult.code
                                    val resultMessage = messageResult.message
                                    val callbackListener = mOperatorListenerMap[DISPLAY_BAR_RESULT_KEY] as StreamOperatorListener
                                    callbackListener?.onCallback(code == 0, resultMessage!!, requestId!!)
                                } else {
                                    XLogUtil.e(TAG_ERROR + "displayBar callback fail,listener==null")
                                }
                            }

                            "sys_get_bar_status" -> {
                                //获取导航栏状态回调
                                if (mOperatorListenerMap[GET_BAR_STATUS_KEY] != null) {
                                    val callbackListener =
                                        mOperatorListenerMap[GET_BAR_STATUS_KEY] as BarStatusListener
                                    // Unlike the StreamOperatorListener branches, this one reads
                                    // the raw JSON itself instead of calling parseMessage, because
                                    // it also needs content.status. A missing or non-zero code
                                    // gives status -1, the same value getBarStatus reports when it
                                    // is not connected.
                                    val code = messageJson.getInteger("code")
                                    val status: Int
                                    if (code != null && code == 0) {
                                        // When code is 0 but content or status is missing, the
                                        // call on null or the unboxing into Int throws, and the
                                        // outer catch drops the reply with no listener call.
                                        status = messageJson.getJSONObject("content").getInteger("status")
                                    } else {
                                        status = -1
                                    }
                                    val requestId = messageJson.getString("request_id")
                                    val resultMessage = messageJson.getString("message")
                                    callbackListener?.onResult(status, resultMessage!!, requestId!!)
                                } else {
                                    XLogUtil.e(TAG_ERROR + "getBarStatus callback fail,listener==null")
                                }
                            }

                            "sys_get_screen_orientation" -> {
                                //获取当前设备屏幕方向
                                if (mOperatorListenerMap[GET_SCREEN_ORIENTATION_KEY] != null) {
                                    val orientaionListener =
                                        mOperatorListenerMap[GET_SCREEN_ORIENTATION_KEY] as ScreenOrientationListener
                                    // orientation is read before code is checked, so a failure
                                    // reply without content throws here and is only logged. This
                                    // path has no -1 fallback, unlike the bar status branch.
                                    val orientation = messageJson.getJSONObject("content").getInteger("orientation")
                                    val requestId = messageJson.getString("request_id")
                                    // This local named message shadows the handler's parameter
                                    // until the end of the branch.
                                    val message = messageJson.getString("message")
                                    orientaionListener?.onResult(orientation!!,message!!,requestId!!)
                                } else {
                                    XLogUtil.e(TAG_ERROR + "getScreenOrientation callback fail,listener==null")
                                }
                            }

                            "sys_blow" -> {
                                //设置吹气回调
                                if (mOperatorListenerMap[SETTING_BLOW_RESULT_KEY] != null) {
                                    // setttingBlow is the only writer of this key.
                                    val messageResult = parseMessage(message)
                                    val requestId = messageResult.request_id
                                    val code = messageResult.code
                                    val resultMessage = messageResult.message
                                    val callbackListener = mOperatorListenerMap[SETTING_BLOW_RESULT_KEY] as StreamOperatorListener
                                    callbackListener?.onCallback(code == 0, resultMessage!!, requestId!!)
                                } else {
                                    XLogUtil.e(TAG_ERROR + "setttingBlow callback fail,listener==null")
                                }
                            }
                        }

                    } catch (e: Exception) {
                        XLogUtil.e(TAG_ERROR + "onRecMessage parse message Exception:" + e.stackTraceToString())
                    }
                }
            })
    }

    /**
     * 断开连接
     */
    fun disconnect() {
        // Does nothing when no connection is held. It clears the connection and the subscribe
        // listener but keeps mOperatorListenerMap and the stored token, address and ip. A later
        // buildConnect overwrites those values, and earlier operation listeners stay registered.
        mClientConnect?.let {
            WebSocketManager.getInstance().closeConnect(it)
            mClientConnect = null
            mSubscribeTopicListener = null
        }
    }

    /**
     * 订阅屏幕亮度主题
     */
    fun subscribeScreenBrightnessTopic() {
        // The request id is created before the connection check so the failure callback can carry
        // one as well. No listener is stored in the map: onRecMessage matches the reply by topic
        // and passes it to the listener given to buildConnect.
        val requestId = RequestIdCreatUtil.creatId()
        XLogUtil.d(TAG + "subscribeScreenBrightnessTopic requestId:" + requestId)
        val reqSubscribeTopic = ReqSubscribeTopic("screen_brightness")
        // The subscribe requests send a timeout of 30000 inside the message, twice the 15000 the
        // operation requests use. This class does not time out any request itself.
        val messageInfo =
            MessageInfo(request_id = requestId, type = "subscribe_topic", content = reqSubscribeTopic, timeout = 30000)
        if (mClientConnect != null) {
            WebSocketManager.getInstance().sendMessage(
                mClientConnect!!.client,
                mClientConnect!!.instanceId, mClientConnect!!.ip, JSON.toJSONString(messageInfo)
            )
        } else {
            // After disconnect this listener is null too, so in that case the failure is only
            // logged.
            mSubscribeTopicListener?.subScreenBrightResult(false, "connection error,subscribe screen bright fail", requestId)
            XLogUtil.e(TAG_ERROR + "subscribeScreenBrightnessTopic fail mClientConnect==null,,,requestId:" + requestId)
        }
    }

    /**
     * 订阅剪贴板主题
     */
    fun subscribeClipboardTopic() {
        // Same flow as subscribeScreenBrightnessTopic, for the clipboard_transmission topic. Later
        // clipboard pushes arrive as publish_topic frames and reach clipboardCallback.
        val requestId = RequestIdCreatUtil.creatId()
        XLogUtil.d(TAG + "subscribeClipboardTopic requestId:" + requestId)
        val reqSubscribeTopic = ReqSubscribeTopic("clipboard_transmission")
        val messageInfo =
            MessageInfo(request_id = requestId, type = "subscribe_topic", content = reqSubscribeTopic, timeout = 30000)
        if (mClientConnect != null) {
            WebSocketManager.getInstance().sendMessage(
                mClientConnect!!.client,
                mClientConnect!!.instanceId, mClientConnect!!.ip, JSON.toJSONString(messageInfo)
            )
        } else {
            mSubscribeTopicListener?.subClipboardTransmissResult(false, "connection error,subscribe clipboard fail", requestId)
            XLogUtil.e(TAG_ERROR + "subscribeClipboardTopic fail mClientConnect==null,,,requestId:" + requestId)
        }
    }

    /**
     * 订阅与云端应用消息主题
     */
    fun subscribeMessageTransmissTopic() {
        // Same flow as subscribeScreenBrightnessTopic, for the message_transmission topic.
        // Messages from cloud apps then arrive as publish_topic frames and reach messageCallback.
        val requestId = RequestIdCreatUtil.creatId()
        XLogUtil.d(TAG + "subscribeMessageTransmissTopic requestId:" + requestId)
        val reqSubscribeTopic = ReqSubscribeTopic("message_transmission")
        val messageInfo =
            MessageInfo(request_id = requestId, type = "subscribe_topic", content = reqSubscribeTopic, timeout = 30000)
        if (mClientConnect != null) {
            WebSocketManager.getInstance().sendMessage(
                mClientConnect!!.client,
                mClientConnect!!.instanceId, mClientConnect!!.ip, JSON.toJSONString(messageInfo)
            )
        } else {
            mSubscribeTopicListener?.subMessageTransmissResult(false, "connection error,subscribe message transmiss fail", requestId)
            XLogUtil.e(TAG_ERROR + "subscribeMessageTransmissTopic fail mClientConnect==null,,,requestId:" + requestId)
        }
    }

    /**
     * 截屏
     * @param mode:截屏模式
     * @param disable:禁用标志
     */
    fun sysScreenshot(mode: Int, disable: Boolean = false, listener: ScreenShotListener) {
        // disable defaults to false. mode and disable are sent as given, without any checks.
        val requestId = RequestIdCreatUtil.creatId()
        XLogUtil.d(TAG + "sysScreenshot requestId:" + requestId + ",,,disable:" + disable + ",,,ScreenShotListener:" + listener)
        val req = ReqScreenShot(mode, disable)
        val messageInfo = MessageInfo(request_id = requestId, type = "sys_screenshot", content = req, timeout = 15000)
        if (mClientConnect != null) {
            // Stored only on the connected path and before the send, so the listener is in place
            // before a reply can arrive. It replaces any earlier screenshot listener.
            mOperatorListenerMap[SYS_SCREEN_SHOT_KEY] = listener
            WebSocketManager.getInstance().sendMessage(
                mClientConnect!!.client,
                mClientConnect!!.instanceId, mClientConnect!!.ip, JSON.toJSONString(messageInfo)
            )
        } else {
            // Called at once on the caller's thread, with an empty path.
            listener.onResult(false, "not connected,sysScreenshot fail", requestId, "")
            XLogUtil.e(TAG_ERROR + "sysScreenshot fail mClientConnect==null,,,requestId:" + requestId + ",,,ScreenShotListener:" + listener)
        }
    }

    /**
     * 向云端剪贴板粘贴心的文本
     * @param text:需要粘贴的文本
     */
    fun setClipBoard(text: String, listener: StreamOperatorListener) {
        // The text is sent unchanged, and an empty string is sent as well.
        val requestId = RequestIdCreatUtil.creatId()
        XLogUtil.d(TAG + "setClipBoard requestId:" + requestId)
        val req = ReqClipboard(text)
        val messageInfo = MessageInfo(request_id = requestId, type = "sys_clipboard", content = req, timeout = 15000)
        if (mClientConnect != null) {
            // Replaces any earlier clipboard listener. The reply is delivered in the sys_clipboard
            // branch of onRecMessage.
            mOperatorListenerMap[SETTING_CLIP_BOARD_RESULT_KEY] = listener
            WebSocketManager.getInstance().sendMessage(
                mClientConnect!!.client,
                mClientConnect!!.instanceId, mClientConnect!!.ip, JSON.toJSONString(messageInfo)
            )
        } else {
            listener.onCallback(false, "not connected,setClipBoard fail", requestId)
            XLogUtil.e(TAG_ERROR + "setClipBoard fail mClientConnect==null,,,requestId:" + requestId + ",,,StreamOperatorListener:" + listener)
        }
    }

    /**
     * 设置虚拟定位
     * @param longitude:经度
     * @param latitude:纬度
     */
    fun setttingGps(longitude: String, latitude: String, listener: StreamOperatorListener) {
        // Longitude and latitude are passed as strings without parsing or range checks.
        val requestId = RequestIdCreatUtil.creatId()
        XLogUtil.d(TAG + "setttingGps requestId:" + requestId + ",,,longitude:" + longitude + ",,,latitude:" + latitude)
        val req = ReqVirtualLocation(longitude, latitude)
        val messageInfo =
            MessageInfo(request_id = requestId, type = "virtual_location", content = req, timeout = 15000)
        if (mClientConnect != null) {
            // Replaces any earlier location listener. The reply arrives as virtual_location.
            mOperatorListenerMap[SETTING_GPS_RESULT_KEY] = listener
            WebSocketManager.getInstance().sendMessage(
                mClientConnect!!.client,
                mClientConnect!!.instanceId, mClientConnect!!.ip, JSON.toJSONString(messageInfo)
            )
        } else {
            listener.onCallback(false, "not connected,settting gps fail", requestId)
            XLogUtil.e(TAG_ERROR + "setttingGps fail mClientConnect==null,,,requestId:" + requestId + ",,,StreamOperatorListener:" + listener)
        }
    }

    /**
     * 设置震动
     */
    fun setttingShake(second: Int, listener: StreamOperatorListener) {
        // second is sent as given; zero or negative values are not filtered here.
        val requestId = RequestIdCreatUtil.creatId()
        XLogUtil.d(TAG + "setttingShake requestId:" + requestId)
        val req = ReqSettingShake(second)
        val messageInfo = MessageInfo(request_id = requestId, type = "sys_shake", content = req, timeout = 15000)
        if (mClientConnect != null) {
            // Replaces any earlier shake listener. The reply arrives as sys_shake.
            mOperatorListenerMap[SETTING_SHAKE_RESULT_KEY] = listener
            WebSocketManager.getInstance().sendMessage(
                mClientConnect!!.client,
                mClientConnect!!.instanceId, mClientConnect!!.ip, JSON.toJSONString(messageInfo)
            )
        } else {
            listener.onCallback(false, "not connected,settting shake fail", requestId)
            XLogUtil.e(TAG_ERROR + "setttingShake fail mClientConnect==null,,,requestId:" + requestId + ",,,StreamOperatorListener:" + listener)
        }
    }

    /**
     * 设置吹气
     */
    fun setttingBlow(second: Int, listener: StreamOperatorListener) {
        // second is sent as given, the same as in setttingShake.
        val requestId = RequestIdCreatUtil.creatId()
        XLogUtil.d(TAG + "setttingBlow requestId:" + requestId)
        val req = ReqSettingBlow(second)
        val messageInfo = MessageInfo(request_id = requestId, type = "sys_blow", content = req, timeout = 15000)
        if (mClientConnect != null) {
            // Replaces any earlier blow listener. The reply arrives as sys_blow.
            mOperatorListenerMap[SETTING_BLOW_RESULT_KEY] = listener
            WebSocketManager.getInstance().sendMessage(
                mClientConnect!!.client,
                mClientConnect!!.instanceId, mClientConnect!!.ip, JSON.toJSONString(messageInfo)
            )
        } else {
            listener.onCallback(false, "not connected,settting blow fail", requestId)
            XLogUtil.e(TAG_ERROR + "setttingBlow fail mClientConnect==null,,,requestId:" + requestId + ",,,StreamOperatorListener:" + listener)
        }
    }

    /**
     * 向云端应用发送消息
     * @param packageName:应用包名
     * @param message:向应用发送的消息
     */
    fun sendMessageToApp(packageName: String, message: String) {
        // No listener is stored, and onRecMessage has no branch for an app_message_transmission
        // reply, so the caller learns nothing about a send made while connected.
        val requestId = RequestIdCreatUtil.creatId()
        XLogUtil.d(TAG + "sendMessageToApp requestId:" + requestId + ",,,packageName:" + packageName + ",,,message:" + message)
        val req = ReqTransmissAppMessage(packageName, message)
        val messageInfo =
            MessageInfo(request_id = requestId, type = "app_message_transmission", content = req, timeout = 30000)
        if (mClientConnect != null) {
            WebSocketManager.getInstance().sendMessage(
                mClientConnect!!.client,
                mClientConnect!!.instanceId, mClientConnect!!.ip, JSON.toJSONString(messageInfo)
            )
        } else {
            // Failure is reported through messageCallback, the same callback that delivers
            // incoming app messages, with the error text passed as the message.
            mSubscribeTopicListener?.messageCallback(packageName,"connection error,send message to app fail")
            XLogUtil.e(TAG_ERROR + "sendMessageToApp fail mClientConnect==null,,,requestId:" + requestId + ",,,packageName:" + packageName + ",,,message:" + message)
        }
    }

    /**
     * 隐藏导航栏
     */
    fun hideBar(listener: StreamOperatorListener) {
        val requestId = RequestIdCreatUtil.creatId()
        XLogUtil.d(TAG + "hideBar requestId:" + requestId)
        // Built with MessageInfo3 from the id, type and timeout only; this request passes no
        // content object.
        val messageInfo =
            MessageInfo3(requestId, "sys_hide_bar", 15000)
        if (mClientConnect != null) {
            // Replaces any earlier hide-bar listener. The reply arrives as sys_hide_bar.
            mOperatorListenerMap[HIDE_BAR_RESULT_KEY] = listener
            WebSocketManager.getInstance().sendMessage(
                mClientConnect!!.client,
                mClientConnect!!.instanceId, mClientConnect!!.ip, JSON.toJSONString(messageInfo)
            )
        } else {
            listener.onCallback(false, "not connected,hideBar fail", requestId)
            XLogUtil.e(TAG_ERROR + "hideBar fail mClientConnect==null,,,requestId:" + requestId + ",,,StreamOperatorListener:" + listener)
        }
    }

    /**
     * 显示导航栏
     */
    fun displayBar(listener: StreamOperatorListener) {
        val requestId = RequestIdCreatUtil.creatId()
        XLogUtil.d(TAG + "displayBar requestId:" + requestId)
        // Same request shape as hideBar, with type sys_display_bar.
        val messageInfo =
            MessageInfo3(requestId, "sys_display_bar", 15000)
        if (mClientConnect != null) {
            mOperatorListenerMap[DISPLAY_BAR_RESULT_KEY] = listener
            WebSocketManager.getInstance().sendMessage(
                mClientConnect!!.client,
                mClientConnect!!.instanceId, mClientConnect!!.ip, JSON.toJSONString(messageInfo)
            )
        } else {
            listener.onCallback(false, "not connected,displayBar fail", requestId)
            XLogUtil.e(TAG_ERROR + "displayBar fail mClientConnect==null,,,requestId:" + requestId + ",,,StreamOperatorListener:" + listener)
        }
    }

    /**
     * 获取导航栏状态
     */
    fun getBarStatus(listener: BarStatusListener) {
        // Same request shape as hideBar. The reply is read in the sys_get_bar_status branch, which
        // pulls the status out of content.
        val requestId = RequestIdCreatUtil.creatId()
        XLogUtil.d(TAG + "getBarStatus requestId:" + requestId + ",,,BarStatusListener:" + listener)
        val messageInfo =
            MessageInfo3(requestId, "sys_get_bar_status", 15000)
        if (mClientConnect != null) {
            mOperatorListenerMap[GET_BAR_STATUS_KEY] = listener
            WebSocketManager.getInstance().sendMessage(
                mClientConnect!!.client,
                mClientConnect!!.instanceId, mClientConnect!!.ip, JSON.toJSONString(messageInfo)
            )
        } else {
            // -1 is also the status the receive handler gives a failed reply, so a listener can
            // treat -1 as failure on both paths.
            listener.onResult(-1, "not connected,getBarStatus fail", requestId)
            XLogUtil.e(TAG_ERROR + "getBarStatus fail mClientConnect==null,,,requestId:" + requestId + ",,,BarStatusListener:" + listener)
        }
    }

    /**
     * 获取当前设备屏幕方向
     */
    fun getScreenOrientation(listener: ScreenOrientationListener){
        // Same request shape as hideBar. The reply carries the orientation inside content.
        val requestId = RequestIdCreatUtil.creatId()
        XLogUtil.d(TAG + "getScreenOrientation requestId:" + requestId + ",,,ScreenOrientationListener:" + listener)
        val messageInfo =
            MessageInfo3(requestId, "sys_get_screen_orientation", 15000)
        if (mClientConnect != null) {
            mOperatorListenerMap[GET_SCREEN_ORIENTATION_KEY] = listener
            WebSocketManager.getInstance().sendMessage(
                mClientConnect!!.client,
                mClientConnect!!.instanceId, mClientConnect!!.ip, JSON.toJSONString(messageInfo)
            )
        } else {
            // -1 as the orientation marks the not-connected failure.
            listener.onResult(-1, "not connected,getScreenOrientation fail", requestId)
            XLogUtil.e(TAG_ERROR + "getScreenOrientation fail mClientConnect==null,,,requestId:" + requestId + ",,,ScreenOrientationListener:" + listener)
        }
    }

    /**
     * sendAccelerometerSensorData 发送加速度感应器数据到云端
     * [x] 加速度在 X 轴上的分量。
     * [y] 加速度在 Y 轴上的分量。
     * [z] 加速度在 Z 轴上的分量。
     * 距上次采样超过100ms且变化速度超过阈值时才发送
     */
    fun sendAccelerometerSensorData(x: Float, y: Float, z: Float) {
        // A sample that arrives within 100 ms of the last accepted one is dropped and does not
        // update the stored values.
        val currentTime = System.currentTimeMillis()
        val lastUpdate = lastAccelerometerUpdate
        if (currentTime - lastUpdate > 100) {
            lastAccelerometerUpdate = currentTime
            // Change is measured on the sum of the three axes, so opposite changes cancel out. For
            // example, x rising by 1 while y falls by 1 gives 0, and nothing is sent.
            val sddvation = x + y + z - lastAccelerometerX - lastAccelerometerY - lastAccelerometerZ
            // The change is divided by the elapsed milliseconds and then scaled by 10000. Example:
            // stored sum 0 and new x + y + z = 1.0 after 150 ms give 1.0 / 150 * 10000 ≈ 66.7,
            // above 60, so the sample is sent; the same change after 200 ms gives 50 and is not
            // sent. On the first call lastUpdate is 0, so the elapsed time is the whole
            // epoch-millisecond clock value and speed comes out near zero, which means that sample
            // normally becomes only the baseline.
            val speed = sddvation.absoluteValue / (currentTime - lastUpdate) * 10000
            if (speed > 60) {
                val requestId = RequestIdCreatUtil.creatId()
                XLogUtil.d(TAG + "sendAccelerometerSensorData requestId:" + requestId + "" + x + "" + y + "" + z)
                // Frame layout, big-endian: a 2-byte short (14 for this sensor), a 4-byte int 12,
                // then x, y and z as 4-byte floats, 2 + 4 + 12 = 18 bytes. The int equals the byte
                // count of the floats that follow it.
                val accelerometerByteBuffer = ByteBuffer.allocate(18)
                accelerometerByteBuffer.order(ByteOrder.BIG_ENDIAN)
                accelerometerByteBuffer.putShort(14)
                accelerometerByteBuffer.putInt(12)
                accelerometerByteBuffer.putFloat(x)
                accelerometerByteBuffer.putFloat(y)
                accelerometerByteBuffer.putFloat(z)
                // flip sets the limit to the 18 bytes written and moves the position back to 0, so
                // the sender reads the whole frame from its start.
                accelerometerByteBuffer.flip()
                if (mClientConnect != null) {
                    WebSocketManager.getInstance().sendMessage(
                        mClientConnect!!.client,
                        mClientConnect!!.instanceId, mClientConnect!!.ip, accelerometerByteBuffer
                    )
                } else {
                    XLogUtil.e(TAG_ERROR + "sendAccelerometerSensorData fail mClientConnect==null,,,requestId:" + requestId)
                }
            }
            // Stored whenever the 100 ms gate passes, whether or not the frame was sent, so the
            // next comparison is against the latest accepted sample rather than the last one sent.
            lastAccelerometerX = x
            lastAccelerometerY = y
            lastAccelerometerZ = z
        }
    }

    /**
     * sendGyroscopeSensorData 发送陀螺仪传感器数据到云端
     * [x] 转轴角速度向量在 X 轴上的分量。
     * [y] 转轴角速度向量在 Y 轴上的分量。
     * [z] 转轴角速度向量在 Z 轴上的分量。
     */
    fun sendGyroscopeSensorData(x: Float, y: Float, z: Float) {
        // Same gate, change measure and frame as sendAccelerometerSensorData, with threshold 30
        // and short 17.
        val currentTime = System.currentTimeMillis()
        val lastUpdate = lastGyroscopeUpdate
        if (currentTime - lastUpdate > 100) {
            lastGyroscopeUpdate = currentTime
            val sddvation = x + y + z - lastGyroscopeX - lastGyroscopeY - lastGyroscopeZ
            val speed = sddvation.absoluteValue / (currentTime - lastUpdate) * 10000
            // Example: a sum change of 0.5 over 120 ms gives 0.5 / 120 * 10000 ≈ 41.7, which
            // passes 30 here but would not pass the accelerometer's 60.
            if (speed > 30) {
                val requestId = RequestIdCreatUtil.creatId()
                XLogUtil.d(TAG + "sendGyroscopeSensorData requestId:" + requestId + "" + x + "" + y + "" + z)
                val gyroscopedByteBuffer = ByteBuffer.allocate(18)
                gyroscopedByteBuffer.order(ByteOrder.BIG_ENDIAN)
                gyroscopedByteBuffer.putShort(17)
                gyroscopedByteBuffer.putInt(12)
                gyroscopedByteBuffer.putFloat(x)
                gyroscopedByteBuffer.putFloat(y)
                gyroscopedByteBuffer.putFloat(z)
                gyroscopedByteBuffer.flip()
                if (mClientConnect != null) {
                    WebSocketManager.getInstance().sendMessage(
                        mClientConnect!!.client,
                        mClientConnect!!.instanceId, mClientConnect!!.ip, gyroscopedByteBuffer
                    )
                } else {
                    XLogUtil.e(TAG_ERROR + "sendGyroscopeSensorData fail mClientConnect==null,,,requestId:" + requestId)
                }
            }
            // Updated on every sample that passes the time gate, sent or not.
            lastGyroscopeX = x
            lastGyroscopeY = y
            lastGyroscopeZ = z
        }
    }

    /**
     * sendLightSensorData 发送光线传感器数据到云端
     * [x] 当前环境的光照度值
     */
    fun sendLightSensorData(x: Float) {
        // No throttle and no stored state: every call logs and sends a frame. The 10-byte frame is
        // short 18, int 4 (the size of the single float), then the reading x.
        val requestId = RequestIdCreatUtil.creatId()
        XLogUtil.d(TAG + "sendLightSensorData requestId:" + requestId + ",,,lightLevel:" + x)
        val lightByteBuffer = ByteBuffer.allocate(10)
        lightByteBuffer.order(ByteOrder.BIG_ENDIAN)
        lightByteBuffer.putShort(18)
        lightByteBuffer.putInt(4)
        lightByteBuffer.putFloat(x)
        // flip makes the buffer readable from byte 0 to byte 10.
        lightByteBuffer.flip()
        if (mClientConnect != null) {
            WebSocketManager.getInstance().sendMessage(
                mClientConnect!!.client,
                mClientConnect!!.instanceId, mClientConnect!!.ip, lightByteBuffer
            )
        } else {
            XLogUtil.e(TAG_ERROR + "sendLightSensorData fail mClientConnect==null,,,requestId:" + requestId)
        }
    }

    /**
     * sendMagneticFieldSensorData 发送地磁传感器数据到云端
     * [x] 地磁向量在 X 轴上的分量
     * [y] 地磁向量在 Y 轴上的分量
     * [z] 地磁向量在 Z 轴上的分量
     */
    fun sendMagneticFieldSensorData(x: Float, y: Float, z: Float) {
        // Same gate and frame as the accelerometer path, with threshold 30 and short 15.
        val currentTime = System.currentTimeMillis()
        val lastUpdate = lastMagneticFieldUpdate
        if (currentTime - lastUpdate > 100) {
            lastMagneticFieldUpdate = currentTime
            val sddvation = x + y + z - lastMagneticFieldX - lastMagneticFieldY - lastMagneticFieldZ
            val speed = sddvation.absoluteValue / (currentTime - lastUpdate) * 10000
            // Example: a sum change of 0.4 over 110 ms gives about 36.4, above 30, so it is sent.
            if (speed > 30) {
                val requestId = RequestIdCreatUtil.creatId()
                XLogUtil.d(TAG + "sendMagneticFieldSensorData requestId:" + requestId + "" + x + "" + y + "" + z)
                val mByteBuffer = ByteBuffer.allocate(18)
                mByteBuffer.order(ByteOrder.BIG_ENDIAN)
                mByteBuffer.putShort(15)
                mByteBuffer.putInt(12)
                mByteBuffer.putFloat(x)
                mByteBuffer.putFloat(y)
                mByteBuffer.putFloat(z)
                mByteBuffer.flip()
                if (mClientConnect != null) {
                    WebSocketManager.getInstance().sendMessage(
                        mClientConnect!!.client,
                        mClientConnect!!.instanceId, mClientConnect!!.ip, mByteBuffer
                    )
                } else {
                    XLogUtil.e(TAG_ERROR + "sendMagneticFieldSensorData fail mClientConnect==null,,,requestId:" + requestId)
                }
            }
            // Baseline for the next magnetic sample, updated even when nothing was sent.
            lastMagneticFieldX = x
            lastMagneticFieldY = y
            lastMagneticFieldZ = z
        }
    }

    /**
     * sendOrientationSensorData 发送方向传感器数据到云端
     * [x] 物体偏离某一方向的角度.
     * [y] 物体在Y轴上的倾斜方向
     * [z] 物体在Z轴上的倾斜方向
     */
    fun sendOrientationSensorData(x: Float, y: Float, z: Float) {
        // Same gate and frame as the accelerometer path, with threshold 100 and short 16, the
        // highest threshold among these sensors.
        val currentTime = System.currentTimeMillis()
        val lastUpdate = lastOrientationUpdate
        if (currentTime - lastUpdate > 100) {
            lastOrientationUpdate = currentTime
            val sddvation = x + y + z - lastOrientationX - lastOrientationY - lastOrientationZ
            val speed = sddvation.absoluteValue / (currentTime - lastUpdate) * 10000
            // Example: a sum change of 2 over 150 ms gives about 133, above 100, so it is sent; a
            // change of 1 over 150 ms gives about 67 and is not.
            if (speed > 100) {
                val requestId = RequestIdCreatUtil.creatId()
                XLogUtil.d(TAG + "sendOrientationSensorData requestId:" + requestId + "" + x + "" + y + "" + z)
                val mByteBuffer = ByteBuffer.allocate(18)
                mByteBuffer.order(ByteOrder.BIG_ENDIAN)
                mByteBuffer.putShort(16)
                mByteBuffer.putInt(12)
                mByteBuffer.putFloat(x)
                mByteBuffer.putFloat(y)
                mByteBuffer.putFloat(z)
                mByteBuffer.flip()
                if (mClientConnect != null) {
                    WebSocketManager.getInstance().sendMessage(
                        mClientConnect!!.client,
                        mClientConnect!!.instanceId, mClientConnect!!.ip, mByteBuffer
                    )
                } else {
                    XLogUtil.e(TAG_ERROR + "sendOrientationSensorData fail mClientConnect==null,,,requestId:" + requestId)
                }
            }
            // Baseline for the next orientation sample, updated even when nothing was sent.
            lastOrientationX = x
            lastOrientationY = y
            lastOrientationZ = z
        }
    }

    /**
     * sendGravitySensorData 发送重力传感器数据到云端
     * [x] 重力在 X 轴上的分量。
     * [y] 重力在 Y 轴上的分量。
     * [z] 重力在 Z 轴上的分量。
     */
    fun sendGravitySensorData(x: Float, y: Float, z: Float) {
        // Same gate and frame as the accelerometer path, with threshold 40 and short 13.
        val currentTime = System.currentTimeMillis()
        val lastUpdate = lastGravityUpdate
        if (currentTime - lastUpdate > 100) {
            lastGravityUpdate = currentTime
            val sddvation = x + y + z - lastGravityX - lastGravityY - lastGravityZ
            val speed = sddvation.absoluteValue / (currentTime - lastUpdate) * 10000
            // Example: a sum change of 0.5 over 110 ms gives about 45.5, above 40, so it is sent.
            if (speed > 40) {
                val requestId = RequestIdCreatUtil.creatId()
                XLogUtil.d(TAG + "sendGravitySensorData requestId:" + requestId + "" + x + "" + y + "" + z)
                val mByteBuffer = ByteBuffer.allocate(18)
                mByteBuffer.order(ByteOrder.BIG_ENDIAN)
                mByteBuffer.putShort(13)
                mByteBuffer.putInt(12)
                mByteBuffer.putFloat(x)
                mByteBuffer.putFloat(y)
                mByteBuffer.putFloat(z)
                mByteBuffer.flip()
                if (mClientConnect != null) {
                    WebSocketManager.getInstance().sendMessage(
                        mClientConnect!!.client,
                        mClientConnect!!.instanceId, mClientConnect!!.ip, mByteBuffer
                    )
                } else {
                    XLogUtil.e(TAG_ERROR + "sendGravitySensorData fail mClientConnect==null,,,requestId:" + requestId)
                }
            }
            // Baseline for the next gravity sample, updated even when nothing was sent.
            lastGravityX = x
            lastGravityY = y
            lastGravityZ = z
        }
    }

    /**
     * sendRotationVectorSensorData 发送旋转向量传感器数据到云端
     * [x] 设备的旋转向量在 X 轴上的分量。
     * [y] 设备的旋转向量在 Y 轴上的分量。
     * [z] 设备的旋转向量在 Z 轴上的分量。
     */
    fun sendRotationVectorSensorData(x: Float, y: Float, z: Float) {
        // Same gate and frame as the accelerometer path, with threshold 2, the lowest here, and
        // short 22.
        val currentTime = System.currentTimeMillis()
        val lastUpdate = lastRotationVectorUpdate
        if (currentTime - lastUpdate > 100) {
            lastRotationVectorUpdate = currentTime
            val sddvation = x + y + z - lastRotationVectorX - lastRotationVectorY - lastRotationVectorZ
            val speed = sddvation.absoluteValue / (currentTime - lastUpdate) * 10000
            // Example: a sum change of 0.03 over 120 ms gives 0.03 / 120 * 10000 = 2.5, above 2,
            // so even this small change is sent.
            if (speed > 2) {
                val requestId = RequestIdCreatUtil.creatId()
                XLogUtil.d(TAG + "sendRotationVectorSensorData requestId:" + requestId + "" + x + "" + y + "" + z)
                val mByteBuffer = ByteBuffer.allocate(18)
                mByteBuffer.order(ByteOrder.BIG_ENDIAN)
                mByteBuffer.putShort(22)
                mByteBuffer.putInt(12)
                mByteBuffer.putFloat(x)
                mByteBuffer.putFloat(y)
                mByteBuffer.putFloat(z)
                mByteBuffer.flip()
                if (mClientConnect != null) {
                    WebSocketManager.getInstance().sendMessage(
                        mClientConnect!!.client,
                        mClientConnect!!.instanceId, mClientConnect!!.ip, mByteBuffer
                    )
                } else {
                    XLogUtil.e(TAG_ERROR + "sendRotationVectorSensorData fail mClientConnect==null,,,requestId:" + requestId)
                }
            }
            // Baseline for the next rotation vector sample, updated even when nothing was sent.
            lastRotationVectorX = x
            lastRotationVectorY = y
            lastRotationVectorZ = z
        }
    }

    /**
     * sendLinearAccelerationSensorData 发送线性加速度传感器数据到云端
     * [x] 线性加速度在 X 轴上的分量。
     * [y] 线性加速度在 Y 轴上的分量。
     * [z] 线性加速度在 Z 轴上的分量。
     */
    fun sendLinearAccelerationSensorData(x: Float, y: Float, z: Float) {
        // Same gate and frame as the accelerometer path, with threshold 60 and short 21.
        val currentTime = System.currentTimeMillis()
        val lastUpdate = lastLinearAccelerationUpdate
        if (currentTime - lastUpdate > 100) {
            lastLinearAccelerationUpdate = currentTime
            val sddvation = x + y + z - lastLinearAccelerationX - lastLinearAccelerationY - lastLinearAccelerationZ
            val speed = sddvation.absoluteValue / (currentTime - lastUpdate) * 10000
            // Example: a sum change of 0.8 over 125 ms gives 64, above 60, so it is sent.
            if (speed > 60) {
                val requestId = RequestIdCreatUtil.creatId()
                XLogUtil.d(TAG + "sendLinearAccelerationSensorData requestId:" + requestId + "" + x + "" + y + "" + z)
                val mByteBuffer = ByteBuffer.allocate(18)
                mByteBuffer.order(ByteOrder.BIG_ENDIAN)
                mByteBuffer.putShort(21)
                mByteBuffer.putInt(12)
                mByteBuffer.putFloat(x)
                mByteBuffer.putFloat(y)
                mByteBuffer.putFloat(z)
                mByteBuffer.flip()
                if (mClientConnect != null) {
                    WebSocketManager.getInstance().sendMessage(
                        mClientConnect!!.client,
                        mClientConnect!!.instanceId, mClientConnect!!.ip, mByteBuffer
                    )
                } else {
                    XLogUtil.e(TAG_ERROR + "sendLinearAccelerationSensorData fail mClientConnect==null,,,requestId:" + requestId)
                }
            }
            // Baseline for the next linear acceleration sample, updated even when nothing was
            // sent.
            lastLinearAccelerationX = x
            lastLinearAccelerationY = y
            lastLinearAccelerationZ = z
        }
    }

    /**
     * sendPressureSensorData 发送压力传感器数据到云端
     * [pressureValue] 环境压力大小
     */
    fun sendPressureSensorData(pressureValue: Float) {
        // No throttle: every call is sent. The 10-byte frame is short 19, int 4, then the single
        // pressure float.
        val requestId = RequestIdCreatUtil.creatId()
        XLogUtil.d(TAG + "sendPressureSensorData requestId:" + requestId + ",,,pressureValue:" + pressureValue)
        val pressureByteBuffer = ByteBuffer.allocate(10)
        pressureByteBuffer.order(ByteOrder.BIG_ENDIAN)
        pressureByteBuffer.putShort(19)
        pressureByteBuffer.putInt(4)
        pressureByteBuffer.putFloat(pressureValue)
        // flip makes the whole 10-byte frame readable from its start.
        pressureByteBuffer.flip()
        if (mClientConnect != null) {
            WebSocketManager.getInstance().sendMessage(
                mClientConnect!!.client,
                mClientConnect!!.instanceId, mClientConnect!!.ip, pressureByteBuffer
            )
        } else {
            XLogUtil.e(TAG_ERROR + "sendPressureSensorData fail mClientConnect==null,,,requestId:" + requestId)
        }
    }

    /**
     * sendProximitySensorData 发送距离传感器数据到云端
     * [distanceValue] 物体到传感器的距离
     */
    fun sendProximitySensorData(distanceValue: Float) {
        // No throttle: every call is sent. The 10-byte frame is short 20, int 4, then the single
        // distance float.
        val requestId = RequestIdCreatUtil.creatId()
        XLogUtil.d(TAG + "sendProximitySensorData requestId:" + requestId + ",,,distanceValue:" + distanceValue)
        val mByteBuffer = ByteBuffer.allocate(10)
        mByteBuffer.order(ByteOrder.BIG_ENDIAN)
        mByteBuffer.putShort(20)
        mByteBuffer.putInt(4)
        mByteBuffer.putFloat(distanceValue)
        // flip makes the whole 10-byte frame readable from its start.
        mByteBuffer.flip()
        if (mClientConnect != null) {
            WebSocketManager.getInstance().sendMessage(
                mClientConnect!!.client,
                mClientConnect!!.instanceId, mClientConnect!!.ip, mByteBuffer
            )
        } else {
            XLogUtil.e(TAG_ERROR + "sendProximitySensorData fail mClientConnect==null,,,requestId:" + requestId)
        }
    }


}
