/*
 * Stand-in for the cloud-phone relay ("forward server") that source-3 instances are reached through:
 * the control/topic WebSocket (ws://host:port/ws?ip=..&Authorization=..&Device-ID=..) and the file
 * service (/service/download, /service/upload) on the same host:port. It keeps an in-memory phone
 * and answers every request from that state. Runs in-process on 127.0.0.1 with a free port.
 */
package stubs.server.relay;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import javax.imageio.ImageIO;
import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

public class RelayServer {
    /** Frame type byte of a preview picture (com.vc.videosdk.Constant.PICTURE_TYPE). */
    public static final byte PICTURE_TYPE = 1;

    /** The phone behind the relay, as the requests left it. */
    public static class State {
        public final Set<String> installed = Collections.synchronizedSet(new LinkedHashSet<>());
        public final Set<String> running = Collections.synchronizedSet(new LinkedHashSet<>());
        public final Set<String> disabled = Collections.synchronizedSet(new LinkedHashSet<>());
        /** sys_dpi, sys_root, sys_resolution, virtual_location, sys_new_device, app_root, app_preview: the last content. */
        public final Map<String, JSONObject> settings = new ConcurrentHashMap<>();
        /** Device files by path (screenshots, uploads). */
        public final Map<String, byte[]> files = new ConcurrentHashMap<>();
        /** Every request type received, in order. */
        public final List<String> requests = new CopyOnWriteArrayList<>();
        public final List<String> appMessages = new CopyOnWriteArrayList<>();
        public volatile String clipboard = "";
        public volatile String qualityConfig = "8000:6000:4000:2000:1:10000";
        public volatile int orientation, shakes, blows, previewFrames, brightness = 128;
        public volatile boolean appsHidden, barHidden, previewing;
        /** Request types the relay leaves unanswered, so a caller reaches its timeout. */
        public final Set<String> silent = ConcurrentHashMap.newKeySet();
        /** When set, the Authorization every connection and file call must carry. */
        public volatile String token;
    }

    public final State state = new State();
    private WebSocketServer ws;
    private HttpServer http;
    private ServerSocket front;

    /** host:port as the backend hands it out (InstanceData.forwardServer publicIp). */
    public String address() {
        return "127.0.0.1:" + front.getLocalPort();
    }

    public String wsUrl() {
        return "ws://" + address() + "/ws";
    }

