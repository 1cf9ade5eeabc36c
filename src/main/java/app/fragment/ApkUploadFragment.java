/*
 * Lists the device's user-installed apps, with a count, in a section whose header collapses and
 * expands it. initView binds the views, settles the Handler, and builds both ApkAdapters with it.
 * initData requests permissions. Once all are granted, it shows a dialog and scans the
 * PackageManager on a ThreadPool thread, then posts the result to the UI thread. A permanently
 * refused permission instead brings up a dialog on the app's top activity that leads to the
 * settings page. Tapping either section header toggles its list and arrow.
 */
package app.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.vellara.ysj.R;
import com.vellara.ysj.ui.activity.UploadManagerActivity;

import com.hjq.permissions.XXPermissions;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.common.PermissionCallback;
import app.dialog.MessageDialogs;
import adapter.ApkAdapter;

import androidx.annotation.NonNull;

import base.BaseDialog;

import util.PermissionUtils;

import permission.Permission;

import common.ApkInfo;
import base.BaseFragment;

import manager.AppContext;
import manager.ThreadPool;

/**
 *    desc   : 手机app页面
 */
public class ApkUploadFragment extends BaseFragment<UploadManagerActivity> {

    /**
     * Containers that the ll_installed and ll_uninstalled headers show and hide in onClick.
     */
    public LinearLayout installedList,uninstalledList;
    public ImageView installedArrow, uninstalledArrow;

    //设备已安装数量
    public AppCompatTextView installedCountView;
    public RecyclerView installedRecycler;
    public List<ApkInfo> installedApps;
    public ApkAdapter installedAdapter;

    //未安装数量
    public AppCompatTextView uninstalledCountView;
    public RecyclerView uninstalledRecycler;
    public List<ApkInfo> uninstalledApps;
    public ApkAdapter uninstalledAdapter;

    /**
     * Passed to both adapters; stays null after the no-argument constructor until initView takes
     * the activity's handler.
     */
    public Handler handler;

    public ApkUploadFragment(Handler handler) {
        this.handler = handler;
    }

    /**
     * Public no-argument constructor that Android uses to re-create the fragment; the handler is
     * then filled in by initView.
     */
    public ApkUploadFragment() {
    }

    public static ApkUploadFragment newInstance(Handler handler){
        return new ApkUploadFragment(handler);
    }

    @Override
    public int getLayoutId() {
        return R.layout.apk_upload_fragment;
    }

    @Override
    public void initView() {
        installedCountView = findViewById(R.id.tv_installed_count);
        uninstalledCountView = findViewById(R.id.tv_uninstalled_count);

        installedList = findViewById(R.id.ll_installed_list);
        uninstalledList = findViewById(R.id.ll_uninstalled_list);

        installedArrow = findViewById(R.id.iv_arrow);
        uninstalledArrow = findViewById(R.id.iv_arrow_1);

        installedRecycler = findViewById(R.id.rv_installed_apk);
        uninstalledRecycler = findViewById(R.id.rv_uninstalled_apk);

        // A fragment the system restores has no handler of its own.
        if (handler == null) {
            handler = getAttachActivity().messageHandler;
        }
        // The handler must already be settled here, because each adapter receives it at
        // construction.
        installedAdapter = new ApkAdapter(getContext(), handler);
        installedRecycler.setAdapter(installedAdapter);

        uninstalledAdapter = new ApkAdapter(getContext(), handler);
        uninstalledRecycler.setAdapter(uninstalledAdapter);

        setOnClickListener(R.id.ll_installed, R.id.ll_uninstalled);
    }

