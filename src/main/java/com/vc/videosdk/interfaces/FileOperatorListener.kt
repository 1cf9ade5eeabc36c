/*
 * Reports file transfer progress, then either success with name, path and id, or failure with a
 * message.
 */
package com.vc.videosdk.interfaces

interface FileOperatorListener {
    fun onProgress(progress:Int)
    fun onSuccess(fileName: String,filePath: String,fileId: String)
    fun onFail(filePath:String,message: String)
}
