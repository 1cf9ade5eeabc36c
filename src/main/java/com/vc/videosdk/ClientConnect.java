/*
 * Immutable holder for one relay socket's connection details: every field is set once in the
 * constructor and only read back through getters. RequestConnectCallback takes the client from it
 * in onOpen and hands the whole holder to WebSocketManager.closeConnect when the request ends.
 */
package com.vc.videosdk;

import org.java_websocket.client.WebSocketClient;

/** One relay WebSocket and the instance it serves. */
public class ClientConnect {
    private final String instanceId;
    private final String ip;
    private final String token;
    private final WebSocketClient client;

    public ClientConnect(String instanceId, String ip, String token, WebSocketClient client) {
        this.instanceId = instanceId;
        this.ip = ip;
        this.token = token;
        this.client = client;
    }

    public String getInstanceId() { return instanceId; }
    public String getIp() { return ip; }
    public String getToken() { return token; }
    public WebSocketClient getClient() { return client; }
}