    @Override
    public void initData() {

        // Returns without requesting anything when the fragment has no context yet, so nothing is
        // loaded and the list stays empty.
        if (getContext() == null || getContext().getPackageManager() == null) {
            return;
        }

        Context context = getContext();
        new XXPermissions(context)
                .permission(PermissionUtils.getRequiredPermissions())
                .request(new PermissionCallback() {

                    @Override
                    public void onGranted(@NonNull List<Permission> permissions, boolean all) {
                        // A partial grant does nothing, so the list stays empty and no dialog
                        // appears.
                        if (all) {
                            showDialog();
                            // loadInstalledApps loads a label and an icon for every package, so it
                            // runs off the UI thread.
                            ThreadPool.getExecutor().execute(() -> refreshApps());
                        }
                    }

                    @Override
                    public void onDenied(@NonNull List<Permission> permissions, boolean never) {
                        // never is true only when the user blocked further prompts; an ordinary
                        // denial is ignored silently.
                        if (never) {
                            showPermissionAlert(permissions);
                        }
                    }

                    private void refreshApps(){
                        // Written on the worker thread; the posted block reads the field later on
                        // the UI thread.
                        installedApps = loadInstalledApps();
                        post(() -> {
                        if(installedApps!=null && !installedApps.isEmpty()) {
                            installedAdapter.setData(installedApps);
                            // The view cache holds the list size minus four; for example, 20 apps
                            // keep 16 item views cached.
                            installedRecycler.setItemViewCacheSize(installedAdapter.getCount()-4);
                            installedCountView.setText(String.format(getString(R.string.apk_count), installedApps.size()));
                        }
                        });
                        // Runs on the worker thread right after the update is queued, not after
                        // the posted block has run.
                        hideDialog();
                    }
                });

    }

    /**
     * Builds one ApkInfo per package without FLAG_SYSTEM, in the order PackageManager returns
     * them; it needs an attached context.
     */
    public final List<ApkInfo> loadInstalledApps() {
        PackageManager packageManager = getContext().getPackageManager();
        List<ApkInfo> apps = new ArrayList<>();

        // 获取已安装的应用程序列表
        List<ApplicationInfo> packages = packageManager.getInstalledApplications(0);
        for (int i = 0; i < packages.size(); i++) {
            ApplicationInfo applicationInfo = packages.get(i);
            // 只显示非系统应用
            if ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {

                ApkInfo apk = new ApkInfo();
                apk.setAppName(applicationInfo.loadLabel(packageManager).toString());
                apk.setAppIcon(applicationInfo.loadIcon(packageManager));

                String apkFilePath = applicationInfo.sourceDir;
                File apkFile = new File(apkFilePath);
                // File.length() gives 0 when the file at sourceDir is missing or unreadable, so
                // the size becomes 0 instead of an error.
                apk.setSize(apkFile.length());
                apk.setApkDir(applicationInfo.sourceDir);
                apps.add(apk);
            }
        }

        return apps;
    }


    /**
     * 权限申请失败时弹出对话框提示
     */
    public final void showPermissionAlert(final List<Permission> permissions) {

        // The dialog is shown on the app's top activity rather than this fragment's, and nothing
        // is shown if that activity is missing, finishing or destroyed.
        Activity activity = AppContext.getInstance().topActivity;
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }

        MessageDialogs.MessageDialogBuilder builder = new MessageDialogs.MessageDialogBuilder(activity)
                .setTitle(R.string.common_permission_alert);
        builder.messageView.setText(getString(R.string.common_permission_fail_3, getString(R.string.common_permission_get_app)));
        MessageDialogs.MessageDialogBuilder dialogBuilder = builder
                .setConfirm(R.string.common_permission_goto)
                .setCancel(null)
                .setCancelable(false);
        dialogBuilder.listener = new MessageDialogs.MessageListener() {
            @Override
            public void onConfirm(BaseDialog dialog) {
                // Opens the settings page for the refused permissions through XXPermissions, then
                // calls finish() at once, without waiting for the user to come back.
                XXPermissions.startPermissionActivity(activity, permissions);
                finish();
            }
        };
        dialogBuilder.show();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if(id == R.id.ll_installed){
            // isShown also checks ancestors, so a list inside a hidden parent counts as hidden and
            // is made VISIBLE.
            if(installedList.isShown()){
                installedList.setVisibility(View.GONE);
                // The top arrow marks a collapsed list and the bottom arrow an expanded one; the
                // uninstalled branch below does the same.
                installedArrow.setBackground(getDrawable(R.drawable.arrows_top_ic));
            }else{
                installedList.setVisibility(View.VISIBLE);
                installedArrow.setBackground(getDrawable(R.drawable.arrows_bottom_ic));
            }
        }else if(id == R.id.ll_uninstalled){
            if(uninstalledList.isShown()){
                uninstalledList.setVisibility(View.GONE);
                uninstalledArrow.setBackground(getDrawable(R.drawable.arrows_top_ic));
            }else{
                uninstalledList.setVisibility(View.VISIBLE);
                uninstalledArrow.setBackground(getDrawable(R.drawable.arrows_bottom_ic));
            }
        }
    }

}
