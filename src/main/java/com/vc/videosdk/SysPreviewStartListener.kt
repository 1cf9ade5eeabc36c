/*
 * Runs one preview WebSocket session for a single instance. When the socket opens it sends a JSON
 * sys_preview_start request, then parses incoming binary frames into bitmaps for the preview
 * listener and text replies through the manager. Three Ref holders are shared with whoever builds
 * the listener: the connection, the raw client, and isSendResult. While isSendResult is true, the
 * start request's result is still owed, and close, error or the first text reply reports it once
 * and clears the flag. Text replies that arrive after that are matched by type to pending
 * operations registered in the manager.
 */
package com.vc.videosdk

import android.graphics.BitmapFactory
import com.alibaba.fastjson.JSON
import com.vc.videosdk.bean.ReqSysPreviewStart
import com.vc.videosdk.custom.OperatorListener
import com.vc.videosdk.custom.PreviewOperatorListener
import com.vc.videosdk.interfaces.PreviewConnectListener
import com.vc.videosdk.message.MessageInfo
import com.vc.videosdk.xlog.XLogUtil
import java.nio.ByteBuffer
import kotlin.jvm.internal.Ref
import org.java_websocket.client.WebSocketClient
import org.java_websocket.handshake.ServerHandshake

/**
 * The Ref holders are read and written both here and by the creating code, so changes made on
 * either side are visible to both. interval, width, height and quality go into the start request
 * unchanged as strings, and timeout is carried inside the MessageInfo envelope.
 */
