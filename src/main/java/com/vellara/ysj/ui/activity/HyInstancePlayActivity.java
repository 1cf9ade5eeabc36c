/*
 * Shows a full-screen cloud phone stream for one entry of an instance list passed in the launching
 * intent, and forwards navigation buttons, volume keys and accelerometer readings to it through
 * CloudPhoneSdk. After the views are bound, initData checks the extras, restores menu and quality
 * settings from an MMKV store, and posts a delayed connect message to a private HandlerThread that
 * calls connectPhone. SDK callbacks then hide the loading dialog and preview image and reapply the
 * saved stream profile. Toolbar buttons and the menu dialog share the same actions: quality
 * changes, server-side reboot and reset, screenshots saved to the gallery, and switching instance
 * by finishing and starting the activity that matches the target's source. On destroy the SDK is
 * stopped, the sensor listener removed and the network thread told to quit.
 */
package com.vellara.ysj.ui.activity;

import app.dialog.MessageDialogs;
import app.dialog.InstancePlayMenus;
import app.dialog.InstanceSelectDialogs;
import app.dialog.OperatorDialog;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import base.BaseActivity;

import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.signature.ObjectKey;
import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;
import com.vellara.widget.view.DrawableTextView;
import com.vellara.ysj.R;
import com.vellara.ysj.app.AppApplication;
import com.vellara.ysj.http.api.GetConnectKeyApi;
import com.vellara.ysj.http.api.GetInstanceGroupApi;
import com.vellara.ysj.http.model.ConnectData;
import com.vellara.ysj.http.model.HttpData;
import com.vellara.ysj.http.model.InstanceChannelData;
import com.vellara.ysj.http.model.InstanceData;
import com.vellara.ysj.http.model.InstanceGroupData;
import com.vellara.ysj.http.model.ScreenInstance;
import com.vellara.ysj.http.util.InstanceUtil;
import com.smart.play.api.SdkView;
import com.smart.sdk.CloudPhoneSdk;
import com.tencent.mmkv.MMKV;

import base.BaseDialog;
import base.BasePopupWindow;

import request.HttpGetRequest;
import request.HttpPostRequest;

import com.bumptech.glide.Glide;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import log.Logger;

import okhttp3.Call;

import app.popup.ListPopup;

import toast.ToastUtil;

import manager.AppContext;
import manager.ThreadPool;

import app.common.InstancePlayCallback;

import app.listener.InstancePlayMenuListener;
import app.popup.PopupMenu;
import app.popup.PopupOptions;
import app.popup.PopupOptionsImpl;
import callback.HttpCallback;

/**
 * 云手机播放界面
 */
public class HyInstancePlayActivity extends BaseActivity implements InstancePlayMenuListener {

    /**
     * Message codes handled by networkHandler: MSG_CONNECT_INFO runs connectPhone on the network
     * thread and MSG_RELEASE tears that thread down.
     */
    public final int MSG_CONNECT_INFO = 1;
    public final int MSG_RELEASE = 2;

    // ============ SDK ============
    public CloudPhoneSdk cloudPhoneSdk;
    /**
     * Created lazily in connectPhone and kept across reconnects so the SDK receives one callback
     * object; set to null in onDestroy.
     */
    public InstancePlayCallback sdkCallback;

    // ============ View ============
    public SdkView sdkView;
    public ImageView loadingView;
    public DrawableTextView instanceNameView, hdQualityView;
    public LinearLayout horizontalMenu, verticalMenu, navigationBar;

    // ============ 数据 ============
    public InstanceData instance;
    /**
     * MMKV store "instance_cache" opened in initView; holds the keys instance_hd,
     * instance_menu_mode and instance_show_navigation_key.
     */
    public MMKV cache;
    /**
     * Read from the "instances" extra only when still null; position indexes into it and is used
     * by the previous/next buttons and switchToInstance.
     */
    public ArrayList<InstanceData> instances;
    public int position;
    public boolean isChangeMode; // 是否因切换实例进入
    /**
     * Set by the first back press and cleared 2000 ms later; a second press while it is set really
     * leaves.
     */
    public boolean exitPending = false; // 待确认退出标志
    /**
     * Filled from the connect-key response (accessKey and accessSecretKey) and passed straight to
     * cloudPhoneSdk.start.
     */
    public String host, token;
    /**
     * Copied from the current instance in initData; reboot, reset and screenshot do nothing while
     * it is empty.
     */
    public String jzyCode;
    public AccelerometerListener sensorListener;
    /**
     * Built once in showMenuDialog and reused, so later opens only refresh its name and listener.
     */
    public InstancePlayMenus.PlayMenuDialog menuDialog;

    // 网络请求线程
    public HandlerThread networkThread;
    /**
     * Handler bound to networkThread's looper, so every message it handles runs off the UI thread.
     */
    public Handler networkHandler;

