/*
 * Stand-in for the SRS media server that the cloud-phone side's SrsPublish pushes a stream to: a POST
 * of an SDP offer (application/sdp) to the publish URL /rtc/v1/whip/?app=APP&stream=STREAM answers 201
 * with an SDP answer made from the offer (its media sections and codecs, received only), and keeps
 * each stream's offer and answer. Anything else answers 400. Runs in-process on 127.0.0.1, free port.
 */
package stubs.server.srs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SrsServer {
    private static final String PATH = "/rtc/v1/whip/";

    /** An offered stream: the offer as sent and the answer given. */
    public static class Publish {
        public final String offer, answer;

        Publish(String offer, String answer) {
            this.offer = offer;
            this.answer = answer;
        }
    }

    /** Offered streams by "app/stream". */
    private final Map<String, Publish> streams = new ConcurrentHashMap<>();

    private HttpServer server;

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext(PATH, this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The URL to give SrsPublish.start for one stream. */
    public String getPublishUrl(String app, String stream) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + PATH + "?app=" + app + "&stream=" + stream;
    }

    public Map<String, Publish> getStreams() {
        return streams;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getQuery();
        String app = null, stream = null;
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith("app=")) app = pair.substring(4);
            if (pair.startsWith("stream=")) stream = pair.substring(7);
        }
        String offer = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        int status = 400;
        String body = "expected POST of an SDP offer to " + PATH + "?app=..&stream=..";
        if ("POST".equals(exchange.getRequestMethod()) && app != null && stream != null && offer.startsWith("v=0")) {
            status = 201;
            body = answer(offer, stream);
            streams.put(app + "/" + stream, new Publish(offer, body));
            exchange.getResponseHeaders().set("Content-Type", "application/sdp");
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Each media section of the offer with its codecs, taken to receive what the offer sends. */
    private static String answer(String offer, String stream) {
        StringBuilder sdp = new StringBuilder("v=0\r\no=SrsServer " + System.nanoTime() + " 2 IN IP4 127.0.0.1\r\ns="
                + stream + "\r\nt=0 0\r\n");
        for (String line : offer.split("\r\n")) {
            if (line.startsWith("m=") || line.startsWith("a=rtpmap:")) {
                sdp.append(line).append("\r\n");
            } else if (line.equals("a=sendonly")) {
                sdp.append("a=recvonly\r\n");
            }
        }
        return sdp.toString();
    }
}
