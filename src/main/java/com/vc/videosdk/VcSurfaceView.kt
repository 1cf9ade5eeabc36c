/*
 * Wraps a ClustersSurfaceView stream client so a host app can show a remote video stream in a
 * SurfaceViewRenderer, control it, and send keyboard input back over the data channel.
 * startConnect stores the connection parameters and asks VcOperateManager for the instance's
 * quality config. On the main thread it then builds a fresh ClustersSurfaceView, applies rotation,
 * ICE server and scaling, and starts the stream. Client events reach the VcStreamListener, mostly
 * posted through mMainHandler. An ICE disconnect starts a Timer that stops and restarts the stream
 * with the stored parameters until it reconnects or the retry limit is reached.
 */
package com.vc.videosdk

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import com.alibaba.fastjson.JSON
import com.vc.videosdk.custom.OperatorListener
import com.vc.videosdk.enums.EndcodingType
import com.vc.videosdk.enums.KeyType
import com.vc.videosdk.enums.KeyboardType
import com.vc.videosdk.enums.StreamScaleType
import com.vc.videosdk.enums.VideoQuality
import com.vc.videosdk.interfaces.GetQualityConfigListener
import com.vc.videosdk.interfaces.VcStreamListener
import com.vc.videosdk.keyboard.DeviceInfoBean
import com.vc.videosdk.keyboard.InputMethodBean
import com.vc.videosdk.keyboard.KeyboardInfoBean
import com.vc.videosdk.utils.KeyboardUtil
import com.vc.videosdk.utils.VideoInfoCalculateUtil
import com.vc.videosdk.xlog.XLogUtil
import org.garsario.ClustersSurfaceView
import org.garsario.MediaStream
import org.webrtc.DataChannel
import org.webrtc.Loggable
import org.webrtc.RendererCommon
import org.webrtc.SurfaceViewRenderer
import java.nio.charset.StandardCharsets
import java.util.Timer
import java.util.TimerTask

/**
 * 供客户使用的视频流显示控件
 */
class VcSurfaceView constructor(context: Context, loggable: Loggable?) {
    /**
     * Prefixed to ordinary log lines; TAG_ERROR below marks the failure paths, including every
     * setter called before a client exists.
     */
    private val TAG = "VcSurfaceView_"
    private val TAG_ERROR = "VcSurfaceView_Error_"

    /**
     * Handed to each new ClustersSurfaceView. release clears it, so a client built after release
     * receives a null context.
     */
    private var mContext: Context? = null
    private var mLoggable: Loggable? = null
    /**
     * Each callback checks this for null at call time, so events that arrive before
     * setVcStreamListener are dropped.
     */
    internal var mVcStreamListener: VcStreamListener? = null
    /**
     * The current stream client. It stays null until startConnect's config callback runs and is
     * replaced by a new instance on every connect and reconnect.
     */
    private var mClustersSurfaceView: ClustersSurfaceView? = null
    private var mActivity: Activity? = null
    /**
     * Read only in createClustersSurfaceView, so a value set by setIceServer takes effect at the
     * next client build, not on a running stream.
     */
    private var mIceAddr: String? = null

    /**
     * These connection parameters are kept from startConnect and later setters so reConnectStream
     * can restart the stream with the same values.
     */
    private var mSignalAddress: String? = null
    private var mInstanceId: String? = null
    private var mVideoCodec: String? = null
    private var mFps: Int = 0
    private var mWidth: Int = 0
    private var mHeight: Int = 0
    private var mStreamToken: String? = null
    private var mSurfaceViewRender: SurfaceViewRenderer? = null
    private var mForwardServerAddress: String? = null
    private var mIp: String? = null
    private var mControlToken: String? = null
    /**
     * Upper bound on attempts per reconnect cycle, checked in timeReConnect. With the default 5,
     * the sixth timer tick gives up.
     */
    private var mReconnecStreamCounts = 5
    private var isAutoEdit = false

    /**
     * Applied by setRenderMode each time a client is created, so it survives reconnects.
     */
    private var mScaleType: StreamScaleType = StreamScaleType.SCALE_ASPECT_FILL

    /**
     * Attempts made in the current reconnect cycle. It is incremented on the Timer thread and
     * reset to 0 by stopTimeReConnect.
     */
    private var mCurrentConnectCount = 0
    /**
     * setVideoSize sets this to true and setFrameRate sets it to false. Both send setVideoSize to
     * the client, so only a failed reply that follows a resolution change reaches
     * videoSizeSettingFail.
     */
    private var isSettingVideoSize = true

    /**
     * Non-null only while a reconnect cycle runs. onIceConnected uses this to tell a successful
     * reconnect from a first connect.
     */
    private var mTimer: Timer? = null
    /**
     * Ceiling checked by setCustomQuality. It is replaced by the sixth field of the stream config
     * when that field is non-empty.
     */
    private var mMaxBitrate = 8000   //流最大码率

    /**
     * Chooses between activity-driven rotation (true) and a fixed 90 degree frame rotation (false)
     * each time a client is built.
     */
    private var mIsAutoRotaActivity = true

    /**
     * Set only from the fifth stream config field, where "1" means true. setCustomQuality refuses
     * values while this is false.
     */
    private var mIsSupportCustomQuality = false
    /**
     * The six split stream config fields. The first four give the bitrate for each VideoQuality
     * level.
     */
    private var mStreamQualityList: List<String>? = null
    /**
     * The bitrate passed to start and setMaxBitrate. It comes from parseVideoQualityValue or
     * setCustomQuality.
     */
    private var mQualityValue: Int = VideoQuality.SUPER_DEFINITION.value

    /**
     * Callbacks arriving on client or Timer threads are posted here, so listener calls and client
     * rebuilds run on the main thread.
     */
    internal val mMainHandler = Handler(Looper.getMainLooper())

    /**
     * Input box whose text changes and key presses are forwarded as keyboard data. showKeyboard
     * and hideKeyBoard also act on it.
     */
    private var mEdt: EditText? = null

