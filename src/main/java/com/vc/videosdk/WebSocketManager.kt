/*
 * Keeps one process-wide registry of WebSocket connections as ClientConnect entries keyed by
 * instance id, in a synchronized list that every method reads or changes. Both addClient overloads
 * first ask isConnected for an open entry and reuse it. Otherwise they build a client for the
 * forward server, register it and start connecting. They differ only in listener type, and the
 * preview one also passes binary frames on. Messages go to every open client, to the entries for
 * one instance id, or straight to a given WebSocketClient. The close methods shut open sockets and
 * drop their entries, and isConnected prunes dead entries for the id it looks up.
 */
package com.vc.videosdk

import android.os.Looper
import com.vc.videosdk.interfaces.PreviewConnectListener
import com.vc.videosdk.interfaces.WebSocketConnectListener
import com.vc.videosdk.xlog.XLogUtil
import org.java_websocket.handshake.ServerHandshake
import org.java_websocket.client.WebSocketClient
import java.net.URI
import java.nio.ByteBuffer
import java.util.Collections

class WebSocketManager private constructor() {
    private val TAG = "WebSocketManager_"
    private val TAG_ERROR = "WebSocketManager_Error"
    /**
     * synchronizedList locks single calls only, so a walk over the list needs
     * synchronized(clients) around it, as isConnected and closeConnectFromInstanceIdList do.
     */
    private val clients = Collections.synchronizedList(ArrayList<ClientConnect>())

    companion object {
        // Created lazily by the first getInstance call.
        private var singleInstance: WebSocketManager? = null
        private fun getSingleInstance(): WebSocketManager? {
            if (singleInstance == null) {
                singleInstance = WebSocketManager()
            }
            return singleInstance
        }
        // Synchronized on the companion, so concurrent first calls still create a single manager.
        @Synchronized
        fun getInstance(): WebSocketManager {
            return getSingleInstance()!!
        }
    }