    @Override
    public int getLayoutId() {
        // Layout must contain every id looked up in initView and switched on in onClick.
        return R.layout.hy_instance_play_activity;
    }

    @Override
    public void initLayout() {
        // 若云手机库预加载失败，提示并退出
        if (!AppApplication.sdkPreloaded) {
            // initData checks isFinishing() first, so it does not go on to touch the SDK after
            // this early finish.
            toast("云手机预加载失败");
            finish();
            return;
        }
        // The base layout setup runs only when the cloud phone library was preloaded.
        super.initLayout();
    }

    @Override
    public void initData() {
        // The rest uses cache and views set in initView, so initView must already have run.
        if (isFinishing()) return; // initLayout refused to open (SDK not preloaded)
        // 获取实例列表
        if (instances == null) {
            // Reading only when null keeps a list that is already set instead of replacing it.
            instances = (ArrayList<InstanceData>) getSerializable("instances");
        }
        if (instances == null || instances.isEmpty()) {
            showDataError();
            return;
        }
        // 获取当前实例位置
        String pos = getString("position");
        if (pos == null || pos.isEmpty()) {
            showDataError();
            return;
        }
        // The "position" extra is a decimal string; switchToInstance and the instance list dialog
        // write it as index + "". It must be a valid index into instances, e.g. "2" with three
        // entries selects the last one.
        position = Integer.parseInt(pos);
        instance = instances.get(position);
        if (instance == null) {
            showDataError();
            return;
        }
        // True only when reached through switchToInstance; onConnected then toasts which cloud
        // phone is now shown.
        isChangeMode = getBoolean("isChange");

        // 恢复菜单显示状态
        applyMenuVisibility();

        // 设置实例名称
        instanceNameView.setText(
                TextUtils.isEmpty(instance.getName()) ? instance.getJzyCode() : instance.getName()
        );
        // Falls back to jzyCode for the title when the name is empty, the same rule used by
        // onConnected and showMenuDialog.
        this.jzyCode = instance.getJzyCode();

        // 加载截图预览背景
        loadScreenshotPreview();
        // 更新画质标签
        updateQualityLabel();

        // 在后台线程中连接云手机
        networkThread = new HandlerThread("NetworkRequestThread");
        // The thread must be started before getLooper() is called, otherwise no looper exists to
        // bind the handler to.
        networkThread.start();
        networkHandler = new Handler(networkThread.getLooper()) {
            @Override
            public void handleMessage(@NonNull Message msg) {
                super.handleMessage(msg);
                // Messages are handled one at a time on this thread, so a release queued behind a
                // connect runs after it.
                switch (msg.what) {
                    case MSG_CONNECT_INFO:
                        connectPhone();
                        break;
                    case MSG_RELEASE:
                        releaseNetworkThread();
                        break;
                }
            }
        };
        // Connecting waits 500 ms; if onDestroy sends MSG_RELEASE first, releaseNetworkThread
        // removes this pending message and no connect happens.
        networkHandler.sendEmptyMessageDelayed(MSG_CONNECT_INFO, 500);
    }

