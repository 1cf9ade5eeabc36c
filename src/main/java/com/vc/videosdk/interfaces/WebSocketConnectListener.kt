package com.vc.videosdk.interfaces

import dj.h_2

/**
 * Like PreviewConnectListener, but with no ByteBuffer callback.
 */
interface WebSocketConnectListener {
    fun onRecMessage(message: String)
    fun onError(ex: Exception)
    fun onOpen(handshakedata: h_2)
    fun onClose(code: Int, reason: String, remote: Boolean)
}
