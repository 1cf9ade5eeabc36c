package org.garsario.nats;

/** A NATS signalling transport: jnats (NatsImp) or the engine's native one (NatsJni). */
public interface NatsInterface {
    void send(String message);

    void sendTo(String message, String subject);

    void sendTo(byte[] buffer, String subject);

    void start(String serverUrls, String room, String client, boolean isServer, NatsFactory.NatsEvents natsEvents);

    void stop();
}
