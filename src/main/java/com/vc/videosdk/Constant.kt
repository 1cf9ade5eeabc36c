package com.vc.videosdk

// Frame types of the preview socket's binary frames.
object Constant {
    const val PICTURE_TYPE: Byte = 1
    const val CONTROL_TYPE: Byte = 2
}
