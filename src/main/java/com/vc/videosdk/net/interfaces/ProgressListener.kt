/*
 * Callback interface that reports progress to its implementer as a single integer.
 */
package com.vc.videosdk.net.interfaces

interface ProgressListener {
    fun onProgress(progress: Int)
}
