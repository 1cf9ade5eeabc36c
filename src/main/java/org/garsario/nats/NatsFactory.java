/*
 * Picks a NATS transport by Android version and forwards send, sendTo and stop to it, while
 * NatsEvents carries connection changes and incoming messages back to the caller. Call start
 * first, because every forwarding method does nothing until a transport exists.
 */
package org.garsario.nats;

import android.os.Build;

public class NatsFactory {
    private static String TAG = "NatsFactory";
    private NatsInterface nats;

    public interface NatsEvents {
        void onNatsConnected(String client);

        void onNatsDisConnected(String client);

        void onNatsMessage(String message, String client,String replyTo);

    }

    public void send(String message) {
        if(nats != null)
            nats.send(message);
    }
    public void sendTo(String message, String subject) {
        if(nats != null)
            nats.sendTo(message, subject);
    }
    public void start(final String serverUrls,final String room,final String client,final boolean isServer, NatsEvents natsEvents) {

        // Android O (API 26) and later use the Java client; older versions fall back to the native
        // implementation.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            nats = new NatsImp();
        else
            nats = new NatsJni();
        nats.start(serverUrls,room,client,isServer,natsEvents);
    }
    public void stop() {
        if(nats != null)
            nats.stop();
    }

    public void sendTo(byte[] buffer,String subject){
        if(nats != null)
            nats.sendTo(buffer, subject);
    }
}
