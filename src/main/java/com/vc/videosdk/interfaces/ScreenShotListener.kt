/*
 * Reports whether a screenshot succeeded, with its source and target file paths and a message.
 */
package com.vc.videosdk.interfaces

interface ScreenShotListener {
    fun onResult(isSuccess:Boolean,srcFilePath:String,targetFilePath:String,message:String)
}
