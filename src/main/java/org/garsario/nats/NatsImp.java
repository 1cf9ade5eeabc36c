package org.garsario.nats;

import android.os.Build;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import natsclient.NatsConnection;
import natsclient.NatsConnector;
import natsclient.NatsDispatcher;
import natsclient.ConnectionState;
import natsclient.NatsOptions;

import org.garsario.Abbreviation.ErrorLogger;
import org.webrtc.Logging;

public class NatsImp implements NatsInterface{
    private static String TAG = "NatsImp";
    private NatsFactory.NatsEvents natsEvents;
    private NatsConnection nc;

    private ConnectionState.Status status;

    private NatsDispatcher dispatcher;

    private boolean isServer;

    private String room;
    private String client;

    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    @Override
    public void send(String message) {
        executor.execute(()-> {
            if ((ConnectionState.Status.CONNECTED == status ||
                    ConnectionState.Status.RESUBSCRIBED == status ||
                    ConnectionState.Status.RECONNECTED == status ||
                    ConnectionState.Status.DISCOVERED_SERVERS == status)
                    && nc != null) {
                Logging.d(TAG,"send:"+(isServer?client:room + "." + client)+" message:"+ message);
                nc.publish(isServer?client:room + "." + client, ((String) message).toString().getBytes(StandardCharsets.UTF_8));
            }
        });
    }

    private void createDispatcher(String client){

        executor.execute(()->{
            if(dispatcher ==null && nc!=null)
            {
                dispatcher = nc.createDispatcher((msg) -> {
                    String s = new String(msg.getData(), StandardCharsets.UTF_8);
                    Logging.d(TAG, "Received message " + new String(msg.getData(), StandardCharsets.UTF_8)
                            + "on subject " + msg.getSubject()
                            + " ReplyTo:" + msg.getReplyTo());
                    String subsrcibe = msg.getSubject();
                    if (subsrcibe.contains(".") && isServer) {
                        // The server replies to the client named by the last subject segment
                        this.client = subsrcibe.split("\\.")[subsrcibe.split("\\.").length - 1];
                        ErrorLogger.log("subjectName:", this.client, TAG);
                    }
                    if (natsEvents != null)
                        natsEvents.onNatsMessage(s, this.client, msg.getReplyTo());
                });
                ErrorLogger.log("subscribe:", isServer? room: client, TAG);

                dispatcher.subscribe(isServer? room: client);
            }
        });

    }

    @Override
    public void sendTo(String message, String subject) {

        executor.execute(()-> {
            if ((ConnectionState.Status.CONNECTED == status ||
                    ConnectionState.Status.RESUBSCRIBED == status ||
                    ConnectionState.Status.RECONNECTED == status ||
                    ConnectionState.Status.DISCOVERED_SERVERS == status)&& nc != null) {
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

        executor.execute(()->{
            try {

                NatsOptions.Builder natsOptionsBuilder = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    natsOptionsBuilder = new NatsOptions.Builder().server(serverUrls)
                            .connectionListener((nats1, status1) -> {
                                Logging.d(TAG, "getStatus:" + status1);
                                status = status1;
                                if(status1==ConnectionState.Status.CONNECTED || status1==ConnectionState.Status.RECONNECTED) {
                                    createDispatcher(client);
                                }
                                if (!isServer && status1 == ConnectionState.Status.CONNECTED) {
                                    if(natsEvents!=null)
                                        natsEvents.onNatsConnected(client);
                                }
                                else if (!isServer && status1 == ConnectionState.Status.DISCONNECTED) {
                                    if(natsEvents!=null) {
                                        natsEvents.onNatsDisConnected(client);
                                        Logging.d(TAG, "getStatus1:" + status1);
                                    }
                                }
                                else if (!isServer && status1 == ConnectionState.Status.CLOSED) {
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
                    nc = NatsConnector.connectAsServer(natsOptionsBuilder.build());
                else
                    nc = NatsConnector.connect(natsOptionsBuilder.build());
            }  catch (IOException | InterruptedException e) {
                Logging.d(TAG, e.getMessage());
            }
        });


    }

    @Override
    public void stop() {
        executor.execute(()->{
            try {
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
            if ((ConnectionState.Status.CONNECTED == status ||
                    ConnectionState.Status.RESUBSCRIBED == status ||
                    ConnectionState.Status.RECONNECTED == status ||
                    ConnectionState.Status.DISCOVERED_SERVERS == status)&& nc != null) {
                nc.publish(subject, buffer);
            }
        });
    }
}
