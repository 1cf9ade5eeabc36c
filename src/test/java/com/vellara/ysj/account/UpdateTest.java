/*
 * Checks the update flow end to end against the local backend, with a user logged in by setUp. The
 * test fetches version info through the app's HTTP request with an AboutActivity as host and waits
 * for the callback. It then builds the update dialog from that info the same way the app does and
 * clicks update. Last, it waits for the install intent and compares the bytes behind its content
 * URI with the APK the backend holds.
 */
package com.vellara.ysj.account;

import static com.vellara.ysj.AppTestSupport.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.vellara.ysj.AppTestSupport;
import com.vellara.ysj.http.api.UpdateVersionApi;
import com.vellara.ysj.http.model.HttpData;
import com.vellara.ysj.ui.activity.AboutActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;

import app.dialog.UpdateDialog;
import callback.HttpCallback;
import request.HttpGetRequest;
import stubs.server.BackendServer;

/** The update check: version info, the dialog, the APK download from uploadUrl, the install prompt. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startBackend();
        AppTestSupport.login(server);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void downloadsApkAndPromptsInstall() throws Exception {
        AboutActivity host = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // A one-element array lets the anonymous callback hand its result out; waitUntil below
        // polls until it is filled.
        UpdateVersionApi.Bean[] info = new UpdateVersionApi.Bean[1];
        new HttpGetRequest(host).api(new UpdateVersionApi().setClientType("android"))
                .request(new HttpCallback<HttpData<UpdateVersionApi.Bean>>(host) {
                    @Override
                    public void onSucceed(HttpData<UpdateVersionApi.Bean> result) {
                        info[0] = result.getData();
                    }
                });
        waitUntil(() -> info[0] != null);
        // opened as PersonalFragment.showUpdateDialog does
        UpdateDialog.UpdateDialogBuilder builder = new UpdateDialog.UpdateDialogBuilder(host);
        // Shows the part after the first '-' of versionNO, so "a-b" shows "b"; a version with no
        // '-' throws here.
        builder.nameView.setText(info[0].getVersionNO().split("-")[1]);
        builder.setForceUpdate(false).setContentText(info[0].getUpdateLog());
        // The download starts from this URL when update is clicked, so it must be the backend's
        // APK address.
        builder.url = info[0].getUploadUrl();
        builder.show();
        builder.findViewById(com.vellara.ysj.R.id.tv_update_update).performClick();
        Intent[] install = new Intent[1];
        // The assignment inside the lambda keeps the first started intent, which must be the
        // install prompt.
        waitUntil(() -> (install[0] = AppTestSupport.nextStarted()) != null);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        // Reading through the content resolver proves the intent's URI points at the downloaded
        // file and not just a path string.
        try (InputStream in = host.getContentResolver().openInputStream(install[0].getData())) {
            assertArrayEquals(server.state.apk, in.readAllBytes());
        }
    }
}
