package com.vc.videosdk.bean

import com.vc.videosdk.custom.OperatorListener
import java.util.Timer

// Payloads of the control requests (the "content" of a MessageInfo); fastjson writes each
// property under its own name.
class ReqCleanAppData(val packageName: String)
class ReqStartApp(val packageName: String)
class ReqStopApp(val packageName: String)
class ReqUnInstallApp(val packageName: String)
class ReqDisableApp(val packageName: String)
class ReqEnableApp(val packageName: String)
class ReqAppPreView(val packageName: String, val orientation: Int)
class ReqSetScreenOrientation(val orientation: Int)
class ReqAppRoot(val rootType: Int, val packageList: List<String>)
class ReqSysDpi(val dpi: Int)
class ReqSysRoot(val rootType: Int)
class ReqSysResolution(val width: Int, val height: Int)
class ReqClipboard(val content: String)
class ReqVirtualLocation(val longitude: String, val latitude: String)
class ReqScreenShot(val type: Int, val fullScreen: Boolean)
class ReqSysPreviewStart(val interval: String, val width: String, val height: String, val quality: String)
class ReqNewDevice(val device: Device) {
    class Device(val brand: String, val model: String)
}
class ReqSubscribeTopic(val topic: String)
class ReqSettingShake(val second: Int)
class ReqSettingBlow(val second: Int)
class ReqTransmissAppMessage(val packageName: String, val message: String)

// A request waiting for its reply on a shared connection.
class OperatorResult(val requestId: String, val listener: OperatorListener, val timer: Timer?)
