// Stand-in for the vendor cloud-phone SDK's com.smart.socket.WSClient (source 2; not to be had
// here): its WebSocket wrapper, on Java-WebSocket.
package com.smart.socket;

import java.net.URI;
import java.nio.ByteBuffer;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

public class WSClient {
    public interface WebSocketListener {
        void onOpen(ServerHandshake handshake);
        void onMessage(String message);
        void onBinaryMessage(ByteBuffer data);
        void onClose(int code, String reason, boolean remote);
        void onStateChanged(boolean connected);
    }

    private final WebSocketClient client;

    public WSClient(URI uri, WebSocketListener listener) {
        client = new WebSocketClient(uri) {
            @Override public void onOpen(ServerHandshake h) { listener.onStateChanged(true); listener.onOpen(h); }
            @Override public void onMessage(String message) { listener.onMessage(message); }
            @Override public void onMessage(ByteBuffer bytes) { listener.onBinaryMessage(bytes); }
            @Override public void onClose(int code, String reason, boolean remote) { listener.onStateChanged(false); listener.onClose(code, reason, remote); }
            @Override public void onError(Exception ex) {}
        };
    }

    public void Connect() { client.connect(); }

    public void Send(byte[] data) { if (client.isOpen()) client.send(data); }

    public void Close() { client.close(); }

    public void Release() { client.close(); }

    public boolean isConnected() { return client.isOpen(); }
}
