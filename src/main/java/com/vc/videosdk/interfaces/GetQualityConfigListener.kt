/*
 * A single no-argument callback, onFinish, that signals completion without passing any result.
 */
package com.vc.videosdk.interfaces

interface GetQualityConfigListener {
    fun onFinish()
}
