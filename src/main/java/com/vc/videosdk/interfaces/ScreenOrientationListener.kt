/*
 * Receives a screen orientation result as a code, a message and a data string.
 */
package com.vc.videosdk.interfaces

interface ScreenOrientationListener {
    fun onResult(code:Int,message:String,data:String)
}