    /**
     * Scale mode starts at fill. startConnect overwrites it with its scaleType argument.
     */
    init {
        mContext = context
        mLoggable = loggable
        mScaleType = StreamScaleType.SCALE_ASPECT_FILL
    }

    private fun createClustersSurfaceView() {
        // Drops the old client reference so each start or reconnect works on a fresh instance.
        destroyClustersSurfaceView()
        mClustersSurfaceView = ClustersSurfaceView(mContext, mLoggable)
        // In activity mode the client gets the Activity and a 0 degree rotation. Without an
        // Activity, only the error is logged and no rotation is set.
        if (mIsAutoRotaActivity) {
            if (mActivity == null) {
                XLogUtil.e(TAG_ERROR + "setActivity fail mActivity==null")
            } else {
                mClustersSurfaceView!!.setActivity(mActivity)
                mClustersSurfaceView?.setFrameRotation(
                    ClustersSurfaceView.VideoRotation.kVideoRotation_0,
                    ClustersSurfaceView.TerminalType.TERMINAL_TYPE_CLIENT
                )
            }
        } else {
            // Fixed mode sets a 90 degree frame rotation and detaches any Activity.
            mClustersSurfaceView?.setFrameRotation(ClustersSurfaceView.VideoRotation.kVideoRotation_90,
                    ClustersSurfaceView.TerminalType.TERMINAL_TYPE_CLIENT)
            mClustersSurfaceView?.setActivity(null)
        }
        // Without an ICE address the client is still started; only the error is logged.
        if (mIceAddr == null) {
            XLogUtil.e(TAG_ERROR + "setIceServer fail,mIceAddr=null")
        } else {
            mClustersSurfaceView!!.setIceServer(mIceAddr)
        }

        // Runs after the client exists, because setRenderMode returns false while
        // mClustersSurfaceView is null.
        setRenderMode(mScaleType)

        // The client calls these on its own threads. Handlers that touch the listener directly,
        // rather than through mMainHandler, invoke it on that thread.
        mClustersSurfaceView!!.setClientEvents(object : MediaStream.MediaStreamClientEvents {
            override fun onCameraOpen() {
            }

            override fun onVideoInfo(info: String?) {
            }

            override fun onAudioOpen() {
            }

            override fun onDisConnected(peerName: String) {
                // Signaling server disconnects are forwarded only. Unlike ICE disconnects, they
                // start no retry.
                XLogUtil.d(TAG + "onDisConnected() 信令服务器异常 peerName=" + peerName)
                if (mVcStreamListener != null) {
                    mVcStreamListener!!.onDisConnected(peerName)
                }
            }

            override fun onIceConnected(peerName: String) {
                // Reports the connection first. If a retry Timer was running, it also posts
                // reconnectSuccess, and then ends the cycle and resets the attempt count.
                XLogUtil.d(TAG + "onIceConnected() 音视频通道连接成功 peerName:" + peerName)
                if (mVcStreamListener != null) {
                    mVcStreamListener!!.onIceConnected(peerName)
                }
                // This check must come before stopTimeReConnect, which sets mTimer to null.
                if (mTimer != null) {
                    mMainHandler.post {
                        if (mVcStreamListener != null) {
                            mVcStreamListener!!.reconnectSuccess()
                        }
                    }
                }
                stopTimeReConnect()
            }

            override fun onSelectedCandidatePairChanged(
                local: String?,
                remote: String?,
                networkType: String?
            ) {
            }

            override fun onIceDisconnected(peerName: String) {
                // The listener hears about the drop immediately. The first retry only runs after
                // the Timer's 5000 ms delay.
                XLogUtil.d(TAG + "onIceDisconnected 断开连接,通知上层 peerName:" + peerName)
                if (mVcStreamListener != null) {
                    mVcStreamListener!!.onAbnormalDisconnected()
                }

                try {
                    // An ICE disconnect schedules retries unless a retry Timer is already
                    // running.
                    timeReConnect()
                } catch (e: Exception) {
                    XLogUtil.e(TAG + "reConnectStream() Exception:" + e.message)
                }
            }

            override fun onChannelConnect() {
                // Runs on each new data channel, so device info is resent after every reconnect as
                // well as the first connect.
                XLogUtil.d(TAG + "onChannelConnect()")
                sendDeviceInfo()
            }

            override fun onChannelData(data: DataChannel.Buffer, peerName: String) {
                // Text messages are JSON objects whose "type" field selects the action. Parse or
                // lookup errors are caught below and only logged.
                try {
                    // 二进制数据不处理
                    if (!data.binary) {
                        val jsonString = StandardCharsets.UTF_8.decode(data.data).toString()
                        XLogUtil.d(TAG + "onChannelData jsonString :" + jsonString)
                        val jsonObject = JSON.parseObject(jsonString)
                        // A message without a type throws here and ends up in the catch below.
                        val type = jsonObject.getString("type")!!
                        if (type.isNotEmpty()) {
                            if (type == "KeyboardHidden") {
                                XLogUtil.d(TAG + "收到隐藏键盘通知->hideKeyBoard")

                                // Keyboard show and hide change views, so they are posted to the
                                // main thread.
                                mMainHandler.post { hideKeyBoard() }
                            } else if (type == "keyboardFeedbackBean") {
                                XLogUtil.d(TAG + "收到调起键盘通知->showKeyboard")

                                mMainHandler.post { showKeyboard() }
                            } else if (type == "InputMethod"){
                                // Maps the reply's data.type: 1 means LOCAL and 2 means CLOUD. Any
                                // other value is ignored. This listener call is not posted to the
                                // main thread.
                                val dataObject = jsonObject.getJSONObject("data")
                                val keboardType = dataObject.getInteger("type")
                                if (keboardType == 1){
                                    mVcStreamListener?.onKeyboardType(KeyboardType.LOCAL)
                                }else if (keboardType == 2){
                                    mVcStreamListener?.onKeyboardType(KeyboardType.CLOUD)
                                }
                            } else if (type == "setVideoSizeRes"){// 处理 {"succeed":false,"msg":"设置分辨率失败","type":"setVideoSizeRes"}
                                // A missing "succeed" field reads as false, so a reply without it
                                // counts as a failure.
                                val succeed = jsonObject.getBooleanValue("succeed")
                                if (!succeed && isSettingVideoSize){
                                    val msg = jsonObject.getString("msg")
                                    mMainHandler.post {
                                        if (mVcStreamListener != null) {
                                            mVcStreamListener!!.videoSizeSettingFail(msg!!)
                                        }
                                    }
                                }
                            }
                        }
                    }
                } catch (e: Exception) {
                    XLogUtil.e(TAG_ERROR + "onChannelData parse json Exception:" + e.stackTraceToString()
                    )
                }
            }

            override fun onConnectedError(peerName: String, description: String) {
                // Only logged. The listener is not told, and no retry is started.
                XLogUtil.e(TAG + "onConnectedError() peerName:" + peerName + ",,,description:" + description + ",,,mIceAddr:" + mIceAddr)
            }

            override fun onFirstFrameRendered() {
                // Forwarded on the client's thread, not posted.
                XLogUtil.d(TAG + "onFirstFrameRendered")
                if (mVcStreamListener != null) {
                    mVcStreamListener!!.onFirstFrameRendered()
                }
            }

            override fun onFrameResolutionChanged(videoWidth: Int, videoHeight: Int, rotation: Int) {
                // Width, height and rotation are posted to the main thread unchanged.
                XLogUtil.d(TAG + "onFrameResolutionChanged videoWidth:" + videoWidth + ",,,videoHeight:" + videoHeight + ",,,rotation:" + rotation)
                mMainHandler.post {
                    if (mVcStreamListener != null) {
                        mVcStreamListener!!.onFrameResolutionChanged(
                            videoWidth,
                            videoHeight,
                            rotation
                        )
                    }
                }
            }

            override fun onAuthResult(peerName: String, code: Int, descriptions: String) {
                // Forwarded directly with the client's code and description.
                XLogUtil.d(TAG + "onAuthResult code:" + code + ",,,peerName:" + peerName + ",,,descriptions:" + descriptions)
                if (mVcStreamListener != null) {
                    mVcStreamListener!!.onAuthResult(peerName, code, descriptions)
                }
            }

            override fun onNatsData(peerName: String, message: String): String {
                // Replies to every such message with an empty string.
                return ""
            }

            override fun onStatsDeliverd(stats: String) {
                // The raw stats string is handed to VideoInfoCalculateUtil. The parsed values it
                // calls back with are posted to streamInfo on the main thread.
                VideoInfoCalculateUtil.getRoundTripTime(stats,object :VideoInfoCalculateUtil.VideoInfoListener{
                    override fun callbackStatus(frameWidth: Int?, frameHeight: Int?, frameRate: String?, delay: Float, receivePerSecond: Int, packetLossRate: String?,decodeTime:String) {
                        mMainHandler.post {
                            if (mVcStreamListener != null) {
                                mVcStreamListener!!.streamInfo(
                                    frameWidth,
                                    frameHeight,
                                    frameRate,
                                    delay,
                                    receivePerSecond,
                                    packetLossRate,
                                    decodeTime
                                )
                            }
                        }
                    }

                })
            }

            override fun onSimpleLog(log: String, terminalType: ClustersSurfaceView.TerminalType) {
                // Only logged; nothing reaches the listener.
                XLogUtil.d(TAG + "onSimpleLog() log:" + log + ",,,terminalType:" + terminalType)

            }
        })
    }

