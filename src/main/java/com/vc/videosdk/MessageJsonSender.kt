/*
 * Turns a MessageInfo into a JSON string with fastjson and passes it to
 * WebSocketManager.sendMessage with the given client, instance id and ip.
 */
package com.vc.videosdk

import com.alibaba.fastjson.JSON
import com.vc.videosdk.message.MessageInfo
import org.java_websocket.client.WebSocketClient

object MessageJsonSender {


    @JvmStatic
    fun sendJsonMessage(messageInfo: MessageInfo,TAG:String,webSocketManager: WebSocketManager,client: WebSocketClient,instanceId:String,ip:String) {
        val info: String = JSON.toJSONString(messageInfo)
        webSocketManager?.sendMessage(client,instanceId,ip,info)
    }





}