    /**
     * Returns the first entry for instanceId whose socket is open. Any matching entry met before
     * it with a null or closed socket is closed and removed, so a lookup also clears dead entries.
     * Returns null when none is open or when an exception occurs.
     */
    private fun isConnected(instanceId: String): ClientConnect? {
        try {
            synchronized(clients) {
                val iterator = clients.iterator()
                while (iterator.hasNext()) {
                    val client = iterator.next()
                    if (client != null) {
                        if (client.instanceId == instanceId) {
                            if(client.client!=null && client.client!!.isOpen){
                                return client
                            }else{
                                client.client?.close()
                                // Removal goes through the iterator, because removing from the
                                // list directly would make the next iterator.next() throw
                                // ConcurrentModificationException.
                                iterator.remove()
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            XLogUtil.e("${TAG_ERROR}isConnected Exception:${e.message}")
        }
        return null
    }

    /**
     * Returns the open connection already held for instanceId, or else creates and registers a new
     * one. It returns null only if creation throws, for example when URI.create rejects the built
     * address.
     */
    fun addClient(instanceId:String,forwardServerAddress:String,ip:String,token:String,deviceId:String,listener:WebSocketConnectListener): ClientConnect?{
        try {
            val clientConnect = isConnected(instanceId)
            if(clientConnect == null){
                val connectUrl = "ws://${forwardServerAddress}/ws?ip=${ip}&Authorization=${token}&Device-ID=${deviceId}"
                // Same URL with the token hidden, for logging
                val logUrl = "ws://${forwardServerAddress}/ws?ip=${ip}&Authorization=***&Device-ID=${deviceId}"
                XLogUtil.d("${TAG}connect connectUrl :${logUrl},,,,forwardServerAddress:${forwardServerAddress},,,instanceId:${instanceId},,,deviceId:${deviceId}")
                // The library runs these callbacks on its own connection thread, not on the
                // caller's, and each one forwards to listener.
                val connect = object : WebSocketClient(URI.create(connectUrl)) {
                    override fun onOpen(handshakedata: ServerHandshake) {
                        XLogUtil.d("${TAG}CONNECT OPEN  " + "URL:" + logUrl + ",,," +
                                "打开连接:" + "{$handshakedata.httpStatusMessage}" + "")
                        listener.onOpen(handshakedata)
                    }

                    override fun onClose(code: Int, reason: String, remote: Boolean) {
                        listener?.onClose(code, reason, remote)
                    }

                    override fun onError(ex: Exception) {
                        listener?.onError(ex)
                    }

                    override fun onMessage(message: String) {
                        listener?.onRecMessage(message)
                    }
                }
                // Until the handshake finishes, isOpen is false. A lookup for this id during that
                // window therefore closes and removes this entry.
                val connect1 = ClientConnect(instanceId, ip, token,connect)
                clients.add(connect1)
                // connect() returns at once while the handshake runs in the background, and
                // success arrives later through onOpen.
                connect.connect()
                return connect1
            }else{
                return clientConnect
            }
        } catch (e: Exception) {
            XLogUtil.e("{${TAG_ERROR}}addClient Exception:${e.message}")
        }
        return null
    }

    /**
     * Closes every socket that is still open and then empties the registry, so entries that are
     * already closed are simply dropped.
     */
    fun closeAll() {
        clients?.let {
            for (conn in it) {
                if (conn.client!!.isOpen) {
                    conn.client!!.close()
                }
            }
            it.clear()
        }

    }

    /**
     * Acts only when the entry is registered, as decided by contains and ClientConnect equality.
     * An entry whose socket is already closed is removed without a close call.
     */
    fun closeConnect(clientConnect: ClientConnect) {
        try {
            clients?.let {
                if(it.contains(clientConnect)) {
                    if(clientConnect.client !=null) {
                        if (clientConnect.client!!.isOpen) {
                            XLogUtil.d("${TAG}closeConnect:${clientConnect}")
                            clientConnect.client!!.close()
                        }
                    }
                    it.remove(clientConnect)
                }
            }
        }catch (e:Exception){
            XLogUtil.e("${TAG_ERROR}closeConnect Exception:${e.message},,,stackTraceToString:${e.stackTraceToString()},,,clientConnect:${clientConnect}")
        }

    }

    /**
     * Closes the open sockets for every listed id and removes all their entries, whether open or
     * not. Ids with no entry are ignored.
     */
    fun closeConnectFromInstanceIdList(instanceIdList: ArrayList<String>) {
        try {
            synchronized(clients) {
                val iterator = clients.iterator()
                while (iterator.hasNext()) {
                    val client = iterator.next()
                    if(client != null){
                        if(instanceIdList.contains(client.instanceId)){
                            if(client.client!=null && client.client!!.isOpen){
                                client?.client?.close()
                                XLogUtil.d("${TAG}closeConnectFromInstanceIdList client.close() ip:${client.ip},,,instanceId:${client.instanceId}")
                            }
                            // The entry is removed even when its socket was already closed, so the
                            // listed ids leave no entries behind.
                            iterator.remove()
                        }
                    }
                }
            }

        } catch (e: Exception) {
            XLogUtil.e("${TAG_ERROR}closeConnectFromInstanceIdList Exception:${e.message}")
        }
    }

    /**
     * Has the same behaviour as isConnected, including the pruning of dead entries for this id.
     */
    fun getClientConnect(instanceId: String):ClientConnect?{
        return isConnected(instanceId)
    }

    /**
     * Sends the text to every open connection in the registry and skips closed ones without
     * logging.
     */
    fun sendMessage(message:String){
        clients?.let {
            for (conn in it) {
                if (conn.client!!.isOpen) {
                    conn.client!!.send(message)
                }
            }
        }
    }

    /**
     * Sends to every entry with this id and logs a failure for each one that is not open. Nothing
     * happens if the id has no entry.
     */
    fun sendMessage(message:String,instanceId:String){
        clients?.let {
            for (conn in it) {
                if(instanceId == conn.instanceId) {
                    if (conn.client!!.isOpen) {
                        conn.client!!.send(message)
                        XLogUtil.d("${TAG}send message:$message,,,ip:{${conn.ip}},,,,instanceId:$instanceId")
                    }else{
                        XLogUtil.e("${TAG_ERROR}send message fail:$message,,,ip:{${conn.ip}},,,,instanceId:$instanceId")
                    }
                }
            }
        }
    }

    /**
     * Follows the same flow as the WebSocketConnectListener overload, but it also overrides the
     * binary onMessage so the listener receives byte frames.
     */
    fun addClient(instanceId:String,forwardServerAddress:String,ip:String,token:String,deviceId:String,listener:PreviewConnectListener): ClientConnect?{
        try {
            val clientConnect = isConnected(instanceId)
            if(clientConnect == null){
                val connectUrl = "ws://${forwardServerAddress}/ws?ip=${ip}&Authorization=${token}&Device-ID=${deviceId}"
                // Same URL with the token hidden, for logging
                val logUrl = "ws://${forwardServerAddress}/ws?ip=${ip}&Authorization=***&Device-ID=${deviceId}"
                XLogUtil.d("${TAG}connect connectUrl :${logUrl},,,,forwardServerAddress:${forwardServerAddress},,,instanceId:${instanceId},,,deviceId:${deviceId}")
                val connect = object : WebSocketClient(URI.create(connectUrl)) {
                    override fun onOpen(handshakedata: ServerHandshake) {
                        XLogUtil.d("${TAG}CONNECT OPEN  " + "URL:" + logUrl + ",,," +
                                "打开连接:" + "{$handshakedata.httpStatusMessage}" + "")
                        listener.onOpen(handshakedata)
                    }
                    override fun onClose(code: Int, reason: String, remote: Boolean) {
                        listener?.onClose(code, reason, remote)
                    }
                    override fun onError(ex: Exception) {
                        listener?.onError(ex)
                    }
                    override fun onMessage(message: String) {
                        listener?.onRecMessage(message)
                    }

                    // The buffer is forwarded as received, and remaining() in the log is the
                    // frame's byte count on arrival.
                    override fun onMessage(bytes: ByteBuffer) {
                        // The main-thread check in the log shows which thread delivers the frame,
                        // and listener code that touches the UI depends on that.
                        XLogUtil.d("${TAG}收到预览图数据:${bytes},,,,len:${bytes.remaining()},,,是否在主线程${Looper.getMainLooper() == Looper.myLooper()}")
                        listener.onMessage(bytes)
                    }

                }
                val connect1 = ClientConnect(instanceId, ip, token,connect)
                clients.add(connect1)
                connect.connect()
                return connect1
            }else{
                return clientConnect
            }
        } catch (e: Exception) {
            XLogUtil.e("${TAG_ERROR}preview addClient Exception${e.message}")
        }
        return null
    }


    /**
     * Sends through the given client directly, without looking at the registry. A null client does
     * nothing and a closed one only logs, while instanceId and ip appear only in the log lines.
     */
    fun sendMessage(client: WebSocketClient?, instanceId:String,ip:String,message:String){
        try {
            client?.let {
                if (client.isOpen) {
                    client.send(message)
                    XLogUtil.d("${TAG}send message:$message,,,instanceId:$instanceId,,,ip:$ip")
                }else{
                    XLogUtil.e("${TAG}send message fail:${message},,,instanceId:${instanceId},,,ip:${ip},,,connectStatus:{${client.isOpen}}")
                }
            }
        } catch (e: Exception) {
            XLogUtil.e("${TAG_ERROR}sendMessage Exception:${e.message}")
        }
    }


    /**
     * This binary variant follows the same rules as the text sendMessage above: a null client does
     * nothing, a closed one logs, and exceptions are caught and logged.
     */
    fun sendMessage(client: WebSocketClient?, instanceId:String,ip:String,buffer:ByteBuffer){
        try {
            client?.let {
                if (client.isOpen) {
                    client.send(buffer)
                    XLogUtil.d("${TAG}send message buffer:$buffer,,,instanceId:$instanceId,,,ip:$ip")
                }else{
                    XLogUtil.e("${TAG}send buffer message fail:${buffer},,,instanceId:${instanceId},,,ip:${ip},,,connectStatus:{${client.isOpen}}")
                }
            }
        } catch (e: Exception) {
            XLogUtil.e("${TAG_ERROR}sendMessage Exception:${e.message}")
        }
    }

}