    private fun destroyClustersSurfaceView() {
        // Only clears the reference. The stream itself is stopped through stopConnect, which
        // release calls first.
        if (mClustersSurfaceView != null) {
            mClustersSurfaceView = null
        }
    }

    /**
     * 流暂停
     *
     * @return 接口调用结果
     */
    fun pauseStream(): Boolean {
        // Returns false before startConnect's callback has built the client. Otherwise it disables
        // the client through setEnable(false).
        if (mClustersSurfaceView == null) {
            XLogUtil.e(TAG_ERROR + "pauseStream")
            return false
        }
        XLogUtil.d(TAG + "pauseStream")

        mClustersSurfaceView!!.setEnable(false)
        return true
    }

    /**
     * 流恢复
     *
     * @return 接口调用结果
     */
    fun restoreStream(): Boolean {
        // Mirror of pauseStream. It re-enables the client and returns false when none exists.
        if (mClustersSurfaceView == null) {
            XLogUtil.e(TAG_ERROR + "restoreStream")
            return false
        }
        XLogUtil.d(TAG + "restoreStream")

        mClustersSurfaceView!!.setEnable(true)
        return true
    }

    /**
     * 设置画面缩放模式
     */
    private fun setRenderMode(scaleType: StreamScaleType): Boolean {
        // Called from createClustersSurfaceView, so startConnect's scale type reaches the renderer
        // without a public setter.
        if (mClustersSurfaceView == null) {
            XLogUtil.e(TAG_ERROR + "setRenderMode err,mClustersSurfaceView == null,ScalingType:" + scaleType)
            return false
        }

        XLogUtil.d(TAG + "setRenderMode ScalingType:" + scaleType)

        // Each StreamScaleType maps to the WebRTC scaling type of the same name. A value matching
        // none of these leaves scaling unchanged but still returns true.
        if (scaleType === StreamScaleType.SCALE_ASPECT_FIT) {
            mClustersSurfaceView?.setScaling(RendererCommon.ScalingType.SCALE_ASPECT_FIT)
        } else if (scaleType === StreamScaleType.SCALE_ASPECT_FILL) {
            mClustersSurfaceView?.setScaling(RendererCommon.ScalingType.SCALE_ASPECT_FILL)
        } else if (scaleType === StreamScaleType.SCALE_ASPECT_BALANCED) {
            mClustersSurfaceView?.setScaling(RendererCommon.ScalingType.SCALE_ASPECT_BALANCED)
        }

        return true
    }