    @Override
    public void initView() {
        // Opened before initData reads menu and quality settings from it.
        cache = MMKV.mmkvWithID("instance_cache");
        instanceNameView = findViewById(R.id.dv_instance);
        hdQualityView = findViewById(R.id.dv_check_hd);
        horizontalMenu = findViewById(R.id.ll_horizontal_menu);
        verticalMenu = findViewById(R.id.ll_vertical_menu);
        navigationBar = findViewById(R.id.ll_navigation_bar);
        sdkView = findViewById(R.id.sdk_view);
        loadingView = findViewById(R.id.iv_loading_bg);

        // Created here so it exists before initData schedules the connect and before any click
        // reaches onClick.
        cloudPhoneSdk = new CloudPhoneSdk(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built after super.onCreate; it is registered in onResume and only unregistered in
        // onDestroy, so readings keep flowing while paused.
        sensorListener = new AccelerometerListener(this);
    }

    @Override
    public ImmersionBar createStatusBarConfig() {
        // Hides both status and navigation bars for the full-screen stream.
        return super.createStatusBarConfig().hideBar(BarHide.FLAG_HIDE_BAR);
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_btn:
                // The three navigation buttons send back, home and menu to the remote device, not
                // to this app.
                cloudPhoneSdk.back();
                break;
            case R.id.home_btn:
                cloudPhoneSdk.home();
                break;
            case R.id.menu_btn:
                cloudPhoneSdk.menu();
                break;
            case R.id.ll_refresh:
                showRebootConfirm();
                break;
            case R.id.ll_quit:
                if (cloudPhoneSdk != null) {
                    // Stops the remote session before finishing; onDestroy calls stopPhone again
                    // for every other way out.
                    cloudPhoneSdk.stopPhone();
                }
                finish();
                break;
            case R.id.iv_previous:
                int prev = position - 1;
                // Bounds check: at position 0 the previous button only toasts; with 3 instances at
                // position 2, next becomes 3 > 2 and also only toasts.
                if (prev < 0) {
                    toast(R.string.no_more_instance);
                } else switchToInstance(prev);
                break;
            case R.id.iv_next:
                int next = position + 1;
                if (next > instances.size() - 1) {
                    toast(R.string.no_more_instance);
                } else switchToInstance(next);
                break;
            case R.id.dv_instance:
                showInstanceList();
                break;
            case R.id.ll_menu:
                showMenuDialog();
                break;
            case R.id.dv_check_hd:
                showQualityMenu(view);
                break;
            case R.id.ll_add_volume:
                cloudPhoneSdk.volumeUp();
                break;
            case R.id.ll_downs_volume:
                cloudPhoneSdk.volumeDown();
                break;
            case R.id.ll_copy:
                // Same dialog as menu action 6.
                new OperatorDialog.OperatorDialogBuilder(getContext(), cloudPhoneSdk).show();
                break;
            case R.id.ll_screentshot:
                takeScreenshot();
                break;
            case R.id.ll_upload:
                openUploadPage();
                break;
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        // Forces portrait on every configuration change, matching the portrait 720x1280 stream
        // requested in connectPhone.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onDestroy() {
        // Teardown order: stop the stream, stop sensor input, then ask the network thread to quit
        // on its own looper.
        super.onDestroy();
        // 停止SDK
        if (cloudPhoneSdk != null) {
            cloudPhoneSdk.stopPhone();
        }
        if (sensorListener != null) {
            sensorListener.unregister();
        }
        requestRelease();

        // 释放View 和 Callback
        if (sdkView != null) {
            // Views and callback are dropped so the SDK no longer holds them through this
            // activity.
            sdkView = null;
        }
        sdkCallback = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (cloudPhoneSdk != null) {
            // Pausing and resuming the SDK follow the activity lifecycle so the stream stops
            // drawing while hidden.
            cloudPhoneSdk.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (sensorListener != null) {
            // Registering here pairs with the unregister in onDestroy.
            sensorListener.register();
        }
        if (cloudPhoneSdk != null) {
            cloudPhoneSdk.resume();
        }
    }

    /**
     * 按键处理（音量控制）
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys adjust the remote device; super is still called, so the key also gets the
        // platform's default handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                cloudPhoneSdk.volumeUp();
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                cloudPhoneSdk.volumeDown();
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 重写返回键 - 双击退出
     */
    @Override
    public void onBackPressed() {
        // Double-press rule: the first press only arms exitPending and shows the hint, a second
        // press within 2000 ms falls through to the normal back handling.
        if (exitPending) {
            super.onBackPressed();
            return;
        }
        exitPending = true;
        toast("再次点击返回退出云机");
        postDelayed(new Runnable() {
            @Override
            public void run() {
                exitPending = false;
            }
        }, 2000);
    }

    // ==================== 初始化检查 ====================

    public final void showDataError() {
        // Shows the error, then finishes one second later through postDelayed rather than at once.
        toast("数据异常...");
        postDelayed(this::finish, 1000);
    }

    // ==================== SDK 连接 ====================

    /**
     * 请求连接信息（从服务器获取）
     */
    public void requestConnectInfo() {
        // Delegates to fetchConnectInfo, which does the server call.
        fetchConnectInfo();
    }

    /**
     * 通知后台线程释放
     */
    public void requestRelease() {
        if (networkHandler != null) {
            // Sent as a message rather than quitting directly so that release runs on the network
            // thread after any message it is handling.
            networkHandler.sendEmptyMessage(MSG_RELEASE);
        }
    }

    /**
     * 释放网络线程
     */
    public final void releaseNetworkThread() {
        if (networkHandler != null) {
            // Drops every pending message, including a connect still waiting on its 500 ms delay.
            networkHandler.removeCallbacksAndMessages(null);
            networkHandler = null;
        }
        if (networkThread != null) {
            // quitSafely lets messages already due finish before the looper stops; both fields are
            // nulled so requestRelease becomes a no-op afterwards.
            networkThread.quitSafely();
            networkThread = null;
        }
    }

    /**
     * 从服务器获取 SDK 连接信息
     */
    public final void fetchConnectInfo() {
        // Asks the server for access credentials for this jzyCode and source.
        new HttpPostRequest(this).api(new GetConnectKeyApi()
                .setJzyCode(jzyCode)
                .setSource(instance.getSource())
        ).request(new HttpCallback<HttpData<ConnectData>>(this) {
            @Override
            public void onSucceed(HttpData<ConnectData> result) {
                // Three ways to fail - no body, a code other than 200, or no data - each toast and
                // close the screen, so start is reached only with credentials in hand.
                if (result == null) {
                    toast("网络连接错误，请稍后重试");
                    finish();
                    return;
                }
                if (result.getCode() != 200) {
                    toast("连接失败.. " + result.getMessage());
                    finish();
                    return;
                }
                if (result.getData() == null) {
                    toast("网络连接错误，请稍后重试");
                    finish();
                    return;
                }
                host = result.getData().getAccessKey();
                token = result.getData().getAccessSecretKey();
                // 启动云手机
                cloudPhoneSdk.start(host, token);
            }
        });
    }

    /**
     * 连接云手机
     */
    public final void connectPhone() {
        // Loading dialog stays up until onConnected hides it.
        showDialog();
        if (sdkCallback == null) {
            sdkCallback = new InstancePlayCallback(this);
        }
        HashMap<String, Object> connectInfo = new HashMap<>();
        // Connection settings go to initPhone as a map keyed by name; the SdkView and callback
        // objects travel in the same map.
        connectInfo.put("uid", "10000000000");
        connectInfo.put("sdkView", sdkView);
        connectInfo.put("instanceNo", instance.getInstanceCode());
        // 分辨率配置：720x1280
        connectInfo.put("width", 720);
        connectInfo.put("height", 1280);
        connectInfo.put("bitrate", 4096);
        connectInfo.put("fps", 30);
        // 不旋转
        connectInfo.put("notScreenRotation", true);
        // 回调
        connectInfo.put("sdkCallback", sdkCallback);
        // Runs on networkThread because MSG_CONNECT_INFO dispatches here; results arrive through
        // sdkCallback.
        cloudPhoneSdk.initPhone(connectInfo);
    }

    /**
     * Any connect failure closes the screen after toasting the SDK message; the code is not
     * inspected.
     */
    public void onConnectFailed(int code, String message) {
        ToastUtil.show("连接失败.." + message);
        finish();
    }

    public void onConnected() {
        // Hops to the UI thread before touching the dialog and showing a toast.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideDialog();
                // 切换实例进入时提示当前云手机
                if (isChangeMode) {
                    toast("已切换至云手机：" + (TextUtils.isEmpty(instance.getName())
                            ? instance.getJzyCode() : instance.getName()));
                }
            }
        });
    }

    public void onPlayStarted() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Hides the screenshot preview shown while connecting, now that live frames are
                // drawn.
                loadingView.setVisibility(View.GONE);
            }
        });
        // Reapplies the saved quality after playback starts, since connectPhone always starts with
        // the fixed profile.
        applyStreamProfileFromSettings();
    }

    public void onSdkMessage(int code, String message) {
    }

    // ==================== 菜单对话框 ====================

    public final void showMenuDialog() {
        // Name shown in the dialog falls back to jzyCode when there is no instance or the instance
        // has no name.
        String name = instance == null ? jzyCode :
                (TextUtils.isEmpty(instance.getName()) ? instance.getJzyCode() : instance.getName());
        if (menuDialog == null) {
            menuDialog = new InstancePlayMenus.PlayMenuDialog(getContext(), cache);
        }
        menuDialog.instanceNameView.setText(name);
        // Listener is set on every open, so menu choices come back through onMenuAction into
        // handleMenuAction.
        menuDialog.listener = this;
        menuDialog.show();
    }

    /**
     * 菜单操作回调实现
     *
     * @param type  菜单项
     * @param value 菜单项的值
     */
    @Override
    public void onMenuAction(int type, int value) {
        // All menu dialog choices funnel into handleMenuAction.
        handleMenuAction(type, value);
    }

    /**
     * 根据菜单类型分发操作
     *
     * @param menu  菜单类型
     * @param value 菜单值
     */
    public final void handleMenuAction(int menu, int value) {
        boolean enabled;
        // Menu codes: 0 quality, 1 menu mode, 2 navigation bar, 3 reset, 4 upload, 5 screenshot, 6
        // operator dialog, 7 reboot, 8 quit, 9 instance list.
        switch (menu) {
            case 0:
                setStreamQuality(value);
                break;
            case 1:
                // Value 1 docks both toolbars and cancels floating menus; any other value hides
                // the toolbars and shows the floating button. The choice is saved so
                // applyMenuVisibility restores it next time.
                enabled = value == 1;
                if (enabled) {
                    PopupMenu.cancelAll();
                    horizontalMenu.setVisibility(View.VISIBLE);
                    verticalMenu.setVisibility(View.VISIBLE);
                } else {
                    showMenuPopup();
                    horizontalMenu.setVisibility(View.GONE);
                    verticalMenu.setVisibility(View.GONE);
                }
                cache.encode("instance_menu_mode", enabled);
                break;
            case 2:
                enabled = value == 1;
                // Value 1 shows the on-screen navigation keys; the flag is saved under
                // instance_show_navigation_key.
                navigationBar.setVisibility(enabled ? View.VISIBLE : View.GONE);
                cache.encode("instance_show_navigation_key", enabled);
                break;
            case 3:
                showResetConfirm();
                break;
            case 4:
                openUploadPage();
                break;
            case 5:
                takeScreenshot();
                break;
            case 6:
                new OperatorDialog.OperatorDialogBuilder(getContext(), cloudPhoneSdk).show();
                break;
            case 7:
                showRebootConfirm();
                break;
            case 8:
                if (cloudPhoneSdk != null) {
                    cloudPhoneSdk.stopPhone();
                }
                finish();
                break;
            case 9:
                showInstanceList();
                break;
        }
    }

    // ==================== 画质调节 ====================

    public final void showQualityMenu(View view) {
        // Popup rows map by index to quality levels 0-3, the same order setStreamQuality switches
        // on.
        ListPopup.Builder builder = new ListPopup.Builder(this).setList(
                "自动", "流畅", "高清", "超清");
        builder.listener = this::onQualitySelected;
        builder.showAsDropDown(view);
    }

    private void onQualitySelected(BasePopupWindow picker, int index, String value) {
        // Only the index is used; the picker and label text are ignored.
        setStreamQuality(index);
    }

    public final void setStreamQuality(int quality) {
        // Returns without saving or toasting if the SDK or store is not ready.
        if (cloudPhoneSdk == null || cache == null) return;
        switch (quality) {
            // Levels 0 and 1 send the same profile; they differ only in toast and stored value.
            // Levels 2 and 3 raise only the third argument, to 4096 and 9720.
            case 0:
                cloudPhoneSdk.setStreamProfile(720, 1280, 1360, 30);
                toast("画质已切换至自动");
                break;
            case 1:
                cloudPhoneSdk.setStreamProfile(720, 1280, 1360, 30);
                toast("画质已切换至流畅");
                break;
            case 2:
                cloudPhoneSdk.setStreamProfile(720, 1280, 4096, 30);
                toast("画质已切换至高清");
                break;
            case 3:
                cloudPhoneSdk.setStreamProfile(720, 1280, 9720, 30);
                toast("画质已切换至超清");
                break;
        }
        // Stores the level even when it is outside 0-3, in which case no profile or toast was
        // sent.
        cache.encode("instance_hd", quality);
        updateQualityLabel();
    }

    public final void updateQualityLabel() {
        // Defaults to 0 (label 自动) when nothing is stored; a stored value outside 0-3 leaves the
        // label unchanged.
        int quality = cache.decodeInt("instance_hd", 0);
        if (quality == 0) {
            hdQualityView.setText("自动");
        } else if (quality == 1) {
            hdQualityView.setText("流畅");
        } else if (quality == 2) {
            hdQualityView.setText("高清");
        } else if (quality == 3) {
            hdQualityView.setText("超清");
        }
    }

    public final void applyStreamProfileFromSettings() {
        if (cache == null || cloudPhoneSdk == null) return;
        // With nothing stored this uses level 2; levels 0 and 1 share one profile, as in
        // setStreamQuality.
        int quality = cache.decodeInt("instance_hd", 2);
        switch (quality) {
            case 0:
            case 1:
                cloudPhoneSdk.setStreamProfile(720, 1280, 1360, 30);
                break;
            case 2:
                cloudPhoneSdk.setStreamProfile(720, 1280, 4096, 30);
                break;
            case 3:
                cloudPhoneSdk.setStreamProfile(720, 1280, 9720, 30);
                break;
        }
    }

    // ==================== 手机控制 ====================

    public final void showRebootConfirm() {
        // Needs a jzyCode to name the target; the request carries a one-element channel list of
        // source and jzyCode.
        if (TextUtils.isEmpty(jzyCode)) return;
        ArrayList<InstanceChannelData> channels = new ArrayList<>();
        channels.add(new InstanceChannelData(instance.getSource(), jzyCode));
        MessageDialogs.MessageDialogBuilder builder = new MessageDialogs.MessageDialogBuilder(getActivity());
        builder.titleView.setText(getString(R.string.instance_reboot_title));
        builder.messageView.setText(getString(R.string.instance_reboot_content));
        builder.confirmView.setText(getString(R.string.common_confirm));
        MessageDialogs.MessageDialogBuilder dialogBuilder = builder.setCancel(getString(R.string.common_cancel));
        dialogBuilder.listener = new MessageDialogs.MessageListener() {
            @Override
            public void onConfirm(BaseDialog dialog) {
                // The reboot request is sent only after the user confirms.
                InstanceUtil.rebootInstances(HyInstancePlayActivity.this, channels, new HttpCallback<HttpData<List<InstanceUtil.RebootBean>>>(HyInstancePlayActivity.this) {
                    @Override
                    public void onFail(Exception e) {
                        showOperationFailedToast();
                    }

                    @Override
                    public void onSucceed(HttpData<List<InstanceUtil.RebootBean>> result) {
                        // A missing body or any code other than 200 shows the generic failure
                        // toast; on success the user is sent to the home screen after a 1000 ms
                        // delay.
                        if (result == null || result.getCode() != 200) {
                            showOperationFailedToast();
                            return;
                        }
                        ToastUtil.show(getString(R.string.instance_reboot_tips));
                        returnToHomeDelayed();
                    }
                });
            }
        };
        dialogBuilder.show();
    }

    public final void showResetConfirm() {
        // Same flow as showRebootConfirm but sends a reset request and uses the reset strings.
        if (TextUtils.isEmpty(jzyCode)) return;
        ArrayList<InstanceChannelData> channels = new ArrayList<>();
        channels.add(new InstanceChannelData(instance.getSource(), jzyCode));
        MessageDialogs.MessageDialogBuilder builder = new MessageDialogs.MessageDialogBuilder(getActivity());
        builder.titleView.setText(getString(R.string.instance_reset_title));
        builder.messageView.setText(getString(R.string.instance_reset_content));
        builder.confirmView.setText(getString(R.string.common_confirm));
        MessageDialogs.MessageDialogBuilder dialogBuilder = builder.setCancel(getString(R.string.common_cancel));
        dialogBuilder.listener = new MessageDialogs.MessageListener() {
            @Override
            public void onConfirm(BaseDialog dialog) {
                InstanceUtil.resetInstances(HyInstancePlayActivity.this, channels, new HttpCallback<HttpData<List<InstanceUtil.ResetBean>>>(HyInstancePlayActivity.this) {
                    @Override
                    public void onFail(Exception e) {
                        showOperationFailedToast();
                    }

                    @Override
                    public void onSucceed(HttpData<List<InstanceUtil.ResetBean>> result) {
                        // Missing body and non-200 code both show the generic failure toast;
                        // success toasts and returns home after the delay.
                        if (result == null) {
                            showOperationFailedToast();
                            return;
                        }
                        if (result.getCode() != 200) {
                            showOperationFailedToast();
                            return;
                        }
                        ToastUtil.show(getString(R.string.instance_reset_tips));
                        returnToHomeDelayed();
                    }
                });
            }
        };
        dialogBuilder.show();
    }

    /**
     * 显示工作台列表
     */
    public final void showInstanceList() {
        // Loads the grouped instance list from the server and shows it in a selection dialog.
        new HttpGetRequest(this)
                .api(new GetInstanceGroupApi()
                ).request(new HttpCallback<GetInstanceGroupApi.Bean>(this) {
                    @Override
                    public void onStart(Call call) {
                        // Loading dialog is hidden again in both onSucceed and onFail.
                        showDialog();
                    }

                    @Override
                    public void onSucceed(GetInstanceGroupApi.Bean body) {
                        hideDialog();
                        if (body == null) {
                            toast("获取列表失败，请稍后重试");
                            return;
                        }
                        if (body.getCode() != 200) {
                            toast("获取列表失败，请稍后重试");
                            return;
                        }
                        if (body.getRows() == null || body.getRows().isEmpty()) {
                            toast("获取列表失败，请稍后重试");
                            return;
                        }
                        // Each of the empty checks above and here ends with the same failure
                        // toast.
                        List<InstanceGroupData> intances = body.getRows();
                        if (intances.isEmpty()) {
                            toast("获取列表失败，请稍后重试");
                        } else {
                            new InstanceSelectDialogs.InstanceSelectDialog(
                                    HyInstancePlayActivity.this.getContext(),
                                    (instances1, value) -> {
                                        // Picking an entry finishes this screen and starts the
                                        // activity for that entry's source: 1 Bd, 2 Hy, 3 By. No
                                        // "isChange" extra is added, so the new screen shows no
                                        // switch toast.
                                        HyInstancePlayActivity.this.finish();
                                        InstanceData instanceChange = (InstanceData) instances1.get(value);
                                        Intent intent = new Intent();
                                        if (instanceChange.getSource() == 1) {
                                            intent.setClass(HyInstancePlayActivity.this.getContext(), BdInstancePlayActivity.class);
                                        } else if (instanceChange.getSource() == 2) {
                                            intent.setClass(HyInstancePlayActivity.this.getContext(), HyInstancePlayActivity.class);
                                        } else if (instanceChange.getSource() == 3) {
                                            intent.setClass(HyInstancePlayActivity.this.getContext(), ByInstancePlayActivity.class);
                                        }
                                        // Position is passed as a string because initData reads it
                                        // with getString and parses it.
                                        intent.putExtra("position", value + "");
                                        intent.putExtra("instances", instances1);
                                        HyInstancePlayActivity.this.startActivity(intent);
                                        // Zero animations make the swap between play screens look
                                        // like one screen.
                                        HyInstancePlayActivity.this.overridePendingTransition(0, 0);
                                    },
                                    HyInstancePlayActivity.this
                            ).setInstances(intances).show();
                        }
                    }

                    @Override
                    public void onFail(Exception e) {
                        // super.onFail runs the callback's default failure handling before the
                        // dialog is hidden.
                        super.onFail(e);
                        hideDialog();
                    }
                });
    }

    /**
     * 切换工作台
     */
    public final void switchToInstance(int targetIndex) {
        // Finishes this screen, then starts the one for the target's source with the same list,
        // the new index and isChange set, e.g. source 3 opens ByInstancePlayActivity.
        finish();
        InstanceData target = instances.get(targetIndex);
        Intent intent = new Intent();
        if (target.getSource() == 1) {
            intent.setClass(getContext(), BdInstancePlayActivity.class);
        } else if (target.getSource() == 2) {
            intent.setClass(getContext(), HyInstancePlayActivity.class);
        } else if (target.getSource() == 3) {
            intent.setClass(getContext(), ByInstancePlayActivity.class);
        }
        intent.putExtra("position", targetIndex + "");
        intent.putExtra("instances", instances);
        intent.putExtra("isChange", true);
        startActivity(intent);
        // Zero animations make the swap between play screens look like one screen.
        overridePendingTransition(0, 0);
    }

    /**
     * 显示悬浮菜单按钮
     */
    public final void showMenuPopup() {
        // Cancelling first leaves only one floating menu button on screen; tapping it opens the
        // menu dialog.
        PopupMenu.cancelAll();
        PopupOptions menuOption = new PopupOptionsImpl(0);
        menuOption.enabled = false;
        new PopupMenu<>(this)
                .setContentView(R.layout.instance_play_menu_icon)
                .setGravity(3)
                .setYOffset(200)
                .setDraggable(menuOption)
                .setOnClickListener(android.R.id.icon, new PopupMenu.PopupMenuItemListener<ImageView>() {
                    @Override
                    public void onItemClick(PopupMenu<?> menu, ImageView item) {
                        showMenuDialog();
                    }
                })
                .show();
    }

    public final void openUploadPage() {
        // Upload page gets a one-element list holding this instance's source and jzyCode as
        // parcelables.
        ArrayList<InstanceChannelData> channels = new ArrayList<>();
        channels.add(new InstanceChannelData(instance.getSource(), instance.getJzyCode()));
        Intent intent = new Intent(getContext(), UploadManagerActivity.class);
        intent.putParcelableArrayListExtra("instances", channels);
        startActivity(intent);
    }

    // ==================== 截图 ====================

    public final void takeScreenshot() {
        // Asks the server to take a screenshot of this instance, then downloads and saves the
        // first returned image.
        if (TextUtils.isEmpty(jzyCode)) return;
        ArrayList<InstanceChannelData> channels = new ArrayList<>();
        channels.add(new InstanceChannelData(instance.getSource(), jzyCode));
        InstanceUtil.screenshotInstances(HyInstancePlayActivity.this, channels, 100, 0, "ONCE", 5000, 3600000, new HttpCallback<HttpData<List<ScreenInstance>>>(HyInstancePlayActivity.this) {
            @Override
            public void onFail(Exception e) {
                showOperationFailedToast();
            }

            @Override
            public void onSucceed(HttpData<List<ScreenInstance>> result) {
                // Missing body, non-200 code or missing data all show the failure toast; the toast
                // below runs on the UI thread because this callback may not.
                if (result == null || result.getCode() != 200 || result.getData() == null) {
                    showOperationFailedToast();
                    return;
                }
                runOnUiThread(() -> ToastUtil.show("截图成功，正在保存至相册"));
                saveScreenshotAsync(result.getData().get(0).getScreenshotUrl());
            }
        });
    }

    public final void saveScreenshotAsync(String imageUrl) {
        // Download and gallery write run on a pool thread so network and disk work stay off the
        // main thread.
        ThreadPool.getExecutor().execute(() -> saveScreenshotFromUrl(imageUrl));
    }

    private void saveScreenshotFromUrl(String imageUrl) {
        // A null bitmap from a failed download is passed on; saveBitmapToGallery logs and returns.
        Bitmap screenShotBitmap = downloadBitmap(imageUrl);
        saveBitmapToGallery(screenShotBitmap);
    }

    public final void saveBitmapToGallery(Bitmap bitmap) {
        if (bitmap == null) {
            Logger.print("ysjfragment bitmap == null");
            return;
        }
        // Tries the MediaStore helper first; a non-null URL means the image was saved and nothing
        // else happens, with no toast.
        String url = MediaStore.Images.Media.insertImage(getContext().getContentResolver(), bitmap, "", "");
        if (url != null) {
            return;
        }
        try {
            ContentValues values = new ContentValues();
            // Fallback path: inserts an empty gallery entry and writes the bitmap as PNG at
            // quality 100 into it, then toasts success or failure on the UI thread.
            Uri uri = getContext().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (TextUtils.isEmpty(uri.toString())) return;
            OutputStream outputStream = getContext().getContentResolver().openOutputStream(uri);
            if (bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream)) {
                runOnUiThread(() -> showScreenshotSavedToast());
            } else {
                runOnUiThread(() -> showScreenshotFailedToast());
            }
        } catch (Exception e) {
            // Any exception in the fallback only logs; no toast is shown.
            e.printStackTrace();
        }
    }

    /**
     * Static so the UI-thread lambdas can call it without capturing anything beyond the class.
     */
    public static void showScreenshotSavedToast() {
        ToastUtil.show("截图成功，已保存至相册");
    }

    public static void showScreenshotFailedToast() {
        ToastUtil.show("截图失败");
    }

    public final Bitmap downloadBitmap(String url) {
        URL u;
        try {
            u = new URL(url);
            // Reads the whole response into memory in 1024-byte chunks, then decodes the bytes;
            // the flush before toByteArray makes sure buffered bytes are included.
            BufferedInputStream inputStream = new BufferedInputStream(u.openStream(), 1024);
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            BufferedOutputStream outbufferedOutputStream = new BufferedOutputStream(outputStream, 1024);
            copyStream(inputStream, outbufferedOutputStream);
            outbufferedOutputStream.flush();
            byte[] data = outputStream.toByteArray();
            // decodeByteArray returns null when the bytes are not an image, as does the
            // IOException path below.
            return BitmapFactory.decodeByteArray(data, 0, data.length);
        } catch (IOException e) {
            Logger.print(e.toString());
        }
        return null;
    }

    public final void copyStream(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[1024];
        int length;
        // Copies until read returns -1 at end of stream, writing only the bytes actually read in
        // each pass.
        while ((length = input.read(buffer)) != -1) {
            output.write(buffer, 0, length);
        }
    }

    public final void showOperationFailedToast() {
        ToastUtil.show("操作失败，请稍后重试");
    }

    private void returnToHome() {
        // Starts the home screen from the app-wide context, which needs FLAG_ACTIVITY_NEW_TASK;
        // CLEAR_TASK also removes every activity in the task, leaving home alone.
        Context activity = AppContext.getInstance().context;
        Intent intent = new Intent(activity, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        getActivity().finish();
    }

    public final void returnToHomeDelayed() {
        // Waits one second so the success toast is seen before the screen changes.
        postDelayed(() -> returnToHome(), 1000);
    }

    // ==================== 预览图 ====================
    public final void loadScreenshotPreview() {
        // Shows the instance's last screenshot behind the stream while it connects.
        Glide.with(loadingView).asBitmap().load(instance.getScreenshotUrl())
                .signature(new ObjectKey(instance.getJzyCode() + System.currentTimeMillis()))
                .format(DecodeFormat.PREFER_ARGB_8888).dontAnimate().into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        // 显示截图预览图
                        loadingView.setImageBitmap(resource);
                    }
                });
    }

    /**
     * 应用菜单显示状态（从缓存恢复）
     */
    public final void applyMenuVisibility() {
        // Navigation keys default to shown; menu mode defaults to the floating button with both
        // toolbars hidden.
        navigationBar.setVisibility(cache.decodeBool("instance_show_navigation_key", true) ? View.VISIBLE : View.GONE);
        if (cache.decodeBool("instance_menu_mode", false)) {
            horizontalMenu.setVisibility(View.VISIBLE);
            verticalMenu.setVisibility(View.VISIBLE);
        } else {
            showMenuPopup();
            horizontalMenu.setVisibility(View.GONE);
            verticalMenu.setVisibility(View.GONE);
        }
    }

    // ==================== 加速计 ====================
    public class AccelerometerListener implements SensorEventListener {
        /**
         * Wraps the device accelerometer so its readings can be forwarded to the remote phone.
         */
        public SensorManager sensorManager;
        public Sensor accelerometer;

        public AccelerometerListener(Context context) {
            sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
            accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        }

        public void register() {
            // Normal delay rate; registration is made in onResume and removed in onDestroy.
            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
        }

        public void unregister() {
            sensorManager.unregisterListener(this);
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            // values[0..2] are the accelerometer's x, y and z readings, passed on unchanged.
            float x = event.values[0];
            float y = event.values[1];
            float z = event.values[2];
            // Checked because readings can still arrive while the SDK is not yet created.
            if (cloudPhoneSdk != null) {
                cloudPhoneSdk.sendSensor(1, x, y, z);
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    }
}
