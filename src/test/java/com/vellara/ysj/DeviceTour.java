/*
 * Starts nats-server on a free loopback port plus local media-report and SRS servers, then drives
 * the device-side pieces one after another and prints a numbered line per step: the bound
 * IpcService passing a message to a WebRTCService, the push-stream config file loaded and reloaded
 * after an edit, a NATS subscription on the config's sn, a foreground notification, a status
 * report and an SRS publish. Later steps read values earlier ones set, so the order matters: the
 * sn from the reloaded config names the NATS subject and the SRS stream. Everything started is
 * stopped at the end, and the finally block undoes the system properties and kills nats-server
 * even when a step fails.
 */
package com.vellara.ysj;

import static com.vellara.ysj.AppTestSupport.waitUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;

import io.nats.client.Connection;
import io.nats.client.Nats;

import org.garsario.PullStreamStatusReport;
import org.garsario.SignalingParameters;
import org.garsario.WebRTCService;
import org.garsario.android.ipc.IIpcInterface;
import org.garsario.config.ParametersConfigManage;
import org.garsario.nats.NatsFactory;
import org.garsario.remote.IpcService;
import org.garsario.srs.SrsPublish;
import org.garsario.util.NotificationHelper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import stubs.server.media.MediaReportServer;
import stubs.server.srs.SrsServer;

