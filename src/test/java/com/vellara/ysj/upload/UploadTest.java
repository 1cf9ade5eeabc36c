/*
 * Robolectric tests for the upload screen, run against a local backend server and a local OSS
 * server that each test starts fresh. Each test opens UploadManagerActivity with phone codes
 * passed as "instances". It then picks an installed app from the shadow package manager, or a file
 * through FileListActivity, and presses upload. The checks cover the toast shown, the transfers
 * the backend records and the objects the OSS server holds. setUp runs in a fixed order: log in,
 * start OSS, put its endpoint in backend state, then clear the static ossClient so the app builds
 * its client from that endpoint.
 */
package com.vellara.ysj.upload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vellara.ysj.AppTestSupport;
import com.vellara.ysj.R;
import com.vellara.ysj.aliyun.OssUtil;
import com.vellara.ysj.http.model.InstanceChannelData;
import com.vellara.ysj.http.util.MD5Util;
import com.vellara.ysj.ui.activity.FileListActivity;
import com.vellara.ysj.ui.activity.UploadManagerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import stubs.server.BackendServer;
import stubs.server.BackendState.Transfer;
import stubs.server.oss.OssServer;

/** Pick an app or a file, upload it to OSS and send it to the chosen phones. */
@RunWith(RobolectricTestRunner.class)
public class UploadTest {

