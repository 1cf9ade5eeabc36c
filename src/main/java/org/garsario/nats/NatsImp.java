/*
 * Wraps the NATS Java client. start stores the room, client and role, then connects on a
 * background executor. The connection listener records the latest status, creates the subscribing
 * dispatcher once connected, and reports connects and disconnects to NatsEvents for the client
 * role. The send methods publish only while the recorded status is a connected one, and stop
 * closes the dispatcher and then the connection. Connecting, subscribing, publishing and teardown
 * all queue on one shared single-thread executor, so they run in call order.
 */
package org.garsario.nats;

import android.os.Build;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import io.nats.client.Connection;
import io.nats.client.Nats;
import io.nats.client.Dispatcher;
import io.nats.client.ConnectionListener;
import io.nats.client.Options;

import org.garsario.Abbreviation.ErrorLogger;
import org.webrtc.Logging;

public class NatsImp implements NatsInterface{
    private static String TAG = "NatsImp";
    private NatsFactory.NatsEvents natsEvents;
    private Connection nc;

    private ConnectionListener.Events status;

    private Dispatcher dispatcher;

    private boolean isServer;

    private String room;
    private String client;

    /**
     * Static, so every instance shares this one thread, and a publish queued after start cannot
     * overtake the connect.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    @Override
    public void send(String message) {
        executor.execute(()-> {
            // Outside these four states, or before a connection exists, the message is dropped
            // without any error or return value.
            if ((ConnectionListener.Events.CONNECTED == status ||
                    ConnectionListener.Events.RESUBSCRIBED == status ||
                    ConnectionListener.Events.RECONNECTED == status ||
                    ConnectionListener.Events.DISCOVERED_SERVERS == status)
                    && nc != null) {
                // A server publishes on the bare client name, and a client publishes on
                // room.client, e.g. room "r1" and client "c7" give "r1.c7".
                Logging.d(TAG,"send:"+(isServer?client:room + "." + client)+" message:"+ message);
                nc.publish(isServer?client:room + "." + client, ((String) message).toString().getBytes(StandardCharsets.UTF_8));
            }
        });
    }

    private void createDispatcher(String client){

        executor.execute(()->{
            // Runs on both CONNECTED and RECONNECTED, so this guard keeps a single dispatcher and
            // subscription across reconnects.
            if(dispatcher ==null && nc!=null)
            {
                dispatcher = nc.createDispatcher((msg) -> {
                    String s = new String(msg.getData(), StandardCharsets.UTF_8);
                    Logging.d(TAG, "Received message " + new String(msg.getData(), StandardCharsets.UTF_8)
                            + "on subject " + msg.getSubject()
                            + " ReplyTo:" + msg.getReplyTo());
                    String subsrcibe = msg.getSubject();
                    // Because this overwrites the shared client field, a server's later send()
                    // goes to whoever sent the most recent dotted subject.
                    if (subsrcibe.contains(".") && isServer) {
                        // The server replies to the client named by the last subject segment
                        this.client = subsrcibe.split("\\.")[subsrcibe.split("\\.").length - 1];
                        ErrorLogger.log("subjectName:", this.client, TAG);
                    }
                    if (natsEvents != null)
                        natsEvents.onNatsMessage(s, this.client, msg.getReplyTo());
                });
                ErrorLogger.log("subscribe:", isServer? room: client, TAG);

                // The server listens on the room subject, while each client listens on its own
                // client name.
                dispatcher.subscribe(isServer? room: client);
            }
        });

    }

    @Override
    public void sendTo(String message, String subject) {

        executor.execute(()-> {
            if ((ConnectionListener.Events.CONNECTED == status ||
                    ConnectionListener.Events.RESUBSCRIBED == status ||
                    ConnectionListener.Events.RECONNECTED == status ||
                    ConnectionListener.Events.DISCOVERED_SERVERS == status)&& nc != null) {
                nc.publish(subject, ((String) message).toString().getBytes(StandardCharsets.UTF_8));
            }
        });
    }

    @Override
    public void start(String serverUrls, String room, String client, boolean isServer, NatsFactory.NatsEvents natsEvents) {

        this.natsEvents = natsEvents;
        this.isServer = isServer;
        this.room = room;
        this.client = client;

        // Listener callbacks come from the NATS client's threads, so createDispatcher queues its
        // work back onto this executor.
        executor.execute(()->{
            try {

                Options.Builder natsOptionsBuilder = null;
                // The builder is only set on O and later, which matches the factory creating this
                // class only on those versions.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    natsOptionsBuilder = new Options.Builder().server(serverUrls)
                            .connectionListener((nats1, status1) -> {
                                Logging.d(TAG, "getStatus:" + status1);
                                status = status1;
                                if(status1==ConnectionListener.Events.CONNECTED || status1==ConnectionListener.Events.RECONNECTED) {
                                    createDispatcher(client);
                                }
                                if (!isServer && status1 == ConnectionListener.Events.CONNECTED) {
                                    if(natsEvents!=null)
                                        natsEvents.onNatsConnected(client);
                                }
                                else if (!isServer && status1 == ConnectionListener.Events.DISCONNECTED) {
                                    if(natsEvents!=null) {
                                        natsEvents.onNatsDisConnected(client);
                                        Logging.d(TAG, "getStatus1:" + status1);
                                    }
                                }
                                else if (!isServer && status1 == ConnectionListener.Events.CLOSED) {
                                    // For a client, a closed connection also drops the dispatcher
                                    // and clears the connection reference.
                                    stop();
                                }
                            })
                            .connectionTimeout(Duration.ofSeconds(10))
                            .pingInterval(Duration.ofSeconds(10))
                            .reconnectWait(Duration.ofSeconds(2))
                            .maxReconnects(-1)
                            .noEcho();
                }
                if (isServer)
                    nc = Nats.connect(natsOptionsBuilder.build());
                else
                    nc = Nats.connect(natsOptionsBuilder.build());
            }  catch (IOException | InterruptedException e) {
                Logging.d(TAG, e.getMessage());
            }
        });


    }

    @Override
    public void stop() {
        executor.execute(()->{
            try {
                // The dispatcher is closed before the connection because closing it needs the
                // still-open connection.
                if(dispatcher!=null) {
                    nc.closeDispatcher(dispatcher);
                    dispatcher = null;
                }
                if(nc != null) {
                    nc.close();
                    nc = null;
                }
            } catch (InterruptedException e) {
                Logging.d(TAG, e.getMessage());
            }
        });
    }

    @Override
    public void sendTo(byte[] buffer, String subject) {
        executor.execute(()-> {
            if ((ConnectionListener.Events.CONNECTED == status ||
                    ConnectionListener.Events.RESUBSCRIBED == status ||
                    ConnectionListener.Events.RECONNECTED == status ||
                    ConnectionListener.Events.DISCOVERED_SERVERS == status)&& nc != null) {
                // Publishes the bytes as given, with no UTF-8 conversion, under the same status
                // gate as the string sends.
                nc.publish(subject, buffer);
            }
        });
    }
}
