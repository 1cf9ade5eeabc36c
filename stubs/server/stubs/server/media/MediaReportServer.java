/*
 * Stand-in for the media report service that the cloud-phone side's PullStreamStatusReport posts its
 * status reports to (the push-stream config's mediaReportApi): POST /api/blade-pass/media/report with a
 * JSON report keeps it and answers {"status":0,"msg":"success"}; a body that is no report (not JSON
 * or without instance_id) answers status 1. Runs in-process on 127.0.0.1 with a free port.
 */
package stubs.server.media;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MediaReportServer {
    private static final String PATH = "/api/blade-pass/media/report";

    /** The reports received, in order. */
    private final List<JsonObject> reports = new CopyOnWriteArrayList<>();

    private HttpServer server;

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext(PATH, this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The value for the config's mediaReportApi, e.g. http://127.0.0.1:34567/api/blade-pass/media/report. */
    public String getReportUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + PATH;
    }

    public List<JsonObject> getReports() {
        return reports;
    }

    private void handle(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            exchange.sendResponseHeaders(405, -1);
            exchange.close();
            return;
        }
        JsonObject answer = new JsonObject();
        try {
            JsonObject report = JsonParser.parseString(
                    new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            if (!report.has("instance_id")) {
                throw new IllegalStateException("no instance_id");
            }
            reports.add(report);
            answer.addProperty("status", 0);
            answer.addProperty("msg", "success");
        } catch (RuntimeException e) {
            answer.addProperty("status", 1);
            answer.addProperty("msg", "not a report: " + e.getMessage());
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
