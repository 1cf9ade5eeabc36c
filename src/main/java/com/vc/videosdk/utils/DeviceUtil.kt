package com.vc.videosdk.utils

import android.content.Context
import android.provider.Settings

object DeviceUtil {
    // The device's ANDROID_ID, or "" when it has none.
    @JvmStatic
    fun getDeviceId(context: Context): String =
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
}
