/*
 * Exercises the device-control client end to end against a RelayServer started fresh for each test
 * on a local address. The tests fall into three groups: one-shot VcOperateManager calls, calls
 * over TopicManager's long-lived connection, and VcFileUtil transfers. Each test starts a call
 * through result, which clears got, runs the call and pumps the main looper until a listener
 * records its first outcome. The test then checks both that string and the relay's State. A last
 * group covers a request the relay leaves unanswered and a wrong token.
 */
package com.vc.videosdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.Looper;
import com.alibaba.fastjson.JSONObject;
import com.vc.videosdk.custom.OperatorListener;
import com.vc.videosdk.custom.PreviewOperatorListener;
import com.vc.videosdk.interfaces.FileOperatorListener;
import com.vc.videosdk.interfaces.StreamOperatorListener;
import com.vc.videosdk.interfaces.SubscribeTopicListener;
import com.vc.videosdk.utils.VcFileUtil;
import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import stubs.server.relay.RelayServer;

/** Each job of VcOperateManager, TopicManager and VcFileUtil, called as a caller would, against the relay stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VcSdkTest {
    /**
     * The token the relay is set to accept, and the package it lists as installed.
     */
    private static final String IP = "10.0.0.5", TOKEN = "tok", PKG = "com.demo";
    private RelayServer relay;
    private RelayServer.State st;
    private String addr, inst;
    private final VcOperateManager m = VcOperateManager.Companion.getInstance();
    /**
     * Holds the first outcome any listener reports; compareAndSet from null ignores later
     * callbacks until result clears it.
     */
    private final AtomicReference<String> got = new AtomicReference<>();
    private final List<String> events = Collections.synchronizedList(new ArrayList<>());
    /**
     * Encodes the outcome as code|msg|data, so a plain success reads 0|success| with an empty data
     * part.
     */
    private final OperatorListener op = (id, in, code, msg, data) -> got.compareAndSet(null, code + "|" + msg + "|" + data);
    private final StreamOperatorListener stream = (ok, msg, id) -> got.compareAndSet(null, ok + "|" + msg);
    private final FileOperatorListener file = new FileOperatorListener() {
        @Override public void onProgress(int progress) { }
        @Override public void onSuccess(String msg, String id, String path) { got.compareAndSet(null, "ok:" + path); }
        @Override public void onFail(String msg, String id) { got.compareAndSet(null, "fail:" + msg); }
    };

    /**
     * Lets a call that throws checked exceptions, such as a reflective invoke, be passed to
     * result.
     */
    interface Job { void run() throws Exception; }

    @Before
    public void setUp() throws Exception {
        relay = new RelayServer();
        st = relay.state;
        st.token = TOKEN;
        st.installed.add(PKG);
        relay.start();
        addr = relay.address();
        // A value unique to each test, passed as the first argument of every call.
        inst = "i" + System.nanoTime();
        m.init(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() throws Exception {
        TopicManager.Companion.getInstance().disconnect();
        // Waits for the disconnect callback only when a connection was made, so stopping the relay
        // does not race the topic socket's close; tests that never connect skip the wait.
        if (events.contains("connect:true")) await(() -> events.contains("connect:false"));
        relay.stop();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 1000 rounds of 10 ms, about ten seconds; each round runs the tasks Robolectric has
        // queued on the main looper, so callbacks posted there get delivered.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("no answer in time", done.getAsBoolean());
    }

    /** Runs a call and waits for the first result its listener gets. */
    private String result(Job call) throws Exception {
        // Cleared before the call, so an outcome left over from an earlier call in the same test
        // cannot satisfy the wait.
        got.set(null);
        call.run();
        await(() -> got.get() != null);
        return got.get();
    }

    /** The calls that VcOperateManager keeps private (no caller in the app). */
    private void callPrivate(String name, Object... args) throws Exception {
        // Invokes each declared method with that name, made accessible, passing args as given.
        for (Method x : VcOperateManager.class.getDeclaredMethods()) {
            if (x.getName().equals(name)) { x.setAccessible(true); x.invoke(m, args); }
        }
    }

    private TopicManager topic() throws InterruptedException {
        TopicManager t = TopicManager.Companion.getInstance();
        // Connects with the same token and address as the one-shot calls; connect and clipboard
        // pushes go to events, and subscription results go to got.
        t.buildConnect(inst, addr, IP, TOKEN, new SubscribeTopicListener() {
            @Override public void messageCallback(String pkg, String message) { }
            @Override public void clipboardCallback(String content) { events.add("clip:" + content); }
            @Override public void connectResult(boolean success) { events.add("connect:" + success); }
            @Override public void subMessageTransmissResult(boolean ok, String msg, String id) { got.compareAndSet(null, "message:" + ok); }
            @Override public void subScreenBrightResult(boolean ok, String msg, String id) { got.compareAndSet(null, "bright:" + ok); }
            @Override public void subClipboardTransmissResult(boolean ok, String msg, String id) { got.compareAndSet(null, "clip:" + ok); }
            @Override public void screenBrightChange(int brightness) { }
        });
        // Every topic test starts only after the connection reports success.
        await(() -> events.contains("connect:true"));
        return t;
    }

    // ---- VcOperateManager: one socket per call ----

    @Test
    public void startApp() throws Exception {
        assertEquals("0|success|", result(() -> m.startApp(inst, addr, IP, TOKEN, PKG, 3000, op)));
        assertTrue(st.running.contains(PKG));
    }

    @Test
    public void stopApp() throws Exception {
        st.running.add(PKG);
        assertEquals("0|success|", result(() -> m.stopApp(inst, addr, IP, TOKEN, PKG, 3000, op)));
        // The first stop removed the package from running, so the second stop gets code 1 with the
        // package named in the message.
        assertEquals("1|app not running: com.demo|", result(() -> m.stopApp(inst, addr, IP, TOKEN, PKG, 3000, op)));
    }

    @Test
    public void cleanAppData() throws Exception {
        st.running.add(PKG);
        assertEquals("0|success|", result(() -> m.cleanAppData(inst, addr, IP, TOKEN, PKG, 3000, op)));
        assertFalse(st.running.contains(PKG));
    }

    @Test
    public void unInstallApp() throws Exception {
        assertEquals("0|success|", result(() -> m.unInstallApp(inst, addr, IP, TOKEN, PKG, 3000, op)));
        assertTrue(st.installed.isEmpty());
    }

    @Test
    public void disableApp() throws Exception {
        assertEquals("0|success|", result(() -> m.disableApp(inst, addr, IP, TOKEN, PKG, 3000, op)));
        // Disabling is checked through its effect: a later start is refused with code 1.
        assertEquals("1|app not startable: com.demo|", result(() -> m.startApp(inst, addr, IP, TOKEN, PKG, 3000, op)));
    }

    @Test
    public void enableApp() throws Exception {
        st.disabled.add(PKG);
        assertEquals("0|success|", result(() -> m.enableApp(inst, addr, IP, TOKEN, PKG, 3000, op)));
        assertTrue(st.disabled.isEmpty());
    }

    @Test
    public void hideApp() throws Exception {
        // Hiding and displaying act on the app list as a whole and take no package.
        assertEquals("0|success|", result(() -> m.hideApp(inst, addr, IP, TOKEN, 3000, op)));
        assertTrue(st.appsHidden);
    }

    @Test
    public void displayApp() throws Exception {
        st.appsHidden = true;
        assertEquals("0|success|", result(() -> m.displayApp(inst, addr, IP, TOKEN, 3000, op)));
        assertFalse(st.appsHidden);
    }

    @Test
    public void rootApp() throws Exception {
        // Root type 1 with a one-item package list, which the relay stores under
        // app_root.packageList.
        assertEquals("0|success|", result(() -> m.rootApp(inst, addr, IP, TOKEN, 1, List.of(PKG), 3000, op)));
        assertEquals(List.of(PKG), st.settings.get("app_root").getJSONArray("packageList"));
    }

    @Test
    public void systemRoot() throws Exception {
        assertEquals("0|success|", result(() -> m.systemRoot(inst, addr, IP, TOKEN, 2, 3000, op)));
        assertEquals(2, st.settings.get("sys_root").getIntValue("rootType"));
    }

    @Test
    public void sysDpi() throws Exception {
        assertEquals("0|success|", result(() -> m.sysDpi(inst, addr, IP, TOKEN, "320", 3000, op)));
        // The dpi is passed as the text 320 and read back as an int from the stored settings.
        assertEquals(320, st.settings.get("sys_dpi").getIntValue("dpi"));
    }

    @Test
    public void sysResolution() throws Exception {
        assertEquals("0|success|", result(() -> m.sysResolution(inst, addr, IP, TOKEN, "1080", "1920", 3000, op)));
        assertEquals(1920, st.settings.get("sys_resolution").getIntValue("height"));
    }

    @Test
    public void virtualLocation() throws Exception {
        // Argument order is longitude then latitude: 39.9, the second argument, is what the relay
        // stores as latitude.
        assertEquals("0|success|", result(() -> m.virtualLocation(inst, addr, IP, TOKEN, "116.4", "39.9", 3000, op)));
        assertEquals("39.9", st.settings.get("virtual_location").getString("latitude"));
    }

    @Test
    public void sysNewDevice() throws Exception {
        assertEquals("0|success|", result(() -> m.sysNewDevice(inst, addr, IP, TOKEN, "Acme", "A1", 3000, op)));
        assertEquals("A1", st.settings.get("sys_new_device").getJSONObject("device").getString("model"));
    }

    @Test
    public void clipBoard() throws Exception {
        assertEquals("0|success|", result(() -> m.clipBoard(inst, addr, IP, TOKEN, "hello cloud", 3000, op)));
        assertEquals("hello cloud", st.clipboard);
    }

    @Test
    public void getStreamQualityConfig() throws Exception {
        st.qualityConfig = "9000:7000:5000:3000:0:12000";
        // The quality string set on the relay comes back unchanged as the data part.
        assertEquals("0|success|9000:7000:5000:3000:0:12000", result(() -> m.getStreamQualityConfig(inst, addr, IP, TOKEN, 3000, op)));
    }

    @Test
    public void sysScreenshotThenDownloadIt() throws Exception {
        JSONObject res = new JSONObject();
        res.put("width", 400);
        res.put("height", 300);
        // Gives the relay a 400 by 300 sys_resolution entry before the screenshot is requested.
        st.settings.put("sys_resolution", res);
        String shot = result(() -> m.sysScreenshot(inst, addr, IP, TOKEN, 0, 3000, false, op));
        assertEquals("0|success|/sdcard/Pictures/screenshot_1.png", shot);
        // substring(10) drops the ten characters of 0|success|, leaving
        // /sdcard/Pictures/screenshot_1.png, the remote path handed to the download.
        String saved = result(() -> VcFileUtil.Companion.getInstance().downloadScreenshotFile(shot.substring(10), TOKEN, IP, addr, file));
        assertTrue(saved, saved.startsWith("ok:") && saved.endsWith("/screenshot_1.png"));
        // substring(3) drops ok: to get the local file, whose bytes must match what the relay
        // holds for that path.
        assertArrayEquals(st.files.get(shot.substring(10)), Files.readAllBytes(new File(saved.substring(3)).toPath()));
    }

    @Test
    public void screenOrientationSetThenGet() throws Exception {
        // These calls are private, so they go through callPrivate; the orientation 1 set here is
        // read back as the data part.
        assertEquals("0|success|", result(() -> callPrivate("setScreenOrientation", inst, addr, IP, TOKEN, 1, 3000, op)));
        assertEquals(1, st.orientation);
        assertEquals("0|success|1", result(() -> callPrivate("getScreenOrientation", inst, addr, IP, TOKEN, 3000, op)));
    }

    @Test
    public void appPreView() throws Exception {
        assertEquals("0|success|", result(() -> callPrivate("setAppPreView", inst, addr, IP, TOKEN, PKG, 1, 3000, op)));
        assertEquals(1, st.settings.get("app_preview").getIntValue("orientation"));
    }

    private PreviewOperatorListener preview(AtomicReference<Bitmap> frame) {
        return new PreviewOperatorListener() {
            @Override public void operatorResult(String id, String in, int code, String type, String message) { got.compareAndSet(null, code + "|" + type); }
            @Override public void previewData(Bitmap bitmap) { frame.set(bitmap); }
        };
    }

    @Test
    public void sysPreviewStart() throws Exception {
        AtomicReference<Bitmap> frame = new AtomicReference<>();
        // Outcome strings here are code|type, with the type sys_preview_start on success.
        assertEquals("0|sys_preview_start", result(() -> m.sysPreviewStart(inst, addr, IP, TOKEN, "500", "36", "64", "80", 3000, preview(frame))));
        await(() -> frame.get() != null);
        // The test expects frames as tall as the third size argument, 64.
        assertEquals(64, frame.get().getHeight());
        assertTrue(st.previewing);
    }

    @Test
    public void sysPreviewStop() throws Exception {
        // A preview is started first so that there is one to stop; its outcome is not checked.
        result(() -> m.sysPreviewStart(inst, addr, IP, TOKEN, "500", "36", "64", "80", 3000, preview(new AtomicReference<>())));
        assertEquals("0|success|", result(() -> m.sysPreviewStop(inst, addr, IP, TOKEN, 3000, op)));
        assertFalse(st.previewing);
    }

    // ---- TopicManager: one long-lived topic socket ----

    @Test
    public void subscribeScreenBrightnessTopic() throws Exception {
        TopicManager t = topic();
        assertEquals("bright:true", result(t::subscribeScreenBrightnessTopic));
        // Success alone is not enough: the relay must also have received a subscribe_topic
        // request.
        assertTrue(st.requests.contains("subscribe_topic"));
    }

    @Test
    public void subscribeClipboardTopic() throws Exception {
        TopicManager t = topic();
        assertEquals("clip:true", result(t::subscribeClipboardTopic));
        // A clipboard change made under a different first argument, other, must come back through
        // the subscribed topic as clip:pushed.
        result(() -> m.clipBoard("other", addr, IP, TOKEN, "pushed", 3000, op));
        await(() -> events.contains("clip:pushed"));
    }

    @Test
    public void subscribeMessageTransmissTopic() throws Exception {
        TopicManager t = topic();
        assertEquals("message:true", result(t::subscribeMessageTransmissTopic));
        assertTrue(st.requests.contains("subscribe_topic"));
    }

    @Test
    public void topicSysScreenshot() throws Exception {
        TopicManager t = topic();
        String saved = result(() -> t.sysScreenshot(0, false, (ok, message, id, path) -> got.compareAndSet(null, ok + "|" + path)));
        // The path follows true| and ends in the remote file's name; substring(5) below strips
        // that prefix.
        assertTrue(saved, saved.startsWith("true|") && saved.endsWith("screenshot_1.png"));
        assertArrayEquals(st.files.get("/sdcard/Pictures/screenshot_1.png"), Files.readAllBytes(new File(saved.substring(5)).toPath()));
    }

    @Test
    public void setClipBoard() throws Exception {
        TopicManager t = topic();
        // Topic calls report success as true|success through the stream listener.
        assertEquals("true|success", result(() -> t.setClipBoard("from topic", stream)));
        assertEquals("from topic", st.clipboard);
    }

    @Test
    public void setttingGps() throws Exception {
        TopicManager t = topic();
        // Same order as virtualLocation: the first argument, 121.5, is stored as longitude.
        assertEquals("true|success", result(() -> t.setttingGps("121.5", "31.2", stream)));
        assertEquals("121.5", st.settings.get("virtual_location").getString("longitude"));
    }

    @Test
    public void setttingShake() throws Exception {
        TopicManager t = topic();
        // One call is expected to record one shake, whatever the argument 3.
        assertEquals("true|success", result(() -> t.setttingShake(3, stream)));
        assertEquals(1, st.shakes);
    }

    @Test
    public void setttingBlow() throws Exception {
        TopicManager t = topic();
        assertEquals("true|success", result(() -> t.setttingBlow(2, stream)));
        assertEquals(1, st.blows);
    }

    @Test
    public void sendMessageToApp() throws Exception {
        // There is no listener here, so the test polls the relay until it holds the package and
        // text as com.demo:hi.
        topic().sendMessageToApp(PKG, "hi");
        await(() -> st.appMessages.contains("com.demo:hi"));
    }

    @Test
    public void hideBar() throws Exception {
        TopicManager t = topic();
        assertEquals("true|success", result(() -> t.hideBar(stream)));
        assertTrue(st.barHidden);
    }

    @Test
    public void displayBar() throws Exception {
        // Set before connecting, so the relay starts with the bar hidden.
        st.barHidden = true;
        TopicManager t = topic();
        assertEquals("true|success", result(() -> t.displayBar(stream)));
        assertFalse(st.barHidden);
    }

    @Test
    public void getBarStatus() throws Exception {
        st.barHidden = true;
        TopicManager t = topic();
        // With the bar hidden on the relay, the expected status is 0.
        assertEquals("0|success", result(() -> t.getBarStatus((status, msg, id) -> got.compareAndSet(null, status + "|" + msg))));
    }

    @Test
    public void topicGetScreenOrientation() throws Exception {
        // The orientation is set before connecting, and the topic answer carries it as its first
        // part.
        st.orientation = 1;
        TopicManager t = topic();
        assertEquals("1|success", result(() -> t.getScreenOrientation((o, msg, id) -> got.compareAndSet(null, o + "|" + msg))));
    }

    @Test
    public void sensorDataGoesOutAsBinaryFrames() throws Exception {
        TopicManager t = topic();
        List<Consumer<Float>> axes = List.of(v -> t.sendAccelerometerSensorData(v, v, v), v -> t.sendGyroscopeSensorData(v, v, v),
                v -> t.sendMagneticFieldSensorData(v, v, v), v -> t.sendOrientationSensorData(v, v, v), v -> t.sendGravitySensorData(v, v, v),
                v -> t.sendRotationVectorSensorData(v, v, v), v -> t.sendLinearAccelerationSensorData(v, v, v));
        // Each of the seven three-axis senders runs twice, first with 0 and, after a 150 ms pause,
        // with 50; light, pressure and proximity each send once.
        axes.forEach(s -> s.accept(0f));
        Thread.sleep(150);
        axes.forEach(s -> s.accept(50f));
        t.sendLightSensorData(300f);
        t.sendPressureSensorData(1000f);
        t.sendProximitySensorData(5f);
        Set<String> seen = new TreeSet<>();
        // The set keeps each sensor:N name once, so repeats from the second round do not count;
        // the wait ends at ten distinct names.
        await(() -> { st.requests.stream().filter(r -> r.startsWith("sensor:")).forEach(seen::add); return seen.size() == 10; });
        // Together the ten senders must produce ids 13 through 22; all are two digits long, so the
        // TreeSet's string order matches numeric order.
        assertEquals("[sensor:13, sensor:14, sensor:15, sensor:16, sensor:17, sensor:18, sensor:19, sensor:20, sensor:21, sensor:22]", seen.toString());
    }

    // ---- VcFileUtil: the file service ----

    @Test
    public void uploadFile() throws Exception {
        File src = File.createTempFile("upload", ".bin");
        byte[] data = new byte[150_000];
        // A position-dependent byte pattern, so a reordered, repeated or dropped chunk breaks the
        // array comparison.
        for (int i = 0; i < data.length; i++) data[i] = (byte) (i * 31);
        Files.write(src.toPath(), data);
        // Success reports the local source path, and the relay must store the bytes under
        // /sdcard/Download with the same file name.
        assertEquals("ok:" + src.getPath(), result(() -> VcFileUtil.Companion.getInstance().uploadFile(src.getPath(), TOKEN, IP, "0", addr, file)));
        assertArrayEquals(data, st.files.get("/sdcard/Download/" + src.getName()));
    }

    @Test
    public void downloadFile() throws Exception {
        byte[] data = new byte[150_000];
        for (int i = 0; i < data.length; i++) data[i] = (byte) (i * 7);
        st.files.put("/sdcard/Download/big.bin", data);
        // The download reports the local copy's path after ok:, and that copy is compared byte for
        // byte with the relay's file.
        String saved = result(() -> VcFileUtil.Companion.getInstance().downloadFile("/sdcard/Download/big.bin", TOKEN, IP, addr, file));
        assertTrue(saved, saved.startsWith("ok:"));
        assertArrayEquals(data, Files.readAllBytes(new File(saved.substring(3)).toPath()));
    }

    // ---- the checks the calls rest on ----

    @Test
    public void aCallTheRelayLeavesUnansweredReachesItsTimeout() throws Exception {
        // The relay records app_start but sends no reply, so the call ends with the -2 timeout
        // result and nothing starts.
        st.silent.add("app_start");
        assertEquals("-2|callback_message_time_out|", result(() -> m.startApp(inst, addr, IP, TOKEN, PKG, 3000, op)));
        assertTrue(st.requests.contains("app_start"));
        assertTrue(st.running.isEmpty());
    }

    @Test
    public void aWrongTokenEndsOnTheCloseResult() throws Exception {
        // Only the code, -1, is fixed here; the message part is left unchecked.
        assertTrue(result(() -> m.startApp(inst, addr, IP, "wrong", PKG, 3000, op)).startsWith("-1|"));
        assertTrue(st.running.isEmpty());
    }
}
