package com.vc.videosdk.interfaces

import dj.h_2
import java.nio.ByteBuffer

/**
 * String messages go to onRecMessage, ByteBuffer payloads to onMessage.
 */
interface PreviewConnectListener {
    fun onRecMessage(message: String)
    fun onMessage(bytes:ByteBuffer)
    fun onOpen(handshakedata: h_2)
    fun onClose(code: Int, reason: String, remote: Boolean)
    fun onError(ex: Exception)
}
