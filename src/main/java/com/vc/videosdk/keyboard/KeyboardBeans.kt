/*
 * Plain immutable data classes for data-channel messages; each nested Data class holds its
 * message's inner data object.
 */
package com.vc.videosdk.keyboard

// Data-channel messages.
class DeviceInfoBean(val type: String, val version: String, val deviceId: String, val extra: String)

class InputMethodBean(val type: String, val data: Data) {
    class Data(val type: Int)
}

class KeyboardInfoBean(val type: String, val data: Data) {
    class Data(val key: String, val history: Int)
}
