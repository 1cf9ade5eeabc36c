/*
 * Tests the device-side parts without the app's screens. NatsImp messaging and
 * ClustersSurfaceView.request run against a real nats-server process on a free local port.
 * IpcService is built through Robolectric and bound with the "groupControl" action.
 * ParametersConfigManage reads a JSON config from a temp folder named by the
 * "ysj.device.config.dir" system property, and a PullStreamStatusReport is sent to a local report
 * server. Each test starts and stops its own servers.
 */
package com.vellara.ysj.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import io.nats.client.Connection;
import io.nats.client.Message;
import io.nats.client.Nats;

import com.vellara.ysj.AppTestSupport;

import org.garsario.ClustersSurfaceView;
import org.garsario.PullStreamStatusReport;
import org.garsario.WebRTCService;
import org.garsario.android.ipc.IIpcInterface;
import org.garsario.android.ipc.IMessageCallback;
import org.garsario.config.ParametersConfigManage;
import org.garsario.nats.NatsFactory;
import org.garsario.nats.NatsImp;
import org.garsario.remote.IpcService;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import stubs.server.media.MediaReportServer;

/** The cloud-phone side: NATS signalling, the "groupControl" IPC service, the push-stream config file. */
@RunWith(RobolectricTestRunner.class)
public class DeviceTest {

    /** NatsImp as server (room sn1.file.*) and as client, a request it answers, and ClustersSurfaceView.request's checks, on Debian's nats-server. */
    @Test
    public void natsPublishAndRequest() throws Exception {
        // Binding port 0 gets a free port from the system; the socket is closed before nats-server
        // starts so the port is open for it.
        int port;
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        // Debian's nats-server, which .ci/run installs
        Process nats = new ProcessBuilder("nats-server", "-a", "127.0.0.1", "-p", String.valueOf(port)).start();
        try {
            String url = "nats://127.0.0.1:" + port;
            // Waits at most 50 times 100 ms, five seconds, for the server to accept connections;
            // the test goes on either way.
            for (int i = 0; i < 50 && !reachable(port); i++) Thread.sleep(100);
            NatsImp server = new NatsImp();
            NatsImp client = new NatsImp();
            BlockingQueue<String> atServer = new LinkedBlockingQueue<>(), atClient = new LinkedBlockingQueue<>();
            // Subscribes to the "sn1.file.*" wildcard with an empty name and answers "pong " plus
            // the message to any message that carries a reply subject.
            server.start(url, "sn1.file.*", "", true, events(atServer, (msg, replyTo) -> {
                if (replyTo != null) server.sendTo("pong " + msg, replyTo);
            }));
            // The client's messages arrive tagged with its name "abc", at the server and at the
            // client alike.
            client.start(url, "sn1.file", "abc", false, events(atClient, (msg, replyTo) -> { }));

            String got = null;
            // Sends again until the server gets one, up to 50 tries, since the server's
            // subscription may not be active when the first send goes out.
            for (int i = 0; i < 50 && got == null; i++) {
                client.send("hello");
                got = atServer.poll(100, TimeUnit.MILLISECONDS);
            }
            assertEquals("abc:hello", got);
            server.send("welcome");
            assertEquals("abc:welcome", atClient.poll(5, TimeUnit.SECONDS));

            // A request to "sn1" reaches the server's subscription, so status is 0 and value is
            // the reply.
            ClustersSurfaceView.Result answered = ClustersSurfaceView.request(url, "sn1", "{\"action\":\"ls\"}");
            assertEquals(0, answered.status);
            assertEquals("pong {\"action\":\"ls\"}", answered.value);

            // Nothing listens for "sn2", so status is -2 and value is the request body as sent.
            ClustersSurfaceView.Result unanswered = ClustersSurfaceView.request(url, "sn2", "{}");
            assertEquals(-2, unanswered.status);
            assertEquals("{}", unanswered.value);
            client.stop();
            server.stop();
        } finally {
            nats.destroy();
        }
        // Once the nats-server process is gone the connection cannot be made, and status is -1.
        assertEquals(-1, ClustersSurfaceView.request("nats://127.0.0.1:" + port, "sn1", "{}").status);
    }

    interface Reply {
        void on(String msg, String replyTo);
    }

    /**
     * Queues each message as "client:message", then hands it to reply; connect and disconnect
     * events are ignored.
     */
    private static NatsFactory.NatsEvents events(BlockingQueue<String> into, Reply reply) {
        return new NatsFactory.NatsEvents() {
            @Override public void onNatsConnected(String client) { }
            @Override public void onNatsDisConnected(String client) { }

            @Override
            public void onNatsMessage(String message, String client, String replyTo) {
                into.add(client + ":" + message);
                reply.on(message, replyTo);
            }
        };
    }

