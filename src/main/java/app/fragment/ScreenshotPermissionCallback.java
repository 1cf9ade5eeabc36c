/*
 * Permission callback for the screenshot action. When every requested permission is granted, it
 * wraps the stored source and code into a one-element channel list and asks the fragment for a
 * screenshot. Any Throwable from that request is reported through CrashReport instead of
 * propagating.
 */
package app.fragment;

import com.vellara.ysj.http.model.InstanceChannelData;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.ArrayList;
import java.util.List;

import permission.Permission;

import androidx.annotation.NonNull;

import app.common.PermissionCallback;

public class ScreenshotPermissionCallback extends PermissionCallback {
    private final InstanceListFragment fragment;
    private final int source;
    private final String jzyCode;

    public ScreenshotPermissionCallback(InstanceListFragment fragment, int source, String jzyCode) {
        this.fragment = fragment;
        this.source = source;
        this.jzyCode = jzyCode;
    }

    @Override
    public void onGranted(@NonNull List<Permission> permissions, boolean all) {
        // A partial grant does nothing.
        if (!all) {
            return;
        }
        try {
            List<InstanceChannelData> res = new ArrayList<>();
            res.add(new InstanceChannelData(source, jzyCode));
            InstanceListFragment.requestScreenshot(fragment, (ArrayList<InstanceChannelData>) res);
        } catch (Throwable ex) {
            CrashReport.postCatchedException(ex);
        }
    }
}