    public void start() throws Exception {
        CountDownLatch started = new CountDownLatch(1);
        ws = new WebSocketServer(new InetSocketAddress("127.0.0.1", 0)) {
            @Override public void onOpen(WebSocket conn, ClientHandshake hs) {
                conn.setAttachment(new HashSet<String>());
                String auth = query(hs.getResourceDescriptor()).get("Authorization");
                if (state.token != null && !state.token.equals(auth)) conn.close(1008, "token check failed");
            }
            @Override public void onClose(WebSocket conn, int code, String reason, boolean remote) {}
            @Override public void onMessage(WebSocket conn, String message) { if (conn.isOpen()) answer(conn, message); }
            @Override public void onMessage(WebSocket conn, ByteBuffer sensor) { state.requests.add("sensor:" + sensor.getShort(0)); }
            @Override public void onError(WebSocket conn, Exception ex) {}
            @Override public void onStart() { started.countDown(); }
        };
        ws.setReuseAddr(true);
        ws.start();
        started.await();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/service/", this::file);
        http.start();
        front = new ServerSocket(0, 50, java.net.InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread(this::acceptLoop, "relay-front");
        t.setDaemon(true);
        t.start();
    }

    public void stop() throws Exception {
        front.close();
        http.stop(0);
        ws.stop(1000);
    }

    // ---- control / topic WebSocket ----

    private void answer(WebSocket conn, String text) {
        JSONObject req;
        try {
            req = JSON.parseObject(text);
        } catch (Exception e) {
            req = null;
        }
        if (req == null || req.getString("type") == null) {
            state.requests.add("bad:" + text);
            conn.send(reply("", "", 400, "request is not a JSON message", new JSONObject()));
            return;
        }
        String type = req.getString("type");
        JSONObject in = req.getJSONObject("content") == null ? new JSONObject() : req.getJSONObject("content");
        JSONObject out = new JSONObject();
        state.requests.add(type);
        if (state.silent.contains(type)) return;
        String pkg = in.getString("packageName");
        int code = 0;
        String msg = "success";
        switch (type) {
            case "app_start":
                if (!state.installed.contains(pkg) || state.disabled.contains(pkg)) { code = 1; msg = "app not startable: " + pkg; }
                else state.running.add(pkg);
                break;
            case "app_stop":
                if (!state.running.remove(pkg)) { code = 1; msg = "app not running: " + pkg; }
                break;
            case "app_uninstall":
                if (!state.installed.remove(pkg)) { code = 1; msg = "app not installed: " + pkg; }
                state.running.remove(pkg);
                break;
            case "app_disable": case "app_enable": case "app_data_clean": case "app_preview":
                if (!state.installed.contains(pkg)) { code = 1; msg = "app not installed: " + pkg; }
                else if (type.equals("app_disable")) { state.disabled.add(pkg); state.running.remove(pkg); }
                else if (type.equals("app_enable")) state.disabled.remove(pkg);
                else if (type.equals("app_data_clean")) state.running.remove(pkg);
                else state.settings.put(type, in);
                break;
            case "app_hide": case "app_display":
                state.appsHidden = type.equals("app_hide");
                break;
            case "app_root": case "sys_root": case "sys_dpi": case "sys_resolution": case "virtual_location": case "sys_new_device":
                state.settings.put(type, in);
                break;
            case "sys_clipboard":
                state.clipboard = in.getString("content");
                publish("clipboard_transmission", state.clipboard);
                break;
            case "sys_set_screen_orientation":
                state.orientation = in.getIntValue("orientation");
                break;
            case "sys_get_screen_orientation":
                out.put("orientation", state.orientation);
                break;
            case "sys_get_stream_quality_config":
                out.put("data", state.qualityConfig);
                break;
            case "sys_screenshot": {
                String path = "/sdcard/Pictures/screenshot_" + (state.files.size() + 1) + ".png";
                JSONObject res = state.settings.get("sys_resolution");
                state.files.put(path, png(res == null ? 72 : res.getIntValue("width") / 10, res == null ? 128 : res.getIntValue("height") / 10));
                out.put("data", path);
                break;
            }
            case "subscribe_topic":
                ((Set<String>) conn.getAttachment()).add(in.getString("topic"));
                out.put("topic", in.getString("topic"));
                break;
            case "sys_shake": state.shakes++; break;
            case "sys_blow": state.blows++; break;
            case "sys_hide_bar": case "sys_display_bar":
                state.barHidden = type.equals("sys_hide_bar");
                break;
            case "sys_get_bar_status":
                out.put("status", state.barHidden ? 0 : 1);
                break;
            case "app_message_transmission":
                state.appMessages.add(in.getString("packageName") + ":" + in.getString("message"));
                break;
            case "sys_preview_start":
                state.previewing = true;
                break;
            case "sys_preview_stop":
                if (!state.previewing) { code = 1; msg = "preview not running"; }
                state.previewing = false;
                break;
            default:
                code = 404;
                msg = "unknown type " + type;
        }
        conn.send(reply(req.getString("request_id"), type, code, msg, out));
        if (type.equals("sys_preview_start")) sendPreviewFrame(conn, in.getIntValue("width"), in.getIntValue("height"));
    }

    private static String reply(String requestId, String type, int code, String message, JSONObject content) {
        JSONObject r = new JSONObject(true);
        r.put("request_id", requestId);
        r.put("code", code);
        r.put("message", message);
        r.put("type", type);
        r.put("content", content);
        return r.toJSONString();
    }

    /** Pushes a topic to every connection subscribed to it. */
    private void publish(String topic, Object data) {
        JSONObject content = new JSONObject();
        content.put("topic", topic);
        content.put("data", data);
        JSONObject push = new JSONObject();
        push.put("type", "publish_topic");
        push.put("content", content);
        for (WebSocket c : ws.getConnections()) {
            Object subs = c.getAttachment();
            if (subs instanceof Set && ((Set<?>) subs).contains(topic)) c.send(push.toJSONString());
        }
    }

    /** One picture frame: 0xC8, int32 length, type, image, 0xC9. */
    private void sendPreviewFrame(WebSocket conn, int width, int height) {
        byte[] img = png(Math.max(1, width), Math.max(1, height));
        ByteBuffer b = ByteBuffer.allocate(img.length + 7);
        b.put((byte) 0xC8).putInt(img.length).put(PICTURE_TYPE).put(img).put((byte) 0xC9).flip();
        conn.send(b);
        state.previewFrames++;
    }

    /** A PNG of the given size, its colour taken from the current brightness. */
    private byte[] png(int w, int h) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        int v = Math.max(0, Math.min(255, state.brightness));
        for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) img.setRGB(x, y, new Color(v, (x * 255) / w, (y * 255) / h).getRGB());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    // ---- file service ----