    /**
     * 设置软/硬件编解码
     */
    fun setEncodType(type: EndcodingType): Boolean {
        // Unlike the stored connection parameters, this setting is not saved, so a reconnect
        // builds a client without it.
        if (mClustersSurfaceView == null) {
            XLogUtil.e(TAG_ERROR + "setEncodType type:" + type)
            return false
        }

        XLogUtil.d(TAG + "setEncodType type:" + type)

        // SOFTWARE turns hardware video codec acceleration off. Every other value turns it on.
        if (type === EndcodingType.SOFTWARE) {
            mClustersSurfaceView!!.setVideoCodecHwAcceleration(false)
        } else {
            mClustersSurfaceView!!.setVideoCodecHwAcceleration(true)
        }
        return true
    }

    /**
     * 设置帧率
     */
    fun setFrameRate(frameRate: Int): Boolean {
        // The rate is stored only after this check passes, so a call made before the client exists
        // is lost.
        if (mClustersSurfaceView == null) {
            XLogUtil.e(TAG_ERROR + "setFrameRate width:" + mWidth + ",,,height:" + mHeight + ",,,frameRate:" + frameRate)
            return false
        }

        XLogUtil.d(TAG + "setFrameRate width:" + mWidth + ",,,height:" + mHeight + ",,,frameRate:" + frameRate)

        // The stored resolution is resent with the new rate. After setVideoSize(1280, 720),
        // setFrameRate(30) sends setVideoSize(1280, 720, 30). Clearing isSettingVideoSize keeps a
        // failure reply from being reported as a resolution failure.
        mFps = frameRate
        isSettingVideoSize = false
        mClustersSurfaceView!!.setVideoSize(mWidth, mHeight, frameRate)
        return true
    }

    /**
     * 设置分辨率
     */
    fun setVideoSize(width: Int, height: Int): Boolean {
        // Stored before the null check, so a later setFrameRate or reconnect uses this size even
        // when no client existed yet.
        mWidth = width
        mHeight = height
        isSettingVideoSize = true

        if (mClustersSurfaceView == null) {
            XLogUtil.e(TAG_ERROR + "setVideoSize width:" + width + ",,,height:" + height)
            return false
        }

        XLogUtil.d(TAG + "setVideoSize width:" + width + ",,,height:" + height)

        // Sends the new size together with the current frame rate.
        mClustersSurfaceView!!.setVideoSize(width, height, mFps)
        return true
    }

    /**
     * 释放资源，一般在Activity退出时调用，异步释放资源
     */
    fun release() {
        // The retry Timer is stopped first so it cannot build a new client during teardown.
        // stopConnect then posts the client's stop.
        stopTimeReConnect()
        stopConnect()

        // The 500 ms delay lets the stop already posted on the same handler run before the client
        // reference and context are dropped.
        mMainHandler.postDelayed({
            destroyClustersSurfaceView()

            mContext = null
            mActivity = null
            mIceAddr = null
        }, 500)
    }

    /**
     * 键值按下抬起
     *
     * @param event 按键枚举
     * @return 接口调用结果
     */
    fun sendKeyEvent(event: KeyType): Boolean {
        // Each KeyType maps to the integer it carries, which is sent through sendKey. The log line
        // runs even when no client exists.
        XLogUtil.d(TAG + "sendKeyEvent event :" + event + ",,,value:" + event.value)

        if (mClustersSurfaceView == null) {
            XLogUtil.e(TAG_ERROR + "sendKeyEvent fail mClustersSurfaceView==null")
            return false
        }

        mClustersSurfaceView!!.sendKey(event.value)

        return true
    }

    /**
     * 云机键盘
     */
    fun setKeyEditView(edt: EditText) {
        // Only stores the field. Key, editor-action and text listeners are installed by
        // setCloubKeyEdt through initEditText.
        mEdt = edt
    }

    private fun editFinish() {
        if (mEdt != null) {
            // Clearing the text fires the watcher with an empty string, which it ignores, so
            // nothing extra is sent.
            mEdt!!.setText(null)
        }
        hideKeyBoard()
    }

    private fun hideKeyBoard() {
        // Exceptions from KeyboardUtil are logged, not rethrown, because this also runs from
        // posted data channel messages.
        try {
            if (mEdt != null) {
                KeyboardUtil.hideSoftInput(mEdt)
            }
        } catch (e: Exception) {
            XLogUtil.e(TAG_ERROR + "hideKeyBoard hideSoftInput Exception:" + e.message)
        }
    }

    private fun showKeyboard() {
        // Clearing the text first means the watcher's offsets for new input start at 0.
        if (mEdt != null) {
            try {
                if (mEdt != null) {
                    mEdt!!.setText(null)
                }
                KeyboardUtil.showSoftInput(mEdt)
            } catch (e: Exception) {
                XLogUtil.e(TAG_ERROR + "showKeyboard showSoftInput Exception:" + e.message)
            }
        }
    }