    /**
     * True as soon as a TCP connection to the local port succeeds.
     */
    private static boolean reachable(int port) {
        try (Socket s = new Socket("127.0.0.1", port)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** A client binds, turns touch messages on, gets the service's messages; other messages go to the engine. */
    @Test
    public void ipcServiceBinding() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IpcService.class).setAction("groupControl");
        ServiceController<IpcService> controller = Robolectric.buildService(IpcService.class, intent).create();
        IpcService service = controller.get();
        // Creating the service makes it the instance getInstance returns.
        assertSame(service, IpcService.getInstance());
        IIpcInterface ipc = (IIpcInterface) service.onBind(intent);
        List<String> received = new ArrayList<>();
        ipc.setMessageCallback(new IMessageCallback() {
            @Override public void onMsgCallback(String msg) { received.add(msg); }
            @Override public void onDataCallback(byte[] data) { received.add(new String(data)); }
        });
        WebRTCService engine = new WebRTCService();
        service.setCallback(engine);

        // Touch messages are refused until the client sends "recvTouch"; after that they are
        // passed on, while input-method messages are still refused.
        assertFalse(service.sendMsg(IpcService.MessageType.TOUCH, "down 10 20"));
        ipc.sendMessage("recvTouch");
        assertTrue(service.getIpcTouchStatus());
        assertTrue(service.sendMsg(IpcService.MessageType.TOUCH, "down 10 20"));
        assertFalse(service.sendMsg(IpcService.MessageType.INPUTMETHOD, "text"));
        // A message the service does not handle itself is passed to the engine set by setCallback.
        ipc.sendMessage("{\"action\":\"home\"}");

        // Only the touch message sent after "recvTouch" reached the client's callback.
        assertEquals(List.of("down 10 20"), received);
        assertEquals(List.of("{\"action\":\"home\"}"), engine.ipcMessages);
        assertNotNull(ipc.getParcelFileDescriptor());
        controller.unbind().destroy();
    }

    /**
     * The push-stream config file is read at start and again when its folder reports a change; the
     * online status report goes to its report address.
     */
    @Test
    public void parametersConfigReadsItsFile() throws Exception {
        MediaReportServer reports = new MediaReportServer();
        reports.start();
        // A fresh folder per run, so no earlier config file is read.
        File folder = Files.createTempDirectory("mp").toFile();
        File config = new File(folder, "push_stream_config");
        Files.writeString(config.toPath(), "{\"signalAddress\":\"nats://10.0.0.1:4222\",\"sn\":\"JZY00001\","
                + "\"mediaReportApi\":\"" + reports.getReportUrl() + "\",\"turnIps\":[{\"externalIp\":\"1.2.3.4\",\"internalIp\":\"10.0.0.4\"}]}");
        // Points ParametersConfigManage at the temp folder; cleared at the end of the test.
        System.setProperty("ysj.device.config.dir", folder.getPath());
        ParametersConfigManage manage = ParametersConfigManage.getInstance();

        manage.initObsConfigFile();
        assertTrue(manage.getObsFileExists());
        assertEquals("nats://10.0.0.1:4222", manage.getSignalAddress());
        assertEquals("JZY00001", manage.getSn());
        assertEquals(reports.getReportUrl(), manage.getMediaReportApi());
        // turnIps map an external address to its internal one; an address not in the list gives
        // null.
        assertEquals("10.0.0.4", manage.getInternalIp("1.2.3.4"));
        assertNull(manage.getInternalIp("5.6.7.8"));

        // Setting the client info posts an online report to mediaReportApi, and the report carries
        // the sn as instance_id.
        new PullStreamStatusReport().setClientInfo("1.0", "user1", "1.2.3.4");
        AppTestSupport.waitUntil(() -> !reports.getReports().isEmpty());
        assertEquals("JZY00001", reports.getReports().get(0).get("instance_id").getAsString());
        // this host's shell names no front app: the field is left out
        assertFalse(reports.getReports().get(0).has("package_name"));
        reports.stop();

        // Parsing a different file path leaves the values read from the config file as they were.
        manage.parseProtocol(false, new File(folder, "other").getPath());
        assertEquals("JZY00001", manage.getSn());
        Files.writeString(config.toPath(), "{\"sn\":\"JZY00002\"}");
        // The rewrite is picked up by the folder watch, polled up to 100 times 50 ms; after it the
        // sn is new, the signal address is kept, and the turn address list is empty.
        for (int i = 0; i < 100 && !manage.getSn().equals("JZY00002"); i++) Thread.sleep(50);
        assertEquals("JZY00002", manage.getSn());
        assertEquals("nats://10.0.0.1:4222", manage.getSignalAddress());
        assertNull(manage.getInternalIp("1.2.3.4"));
        // Stops the folder watch and clears the property so later tests do not read this folder.
        manage.onStopObsConfigFile();
        System.clearProperty("ysj.device.config.dir");
    }
}