/**
 * The device side's start under Robolectric: the part of the engine's host (org.garsario.WebRTCService,
 * which can't be had) against Debian's nats-server and the stand-ins on 127.0.0.1, printing what each
 * step returned. VirtualDevice.start, NatsJni and SharedBufferClient need Android-built native
 * libraries and are not called. Run by Launcher (mvn -q test-compile exec:exec@device); no Test suffix.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceTour {

    @Test
    public void tour() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        int port;
        // Port 0 lets the OS pick a free port; the socket is closed right away so that nats-server
        // can bind the same number.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        Process nats = new ProcessBuilder("nats-server", "-a", "127.0.0.1", "-p", String.valueOf(port)).start();
        MediaReportServer reports = new MediaReportServer();
        SrsServer srs = new SrsServer();
        reports.start();
        srs.start();
        File folder = Files.createTempDirectory("mp").toFile();
        // Points ysj.device.config.dir at the temp folder, which is where step 2 writes
        // push_stream_config.
        System.setProperty("ysj.device.config.dir", folder.getPath());
        // bindService creates and binds the service the manifest declares
        System.setProperty("robolectric.bindRealServices", "true");
        try {
            Intent intent = new Intent("groupControl").setClassName(app, IpcService.class.getName());
            // Filled by the connection callback and read by the waitUntil lambda, hence a
            // thread-safe list.
            List<IIpcInterface> bound = new CopyOnWriteArrayList<>();
            ServiceConnection connection = new ServiceConnection() {
                @Override public void onServiceConnected(ComponentName name, IBinder service) { bound.add((IIpcInterface) service); }
                @Override public void onServiceDisconnected(ComponentName name) { }
            };
            boolean bindable = app.bindService(intent, connection, Context.BIND_AUTO_CREATE);
            // waitUntil idles the main looper, which is what delivers onServiceConnected.
            waitUntil(() -> !bound.isEmpty());
            WebRTCService engine = new WebRTCService();
            // The callback is set before the message is sent, so the engine is there to record it
            // in ipcMessages for the print below.
            IpcService.getInstance().setCallback(engine);
            bound.get(0).sendMessage("{\"action\":\"home\"}");
            print("1 IpcService bound: " + bindable + "; shared memory " + bound.get(0).getParcelFileDescriptor()
                    + "; the engine got " + engine.ipcMessages);

            File config = new File(folder, "push_stream_config");
            String signal = "nats://127.0.0.1:" + port;
            Files.writeString(config.toPath(), config(signal, "JZY00001", reports.getReportUrl()));
            ParametersConfigManage manage = ParametersConfigManage.getInstance();
            manage.initObsConfigFile();
            print("2 config " + config + ": signal " + manage.getSignalAddress() + ", sn " + manage.getSn()
                    + ", report " + manage.getMediaReportApi());
            Files.writeString(config.toPath(), config(signal, "JZY00002", reports.getReportUrl()));
            // The reload is only observed, not forced: each waitUntil round idles 100 ms of looper
            // time, and the wait fails after 10 s of real time.
            waitUntil(() -> manage.getSn().equals("JZY00002"));
            print("2 config changed, reloaded: sn " + manage.getSn());

            String sn = manage.getSn();
            List<String> natsIn = new CopyOnWriteArrayList<>();
            NatsFactory natsFactory = new NatsFactory();
            // The subject is the sn plus ".file.*", so with sn JZY00002 the "*" matches one token,
            // as in JZY00002.file.tour published below.
            natsFactory.start(manage.getSignalAddress(), sn + ".file.*", "", true, new NatsFactory.NatsEvents() {
                @Override public void onNatsConnected(String client) { }
                @Override public void onNatsDisConnected(String client) { }
                @Override public void onNatsMessage(String message, String client, String replyTo) { natsIn.add(client + ": " + message); }
            });
            try (Connection peer = Nats.connect(signal)) {
                // The publish is repeated on every round because the subscription may not be live
                // yet, and plain NATS drops messages that no subscriber is there to receive.
                waitUntil(() -> {
                    peer.publish(sn + ".file.tour", "hello".getBytes(StandardCharsets.UTF_8));
                    return !natsIn.isEmpty();
                });
            }
            print("3 NATS " + signal + ", room " + sn + ".file.*: received " + natsIn.get(0));

            IpcService host = IpcService.getInstance();
            // Runs the host service as a foreground service titled with the sn; the shadow then
            // hands back the notification it was given.
            NotificationHelper.setForegroundService(app.getSystemService(NotificationManager.class), host,
                    sn, "push stream", "CHANNEL_ID_NOTIFICATION", 1, false);
            Notification notification = shadowOf(host).getLastForegroundNotification();
            print("4 foreground notification: " + notification.extras.get(Notification.EXTRA_TITLE) + " / "
                    + notification.extras.get(Notification.EXTRA_TEXT) + " on channel " + notification.getChannelId());

            new PullStreamStatusReport().setClientInfo("1.0", "tour", "127.0.0.1");
            // Only the report server's list shows that setClientInfo led to a report, so the step
            // waits for it to fill.
            waitUntil(() -> !reports.getReports().isEmpty());
            print("5 status report at " + reports.getReportUrl() + ": " + reports.getReports().get(0));

            SignalingParameters.MediaParamters media = new SignalingParameters.MediaParamters();
            // A 720x1280 portrait stream at 30 fps with a bitrate of 4000.
            media.videoWidth = 720;
            media.videoHeight = 1280;
            media.videoFps = 30;
            media.videoBitrate = 4000;
            SrsPublish publish = new SrsPublish(app, media, new SignalingParameters());
            publish.start(srs.getPublishUrl("live", sn));
            Map<String, SrsServer.Publish> streams = srs.getStreams();
            // The SRS server keys streams as "app/stream", so app "live" and sn JZY00002 give
            // "live/JZY00002".
            waitUntil(() -> streams.containsKey("live/" + sn));
            print("5 SRS publish " + srs.getPublishUrl("live", sn) + " answered: "
                    + streams.get("live/" + sn).answer.replace("\r\n", " | "));

            // Stops in the reverse order of starting; the final idle runs the unbind on the main
            // looper, which is what lets the service be destroyed.
            publish.stop();
            natsFactory.stop();
            manage.onStopObsConfigFile();
            app.unbindService(connection);
            shadowOf(Looper.getMainLooper()).idle();
            print("6 stopped: stream, NATS, config watch; IpcService unbound and destroyed");
        } finally {
            // Both properties are process-wide, so they are cleared here to keep later tests in
            // the same JVM from binding real services or reading this temp folder.
            System.clearProperty("robolectric.bindRealServices");
            System.clearProperty("ysj.device.config.dir");
            srs.stop();
            reports.stop();
            nats.destroy();
        }
    }

    /**
     * Builds the config JSON by concatenation with no escaping, so the values must not contain
     * quotes or backslashes.
     */
    private static String config(String signal, String sn, String reportUrl) {
        return "{\"signalAddress\":\"" + signal + "\",\"sn\":\"" + sn + "\",\"mediaReportApi\":\"" + reportUrl + "\"}";
    }

    private static void print(String line) {
        System.out.println("DeviceTour " + line);
    }
}