    private BackendServer server;
    private OssServer oss;
    private int userId;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startBackend();
        AppTestSupport.login(server);
        // The user id is read back from the logged-in account because objectKey needs it to
        // predict the upload key.
        userId = server.state.accounts.get(AppTestSupport.PHONE).userId;
        oss = new OssServer();
        oss.start();
        // The backend state now carries this server's endpoint, so uploads land in this OSS server
        // and its objects can be asserted on.
        server.state.ossEndpoint = oss.getEndpoint();
        // Clearing the property stops a value set elsewhere in the JVM from carrying into this
        // test.
        System.clearProperty("ysj.oss.endpoint");
        // A fresh process: no OSS client until /p/oss/info has been asked.
        Field client = OssUtil.class.getDeclaredField("ossClient");
        // setAccessible lets the reflective write pass Java's access checks; set(null, null)
        // writes the static field, where the first argument is ignored.
        client.setAccessible(true);
        client.set(null, null);
    }

    @After
    public void tearDown() {
        oss.stop();
        server.stop();
    }

    /** Opened as the instance list, the bulk screen and the players do: the phones under "instances". */
    private UploadManagerActivity open(String... codes) {
        // setup() takes the activity through create, start and resume, so its views and click
        // handlers are ready.
        return screen(codes).setup().get();
    }

    /**
     * Returns the controller without any lifecycle step, so a test can add steps such as recreate.
     * Each code must be a key of server.state.phones, or the lookup gives null and reading source
     * throws.
     */
    private ActivityController<UploadManagerActivity> screen(String... codes) {
        ArrayList<InstanceChannelData> channels = new ArrayList<>();
        for (String code : codes) {
            channels.add(new InstanceChannelData(server.state.phones.get(code).source, code));
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UploadManagerActivity.class);
        intent.putParcelableArrayListExtra("instances", channels);
        return Robolectric.buildActivity(UploadManagerActivity.class, intent);
    }

    /**
     * The bytes go to the cache dir as name.bin, and the registered package's sourceDir points
     * there, so the app reads these bytes as the APK. The package name lower-cases the label, so
     * "Notes" becomes com.example.notes. The first test expects an object named Notes.apk although
     * the file on disk is Notes.bin.
     */
    private static File install(String name, byte[] bytes) throws Exception {
        File apk = new File(RuntimeEnvironment.getApplication().getCacheDir(), name + ".bin");
        Files.write(apk.toPath(), bytes);
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example." + name.toLowerCase();
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.applicationInfo.nonLocalizedLabel = name;
        info.applicationInfo.sourceDir = apk.getPath();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        return apk;
    }

    /** Taps the app of that label in the installed-apps grid, once the scan has filled it. */
    private static void tapApp(Activity activity, String label) {
        RecyclerView grid = activity.findViewById(R.id.rv_installed_apk);
        View[] item = new View[1];
        // waitUntil polls the condition. The one-element array lets the lambda hand back the view
        // it found, since a lambda can only capture effectively final locals.
        AppTestSupport.waitUntil(() -> (item[0] = find(grid, label)) != null);
        item[0].performClick();
        // Idling the main looper runs any tasks the click posted before the caller asserts.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** The child of the list whose text views show that text. */
    private static View find(ViewGroup list, String text) {
        // Only direct children are matched, but texts searches each child's whole subtree. The
        // first match wins, and no match gives null.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Depth-first. A TextView adds its own text and is not descended into; any other non-group
     * view adds nothing.
     */
    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    private static void upload(Activity activity) {
        activity.findViewById(R.id.btn_upload).performClick();
    }

    private static void waitToast(String text) {
        AppTestSupport.waitUntil(() -> ShadowToast.showedToast(text));
    }

    private static void showFileTab(Activity activity) {
        ((ViewGroup) activity.findViewById(R.id.rv_home_tab)).getChildAt(1).performClick();
        // Runs what the tab click posted, so the file tab's views are shown before the next click.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Picks the file through the file picker the "local" row opens, and hands its result back. */
    private static void pickFile(UploadManagerActivity activity, File file) {
        showFileTab(activity);
        activity.findViewById(R.id.ll_local).performClick();
        // The picker is not launched by the framework here; the test takes the intent the activity
        // asked to start and builds FileListActivity from it.
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        FileListActivity picker = Robolectric.buildActivity(FileListActivity.class, started).setup().get();
        ListView list = (ListView) ((ViewGroup) picker.findViewById(R.id.fragment_select_show_area)).getChildAt(0);
        // populateItems makes the ListView create its row views without a layout pass, so find can
        // search them.
        shadowOf(list).populateItems();
        View row = find(list, file.getName());
        list.performItemClick(row, list.indexOfChild(row), 0);
        // A finishing picker shows that the item click set a result and closed it.
        assertTrue(picker.isFinishing());
        // The picker's result code and intent are delivered back to the upload screen, standing in
        // for the framework's result round trip.
        shadowOf(activity).receiveResult(started, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * Builds the expected key as userId/android/ followed by year, month and day, then the file
     * name. Calendar.MONTH is zero-based, hence the +1. The parts are joined without zero padding,
     * so month 3 day 5 gives "35" and month 12 day 1 gives "121".
     */
    private String objectKey(String fileName) {
        java.util.Calendar c = java.util.Calendar.getInstance();
        return userId + "/android/" + c.get(java.util.Calendar.YEAR) + (c.get(java.util.Calendar.MONTH) + 1)
                + c.get(java.util.Calendar.DAY_OF_MONTH) + "/" + fileName;
    }

    /**
     * Waits until exactly count transfers are recorded, then returns the newest, at index count -
     * 1.
     */
    private Transfer awaitTransfer(int count) {
        AppTestSupport.waitUntil(() -> server.state.transfers.size() == count);
        return server.state.transfers.get(count - 1);
    }

    @Test
    public void uploadsPickedAppToThePhones() throws Exception {
        byte[] bytes = "PK apk bytes of Notes".getBytes();
        File apk = install("Notes", bytes);
        UploadManagerActivity activity = open("JZY00001", "JZY00003");
        tapApp(activity, "Notes");
        // The label must show the byte count with a B suffix; the sample text is 21 bytes, so
        // "21B".
        assertTrue(((TextView) activity.findViewById(R.id.tv_apk_total_size)).getText().toString().contains(bytes.length + "B"));

        upload(activity);
        Transfer transfer = awaitTransfer(1);
        waitToast("上传成功,正在同步云手机");
        String key = objectKey("Notes.apk");
        // Stored objects are keyed by the "example-phone/" prefix followed by the object key.
        assertArrayEquals(bytes, oss.getObjects().get("example-phone/" + key));
        assertEquals(100, ((ProgressBar) activity.findViewById(R.id.pb_upload_progress)).getProgress());
        // Both phones appear, in the order they were passed to open.
        assertEquals(List.of("JZY00001", "JZY00003"), transfer.jzyCodes);
        assertEquals(key, transfer.objectName);
        // The recorded sign is the MD5 of the file at the package's sourceDir.
        assertEquals(MD5Util.computeFileMd5(apk.getPath()), transfer.sign);
        assertEquals(bytes.length, transfer.fileSize);
        // The recorded URL is fetched over HTTP from the OSS server and must return the uploaded
        // bytes.
        try (InputStream in = new URL(transfer.fileUrl).openStream()) {
            assertArrayEquals(bytes, in.readAllBytes());
        }
    }

    @Test
    public void uploadsPickedFileToThePhone() throws Exception {
        // The file sits in external storage, where the picker lists it.
        File file = new File(Environment.getExternalStorageDirectory(), "photo.jpg");
        byte[] bytes = "jpeg bytes".getBytes();
        Files.write(file.toPath(), bytes);
        UploadManagerActivity activity = open("JZY00005");
        pickFile(activity, file);
        assertTrue(((TextView) activity.findViewById(R.id.tv_select_file_name)).getText().toString().contains("photo.jpg"));

        upload(activity);
        Transfer transfer = awaitTransfer(1);
        assertArrayEquals(bytes, oss.getObjects().get("example-phone/" + objectKey("photo.jpg")));
        assertEquals("photo.jpg", transfer.fileName);
        assertEquals(List.of("JZY00005"), transfer.jzyCodes);
    }

    @Test
    public void showsTargetPhoneIds() {
        UploadManagerActivity activity = open("JZY00001", "JZY00003");
        assertEquals("JZY00001;JZY00003", ((TextView) activity.findViewById(R.id.tv_instance_list)).getText().toString());
        activity.findViewById(R.id.tv_instance_content).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        List<String> shown = texts(dialog.getWindow().getDecorView());
        assertTrue(shown.contains("JZY00001") && shown.contains("JZY00003"));
    }

    @Test
    public void fileTheBackendHasSkipsThePut() throws Exception {
        // Seeds a transfer for the same user with this file's MD5. The upload should then reuse
        // that transfer's fileUrl and put nothing into OSS.
        File file = new File(Environment.getExternalStorageDirectory(), "known.txt");
        Files.write(file.toPath(), "already there".getBytes());
        Transfer known = new Transfer();
        known.userId = userId;
        known.sign = MD5Util.computeFileMd5(file.getPath());
        known.fileUrl = oss.getEndpoint() + "/example-phone/earlier/known.txt";
        // The seed is stamped with the backend state's own clock.
        known.time = server.state.now();
        server.state.transfers.add(known);
        UploadManagerActivity activity = open("JZY00001");
        pickFile(activity, file);

        upload(activity);
        // Count 2, because the seeded transfer is the first entry.
        Transfer transfer = awaitTransfer(2);
        waitToast("上传成功,正在同步云手机");
        assertEquals(known.fileUrl, transfer.fileUrl);
        assertTrue(oss.getObjects().isEmpty());
    }

    @Test
    public void nothingChosenIsRefused() {
        // The app tab is active on open, so the first refusal is about apps. After switching to
        // the file tab the refusal is about files, and neither attempt records a transfer.
        UploadManagerActivity activity = open("JZY00001");
        upload(activity);
        waitToast("请选择应用");
        showFileTab(activity);
        upload(activity);
        waitToast("请选择文件");
        assertTrue(server.state.transfers.isEmpty());
    }

    @Test
    public void secondAppIsRefused() throws Exception {
        install("Notes", new byte[10]);
        install("Maps", new byte[20]);
        UploadManagerActivity activity = open("JZY00001");
        tapApp(activity, "Notes");
        // Only one app may be selected; the second tap is refused and the first pick is kept.
        tapApp(activity, "Maps");
        waitToast("最多选择1个文件");
        assertEquals(1, activity.selectedApks.size());
    }

    @Test
    public void fileOverOneGigabyteIsRefused() throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "big.iso");
        try (RandomAccessFile sparse = new RandomAccessFile(file, "rw")) {
            // The length is 2^30 + 1 = 1,073,741,825 bytes, one byte over 1 GiB. setLength extends
            // the file without the test writing its content.
            sparse.setLength((1L << 30) + 1);
        }
        UploadManagerActivity activity = open("JZY00001");
        pickFile(activity, file);
        upload(activity);
        waitToast("仅支持上传1GB以内文件");
        assertTrue(oss.getObjects().isEmpty());
    }

    @Test
    public void usedUpQuotaStopsTheUpload() throws Exception {
        // A limit of 0 means even the first upload of the day is over quota.
        server.state.dailyUploadLimit = 0;
        install("Notes", new byte[10]);
        UploadManagerActivity activity = open("JZY00001");
        tapApp(activity, "Notes");
        upload(activity);
        waitToast("今日上传已达上限");
        assertTrue(oss.getObjects().isEmpty() && server.state.transfers.isEmpty());
    }

    @Test
    public void recreatedScreenStillTakesThePickedApp() throws Exception {
        install("Notes", new byte[10]);
        // recreate() destroys the activity and builds a new instance. The pick made on the new
        // instance must still update its size label.
        UploadManagerActivity activity = screen("JZY00001").setup().recreate().get();
        tapApp(activity, "Notes");
        assertTrue(((TextView) activity.findViewById(R.id.tv_apk_total_size)).getText().toString().contains("10B"));
    }

    @Test
    public void ossFailureIsReported() throws Exception {
        install("Notes", new byte[10]);
        UploadManagerActivity activity = open("JZY00001");
        tapApp(activity, "Notes");
        // Stopping OSS after the pick makes the upload's network call fail.
        oss.stop();
        upload(activity);
        waitToast("上传失败,请稍后重试");
        assertEquals(View.GONE, activity.findViewById(R.id.ll_uploading).getVisibility());
        assertTrue(server.state.transfers.isEmpty());
        // OSS is started again so tearDown stops a running server.
        oss.start();
    }
}