    /**
     * Turns edits of mEdt into KeyoardInfo messages for newly inserted text only.
     */
    private val mTextWatcher: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            // Stays empty when nothing is inserted.
            var changeValue = ""
            try {
                // Empty text, such as after setText(null), sends nothing. So does an edit with
                // count <= before, for example replacing two characters with one.
                if (TextUtils.isEmpty(s)) {
                    // 内容为空时不发送
                } else if (count > before) {
                    //添加文字
                    changeValue = s.toString().substring(start + before, start + count)
                    // Only text from start + before to start + count is sent. Typing "c" after
                    // "ab" gives start=2, before=0 and count 1, so substring(2, 3) sends "c" with
                    // history 1. Deletions are sent by the key listener, not here.
                    sendKeyboardContent(changeValue, 1)
                }
            } catch (e: Exception) {
                // Substring errors are printed but not sent or logged through XLogUtil.
                e.printStackTrace()
            }
        }

        override fun afterTextChanged(s: Editable) {}
    }

    private fun initEditText(edt: EditText?) {
        // Without an EditText, keyboard input is never forwarded.
        if (edt == null) {
            XLogUtil.e(TAG_ERROR + "initEditText fail,edt==null,键盘透传将不可用")
            return
        }
        mEdt = edt

        // Keeps the IME from switching to its fullscreen extract mode, such as in landscape.
        mEdt!!.setImeOptions( EditorInfo.IME_FLAG_NO_FULLSCREEN);

        //点流界面，点云机键盘，出现输入框，输入完成，点击键盘前进按钮
        mEdt?.setOnKeyListener(object : View.OnKeyListener {
            // Handles hardware and IME key events that reach the view as KeyEvents. Each key acts
            // only on ACTION_DOWN, so the matching ACTION_UP falls through and returns false.
            override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
                if (event == null) {
                    return false
                }
                XLogUtil.d(TAG + "keyboard setOnKeyListener KeyEvent:" + event)

                // A delete sends an empty key with history -1 and then removes the character
                // before the cursor locally. With "abc" and the cursor at 3, index 2 is removed,
                // leaving "ab". The watcher sees a shrink and sends nothing more.
                if (keyCode == KeyEvent.KEYCODE_DEL && event!!.action == KeyEvent.ACTION_DOWN) {
                    XLogUtil.d(TAG + "keyboard KeyEvent.KEYCODE_DEL")
                    sendKeyboardContent("", -1)
                    val start = mEdt!!.selectionStart ?: 0
                    // At position 0 there is nothing to remove locally, but the delete message has
                    // already been sent.
                    if (start > 0) {
                        mEdt!!.text.delete(start - 1, start)
                    }
                    return true
                } else if (keyCode == KeyEvent.KEYCODE_ENTER && event!!.action == KeyEvent.ACTION_DOWN) {
                    XLogUtil.d(TAG + "SteamKeyboardUtils KeyEvent.KEYCODE_ENTER")
                    editFinish()
                    return true
                }

                return false
            }
        })

        mEdt?.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            // Only IME_ACTION_DONE finishes editing. Other actions return false, so the
            // framework's default handling applies.
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                XLogUtil.d(TAG + "keyboard  keyEvent:" + event)
                return when (actionId) {
                    EditorInfo.IME_ACTION_DONE -> {
                        editFinish()
                        true
                    }
                    else -> {
                        false
                    }
                }
            }
        })
        // Removing first keeps repeated setCloubKeyEdt calls on the same EditText from registering
        // the watcher twice and sending each insert twice.
        mEdt?.removeTextChangedListener(mTextWatcher)
        mEdt?.addTextChangedListener(mTextWatcher)
    }

    /**
     * 开始连接
     *
     * @param signalAddress 信令服务器地址
     * @param instanceId    实例Id
     * @param videoCodec    视频编码
     * @param fps           帧率
     * @param width         分辨率宽
     * @param height        分辨率高
     * @param streamToken   拉流授权码
     * @param render        视频显示窗口
     */
    fun startConnect(
        signalAddress: String,
        instanceId: String,
        videoCodec: String,
        fps: Int,
        width: Int,
        height: Int,
        streamToken: String,
        render: SurfaceViewRenderer,
        forwardServerAddress: String,
        ip: String,
        controlToken: String,
        videoQuality: VideoQuality,
        scaleType: StreamScaleType = StreamScaleType.SCALE_ASPECT_FILL
    ) {
        // Both tokens are masked in the log.
        XLogUtil.d(
            (TAG + "startConnect signalAddress:" + signalAddress + ",,,instanceId:" + instanceId + ",,,videoCodec:" + videoCodec
                    + ",,,fps:" + fps + ",,,width:" + width + ",,,height:" + height + ",,,streamToken:***"
                    + ",,,forwardServerAddress:" + forwardServerAddress + ",,,ip:" + ip + ",,,controlToken:***" + ",,,videoQuality:" + videoQuality
                    + ",,,scaleType:" + scaleType)
        )

        // Saved for reConnectStream. The config request below also reads mInstanceId,
        // mForwardServerAddress, mIp and mControlToken.
        mSignalAddress = signalAddress
        mInstanceId = instanceId
        mVideoCodec = videoCodec
        mFps = fps
        mWidth = width
        mHeight = height
        mStreamToken = streamToken
        mSurfaceViewRender = render
        mForwardServerAddress = forwardServerAddress
        mIp = ip
        mControlToken = controlToken
        mScaleType = scaleType

        // getStreamQualityConfig always posts onFinish to the main thread, even when the request
        // cannot be made or its reply fails to parse. So the stream is always started, with or
        // without the server's quality table.
        getStreamQualityConfig(object : GetQualityConfigListener {
            override fun onFinish() {
                // Must run after the config arrives so the server's bitrate for this quality level
                // is used instead of the enum's own value.
                parseVideoQualityValue(videoQuality)

                createClustersSurfaceView()

                XLogUtil.d(TAG + "startConnect begin videoQuality:" + videoQuality + ",,,value:" + mQualityValue + ",,,mIsSupportCustomQuality:" + mIsSupportCustomQuality
                        + ",,,mMaxBitrate:" + mMaxBitrate + ",,,mStreamQualityList:" + mStreamQualityList)

                if (mClustersSurfaceView != null) {
                    // mQualityValue is passed as the bitrate. The other arguments are the method
                    // parameters, which equal the fields just stored.
                    mClustersSurfaceView!!.start(
                        signalAddress,
                        instanceId,
                        videoCodec,
                        fps,
                        mQualityValue,
                        width,
                        height,
                        true,
                        true,
                        true,
                        true,
                        true,
                        true,
                        true,
                        true,
                        0,
                        0,
                        0,
                        streamToken
                    )
                    // Points the client's output at the caller's renderer. reConnectStream repeats
                    // this with mSurfaceViewRender.
                    mClustersSurfaceView!!.setRemoteTarget(render)
                } else {
                    XLogUtil.e(TAG + "startConnect fail,mClustersSurfaceView==null")
                }
            }
        })
    }

    /**
     * 断开连接
     *
     * @return 接口调用结果
     */
    fun stopConnect(): Boolean {
        // The stop is posted, so it runs later on the main thread. The client stays referenced,
        // and the method returns true even when there is no client.
        XLogUtil.d(TAG + "stopConnect()")

        mMainHandler.post {
            if (mClustersSurfaceView != null) {
                mClustersSurfaceView!!.stop()
            }
        }
        return true
    }

    /**
     * 断开连接时，客户端自动重连的最大次数
     */
    fun setReconnecStreamCounts(mReconnecStreamCounts: Int) {
        // A retry cycle already running reads the new limit on its next tick.
        XLogUtil.d(TAG + "setReconnecStreamCounts count:" + mReconnecStreamCounts)

        this.mReconnecStreamCounts = mReconnecStreamCounts
    }

    /**
     * Replaces any earlier listener. Only one is held at a time.
     */
    fun setVcStreamListener(listener: VcStreamListener) {
        mVcStreamListener = listener
    }

    /**
     * 设置音频开关
     *
     * @param isOpen 是否开启
     * @return 接口调用结果
     */
    fun setAudioSwitch(isOpen: Boolean): Boolean {
        // Audio is switched through setEnableAudio on the current client. A reconnect builds a new
        // client without this setting.
        if (mClustersSurfaceView == null) {
            XLogUtil.e(TAG_ERROR + "setAudioSwitch isOpen:" + isOpen)
            return false
        }

        XLogUtil.d(TAG + "setAudioSwitch isOpen:" + isOpen)

        mClustersSurfaceView!!.setEnableAudio(isOpen)
        return true
    }

    /**
     * 设置IceServer
     *
     * @param iceServerNetwork ice地址
     * @return 接口调用结果
     */
    fun setIceServer(iceServerNetwork: String): Boolean {
        // Always returns true, because the address is only stored here. It reaches the client in
        // createClustersSurfaceView.
        XLogUtil.d(TAG + "setIceServer iceServerNetwork:" + iceServerNetwork)

        mIceAddr = iceServerNetwork
        return true
    }

    /**
     * 设置云机键盘输入框
     */
    fun setCloubKeyEdt(edt: EditText) {
        // Installs the key, editor-action and text listeners, unlike setKeyEditView.
        XLogUtil.d(TAG + "setCloubKeyEdt edt:" + edt)

        initEditText(edt)
    }

    /**
     * 设置键盘输入类型
     */
    fun setKeyboardType(type: KeyboardType): Boolean {
        // The request uses the "InputMethod" type tag, which onChannelData also reads for the
        // remote side's keyboard type replies.
        if (mClustersSurfaceView == null) {
            XLogUtil.e(TAG_ERROR + "setKeyboardType type:" + type)
            return false
        }

        XLogUtil.d(TAG + "setKeyboardType type:" + type)

        val data = InputMethodBean.Data(type.value)
        val keyboards = InputMethodBean("InputMethod",data)
        mClustersSurfaceView!!.sendData(JSON.toJSONString(keyboards))

        return true
    }

    private fun sendKeyboardContent(key: String, history: Int) {
        // history is 1 for inserted text from the watcher and -1 for a delete from the key
        // listener.
        val data = KeyboardInfoBean.Data(key, history)
        val keyboards = KeyboardInfoBean("KeyoardInfo", data)

        // The payload is built before this check, but nothing is sent when no client exists.
        if (mClustersSurfaceView == null) {
            XLogUtil.e(TAG_ERROR + "sendKeyboardContent fail,mClustersSurfaceView==null")
            return
        }
        mClustersSurfaceView?.sendData(JSON.toJSONString(keyboards))
        XLogUtil.d(TAG + "keyboard 发送键盘数据 KeyBoardData:" + JSON.toJSONString(keyboards))
    }

    private fun sendDeviceInfo() {
        // Called from onChannelConnect, so the client normally exists here.
        if (mClustersSurfaceView == null) {
            XLogUtil.e(TAG_ERROR + "sendDeviceInfo")
            return
        }

        // Tagged "clientInfo" and carries a fixed client version string plus the device id from
        // VcOperateManager.
        val deviceInfoBean = DeviceInfoBean(
            "clientInfo",
            "V2.0.6-20250523",
            VcOperateManager.getInstance().getDeviceId(),
            ""
        )

        val jsonData = JSON.toJSONString(deviceInfoBean)

        mClustersSurfaceView!!.sendData(jsonData)

        XLogUtil.d(TAG + "sendDeviceInfo jsonData:" + jsonData)
    }

    private fun timeReConnect() {
        try {
            // Repeated ICE disconnects during a cycle do not stack timers or reset the attempt
            // count.
            if (mTimer != null) {
                return
            }
            mTimer = Timer()

            if (mTimer != null) {
                // First tick after 5000 ms, then every 5000 ms. With the limit at 5, attempts run
                // at 5, 10, 15, 20 and 25 s. At 30 s the count reaches 6, the cycle ends and
                // reconnectFail is posted. An onIceConnected in between ends the cycle early.
                mTimer!!.schedule(object : TimerTask() {
                    override fun run() {
                        mCurrentConnectCount++
                        if (mCurrentConnectCount <= mReconnecStreamCounts) {
                            // Each attempt posts a stop for the current client and, 500 ms later
                            // on the main thread, builds and starts a new one.
                            stopConnect()
                            mMainHandler.postDelayed({
                                reConnectStream(mCurrentConnectCount)
                            }, 500)
                        } else {
                            stopTimeReConnect()

                            mMainHandler.post {
                                if (mVcStreamListener != null) {
                                    mVcStreamListener!!.reconnectFail()
                                }
                            }
                            XLogUtil.e(TAG_ERROR + "do reConnectStream fail reconnecStreamCounts=" + mReconnecStreamCounts)
                        }
                    }
                }, 5000, 5000)
            }
        } catch (e: Exception) {
            // A Timer that fails to schedule is only logged, so no retries happen for that
            // disconnect.
            XLogUtil.e(TAG_ERROR + "timeReConnect Exception:" + e.message)
        }
    }

    private fun stopTimeReConnect() {
        // The count is reset even when no Timer exists, so every successful ICE connect restarts
        // the count from 0.
        mCurrentConnectCount = 0

        if (mTimer != null) {
            XLogUtil.d(TAG + "stopTimeReConnect()")

            if (mTimer != null) {
                mTimer!!.cancel()
            }
            // Clearing the field lets the next ICE disconnect start a new cycle.
            mTimer = null
        }
    }

    /**
     * 该接口调用完成后，会使用之前传入的start()方法中相同的参数再次尝试连接重连
     *
     */
    fun reConnectStream(count: Int): String {
        // count is only logged. All connection values come from the fields stored by startConnect
        // and the later setters.
        XLogUtil.d(TAG + "reConnectStream 第" + count + "次重连:mSignalAddress:" + mSignalAddress + ",,,mInstanceId:" + mInstanceId + ",,,mVideoCodec:" + mVideoCodec
        + ",,,mFps:" + mFps + ",,,mMaxBitrate:" + mMaxBitrate + ",,,mWidth:" + mWidth + ",,,mHeight:" + mHeight + ",,,mStreamToken:***" + ",,,mIsSupportCustomQuality:" + mIsSupportCustomQuality + ",,,mMaxBitrate:" + mMaxBitrate + ",,,mQualityValue:" + mQualityValue)

        // Builds a new client with the current rotation, ICE server and scale mode before starting
        // it.
        createClustersSurfaceView()

        // Uses mQualityValue, so a quality chosen by setVideoQuality or setCustomQuality is kept
        // across reconnects.
        val code = mClustersSurfaceView!!.start(
            mSignalAddress,
            mInstanceId,
            mVideoCodec,
            mFps,
            mQualityValue,
            mWidth,
            mHeight,
            true,
            true,
            true,
            true,
            true,
            true,
            true,
            true,
            0,
            0,
            0,
            mStreamToken
        )
        mClustersSurfaceView!!.setRemoteTarget(mSurfaceViewRender)

        // Returns the client's start result to the caller; the Timer path ignores it.
        return code!!
    }

    private fun getStreamQualityConfig(listener: GetQualityConfigListener) {
        // Fetches the instance's quality table and always ends by posting listener.onFinish on the
        // main thread.
        XLogUtil.d(TAG +"getStreamQualityConfig mInstanceId:" + mInstanceId + ",,,mForwardServerAddress:" + mForwardServerAddress + ",,,mIp:" + mIp + ",,,mControlToken:***")

        // If any required field is missing, the request is skipped. Earlier config values, or the
        // defaults, stay in place.
        if (mInstanceId == null || mForwardServerAddress == null || mIp == null || mControlToken == null) {
            mMainHandler.post {
                listener.onFinish()
            }
            XLogUtil.i(TAG_ERROR + "getStreamQualityConfig fail,param is empty,mInstanceId:" + mInstanceId + ",,,mForwardServerAddress:" + mForwardServerAddress + ",,,mIp:" + mIp + ",,,mControlToken:" + (if (mControlToken == null) "null" else "***"))
            return
        }

            VcOperateManager.getInstance().getStreamQualityConfig(
                mInstanceId!!,
                mForwardServerAddress!!,
                mIp!!,
                mControlToken!!,
                1000,
                object : OperatorListener {
                    override fun operatorResult(
                        requestId: String,
                        instanceId: String,
                        code: Int,
                        message: String,
                        streamConfig: String
                    ) {
                        try {
                            XLogUtil.d(TAG + "getStreamQualityConfig result:requestId:" + requestId + ",,,instanceId:" + instanceId + ",,,code:" + code + ",,,message:" + message + ",,,streamConfig:" + streamConfig)

                            //streamConfig 以":"分隔共6项：4项画质码率，是否支持自定义图像设置(1:支持)，最大支持码率
                            if (streamConfig.isNotEmpty()) {
                                // A reply such as "8000:6000:4000:2000:1:10000" gives the four
                                // quality bitrates 8000 to 2000, custom quality on, and a maximum
                                // bitrate of 10000.
                                val streamQualityList = streamConfig.split(":")
                                if (streamQualityList.isNotEmpty()) {
                                    // A reply with any other number of fields is only logged, and
                                    // the previous list and flags stay.
                                    if (streamQualityList.size == 6) {
                                        // The list is stored before the last two fields are
                                        // checked, so it is kept even if the bitrate field below
                                        // fails to parse.
                                        mStreamQualityList = streamQualityList

                                        //解析是否支持自定义图像设置
                                        val supportCustomQualityValue = streamQualityList[4].trim()
                                        if (supportCustomQualityValue.isNotEmpty()) {
                                            mIsSupportCustomQuality = supportCustomQualityValue == "1"
                                        } else {
                                            XLogUtil.e(TAG_ERROR + "getStreamQualityConfig parse isSupportCustomQuality Value fail, streamConfigList:" + streamQualityList)
                                        }

                                        //解析最大支持码率
                                        val maxBitrateStr = streamQualityList[5].trim()
                                        if (maxBitrateStr.isNotEmpty()) {
                                            // A non-numeric value throws NumberFormatException,
                                            // which the catch below logs, leaving mMaxBitrate
                                            // unchanged.
                                            mMaxBitrate = maxBitrateStr.toInt()
                                        } else {
                                            XLogUtil.e(TAG_ERROR + "getStreamQualityConfig parse maxBitrate Value fail, streamConfigList:" + streamQualityList)
                                        }
                                    } else {
                                        XLogUtil.e(TAG_ERROR + "getStreamQualityConfig parse streamConfig Value error, streamConfig size err,streamConfigList:" + streamQualityList)
                                    }
                                } else {
                                    XLogUtil.e(TAG_ERROR + "getStreamQualityConfig parse streamConfig Value error, streamConfig format is error,streamConfigList:" + streamQualityList)
                                }
                            } else {
                                XLogUtil.e(TAG_ERROR + "getStreamQualityConfig error, streamConfig is empty,streamConfig:" + streamConfig)
                            }
                        } catch (e: java.lang.Exception) {
                            XLogUtil.e(TAG_ERROR + "getStreamQualityConfig error, parse value exception,exception:" + e.message)
                        } finally {
                            // The finally block makes the posted onFinish run on every path,
                            // including parse failures.
                            mMainHandler.post {
                                listener.onFinish()
                            }
                        }
                    }
                })
    }

    /**
     * 设置视频质量类型
     */
    fun setVideoQuality(quality: VideoQuality): Boolean {
        // Fails when no client exists. The level is not stored, so a later connect still uses the
        // previous mQualityValue.
        if (mClustersSurfaceView == null) {
            XLogUtil.e(TAG_ERROR + "setVideoQuality err,mClustersSurfaceView == null,VideoQuality:" + quality + ",,,value:" + mQualityValue)
            return false
        }

        // Resolves the level against the server's table when one was received.
        parseVideoQualityValue(quality)

        XLogUtil.d(TAG + "setVideoQuality VideoQuality:" + quality + ",,,value:" + mQualityValue)

        // Applies the resolved value as the client's maximum bitrate and keeps it for reconnects.
        mClustersSurfaceView!!.setMaxBitrate(mQualityValue)
        return true
    }

    private fun parseVideoQualityValue(videoQuality: VideoQuality): Int {
        //解析视频质量类型值
        if (mStreamQualityList != null) {
            // Indexes 0 to 3 hold the bitrates for the four VideoQuality levels. A non-numeric
            // entry makes toInt throw out of this method.
            if (mStreamQualityList!!.size == 6) {
                mQualityValue = when (videoQuality) {
                    VideoQuality.SUPER_DEFINITION -> mStreamQualityList!![0].toInt()
                    VideoQuality.HIGH_DEFINITION -> mStreamQualityList!![1].toInt()
                    VideoQuality.STANDARD_DEFINITION -> mStreamQualityList!![2].toInt()
                    VideoQuality.SMOOTH -> mStreamQualityList!![3].toInt()
                }
            } else {
                // Without a six-field table, the enum's own value is used as the bitrate.
                mQualityValue = videoQuality.value
            }
        } else {
            mQualityValue = videoQuality.value
        }
        return mQualityValue
    }

    /**
     * 自定义设置图像值（码率），需支持自定义图像配置且不超过最大支持码率
     */
    fun setCustomQuality(qualityValue: Int): String {
        // Checks run in order: a client must exist, custom quality must be enabled, and the value
        // must not exceed mMaxBitrate. With mMaxBitrate 8000, 8000 passes but 8001 returns the
        // exceeding message.
        if (mClustersSurfaceView == null) {
            XLogUtil.e(TAG_ERROR + "setCustomQuality fail value:" + qualityValue + ",,,mMaxBitrate:" + mMaxBitrate)
            return "Fail"
        }

        if (!mIsSupportCustomQuality) {
            XLogUtil.e(TAG + "setCustomQuality fail value:" + qualityValue + ",,,mMaxBitrate:" + mMaxBitrate)
            return "Custom image quality values are not supported"
        }

        if (qualityValue > mMaxBitrate) {
            XLogUtil.e(TAG + "setCustomQuality fail value:" + qualityValue + ",,,mMaxBitrate:" + mMaxBitrate)
            return "Exceeding the maximum image quality value, setting failed,supportMaxBitrate value:" + mMaxBitrate
        }

        XLogUtil.d(TAG + "setCustomQuality value:" + qualityValue + ",,,mMaxBitrate:" + mMaxBitrate)

        // Stored so a later reconnect starts with this custom bitrate.
        mQualityValue = qualityValue
        mClustersSurfaceView!!.setMaxBitrate(qualityValue)
        return "Success"
    }

    fun setAutoRotaActivity(activity: Activity) {
        // Switches to activity-driven rotation. It applies to the current client right away and to
        // every client built later.
        mIsAutoRotaActivity = true

        XLogUtil.d(TAG + "setAutoRotaActivity")

        mActivity = activity

        // Safe calls make this a no-op before a client exists. The stored Activity is then applied
        // by createClustersSurfaceView.
        mClustersSurfaceView?.setActivity(mActivity)
        mClustersSurfaceView?.setFrameRotation(
            ClustersSurfaceView.VideoRotation.kVideoRotation_0,
            ClustersSurfaceView.TerminalType.TERMINAL_TYPE_CLIENT
        )
    }

    /**
     * 流画面固定旋转90度，不再随Activity旋转
     */
    fun setAutoRotaFlow(){
        XLogUtil.d(TAG + "setAutoRotaFlow")

        // Kept for later clients; createClustersSurfaceView reads it on every build.
        mIsAutoRotaActivity = false
        mClustersSurfaceView?.setFrameRotation(
            ClustersSurfaceView.VideoRotation.kVideoRotation_90,
            ClustersSurfaceView.TerminalType.TERMINAL_TYPE_CLIENT
        )
        // The Activity is detached from the client, but mActivity keeps it, so a later
        // setAutoRotaActivity call can hand it back.
        mClustersSurfaceView?.setActivity(null)
    }
}