    private void file(HttpExchange ex) throws IOException {
        Map<String, String> q = query(ex.getRequestURI().getRawQuery() == null ? "" : "?" + ex.getRequestURI().getRawQuery());
        byte[] body = ex.getRequestBody().readAllBytes();
        String path = ex.getRequestURI().getPath();
        String method = ex.getRequestMethod();
        state.requests.add("http:" + method + " " + path);
        if (state.token != null && !state.token.equals(ex.getRequestHeaders().getFirst("Authorization"))) {
            send(ex, 401, new byte[0]);
        } else if (path.equals("/service/download") && method.equals("GET")) {
            byte[] data = state.files.get(q.getOrDefault("file_path", ""));
            if (data == null) { send(ex, 404, new byte[0]); return; }
            JSONObject info = new JSONObject();
            info.put("file_md5", md5(data));
            List<JSONObject> pieces = new java.util.ArrayList<>();
            int pieceSize = 64 * 1024;
            for (int b = 0; b < data.length; b += pieceSize) {
                JSONObject p = new JSONObject();
                p.put("begin", b);
                p.put("end", Math.min(data.length, b + pieceSize) - 1);
                pieces.add(p);
            }
            info.put("piece_count", pieces.size());
            info.put("pieces", pieces);
            send(ex, 200, info.toJSONString().getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("/service/download") && method.equals("POST")) {
            byte[] data = state.files.get(String.valueOf(JSON.parseObject(new String(body, StandardCharsets.UTF_8)).getString("file_path")));
            if (data == null) { send(ex, 404, new byte[0]); return; }
            String range = ex.getRequestHeaders().getFirst("Range");
            if (range == null || !range.startsWith("bytes=")) { send(ex, 200, data); return; }
            String[] be = range.substring(6).split("-");
            int b = Integer.parseInt(be[0]), e = Math.min(data.length - 1, Integer.parseInt(be[1]));
            if (b > e) { send(ex, 416, new byte[0]); return; }
            send(ex, 206, Arrays.copyOfRange(data, b, e + 1));
        } else if (path.equals("/service/upload") && method.equals("PUT")) {
            String name = "/sdcard/Download/" + q.get("filename");
            String off = ex.getRequestHeaders().getFirst("Upload-Offset");
            int offset = off == null || off.isEmpty() ? 0 : Integer.parseInt(off);
            byte[] old = state.files.getOrDefault(name, new byte[0]);
            if (offset > old.length) { send(ex, 400, new byte[0]); return; }
            byte[] merged = Arrays.copyOf(old, Math.max(old.length, offset + body.length));
            System.arraycopy(body, 0, merged, offset, body.length);
            state.files.put(name, merged);
            send(ex, 201, new byte[0]);
        } else {
            send(ex, 405, new byte[0]);
        }
    }

    private static void send(HttpExchange ex, int code, byte[] body) throws IOException {
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    private static String md5(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> query(String uri) {
        Map<String, String> m = new HashMap<>();
        int i = uri.indexOf('?');
        if (i < 0) return m;
        for (String kv : uri.substring(i + 1).split("&")) {
            int e = kv.indexOf('=');
            if (e > 0) m.put(kv.substring(0, e), URLDecoder.decode(kv.substring(e + 1), StandardCharsets.UTF_8));
        }
        return m;
    }

    // ---- one port for both: WebSocket upgrades go to the WebSocket server, the rest to HTTP ----

    private void acceptLoop() {
        while (!front.isClosed()) {
            try {
                Socket s = front.accept();
                Thread r = new Thread(() -> route(s), "relay-route");
                r.setDaemon(true);
                r.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void route(Socket client) {
        try {
            InputStream in = client.getInputStream();
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            while (!head.toString(StandardCharsets.ISO_8859_1).contains("\r\n\r\n") && head.size() < 16384) {
                int c = in.read();
                if (c < 0) break;
                head.write(c);
            }
            boolean upgrade = head.toString(StandardCharsets.ISO_8859_1).toLowerCase().contains("upgrade: websocket");
            Socket back = new Socket("127.0.0.1", upgrade ? ws.getPort() : http.getAddress().getPort());
            back.getOutputStream().write(head.toByteArray());
            Thread up = new Thread(() -> pump(in, back), "relay-up");
            up.setDaemon(true);
            up.start();
            pump(back.getInputStream(), client);
        } catch (IOException ignored) {
            // the peer went away
        } finally {
            try { client.close(); } catch (IOException ignored) { }
        }
    }

    private static void pump(InputStream from, Socket to) {
        byte[] buf = new byte[16384];
        try {
            for (int n; (n = from.read(buf)) > 0; ) to.getOutputStream().write(buf, 0, n);
        } catch (IOException ignored) {
            // closed
        } finally {
            try { to.close(); } catch (IOException ignored) { }
        }
    }
}
