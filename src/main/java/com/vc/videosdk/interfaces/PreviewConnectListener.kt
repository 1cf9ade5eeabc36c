/*
 * Receives a preview WebSocket's events: text and binary messages, the handshake on open, close
 * with code, reason and remote flag, and errors.
 */
package com.vc.videosdk.interfaces

import org.java_websocket.handshake.ServerHandshake
import java.nio.ByteBuffer

interface PreviewConnectListener {
    fun onRecMessage(message: String)
    fun onMessage(bytes:ByteBuffer)
    fun onOpen(handshakedata: ServerHandshake)
    fun onClose(code: Int, reason: String, remote: Boolean)
    fun onError(ex: Exception)
}
