/*
 * Stand-in for the Aliyun OSS service the app uploads to (OssUtil's endpoint). Path-style, as the
 * OSS SDK addresses an IP endpoint: PUT /bucket/key stores the body in memory, GET and HEAD
 * serve it back (at the presigned URL too; signatures are not checked).
 */
package stubs.server.oss;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class OssServer {

    /** Stored objects by "bucket/key". */
    private final Map<String, byte[]> objects = new ConcurrentHashMap<>();

    private HttpServer server;

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The endpoint to give OssUtil, e.g. http://127.0.0.1:34567. */
    public String getEndpoint() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public Map<String, byte[]> getObjects() {
        return objects;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring(1);
        String method = exchange.getRequestMethod();
        exchange.getResponseHeaders().set("x-oss-request-id", UUID.randomUUID().toString().replace("-", ""));
        byte[] data = objects.get(name);
        int status = 200;
        byte[] body = new byte[0];
        // Any bucket name is accepted here, where OSS answers NoSuchBucket for a bucket that does
        // not exist; the query string is ignored as well.
        if ("PUT".equals(method)) {
            data = exchange.getRequestBody().readAllBytes();
            objects.put(name, data);
        } else if (!"GET".equals(method) && !"HEAD".equals(method)) {
            status = 405;
            body = error("MethodNotAllowed", "The specified method is not allowed against this resource.");
        } else if (data == null) {
            status = 404;
            body = error("NoSuchKey", "The specified key does not exist.");
        } else if ("GET".equals(method)) {
            // A Range header is ignored, so GET returns the whole object with 200, unlike OSS,
            // which answers 206 with the requested bytes.
            body = data;
        }
        if (status == 200) {
            exchange.getResponseHeaders().set("ETag", "\"" + md5(data) + "\"");
        } else {
            exchange.getResponseHeaders().set("Content-Type", "application/xml");
        }
        exchange.sendResponseHeaders(status, "HEAD".equals(method) || body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] error(String code, String message) {
        return ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error><Code>" + code + "</Code><Message>" + message
                + "</Message></Error>").getBytes(StandardCharsets.UTF_8);
    }

    private static String md5(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
