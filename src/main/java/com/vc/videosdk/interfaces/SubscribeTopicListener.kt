/*
 * Receives topic messages, clipboard content and brightness changes over a subscription
 * connection, along with the connect result and a success result for each of the message,
 * brightness and clipboard topic subscriptions.
 */
package com.vc.videosdk.interfaces

interface SubscribeTopicListener {
    fun messageCallback(topic:String,message:String)
    fun clipboardCallback(content:String)
    fun connectResult(success: Boolean)
    fun subMessageTransmissResult(isSuccess:Boolean,topic:String,msg:String)
    fun subScreenBrightResult(isSuccess:Boolean,topic:String,msg:String)
    fun subClipboardTransmissResult(isSuccess:Boolean,topic:String,msg:String)

    fun screenBrightChange(brightness: Int)
}
