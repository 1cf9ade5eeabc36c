// Stand-in for the app's backend HTTP API ("{host}/prod-api", notes/http.md §B), run in-process on
// 127.0.0.1 with a free port on the JDK's com.sun.net.httpserver. Every answer is computed from the
// request and BackendState, in the envelope {code,msg,data} (flat for logins and lists). It also
// serves the files its answers point at (screenshots, the update APK, avatars) under /files/.
// Tests: start(), set system property ysj.api.host to baseUrl(), read or change `state`, stop().
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import stubs.server.BackendState.Account;
import stubs.server.BackendState.Code;
import stubs.server.BackendState.Group;
import stubs.server.BackendState.Order;
import stubs.server.BackendState.Pack;
import stubs.server.BackendState.Phone;
import stubs.server.BackendState.SignIn;
import stubs.server.BackendState.Transfer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.imageio.ImageIO;

public class BackendServer {
    public final BackendState state = new BackendState();
    private static final Set<String> PUBLIC = Set.of("/captchaImage", "/p/sms/send", "/p/login/pwd",
            "/p/login/code", "/p/pwd/forget", "/logout");
    private final Map<String, Handler> routes = new HashMap<>();
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private HttpServer server;
    private ExecutorService executor;

    interface Handler {
        Map<String, Object> handle(Req r) throws Fail;
    }

    static class Req {
        String method, tail, token;
        JsonObject in;
        byte[] body;
        Account user;
    }

    static class Fail extends Exception {
        Fail(String msg) {
            super(msg);
        }
    }

    public BackendServer() {
        routes.put("/captchaImage", this::captcha);
        routes.put("/p/sms/send", this::sendSms);
        routes.put("/p/login/pwd", this::loginPwd);
        routes.put("/p/login/code", this::loginCode);
        routes.put("/p/info", r -> ok(obj("userId", r.user.userId, "userName", r.user.userName,
                "nickName", r.user.nickName, "phoneNumber", r.user.phone, "avatar", r.user.avatar)));
        routes.put("/logout", r -> {
            state.tokens.remove(r.token);
            return msg("退出成功");
        });
        routes.put("/p/pwd/change", this::changePassword);
        routes.put("/p/pwd/forget", this::forgetPassword);
        routes.put("/p/check/code", r -> ok(obj("checkCode",
                str(r.in, "code") != null && str(r.in, "code").equals(state.smsCodes.get(str(r.in, "phoneNumber"))))));
        routes.put("/user/phone", this::changePhone);
        routes.put("/update/image", this::updateImage);
        routes.put("/p/version/info", this::version);
        routes.put("/p/group/list", this::groupList);
        routes.put("/p/group", this::saveGroup);
        routes.put("/p/group/*", this::deleteGroup);
        routes.put("/p/group/move", this::moveGroup);
        routes.put("/p/myInstance/list", this::instanceList);
        routes.put("/p/myInstance", this::customize);
        routes.put("/p/command/screenshot/syn", this::screenshotSyn);
        routes.put("/p/command/screenshot", this::screenshotTask);
        routes.put("/p/command/screenshot/info", this::screenshotInfo);
        routes.put("/p/command/reboot", this::reboot);
        routes.put("/p/command/reset", this::reset);
        routes.put("/p/myInstance/rename", this::rename);
        routes.put("/p/myInstance/changeNewDevice", this::changeDevice);
        routes.put("/p/command/newPad", this::newPad);
        routes.put("/p/myInstance/device/auth", this::share);
        routes.put("/p/myInstance/device/cancel/auth", this::cancelShare);
        routes.put("/p/myInstance/changeBind", this::transfer);
        routes.put("/p/activationCode/bind", this::bindCodes);
        routes.put("/p/activationCode/renew", this::renewByCodes);
        routes.put("/p/package/list", this::packageList);
        routes.put("/p/pay/ali/create", this::createOrder);
        routes.put("/p/pay/renewV1", this::createRenewOrder);
        routes.put("/p/pay/ali/get/transit", this::payInfo);
        routes.put("/p/pay/cancel/*", this::cancelOrder);
        routes.put("/p/order/list", this::orderList);
        routes.put("/p/order/*", r -> ok(orderJson(order(r, r.tail))));
        routes.put("/p/points/count", r -> ok(obj("remainingPoints", r.user.points, "usePoints", r.user.usedPoints,
                "signNumber", r.user.signIns.size(), "duration", r.user.redeemedHours,
                "totalPoints", r.user.points + r.user.usedPoints)));
        routes.put("/p/points/sign", this::signIn);
        routes.put("/p/points/sign/records", this::signRecords);
        routes.put("/p/points/redemption", this::redeemPoints);
        routes.put("/p/auth/device/connect", this::connect);
        routes.put("/p/file/check", this::fileCheck);
        routes.put("/p/oss/info", this::ossInfo);
        routes.put("/p/command/file/transfer", this::fileTransfer);
    }

