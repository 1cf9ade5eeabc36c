/*
 * Reports operation results and also receives preview images as Bitmap objects.
 */
package com.vc.videosdk.custom

import android.graphics.Bitmap

interface PreviewOperatorListener {
    fun operatorResult(name: String, packageName: String, code: Int, message: String, data: String)

    fun previewData(bitmap: Bitmap)
}
