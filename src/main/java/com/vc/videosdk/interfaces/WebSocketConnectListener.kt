/*
 * Receives a WebSocket connection's text messages, errors, opening handshake, and close code with
 * its reason.
 */
package com.vc.videosdk.interfaces

import org.java_websocket.handshake.ServerHandshake

interface WebSocketConnectListener {
    fun onRecMessage(message: String)
    fun onError(ex: Exception)
    fun onOpen(handshakedata: ServerHandshake)
    fun onClose(code: Int, reason: String, remote: Boolean)
}