    public synchronized void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::serve);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.start();
    }

    public synchronized void stop() {
        if (server != null) server.stop(0);
        if (executor != null) executor.shutdownNow();
        server = null;
    }

    /** http://127.0.0.1:PORT, the value for system property ysj.api.host. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    // ---------------------------------------------------------------- dispatch

    private void serve(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getPath();
            byte[] body = ex.getRequestBody().readAllBytes();
            if (path.startsWith("/files/")) {
                byte[] file;
                synchronized (state) {
                    file = file(path.substring(7));
                }
                send(ex, file == null ? 404 : 200, file == null ? new byte[0] : file,
                        path.endsWith(".apk") ? "application/vnd.android.package-archive" : "image/png");
                return;
            }
            Map<String, Object> out;
            if (!path.startsWith("/prod-api")) {
                out = obj("code", 404, "msg", "接口不存在");
            } else {
                try {
                    out = api(ex, path.substring(9).startsWith("/") ? path.substring(9) : "/" + path.substring(9), body);
                } catch (RuntimeException e) {
                    out = obj("code", 500, "msg", "请求参数错误：" + e.getMessage());
                }
            }
            send(ex, 200, gson.toJson(out).getBytes(StandardCharsets.UTF_8), "application/json;charset=utf-8");
        }
    }

    private Map<String, Object> api(HttpExchange ex, String path, byte[] body) {
        Req r = new Req();
        r.method = ex.getRequestMethod();
        r.body = body;
        Handler h = routes.get(path);
        if (h == null && path.lastIndexOf('/') > 0) {
            h = routes.get(path.substring(0, path.lastIndexOf('/')) + "/*");
            r.tail = path.substring(path.lastIndexOf('/') + 1);
        }
        if (h == null) return obj("code", 404, "msg", "接口不存在");
        r.in = new JsonObject();
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) r.in.addProperty(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        String text = new String(body, StandardCharsets.UTF_8).trim();
        if (text.startsWith("{")) {
            for (Map.Entry<String, JsonElement> e : JsonParser.parseString(text).getAsJsonObject().entrySet()) {
                r.in.add(e.getKey(), e.getValue());
            }
        }
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        r.token = auth == null ? null : auth.replaceFirst("^Bearer ", "").trim();
        synchronized (state) {
            Integer userId = r.token == null ? null : state.tokens.get(r.token);
            r.user = userId == null ? null : state.account(userId);
            if (r.user == null && !PUBLIC.contains(path)) return obj("code", 401, "msg", "登录状态已过期，请重新登录");
            try {
                return h.handle(r);
            } catch (Fail f) {
                return obj("code", 500, "msg", f.getMessage());
            }
        }
    }

    private static void send(HttpExchange ex, int status, byte[] bytes, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private byte[] file(String name) {
        if (name.startsWith("app-")) return state.apk;
        if (name.startsWith("avatar/")) return state.avatars.get(Integer.parseInt(name.substring(7).split("\\.")[0]));
        if (name.startsWith("shot/")) {
            Phone p = state.phones.get(name.substring(5).split("\\.")[0]);
            return p == null ? null : screenshot(p);
        }
        return null;
    }

    // ---------------------------------------------------------------- JSON helpers

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) if (kv[i + 1] != null) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static Map<String, Object> ok(Object data) {
        return obj("code", 200, "msg", "操作成功", "data", data);
    }

    static Map<String, Object> msg(String msg) {
        return obj("code", 200, "msg", msg);
    }

    /** Flat list reply {code,msg,total,rows} with the page asked for (pageNum from 1). */
    static Map<String, Object> rows(Req r, List<?> all) {
        int size = num(r.in, "pageSize", 0) > 0 ? num(r.in, "pageSize", 0) : Math.max(all.size(), 1);
        int from = Math.min(all.size(), (Math.max(num(r.in, "pageNum", 1), 1) - 1) * size);
        return obj("code", 200, "msg", "查询成功", "total", all.size(),
                "rows", new ArrayList<>(all.subList(from, Math.min(all.size(), from + size))));
    }

    static String str(JsonObject in, String key) {
        JsonElement e = in == null ? null : in.get(key);
        return e == null || e.isJsonNull() || !e.isJsonPrimitive() ? null : e.getAsString();
    }

    static int num(JsonObject in, String key, int def) {
        String s = str(in, key);
        try {
            return s == null || s.isEmpty() ? def : (int) Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    static List<String> strings(JsonObject in, String key) {
        List<String> out = new ArrayList<>();
        JsonElement e = in.get(key);
        if (e != null && e.isJsonArray()) for (JsonElement x : e.getAsJsonArray()) out.add(x.getAsString().trim());
        return out;
    }

    static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    private String hex(int bytes) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < bytes; i++) b.append(String.format("%02x", state.random.nextInt(256)));
        return b.toString();
    }

    // ---------------------------------------------------------------- accounts

    private Map<String, Object> captcha(Req r) {
        String answer = state.digits(4), uuid = UUID.randomUUID().toString().replace("-", "");
        state.captchas.put(uuid, answer);
        BufferedImage img = new BufferedImage(120, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(235, 240, 250));
        g.fillRect(0, 0, 120, 40);
        g.setColor(new Color(40, 60, 140));
        digits(g, answer, 12, 6, 18, 28);
        return obj("code", 200, "msg", "操作成功", "captchaEnabled", true, "uuid", uuid,
                "img", "data:image/png;base64," + Base64.getEncoder().encodeToString(png(img)));
    }

    private Map<String, Object> sendSms(Req r) throws Fail {
        String phone = str(r.in, "phone");
        if (phone == null || !phone.matches("^1[3-9]\\d{9}$")) throw new Fail("手机号格式错误");
        if (num(r.in, "type", 0) == 2 && !state.accounts.containsKey(phone)) throw new Fail("该手机号未注册");
        state.smsCodes.put(phone, state.digits(6));
        return msg("验证码已发送，5分钟内有效");
    }

    private void takeCode(String phone, String code) throws Fail {
        if (empty(code) || !code.equals(state.smsCodes.get(phone))) throw new Fail("验证码错误");
        state.smsCodes.remove(phone);
    }

    private String newToken(Account a) {
        String token = hex(16);
        state.tokens.put(token, a.userId);
        return token;
    }

    private Map<String, Object> loginPwd(Req r) throws Fail {
        Account a = state.accounts.get(str(r.in, "username"));
        if (a == null || a.password == null || !a.password.equals(str(r.in, "password"))) {
            throw new Fail("用户不存在或密码错误");
        }
        return obj("code", 200, "msg", "登录成功", "token", newToken(a));
    }

    private Map<String, Object> loginCode(Req r) throws Fail {
        String phone = str(r.in, "phone");
        takeCode(phone, str(r.in, "code"));
        Account a = state.accounts.get(phone);
        if (a == null) a = state.addAccount(phone, null, "用户" + phone.substring(7));
        return ok(obj("token", newToken(a)));
    }

    private Map<String, Object> changePassword(Req r) throws Fail {
        if (empty(str(r.in, "newPassword"))) throw new Fail("新密码不能为空");
        r.user.password = str(r.in, "newPassword");
        return msg("修改成功");
    }

    private Map<String, Object> forgetPassword(Req r) throws Fail {
        Account a = state.accounts.get(str(r.in, "phone"));
        if (a == null) throw new Fail("该手机号未注册");
        if (empty(str(r.in, "password"))) throw new Fail("新密码不能为空");
        takeCode(a.phone, str(r.in, "code"));
        a.password = str(r.in, "password");
        return msg("密码重置成功");
    }

    private Map<String, Object> changePhone(Req r) throws Fail {
        String phone = str(r.in, "phone");
        if (phone == null || !phone.matches("^1[3-9]\\d{9}$")) throw new Fail("手机号格式错误");
        if (state.accounts.containsKey(phone)) throw new Fail("该手机号已注册");
        takeCode(r.user.phone, str(r.in, "preCode"));
        takeCode(phone, str(r.in, "code"));
        state.accounts.remove(r.user.phone);
        r.user.phone = phone;
        state.accounts.put(phone, r.user);
        return msg("修改成功");
    }

    private Map<String, Object> updateImage(Req r) throws Fail {
        byte[] b = r.body;
        String text = new String(b, StandardCharsets.ISO_8859_1);
        int start = text.indexOf("\r\n\r\n"), end = text.lastIndexOf("\r\n--");
        if (text.startsWith("--") && start > 0 && end > start) b = text.substring(start + 4, end).getBytes(StandardCharsets.ISO_8859_1);
        if (b.length == 0) throw new Fail("请选择图片");
        state.avatars.put(r.user.userId, b);
        r.user.avatar = baseUrl() + "/files/avatar/" + r.user.userId + ".png?v=" + Integer.toHexString(b.length);
        return ok(obj("imgUrl", r.user.avatar));
    }

    private Map<String, Object> version(Req r) throws Fail {
        if (!"android".equals(str(r.in, "clientType"))) return msg("暂无版本信息");
        try {
            StringBuilder md5 = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(state.apk)) md5.append(String.format("%02x", x));
            return ok(obj("versionNO", state.versionNO, "clientType", "android", "md5", md5.toString(),
                    "updateLog", "版本 " + state.versionNO + " 更新内容：修复已知问题",
                    "uploadUrl", baseUrl() + "/files/app-" + state.versionNO + ".apk"));
        } catch (Exception e) {
            throw new Fail(e.toString());
        }
    }

    // ---------------------------------------------------------------- groups and instances

    private int groupOf(Phone p, int userId) {
        return p.ownerId == userId ? p.groupId : p.sharedGroupId;
    }

    private List<Phone> visible(Account u) {
        List<Phone> out = new ArrayList<>();
        for (Phone p : state.phones.values()) if (state.auth(p, u.userId) != null) out.add(p);
        return out;
    }

    private Group group(Req r, int groupId) throws Fail {
        Group g = state.groups.get(groupId);
        if (g == null || g.userId != r.user.userId) throw new Fail("分组不存在");
        return g;
    }

    private int groupSize(Group g) {
        int n = 0;
        for (Phone p : visible(state.account(g.userId))) if (groupOf(p, g.userId) == g.groupId) n++;
        return n;
    }

    private Map<String, Object> groupList(Req r) {
        List<Object> list = new ArrayList<>();
        String name = str(r.in, "groupName");
        state.groups.values().stream().filter(g -> g.userId == r.user.userId)
                .filter(g -> empty(name) || g.name.contains(name))
                .sorted(Comparator.comparingInt((Group g) -> g.orderNum).thenComparingInt(g -> g.groupId))
                .forEach(g -> list.add(obj("groupId", g.groupId, "groupName", g.name, "size", groupSize(g),
                        "orderNum", g.orderNum, "defaultFlag", g.defaultFlag, "userId", g.userId,
                        "createBy", r.user.userName, "createTime", BackendState.text(g.createTime))));
        return rows(r, list);
    }

    private Map<String, Object> saveGroup(Req r) throws Fail {
        String name = str(r.in, "groupName");
        if (empty(name)) throw new Fail("分组名称不能为空");
        boolean edit = "PUT".equals(r.method);
        Group g = edit ? group(r, num(r.in, "groupId", 0)) : null;
        for (Group o : state.groups.values()) {
            if (o.userId == r.user.userId && o != g && o.name.equals(name.trim())) throw new Fail("分组名称已存在");
        }
        if (!edit) g = state.addGroup(r.user.userId, name.trim(), num(r.in, "orderNum", 0));
        g.name = name.trim();
        g.orderNum = num(r.in, "orderNum", g.orderNum);
        return msg(edit ? "修改成功" : "新增成功");
    }

    private Map<String, Object> deleteGroup(Req r) throws Fail {
        Group g = group(r, parseId(r.tail));
        if (g.defaultFlag == 1) throw new Fail("默认分组不能删除");
        if (groupSize(g) > 0) throw new Fail("分组内有关联云手机不能删除");
        state.groups.remove(g.groupId);
        return msg("删除成功");
    }

    private static int parseId(String s) throws Fail {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            throw new Fail("参数错误");
        }
    }

    private Map<String, Object> moveGroup(Req r) throws Fail {
        Group g = group(r, num(r.in, "groupId", 0));
        for (Phone p : phones(r, false, false)) {
            if (p.ownerId == r.user.userId) p.groupId = g.groupId;
            else p.sharedGroupId = g.groupId;
        }
        return msg("移动成功");
    }

    /** The phone an InstanceChannelData-like object (or a bare code) names, if this user sees it. */
    private Phone phone(Req r, JsonElement ref, boolean ownerOnly, boolean live) throws Fail {
        String code = ref == null || ref.isJsonNull() ? null : ref.isJsonObject()
                ? (str(ref.getAsJsonObject(), "jzyCode") != null ? str(ref.getAsJsonObject(), "jzyCode")
                : str(ref.getAsJsonObject(), "instanceCode")) : ref.getAsString();
        Phone p = code == null ? null : state.phones.get(code);
        if (p == null) {
            for (Phone q : state.phones.values()) if (q.instanceCode.equals(code)) p = q;
        }
        String auth = p == null ? null : state.auth(p, r.user.userId);
        if (auth == null) throw new Fail("云手机不存在");
        if (ownerOnly && auth.equals("2")) throw new Fail("被共享的云手机无权进行此操作");
        if (live && state.expired(p)) throw new Fail(p.name + "已过期，请续费后使用");
        if (live && "MAINTAIN".equals(p.maintainStatus)) throw new Fail(p.name + "维护中，请稍后再试");
        return p;
    }

    /** The phones of "instances" (or "padCodes"/"instanceCodes"); at least one. */
    private List<Phone> phones(Req r, boolean ownerOnly, boolean live) throws Fail {
        JsonArray refs = new JsonArray();
        for (String key : new String[]{"instances", "padCodes", "instanceCodes"}) {
            if (r.in.get(key) != null && r.in.get(key).isJsonArray()) refs.addAll(r.in.getAsJsonArray(key));
        }
        if (refs.size() == 0) throw new Fail("请选择云手机");
        List<Phone> out = new ArrayList<>();
        for (JsonElement e : refs) out.add(phone(r, e, ownerOnly, live));
        return out;
    }

    private String screenshotUrl(Phone p, int quality) {
        return baseUrl() + "/files/shot/" + p.jzyCode + ".png?v=" + (p.reboots + p.resets) + "&q=" + quality;
    }

    private Map<String, Object> instanceJson(Phone p, int userId) {
        String auth = state.auth(p, userId);
        LocalDateTime expire = auth.equals("2") && p.shareUntil.isBefore(p.expireTime) ? p.shareUntil : p.expireTime;
        Group g = state.groups.get(groupOf(p, userId));
        return obj("auth", auth, "createTime", BackendState.text(p.createTime), "expireTime", BackendState.text(expire),
                "forwardServer", gson.toJson(List.of(obj("isp", 1, "publicIp", state.relayAddress))),
                "groupId", groupOf(p, userId), "groupName", g == null ? null : g.name,
                "instanceCode", p.instanceCode, "instanceGrade", p.grade, "ip", state.relayAddress.split(":")[0],
                "jzyCode", p.jzyCode, "maintainStatus", p.maintainStatus, "name", p.name,
                "onlineStatus", p.onlineStatus, "publicIp", state.relayAddress, "screenshotUrl", screenshotUrl(p, 15),
                "source", p.source, "status", "ONLINE".equals(p.onlineStatus) ? 1 : 0);
    }

    private Map<String, Object> instanceList(Req r) {
        int groupId = num(r.in, "groupId", 0), userId = r.user.userId;
        List<Phone> list = visible(r.user);
        list.removeIf(p -> groupId > 0 && groupOf(p, userId) != groupId);
        String column = str(r.in, "orderByColumn"), asc = str(r.in, "isAsc");
        if (!empty(column) && !empty(asc)) {
            Comparator<Phone> c = "name".equals(column) ? Comparator.comparing((Phone p) -> p.name)
                    : Comparator.comparing((Phone p) -> p.expireTime);
            list.sort(asc.startsWith("desc") ? c.reversed() : c);
        }
        List<Object> out = new ArrayList<>();
        for (Phone p : list) out.add(instanceJson(p, userId));
        return rows(r, out);
    }

    private Map<String, Object> customize(Req r) throws Fail {
        Phone p = phone(r, r.in.get("instanceCode"), true, false);
        if (empty(str(r.in, "name"))) throw new Fail("名称不能为空");
        p.name = str(r.in, "name").trim();
        p.desc = str(r.in, "desc");
        return msg("修改成功");
    }

    private Map<String, Object> screenshotSyn(Req r) throws Fail {
        List<Object> shots = new ArrayList<>();
        List<String> failed = new ArrayList<>();
        boolean bd = r.in.has("instanceCodes");
        for (JsonElement e : arr(r.in, bd ? "instanceCodes" : "instances")) {
            try {
                Phone p = phone(r, e, false, false);
                shots.add(obj("instanceCode", p.instanceCode, "screenshotUrl", screenshotUrl(p, num(r.in, "quality", 15)),
                        "expireTime", num(r.in, "expireTime", 3600000)));
            } catch (Fail f) {
                failed.add(e.toString());
            }
        }
        if (bd) return ok(obj("successList", shots, "failList", failed, "expireTime", num(r.in, "expireTime", 3600000)));
        if (shots.isEmpty()) throw new Fail("云手机不存在");
        return ok(shots);
    }

    private static JsonArray arr(JsonObject in, String key) {
        return in.get(key) != null && in.get(key).isJsonArray() ? in.getAsJsonArray(key) : new JsonArray();
    }

    private Map<String, Object> screenshotTask(Req r) throws Fail {
        List<Object> out = new ArrayList<>();
        for (Phone p : phones(r, false, true)) {
            int task = state.nextTask++;
            state.shotTasks.put(task, p.jzyCode);
            out.add(obj("padCode", p.instanceCode, "taskId", task));
        }
        return ok(out);
    }

    private Map<String, Object> screenshotInfo(Req r) throws Fail {
        List<Object> out = new ArrayList<>();
        for (JsonElement e : arr(r.in, "taskIds")) {
            String code = state.shotTasks.get(e.getAsInt());
            if (code == null) continue;
            Phone p = phone(r, new com.google.gson.JsonPrimitive(code), false, false);
            out.add(obj("padCode", p.instanceCode, "url", screenshotUrl(p, 100), "taskId", e.getAsInt(), "taskStatus", 3));
        }
        return ok(out);
    }

    private Map<String, Object> reboot(Req r) throws Fail {
        List<Object> out = new ArrayList<>();
        for (Phone p : phones(r, false, true)) {
            p.reboots++;
            p.onlineStatus = "ONLINE";
            out.add(obj("instanceNo", p.instanceCode, "padCode", p.instanceCode, "taskId", state.nextTask++));
        }
        return ok(out);
    }

    private Map<String, Object> reset(Req r) throws Fail {
        List<Object> out = new ArrayList<>();
        for (Phone p : phones(r, true, true)) {
            p.resets++;
            p.brand = "Generic";
            p.model = "Cloud-1";
            out.add(obj("instanceNo", p.instanceCode, "padCode", p.instanceCode, "taskId", String.valueOf(state.nextTask++)));
        }
        return ok(out);
    }

    private Map<String, Object> rename(Req r) throws Fail {
        if (empty(str(r.in, "name"))) throw new Fail("名称不能为空");
        for (Phone p : phones(r, true, false)) p.name = str(r.in, "name").trim();
        return msg("修改成功");
    }

    private Map<String, Object> changeDevice(Req r) throws Fail {
        for (Phone p : phones(r, true, true)) {
            p.instanceCode = p.jzyCode.replace("JZY", "ACP") + "-" + p.source + "-" + state.nextTask++;
            p.onlineStatus = "ONLINE";
        }
        return msg("更换云机成功");
    }

    private Map<String, Object> newPad(Req r) throws Fail {
        String brand = str(r.in, "brand"), model = str(r.in, "model");
        if (empty(brand) || empty(model)) throw new Fail("品牌和型号不能为空");
        int task = state.nextTask++;
        for (Phone p : phones(r, true, true)) {
            p.brand = brand.trim();
            p.model = model.trim();
            p.resets++;
        }
        return ok(String.valueOf(task));
    }

    private Account target(Req r) throws Fail {
        String phone = str(r.in, "phoneNumber");
        Account a = phone == null ? null : state.accounts.get(phone);
        if (a == null) throw new Fail("该手机号未注册");
        if (a == r.user) throw new Fail("不能操作给自己");
        return a;
    }

    private Map<String, Object> share(Req r) throws Fail {
        int duration = num(r.in, "duration", 0);
        String type = str(r.in, "durationType");
        if (duration <= 0 || !("3".equals(type) || "2".equals(type))) throw new Fail("请输入有效时间");
        long hours = "3".equals(type) ? 24L * duration : duration;
        if (hours > 24 * 90) throw new Fail("共享时长不能超过90天");
        Account to = target(r);
        List<Phone> list = phones(r, true, true);
        LocalDateTime until = state.now().plusHours(hours);
        for (Phone p : list) {
            if (state.sharedNow(p)) throw new Fail(p.name + "已共享，请先取消共享");
            if (until.isAfter(p.expireTime)) throw new Fail("共享时长超过" + p.name + "的剩余时长");
        }
        for (Phone p : list) {
            p.sharedTo = to.userId;
            p.shareUntil = until;
            p.sharedGroupId = state.defaultGroup(to.userId).groupId;
        }
        return msg("共享成功");
    }

    private Map<String, Object> cancelShare(Req r) throws Fail {
        Phone p = phone(r, r.in.get("instance"), true, false);
        if (!state.sharedNow(p)) throw new Fail("云手机未共享");
        p.sharedTo = null;
        p.shareUntil = null;
        return msg("取消共享成功");
    }

    private Map<String, Object> transfer(Req r) throws Fail {
        Account to = target(r);
        for (Phone p : phones(r, true, false)) {
            p.ownerId = to.userId;
            p.groupId = state.defaultGroup(to.userId).groupId;
            p.sharedTo = null;
            p.shareUntil = null;
        }
        return msg("转让成功");
    }

    // ---------------------------------------------------------------- activation codes

    private Map<String, Object> codeResult(List<Object> ok, List<Object> failed) {
        return ok(obj("total", ok.size() + failed.size(), "successTotal", ok.size(), "failTotal", failed.size(),
                "successDetails", ok, "failDetails", failed));
    }

    private Code usableCode(String code) {
        Code c = state.codes.get(code);
        return c == null || c.usedBy != null ? null : c;
    }

    private String codeError(String code) {
        return state.codes.containsKey(code) ? "激活码已被使用" : "激活码不存在";
    }

    private Map<String, Object> bindCodes(Req r) throws Fail {
        List<String> list = strings(r.in, "activationCodes");
        list.removeIf(String::isEmpty);
        if (list.isEmpty()) throw new Fail("激活码不能为空");
        List<Object> ok = new ArrayList<>(), failed = new ArrayList<>();
        for (String code : list) {
            Code c = usableCode(code);
            if (c == null) {
                failed.add(obj("activationCode", code, "msg", codeError(code)));
                continue;
            }
            Phone p = state.addPhone(r.user.userId, c.source, c.grade, state.now().plusDays(c.days));
            c.usedBy = r.user.userId;
            c.boundTo = p.jzyCode;
            ok.add(obj("activationCode", code, "expireTime", BackendState.text(p.expireTime),
                    "instanceCode", p.instanceCode, "msg", "激活成功"));
        }
        return codeResult(ok, failed);
    }

    private Map<String, Object> renewByCodes(Req r) throws Fail {
        Phone p = phone(r, r.in.get("instance"), true, false);
        List<String> list = strings(r.in, "activationCodes");
        list.removeIf(String::isEmpty);
        if (list.isEmpty()) throw new Fail("激活码不能为空");
        List<Object> ok = new ArrayList<>(), failed = new ArrayList<>();
        for (String code : list) {
            Code c = usableCode(code);
            String error = c == null ? codeError(code) : !c.grade.equals(p.grade) ? "激活码等级与云手机不符" : null;
            if (error != null) {
                failed.add(obj("activationCode", code, "instanceCode", p.instanceCode, "msg", error));
                continue;
            }
            state.extend(p, 24L * c.days);
            c.usedBy = r.user.userId;
            c.boundTo = p.jzyCode;
            ok.add(obj("activationCode", code, "expireTime", BackendState.text(p.expireTime),
                    "instanceCode", p.instanceCode, "msg", "续费成功"));
        }
        return codeResult(ok, failed);
    }

    // ---------------------------------------------------------------- packages and orders

    private Map<String, Object> packageList(Req r) {
        String grade = str(r.in, "instanceGrade"), code = str(r.in, "code"), name = str(r.in, "name");
        List<Object> list = new ArrayList<>();
        for (Pack k : state.packages.values()) {
            if ((!empty(grade) && !grade.equals(k.grade)) || (!empty(code) && !code.equals(k.code))
                    || (!empty(name) && !k.name.contains(name))) continue;
            list.add(obj("id", k.id, "code", k.code, "name", k.name, "productName", "云手机" + k.name,
                    "contentDesc", k.contentDesc != null ? k.contentDesc
                            : "<p style=\"text-align: left;\">" + k.days + "天云手机使用时长</p><p>到期前可续费</p>",
                    "discountDesc", "限时优惠" + (k.originalPrice - k.price) / 100 + "元", "instanceGrade", k.grade,
                    "currentPrice", (double) k.price, "originalPrice", (double) k.originalPrice, "showPrice", (double) k.price,
                    "onlineTime", k.days, "orderNum", k.id, "status", 0, "supplierList", List.of()));
        }
        return rows(r, list);
    }

    private Pack pack(Req r) throws Fail {
        Pack k = state.packages.get(num(r.in, "packageId", 0));
        if (k == null) throw new Fail("套餐不存在");
        int quantity = num(r.in, "quantity", 0);
        if (quantity < 1 || quantity > 99) throw new Fail("请输入有效数量");
        return k;
    }

    private Map<String, Object> createOrder(Req r) throws Fail {
        Pack k = pack(r);
        Order o = state.addOrder(r.user.userId, k, num(r.in, "quantity", 1), 0, num(r.in, "payType", 1), List.of());
        return ok(obj("orderId", o.orderId));
    }

    private Map<String, Object> createRenewOrder(Req r) throws Fail {
        Pack k = pack(r);
        List<String> codes = new ArrayList<>();
        for (Phone p : phones(r, true, false)) {
            if (!p.grade.equals(k.grade)) throw new Fail("套餐等级与" + p.name + "不符");
            codes.add(p.jzyCode);
        }
        Order o = state.addOrder(r.user.userId, k, num(r.in, "quantity", 1), 1, num(r.in, "payType", 1), codes);
        return ok(obj("orderId", o.orderId));
    }

    private Order order(Req r, String orderId) throws Fail {
        state.closeStaleOrders();
        Order o = orderId == null ? null : state.orders.get(orderId);
        if (o == null || o.userId != r.user.userId) throw new Fail("订单不存在");
        return o;
    }

    private Map<String, Object> orderJson(Order o) {
        Pack k = state.packages.get(o.packageId);
        int instances = o.orderType == 1 ? o.jzyCodes.size() : o.quantity;
        return obj("orderId", o.orderId, "orderStatus", o.status, "orderType", o.orderType, "packageId", o.packageId,
                "packageName", k.name, "productName", "云手机" + k.name, "quantity", o.quantity,
                "instanceQuantity", instances, "unitPrice", o.unitPrice,
                "totalPrice", o.unitPrice * o.quantity * (o.orderType == 1 ? instances : 1),
                "payType", o.payType, "deliveryType", 1, "userId", o.userId,
                "createTime", BackendState.text(o.createTime), "payTime", BackendState.text(o.payTime),
                "cancelTime", BackendState.text(o.cancelTime), "closeTime", BackendState.text(o.closeTime),
                "deliveryTime", BackendState.text(o.deliveryTime));
    }

    private Map<String, Object> orderList(Req r) {
        state.closeStaleOrders();
        List<Object> list = new ArrayList<>();
        state.orders.values().stream().filter(o -> o.userId == r.user.userId)
                .sorted(Comparator.comparing((Order o) -> o.createTime).reversed()).forEach(o -> list.add(orderJson(o)));
        return rows(r, list);
    }

    private Map<String, Object> cancelOrder(Req r) throws Fail {
        Order o = order(r, r.tail);
        if (o.status != 1) throw new Fail("订单状态不允许取消");
        o.status = 6;
        o.cancelTime = state.now();
        return msg("订单已取消");
    }

    /** The payment service is not available: it reports the order's state, which stays unpaid. */
    private Map<String, Object> payInfo(Req r) throws Fail {
        Order o = order(r, str(r.in, "body"));
        String status = o.status == 1 ? "WAIT_BUYER_PAY" : o.status == 3 ? "TRADE_SUCCESS" : "TRADE_CLOSED";
        return ok(obj("body", gson.toJson(obj("orderId", o.orderId, "tradeStatus", status,
                "totalAmount", orderJson(o).get("totalPrice")))));
    }

    // ---------------------------------------------------------------- points

    private Map<String, Object> signIn(Req r) throws Fail {
        for (SignIn s : r.user.signIns) {
            if (s.time.toLocalDate().equals(state.now().toLocalDate())) throw new Fail("今日已签到");
        }
        SignIn s = new SignIn();
        s.time = state.now();
        s.points = state.signInPoints;
        r.user.signIns.add(s);
        r.user.points += s.points;
        return msg("签到成功");
    }

    private Map<String, Object> signRecords(Req r) {
        List<Object> list = new ArrayList<>();
        for (int i = r.user.signIns.size() - 1; i >= 0; i--) {
            SignIn s = r.user.signIns.get(i);
            list.add(obj("pointNumber", s.points, "signTime", BackendState.text(s.time), "signType", "1"));
        }
        return rows(r, list);
    }

    /** One redemption unit costs 10 points and adds one hour. */
    private Map<String, Object> redeemPoints(Req r) throws Fail {
        int n = num(r.in, "redemptionNumber", 0);
        if (n <= 0) throw new Fail("请输入有效数量");
        Phone p = phone(r, r.in.get("instance"), true, false);
        if (n * 10 > r.user.points) throw new Fail("超出当前剩余积分数");
        state.extend(p, n);
        r.user.points -= n * 10;
        r.user.usedPoints += n * 10;
        r.user.redeemedHours += n;
        return msg("兑换成功，云手机已续时" + n + "小时");
    }

    // ---------------------------------------------------------------- play, files

    private Map<String, Object> connect(Req r) throws Fail {
        JsonElement ref = r.in.has("jzyCode") ? r.in.get("jzyCode") : r.in.get("padCode");
        Phone p = phone(r, ref, false, true);
        if (r.in.has("source") && num(r.in, "source", 0) != p.source) throw new Fail("云手机类型不符");
        if (!"ONLINE".equals(p.onlineStatus)) throw new Fail(p.name + "已离线，请重启后再试");
        String token = hex(16), relay = state.relayAddress, host = relay.split(":")[0];
        String expire = BackendState.text(state.now().plusHours(2));
        String signal = state.signalUrl != null ? state.signalUrl : "ws://" + relay;
        state.sessions.put(token, p.jzyCode);
        return ok(obj("accessKey", relay, "accessSecretKey", token, "padCode", p.instanceCode, "serverToken", token,
                "sessionId", hex(8), "expireTime", expire,
                "controlResult", obj("token", token, "ip", host, "idc", "local", "instanceId", p.instanceCode,
                        "expireTime", expire),
                "streamResult", obj("token", token, "expireTime", expire, "deviceId", p.jzyCode, "ip", host,
                        "instanceId", p.instanceCode,
                        "signalServer", obj("url", signal, "wsAddr", signal, "wssAddr", signal.replaceFirst("^ws:", "wss:"),
                                "tcpAddr", relay),
                        "coturnInfo", obj("coturnHttp", "http://" + relay, "coturnHttps", "https://" + relay),
                        "coturnServers", List.of(obj("addr", "stun:" + host + ":3478", "isp", 1),
                                obj("addr", "stun:" + host + ":3478", "isp", 4)))));
    }

    private Transfer knownFile(String sign) {
        for (Transfer t : state.transfers) if (t.sign != null && t.sign.equals(sign)) return t;
        return null;
    }

    private Map<String, Object> fileCheck(Req r) throws Fail {
        String sign = str(r.in, "sign");
        if (empty(sign)) throw new Fail("文件签名不能为空");
        Transfer t = knownFile(sign);
        return ok(obj("total", String.valueOf(state.dailyUploadLimit), "dayNumber",
                String.valueOf(state.uploadsToday(r.user.userId)), "exist", t != null, "uploadUrl", t == null ? null : t.fileUrl));
    }

    private Map<String, Object> ossInfo(Req r) {
        String[] keys = {"STS." + hex(8), hex(15), hex(32)};
        state.ossKeys.add(keys);
        return ok(obj("accessKeyId", keys[0], "accessKeySecret", keys[1], "securityToken", keys[2],
                "expiration", BackendState.text(state.now().plusHours(1)), "bucketName", "example-phone",
                "endpoint", state.ossEndpoint));
    }

    private Map<String, Object> fileTransfer(Req r) throws Fail {
        if (empty(str(r.in, "fileUrl"))) throw new Fail("文件地址不能为空");
        if (state.uploadsToday(r.user.userId) >= state.dailyUploadLimit) throw new Fail("今日上传已达上限");
        Transfer t = new Transfer();
        t.userId = r.user.userId;
        t.taskId = "T" + state.nextTask++;
        t.fileName = str(r.in, "fileName");
        t.fileUrl = str(r.in, "fileUrl");
        t.sign = str(r.in, "sign");
        t.objectName = str(r.in, "objectName");
        t.fileSize = num(r.in, "fileSize", 0);
        t.time = state.now();
        List<Object> out = new ArrayList<>();
        for (Phone p : phones(r, false, true)) {
            t.jzyCodes.add(p.jzyCode);
            out.add(obj("instanceNo", p.instanceCode, "padCode", p.instanceCode, "taskId", t.taskId + "-" + out.size()));
        }
        state.transfers.add(t);
        return ok(out);
    }

    // ---------------------------------------------------------------- images

    /** A screen drawn from the phone's state: its colour changes with resets and device changes. */
    private byte[] screenshot(Phone p) {
        BufferedImage img = new BufferedImage(90, 160, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        int h = (p.jzyCode + p.resets + p.brand + p.model).hashCode();
        boolean dark = state.expired(p) || !"ONLINE".equals(p.onlineStatus);
        g.setColor(dark ? Color.DARK_GRAY : new Color(80 + (h & 0x7f), 80 + (h >> 8 & 0x7f), 80 + (h >> 16 & 0x7f)));
        g.fillRect(0, 0, 90, 160);
        g.setColor(Color.BLACK);
        g.fillRect(0, 0, 90, 8);
        g.setColor(Color.WHITE);
        digits(g, p.jzyCode.replaceAll("\\D", ""), 6, 60, 10, 20);
        return png(img);
    }

    private static final int[] SEGMENTS = {0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F};

    /** Seven-segment digits (no font needed on a headless JVM). */
    private static void digits(Graphics2D g, String digits, int x, int y, int w, int h) {
        int t = Math.max(2, w / 6);
        for (char c : digits.toCharArray()) {
            int s = SEGMENTS[c - '0'];
            if ((s & 1) != 0) g.fillRect(x, y, w, t);
            if ((s & 2) != 0) g.fillRect(x + w - t, y, t, h / 2);
            if ((s & 4) != 0) g.fillRect(x + w - t, y + h / 2, t, h / 2);
            if ((s & 8) != 0) g.fillRect(x, y + h - t, w, t);
            if ((s & 16) != 0) g.fillRect(x, y + h / 2, t, h / 2);
            if ((s & 32) != 0) g.fillRect(x, y, t, h / 2);
            if ((s & 64) != 0) g.fillRect(x, y + h / 2 - t / 2, w, t);
            x += w + t + 4;
        }
    }

    private static byte[] png(BufferedImage img) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
