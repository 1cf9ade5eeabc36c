package com.vc.videosdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.Looper;
import org.robolectric.RuntimeEnvironment;
import com.vc.videosdk.custom.OperatorListener;
import com.vc.videosdk.custom.PreviewOperatorListener;
import com.vc.videosdk.interfaces.FileOperatorListener;
import com.vc.videosdk.interfaces.ScreenShotListener;
import com.vc.videosdk.interfaces.StreamOperatorListener;
import com.vc.videosdk.interfaces.SubscribeTopicListener;
import com.vc.videosdk.utils.VcFileUtil;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import stubs.server.relay.RelayServer;

/** The SDK's relay jobs (control socket, topic socket, file service) against the relay stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VcSdkTest {
    private RelayServer relay;
    private final List<String> results = Collections.synchronizedList(new ArrayList<>());
    private final OperatorListener recorder = (id, inst, code, message, data) -> results.add(code + "|" + message + "|" + data);

    @Before
    public void setUp() throws Exception {
        relay = new RelayServer();
        relay.state.token = "tok";
        relay.start();
        VcOperateManager.Companion.getInstance().init(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() throws Exception {
        TopicManager.Companion.getInstance().disconnect();
        relay.stop();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("no answer in time", done.getAsBoolean());
    }

    @Test
    public void clipboardAndAppJobsGetTheRelaysAnswer() throws Exception {
        VcOperateManager m = VcOperateManager.Companion.getInstance();
        relay.state.installed.add("com.demo");
        m.clipBoard("i1", relay.address(), "10.0.0.5", "tok", "hello cloud", 3000, recorder);
        await(() -> results.size() == 1);
        m.startApp("i1", relay.address(), "10.0.0.5", "tok", "com.demo", 3000, recorder);
        await(() -> results.size() == 2);
        m.stopApp("i1", relay.address(), "10.0.0.5", "tok", "com.other", 3000, recorder);
        await(() -> results.size() == 3);
        m.unInstallApp("i1", relay.address(), "10.0.0.5", "tok", "com.demo", 3000, recorder);
        await(() -> results.size() == 4);
        assertEquals("0|success|", results.get(0));
        assertEquals("0|success|", results.get(1));
        assertEquals("1|app not running: com.other|", results.get(2));
        assertEquals("0|success|", results.get(3));
        assertEquals("hello cloud", relay.state.clipboard);
        assertTrue(relay.state.installed.isEmpty());
        assertTrue(relay.state.running.isEmpty());
    }

    @Test
    public void settingsAndQualityConfigAreComputedFromRelayState() throws Exception {
        VcOperateManager m = VcOperateManager.Companion.getInstance();
        relay.state.qualityConfig = "9000:7000:5000:3000:0:12000";
        m.getStreamQualityConfig("i2", relay.address(), "10.0.0.5", "tok", 3000, recorder);
        await(() -> results.size() == 1);
        m.sysResolution("i2", relay.address(), "10.0.0.5", "tok", "1080", "1920", 3000, recorder);
        await(() -> results.size() == 2);
        m.virtualLocation("i2", relay.address(), "10.0.0.5", "tok", "116.4", "39.9", 3000, recorder);
        await(() -> results.size() == 3);
        m.sysScreenshot("i2", relay.address(), "10.0.0.5", "wrong", 0, 3000, false, recorder);
        await(() -> results.size() == 4);
        assertEquals("0|success|9000:7000:5000:3000:0:12000", results.get(0));
        assertEquals(1920, relay.state.settings.get("sys_resolution").getIntValue("height"));
        assertEquals("39.9", relay.state.settings.get("virtual_location").getString("latitude"));
        assertTrue(results.get(3), results.get(3).startsWith("-1|"));
    }

    @Test
    public void previewStartsWithAPictureAndStopsOnTheSameSocket() throws Exception {
        VcOperateManager m = VcOperateManager.Companion.getInstance();
        AtomicReference<Bitmap> frame = new AtomicReference<>();
        m.sysPreviewStart("i3", relay.address(), "10.0.0.5", "tok", "500", "36", "64", "80", 3000, new PreviewOperatorListener() {
            @Override public void operatorResult(String id, String inst, int code, String type, String message) {
                results.add(code + "|" + type);
            }
            @Override public void previewData(Bitmap bitmap) { frame.set(bitmap); }
        });
        await(() -> frame.get() != null);
        m.sysPreviewStop("i3", relay.address(), "10.0.0.5", "tok", 3000, recorder);
        await(() -> results.size() == 2);
        assertEquals("0|sys_preview_start", results.get(0));
        assertEquals("0|success|", results.get(1));
        assertEquals(36, frame.get().getWidth());
        assertEquals(64, frame.get().getHeight());
        assertEquals(false, relay.state.previewing);
    }

    @Test
    public void topicSocketShakesSubscribesAndDownloadsScreenshots() throws Exception {
        TopicManager t = TopicManager.Companion.getInstance();
        List<String> topic = Collections.synchronizedList(new ArrayList<>());
        t.buildConnect("i4", relay.address(), "10.0.0.5", "tok", new SubscribeTopicListener() {
            @Override public void messageCallback(String pkg, String message) { }
            @Override public void clipboardCallback(String content) { topic.add("clip:" + content); }
            @Override public void connectResult(boolean success) { topic.add("connect:" + success); }
            @Override public void subMessageTransmissResult(boolean ok, String m, String id) { }
            @Override public void subScreenBrightResult(boolean ok, String m, String id) { }
            @Override public void subClipboardTransmissResult(boolean ok, String m, String id) { topic.add("sub:" + ok); }
            @Override public void screenBrightChange(int brightness) { }
        });
        await(() -> topic.contains("connect:true"));
        StreamOperatorListener op = (ok, message, id) -> topic.add("op:" + ok);
        t.setttingShake(3, op);
        t.subscribeClipboardTopic();
        await(() -> topic.contains("op:true") && topic.contains("sub:true"));
        t.setClipBoard("from topic", op);
        await(() -> topic.contains("clip:from topic"));
        AtomicReference<String> saved = new AtomicReference<>();
        t.sysScreenshot(0, false, (ok, message, id, path) -> saved.set(ok + "|" + path));
        await(() -> saved.get() != null);
        assertEquals(1, relay.state.shakes);
        assertEquals("from topic", relay.state.clipboard);
        String path = saved.get().substring(saved.get().indexOf('|') + 1);
        assertTrue(saved.get(), saved.get().startsWith("true|") && path.endsWith("screenshot_1.png"));
        assertArrayEquals(relay.state.files.get("/sdcard/Pictures/screenshot_1.png"), Files.readAllBytes(new File(path).toPath()));
    }

    @Test
    public void fileUploadThenDownloadRoundTripsThroughTheFileService() throws Exception {
        File src = File.createTempFile("upload", ".bin");
        byte[] data = new byte[150_000];
        for (int i = 0; i < data.length; i++) data[i] = (byte) (i * 31);
        Files.write(src.toPath(), data);
        List<String> done = Collections.synchronizedList(new ArrayList<>());
        FileOperatorListener l = new FileOperatorListener() {
            @Override public void onProgress(int progress) { }
            @Override public void onSuccess(String message, String requestId, String filePath) { done.add("ok:" + filePath); }
            @Override public void onFail(String message, String requestId) { done.add("fail:" + message); }
        };
        VcFileUtil.Companion.getInstance().uploadFile(src.getPath(), "tok", "10.0.0.5", "0", relay.address(), l);
        await(() -> done.size() == 1);
        String remote = "/sdcard/Download/" + src.getName();
        assertArrayEquals(data, relay.state.files.get(remote));
        VcFileUtil.Companion.getInstance().downloadFile(remote, "tok", "10.0.0.5", relay.address(), l);
        await(() -> done.size() == 2);
        assertTrue(done.get(1), done.get(1).startsWith("ok:"));
        assertArrayEquals(data, Files.readAllBytes(new File(done.get(1).substring(3)).toPath()));
    }
}
