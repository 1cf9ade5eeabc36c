/*
 * Receives a stream operation's outcome as a success flag, a message and a data string.
 */
package com.vc.videosdk.interfaces

interface StreamOperatorListener {
    fun onCallback(success: Boolean,message: String,data:String)
}
