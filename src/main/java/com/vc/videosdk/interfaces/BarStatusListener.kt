/*
 * Receives a bar status result as a code, a message and a data string.
 */
package com.vc.videosdk.interfaces

interface BarStatusListener {
    fun onResult(code:Int,message:String,data:String)
}