class SysPreviewStartListener(
    private val clientConnect: Ref.ObjectRef<ClientConnect?>,
    private val webSocketClient: Ref.ObjectRef<WebSocketClient?>,
    private val manager: VcOperateManager,
    private val instanceId: String,
    private val ip: String,
    private val requestId: String,
    private val interval: String,
    private val width: String,
    private val height: String,
    private val quality: String,
    private val timeout: Int,
    private val isSendResult: Ref.BooleanRef,
    private val listener: PreviewOperatorListener
) : PreviewConnectListener {
    /**
     * Releases the connection through WebSocketManager. If the start result is still pending, it
     * reports code -1 with an empty type and the close reason. It always clears the flag
     * afterwards so that no later callback reports the start result again.
     */
    override fun onClose(code: Int, reason: String, remote: Boolean) {
        XLogUtil.xLogExceDebug(
            manager.TAG + "sysPreviewStart connect onClose code:" + code + ",,,,,reason:" + reason + ",,,remote:" + remote + ",,,instanceId:" + instanceId + ",,," +
                    "ip:" + ip + ",,,requestId:" + requestId
        )
        // clientConnect may still be null if the close happens before the holder was filled; the
        // safe call then skips the release.
        clientConnect.element?.let { WebSocketManager.getInstance().closeConnect(it) }
        // True means no result has yet been delivered for this requestId; every path that reports
        // sets it back to false.
        if (isSendResult.element) {
            listener.operatorResult(
                requestId,
                instanceId,
                -1,
                "",
                " connect onClose:" + reason
            )
        }
        // Cleared even when nothing was reported, so a close that follows an error or reply stays
        // silent.
        isSendResult.element = false
    }

    /**
     * Same pattern as onClose, except that the failure text comes from the exception message,
     * which may be null and then appears as the text null.
     */
    override fun onError(ex: Exception) {
        XLogUtil.xLogExceError(
            manager.TAG + "sysPreviewStart onError Exception:" + ex + ",,,,,,instanceId" + instanceId
                    + ",,,,,,ip" + ip + ",,,requestId:" + requestId
        )
        clientConnect.element?.let { WebSocketManager.getInstance().closeConnect(it) }
        // Reports -1 only while the start result is still owed, so an error that follows a
        // successful reply is only logged.
        if (isSendResult.element) {
            listener.operatorResult(
                requestId,
                instanceId,
                -1,
                "",
                "connect onError:" + ex.message
            )
        }
        isSendResult.element = false
    }

    // Frame layout: head byte (-56), 4-byte length, type byte, payload, tail byte (-55)
    override fun onMessage(bytes: ByteBuffer) {
        // A frame has 7 bytes of fixed overhead: head 1, length 4, type 1 and tail 1. A frame is
        // only attempted while more than 7 bytes remain, so at least one payload byte is possible.
        // A trailing fragment of 7 bytes or fewer is left unread, and nothing here carries it into
        // the next message.
        while (bytes.remaining() > 7) {
            // The start position and the mark let a rejected candidate be rewound and the scan
            // restarted one byte further on.
            var startPosition = bytes.position()
            bytes.mark()
            val head = bytes.get()
            if (head == (-56).toByte()) {
                // Reads the payload length in the buffer's byte order, which is big-endian unless
                // the caller changed it.
                val length = bytes.int
                val type = bytes.get()
                // The payload plus the tail byte must fit in what remains. For example, with 10
                // bytes left after the type byte, lengths from 0 to 9 pass and 10 fails. On
                // failure the scan resyncs one byte after the old head.
                if (length < 0 || length > bytes.remaining() - 1) {
                    bytes.reset()
                    // Pre-increment moves the restart point to the byte after the rejected head,
                    // so a head byte that happens to appear inside the data cannot cause the same
                    // candidate to be retried forever.
                    bytes.position(++startPosition)
                    continue
                }
                val content = ByteArray(length)
                // Indexing a ByteBuffer with an array is Kotlin's operator form of get(ByteArray).
                // It copies exactly length bytes and advances the position.
                bytes[content]
                val tail = bytes.get()
                // A frame is accepted only when the byte right after the payload is the tail
                // marker. After acceptance the position sits on the next frame's head.
                if (tail == (-55).toByte()) {
                    // Picture payloads are complete encoded images and are decoded in one call.
                    // There is no reassembly across frames.
                    if (type == Constant.PICTURE_TYPE) {
                        XLogUtil.xLogExceDebug(
                            manager.TAG + "sysPreviewStart 收到完整图片数据,,,,,,instanceId" + instanceId + ",,,,,,ip" + ip + ",,,requestId:" + requestId
                        )
                        // BitmapFactory decodes the whole payload array, from offset 0 to the
                        // declared length, into a Bitmap.
                        val bm =
                            BitmapFactory.decodeByteArray(content, 0, length)
                        listener.previewData(bm!!)
                    } else if (type == Constant.CONTROL_TYPE) {
                        XLogUtil.xLogExceDebug(
                            manager.TAG + "收到控制数据,,,,,,instanceId" + instanceId + ",,,,,,ip" + ip + ",,,requestId:" + requestId
                        )
                    }
                } else {
                    // A bad tail means the length field or the head was false. The rewind and
                    // one-byte step restart the search just past this head, the same as the length
                    // check does.
                    bytes.reset()
                    bytes.position(++startPosition)
                }
            } else {
                // get() has already advanced one byte, so the loop resumes at the next byte. Each
                // non-head byte produces one error log line while the scan searches for a frame.
                XLogUtil.xLogExceError(
                    manager.TAG_ERROR + "sysPreviewStart 预览图数据 读取帧头异常 ==> head:" + head + ",,,,,,instanceId" + instanceId
                            + ",,,,,,ip" + ip + ",,,requestId:" + requestId
                )
            }
        }
    }

    /**
     * Publishes the raw client into the shared webSocketClient holder before sending, so code
     * holding that Ref can use the same socket later. If either holder is null, no start request
     * is sent and only the null connection case is logged.
     */
    override fun onOpen(handshakedata: ServerHandshake) {
        if (clientConnect.element != null) {
            webSocketClient.element = clientConnect.element!!.client
            if (webSocketClient.element != null) {
                val data = ReqSysPreviewStart(
                    interval,
                    width,
                    height,
                    quality
                )
                // The envelope carries this listener's requestId, so the reply can be matched to
                // it, together with the command name, the preview parameters and the timeout.
                val messageInfo =
                    MessageInfo(requestId, "sys_preview_start", data, timeout)
                // fastjson serializes the envelope into the text frame that WebSocketManager sends
                // for this instanceId and ip.
                val message = JSON.toJSONString(messageInfo)
                WebSocketManager.getInstance().sendMessage(
                    webSocketClient.element,
                    instanceId,
                    ip,
                    message
                )
            }
        } else {
            XLogUtil.xLogExceError(
                manager.TAG
                        + "sysPreviewStart sendMessage fail,clientConnect==null,,,instanceId=" +
                        instanceId + ",,,ip=" + ip + ",,,requestId:" + requestId
            )
        }
    }

    /**
     * Every text reply is parsed by the manager under the sys_preview_start context. The first
     * reply while the flag is set is treated as the start result. Later replies are routed by
     * their reported type.
     */
    override fun onRecMessage(message: String) {
        XLogUtil.xLogExceDebug(
            manager.TAG + "sysPreviewStart 收到服务端返回 message:" + message
        )
        val result = manager.parseMessage(instanceId, "sys_preview_start", message)
        if (isSendResult.element) {
            // Here the listener receives result.type and result.message in the last two positions,
            // while the branches below pass result.message and result.data in those places.
            listener.operatorResult(requestId, instanceId, result.code, result.type, result.message)
        } else {
            // Each branch below runs the same sequence for its own type: look up the pending
            // operation for this instanceId, keep its listener, cancel its timer, remove the
            // registration, then deliver the reply.
            if (result.type == "sys_preview_stop") {
                var bakListener: OperatorListener? = null
                // The registration is read before removal so its listener and requestId stay
                // available once removeOperatorListener has dropped it.
                val operatorResult = manager.getOperatorResult(instanceId, "sys_preview_stop")
                if (operatorResult != null) {
                    bakListener = operatorResult.listener
                } //备份监听
                // Cancelling first stops the operation's scheduled timer task from also firing
                // after this reply has been delivered.
                if (operatorResult != null && operatorResult.timer != null) {
                    operatorResult.timer!!.cancel()
                }
                // With no pending operation of this type the reply is dropped, and only the
                // connection close below still runs for sys_preview_stop.
                if (bakListener != null) {
                    manager.removeOperatorListener(instanceId, "sys_preview_stop")
                    // The reply goes out under the requestId stored with the pending operation,
                    // not this listener's own requestId.
                    bakListener.operatorResult(
                        operatorResult!!.requestId, instanceId, result.code, result.message,
                        result.data
                    )
                }
                // Only a stop reply closes the preview connection, and it does so whether or not a
                // stop operation was pending.
                clientConnect.element?.let { WebSocketManager.getInstance().closeConnect(it) }
            } else if (result.type == "app_start") { //应用启动
                // Same lookup, cancel, remove and deliver sequence, applied to app_start replies
                // that arrive over the preview socket.
                var bakListener: OperatorListener? = null
                val operatorResult = manager.getOperatorResult(instanceId, "app_start")
                if (operatorResult != null) {
                    bakListener = operatorResult.listener
                } //备份监听
                if (operatorResult != null && operatorResult.timer != null) {
                    operatorResult.timer!!.cancel()
                }
                if (bakListener != null) {
                    manager.removeOperatorListener(instanceId, "app_start")
                    bakListener.operatorResult(
                        operatorResult!!.requestId, instanceId, result.code, result.message,
                        result.data
                    )
                }
            } else if (result.type == "app_stop") { //应用停止
                var bakListener: OperatorListener? = null
                val operatorResult = manager.getOperatorResult(instanceId, "app_stop")
                if (operatorResult != null) {
                    bakListener = operatorResult.listener
                } //备份监听
                if (operatorResult != null && operatorResult.timer != null) {
                    operatorResult.timer!!.cancel()
                }
                if (bakListener != null) {
                    manager.removeOperatorListener(instanceId, "app_stop")
                    bakListener.operatorResult(
                        operatorResult!!.requestId, instanceId, result.code, result.message,
                        result.data
                    )
                }
            } else if (result.type == "app_uninstall") { //应用卸载
                var bakListener: OperatorListener? = null
                val operatorResult = manager.getOperatorResult(instanceId, "app_uninstall")
                if (operatorResult != null) {
                    bakListener = operatorResult.listener
                } //备份监听
                if (operatorResult != null && operatorResult.timer != null) {
                    operatorResult.timer!!.cancel()
                }
                if (bakListener != null) {
                    manager.removeOperatorListener(instanceId, "app_uninstall")
                    bakListener.operatorResult(
                        operatorResult!!.requestId, instanceId, result.code, result.message,
                        result.data
                    )
                }
            } else if (result.type == "app_hide") { //应用隐藏
                var bakListener: OperatorListener? = null
                val operatorResult = manager.getOperatorResult(instanceId, "app_hide")
                if (operatorResult != null) {
                    bakListener = operatorResult.listener
                } //备份监听
                if (operatorResult != null && operatorResult.timer != null) {
                    operatorResult.timer!!.cancel()
                }
                if (bakListener != null) {
                    manager.removeOperatorListener(instanceId, "app_hide")
                    bakListener.operatorResult(
                        operatorResult!!.requestId, instanceId, result.code, result.message,
                        result.data
                    )
                }
            } else if (result.type == "app_display") { //应用显示
                var bakListener: OperatorListener? = null
                val operatorResult = manager.getOperatorResult(instanceId, "app_display")
                if (operatorResult != null) {
                    bakListener = operatorResult.listener
                } //备份监听
                if (operatorResult != null && operatorResult.timer != null) {
                    operatorResult.timer!!.cancel()
                }
                if (bakListener != null) {
                    manager.removeOperatorListener(instanceId, "app_display")
                    bakListener.operatorResult(
                        operatorResult!!.requestId, instanceId, result.code, result.message,
                        result.data
                    )
                }
            } else if (result.type == "app_root") { //应用获取root
                // The app_root and sys_root branches are separate, so each type only clears the
                // registration under its own name.
                var bakListener: OperatorListener? = null
                val operatorResult = manager.getOperatorResult(instanceId, "app_root")
                if (operatorResult != null) {
                    bakListener = operatorResult.listener
                } //备份监听
                if (operatorResult != null && operatorResult.timer != null) {
                    operatorResult.timer!!.cancel()
                }
                if (bakListener != null) {
                    manager.removeOperatorListener(instanceId, "app_root")
                    bakListener.operatorResult(
                        operatorResult!!.requestId, instanceId, result.code, result.message,
                        result.data
                    )
                }
            } else if (result.type == "sys_root") { //系统获取root
                var bakListener: OperatorListener? = null
                val operatorResult = manager.getOperatorResult(instanceId, "sys_root")
                if (operatorResult != null) {
                    bakListener = operatorResult.listener
                } //备份监听
                if (operatorResult != null && operatorResult.timer != null) {
                    operatorResult.timer!!.cancel()
                }
                if (bakListener != null) {
                    manager.removeOperatorListener(instanceId, "sys_root")
                    bakListener.operatorResult(
                        operatorResult!!.requestId, instanceId, result.code, result.message,
                        result.data
                    )
                }
            } else if (result.type == "virtual_location") { //设置虚拟定位
                var bakListener: OperatorListener? = null
                val operatorResult = manager.getOperatorResult(instanceId, "virtual_location")
                if (operatorResult != null) {
                    bakListener = operatorResult.listener
                } //备份监听
                if (operatorResult != null && operatorResult.timer != null) {
                    operatorResult.timer!!.cancel()
                }
                if (bakListener != null) {
                    manager.removeOperatorListener(instanceId, "virtual_location")
                    bakListener.operatorResult(
                        operatorResult!!.requestId, instanceId, result.code, result.message,
                        result.data
                    )
                }
            } else if (result.type == "sys_resolution") { //设置分辨率
                var bakListener: OperatorListener? = null
                val operatorResult = manager.getOperatorResult(instanceId, "sys_resolution")
                if (operatorResult != null) {
                    bakListener = operatorResult.listener
                } //备份监听
                if (operatorResult != null && operatorResult.timer != null) {
                    operatorResult.timer!!.cancel()
                }
                if (bakListener != null) {
                    manager.removeOperatorListener(instanceId, "sys_resolution")
                    bakListener.operatorResult(
                        operatorResult!!.requestId, instanceId, result.code, result.message,
                        result.data
                    )
                }
            } else if (result.type == "sys_dpi") { //设置DPI
                var bakListener: OperatorListener? = null
                val operatorResult = manager.getOperatorResult(instanceId, "sys_dpi")
                if (operatorResult != null) {
                    bakListener = operatorResult.listener
                } //备份监听
                if (operatorResult != null && operatorResult.timer != null) {
                    operatorResult.timer!!.cancel()
                }
                if (bakListener != null) {
                    manager.removeOperatorListener(instanceId, "sys_dpi")
                    bakListener.operatorResult(
                        operatorResult!!.requestId, instanceId, result.code, result.message,
                        result.data
                    )
                }
            } else if (result.type == "sys_clipboard") { //设置剪切板
                var bakListener: OperatorListener? = null
                val operatorResult = manager.getOperatorResult(instanceId, "sys_clipboard")
                if (operatorResult != null) {
                    bakListener = operatorResult.listener
                } //备份监听
                if (operatorResult != null && operatorResult.timer != null) {
                    operatorResult.timer!!.cancel()
                }
                if (bakListener != null) {
                    manager.removeOperatorListener(instanceId, "sys_clipboard")
                    bakListener.operatorResult(
                        operatorResult!!.requestId, instanceId, result.code, result.message,
                        result.data
                    )
                }
            } else if (result.type == "app_enable") { //应用enable
                var bakListener: OperatorListener? = null
                val operatorResult = manager.getOperatorResult(instanceId, "app_enable")
                if (operatorResult != null) {
                    bakListener = operatorResult.listener
                } //备份监听
                if (operatorResult != null && operatorResult.timer != null) {
                    operatorResult.timer!!.cancel()
                }
                if (bakListener != null) {
                    manager.removeOperatorListener(instanceId, "app_enable")
                    bakListener.operatorResult(
                        operatorResult!!.requestId, instanceId, result.code, result.message,
                        result.data
                    )
                }
            } else if (result.type == "app_disable") { //应用disable
                var bakListener: OperatorListener? = null
                val operatorResult = manager.getOperatorResult(instanceId, "app_disable")
                if (operatorResult != null) {
                    bakListener = operatorResult.listener
                } //备份监听
                if (operatorResult != null && operatorResult.timer != null) {
                    operatorResult.timer!!.cancel()
                }
                if (bakListener != null) {
                    manager.removeOperatorListener(instanceId, "app_disable")
                    bakListener.operatorResult(
                        operatorResult!!.requestId, instanceId, result.code, result.message,
                        result.data
                    )
                }
            } else if (result.type == "app_data_clean") { //应用数据清除
                var bakListener: OperatorListener? = null
                val operatorResult = manager.getOperatorResult(instanceId, "app_data_clean")
                if (operatorResult != null) {
                    bakListener = operatorResult.listener
                } //备份监听
                if (operatorResult != null && operatorResult.timer != null) {
                    operatorResult.timer!!.cancel()
                }
                if (bakListener != null) {
                    manager.removeOperatorListener(instanceId, "app_data_clean")
                    bakListener.operatorResult(
                        operatorResult!!.requestId, instanceId, result.code, result.message,
                        result.data
                    )
                }
            } else if (result.type == "sys_screenshot") { //系统截图
                // Screenshot results are delivered in the same way, with result.data passed
                // through as it is.
                var bakListener: OperatorListener? = null
                val operatorResult = manager.getOperatorResult(instanceId, "sys_screenshot")
                if (operatorResult != null) {
                    bakListener = operatorResult.listener
                } //备份监听
                if (operatorResult != null && operatorResult.timer != null) {
                    operatorResult.timer!!.cancel()
                }
                if (bakListener != null) {
                    manager.removeOperatorListener(instanceId, "sys_screenshot")
                    bakListener.operatorResult(
                        operatorResult!!.requestId, instanceId, result.code, result.message,
                        result.data
                    )
                }
            } else if (result.type == "sys_get_screen_orientation") { //获取设备方向
                var bakListener: OperatorListener? = null
                val operatorResult = manager.getOperatorResult(instanceId, "sys_get_screen_orientation")
                if (operatorResult != null) {
                    bakListener = operatorResult.listener
                } //备份监听
                if (operatorResult != null && operatorResult.timer != null) {
                    operatorResult.timer!!.cancel()
                }
                if (bakListener != null) {
                    manager.removeOperatorListener(instanceId, "sys_get_screen_orientation")
                    bakListener.operatorResult(
                        operatorResult!!.requestId, instanceId, result.code, result.message,
                        result.data
                    )
                }
            } else if (result.type == "sys_set_screen_orientation") { //设置设备方向
                var bakListener: OperatorListener? = null
                val operatorResult = manager.getOperatorResult(instanceId, "sys_set_screen_orientation")
                if (operatorResult != null) {
                    bakListener = operatorResult.listener
                } //备份监听
                if (operatorResult != null && operatorResult.timer != null) {
                    operatorResult.timer!!.cancel()
                }
                if (bakListener != null) {
                    manager.removeOperatorListener(instanceId, "sys_set_screen_orientation")
                    bakListener.operatorResult(
                        operatorResult!!.requestId, instanceId, result.code, result.message,
                        result.data
                    )
                }
            } else if (result.type == "app_preview") { //应用预览
                var bakListener: OperatorListener? = null
                val operatorResult = manager.getOperatorResult(instanceId, "app_preview")
                if (operatorResult != null) {
                    bakListener = operatorResult.listener
                } //备份监听
                if (operatorResult != null && operatorResult.timer != null) {
                    operatorResult.timer!!.cancel()
                }
                if (bakListener != null) {
                    manager.removeOperatorListener(instanceId, "app_preview")
                    bakListener.operatorResult(
                        operatorResult!!.requestId, instanceId, result.code, result.message,
                        result.data
                    )
                }
            } else if (result.type == "sys_new_device") { //新终端
                // This is the last recognized type. A reply whose type matches no branch causes no
                // listener call and only reaches the flag reset below.
                var bakListener: OperatorListener? = null
                val operatorResult = manager.getOperatorResult(instanceId, "sys_new_device")
                if (operatorResult != null) {
                    bakListener = operatorResult.listener
                } //备份监听
                if (operatorResult != null && operatorResult.timer != null) {
                    operatorResult.timer!!.cancel()
                }
                if (bakListener != null) {
                    manager.removeOperatorListener(instanceId, "sys_new_device")
                    bakListener.operatorResult(
                        operatorResult!!.requestId, instanceId, result.code, result.message,
                        result.data
                    )
                }
            }
        }
        // Reached on every reply, so only the first text reply after opening can count as the
        // start result, and all later ones go through the type dispatch.
        isSendResult.element = false
    }
}
