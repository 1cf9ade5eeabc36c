/*
 * Runs a full-screen remote session with one instance chosen from a list passed in the launching
 * intent, and hosts the controls around that session. initData picks the instance by position and
 * restores layout and picture-quality choices from an MMKV store. It then posts a delayed message
 * to a background HandlerThread, which shows a wait dialog and hands off to a thread-pool task
 * that fetches connection data from the server and starts the stream on the video view. Stream
 * callbacks close the loading screen, show or dismiss a reconnect dialog, or finish the activity.
 * Buttons, the menu dialog and a shake detector send keys, switch instances, reset or reboot, save
 * a screenshot or change quality, reusing the connection fields captured during connect.
 */
package com.vellara.ysj.ui.activity;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.dialog.MessageDialogs;
import app.dialog.InstancePlayMenus;
import app.dialog.InstanceSelectDialogs;
import app.dialog.OperatorDialog;
import app.dialog.WaitDialogs;

import app.popup.ListPopup;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.vellara.widget.view.DrawableTextView;
import com.vellara.ysj.R;
import com.vellara.ysj.http.api.GetConnectKeyApi;
import com.vellara.ysj.http.api.GetInstanceGroupApi;
import com.vellara.ysj.http.model.ByForwardServerData;
import com.vellara.ysj.http.model.ByIceServerData;
import com.vellara.ysj.http.model.ConnectData;
import com.vellara.ysj.http.model.ControlResultData;
import com.vellara.ysj.http.model.HttpData;
import com.vellara.ysj.http.model.InstanceChannelData;
import com.vellara.ysj.http.model.InstanceData;
import com.vellara.ysj.http.model.InstanceGroupData;
import com.vellara.ysj.http.model.ScreenInstance;
import com.vellara.ysj.http.model.StreamResultData;
import com.vellara.ysj.http.util.InstanceUtil;
import com.tencent.mmkv.MMKV;
import com.vc.videosdk.TopicManager;
import com.vc.videosdk.VcSurfaceView;
import com.vc.videosdk.custom.OperatorListener;
import com.vc.videosdk.enums.EndcodingType;
import com.vc.videosdk.enums.KeyType;
import com.vc.videosdk.enums.KeyboardType;
import com.vc.videosdk.enums.StreamScaleType;
import com.vc.videosdk.enums.VideoQuality;
import com.vc.videosdk.interfaces.StreamOperatorListener;
import com.vc.videosdk.interfaces.SubscribeTopicListener;
import com.vc.videosdk.interfaces.VcStreamListener;

import callback.HttpCallback;

import toast.ToastUtil;

import request.HttpPostRequest;
import request.HttpRequest;

import com.bumptech.glide.request.target.SimpleTarget;

import com.bumptech.glide.request.transition.Transition;

import app.popup.PopupMenu;

import com.bumptech.glide.signature.ObjectKey;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import app.popup.PopupOptions;
import app.popup.PopupOptionsImpl;

import base.BaseDialog;
import base.BasePopupWindow;

import com.bumptech.glide.load.DecodeFormat;

import okhttp3.Call;

import org.webrtc.SurfaceViewRenderer;

import com.google.gson.reflect.TypeToken;

import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;

import base.BaseActivity;

import com.bumptech.glide.Glide;
import image.ImageTransformation;

import manager.AppContext;
import manager.ThreadPool;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import log.Logger;

import app.listener.InstancePlayMenuListener;

/**
 * Acts as the video view's stream listener and as the play menu dialog's listener, so stream
 * events and menu choices both come back into this activity's methods.
 */
public class ByInstancePlayActivity extends BaseActivity implements VcStreamListener , InstancePlayMenuListener {

    /**
     * Message codes handled by networkHandler. MSG_START_CONNECT starts the connect sequence.
     * MSG_RELEASE tears the handler and its thread down from inside the handler itself.
     */
    public final int MSG_START_CONNECT = 1;
    public final int MSG_RELEASE = 2;

    /**
     * Holds the stream result's token, not a URL. requestConnectKey passes it to startConnect just
     * before the renderer.
     */
    public String signalUrl;
    /**
     * The signalling server websocket address taken from the stream result, set through
     * setStreamUrl. It is the first argument of startConnect and must be non-empty for the connect
     * to go ahead.
     */
    public String streamUrl;

    /**
     * Renderer found in the layout and handed to startConnect. videoView, unlike it, is built in
     * code with no attribute set and is not looked up by id.
     */
    public SurfaceViewRenderer renderer;
    public VcSurfaceView videoView;
    /**
     * Element currentIndex of instances, set once in initData. Most menu and dialog actions read
     * its code, source and name.
     */
    public InstanceData instance;
    public ArrayList<InstanceData> instances;
    public EditText keyboardInput;

    /**
     * The control result's token. Together with relayAddress and accessKey it is passed to
     * startConnect, to the OperationData given to the operator dialog, and to the topic connection
     * opened on shake.
     */
    public String connectAddress;
    /**
     * The control result's IP, or the stream result's IP when the control IP is empty.
     */
    public String accessKey;
    /**
     * Public IP of the last entry in the instance's forward-server JSON list, or an empty string
     * when that list is empty.
     */
    public String relayAddress;

    /**
     * Created on first use in showMenuDialog and reused after that, so the dialog's toggle state
     * survives being reopened.
     */
    public InstancePlayMenus.PlayMenuDialog menuDialog;
    public LinearLayout navigationBar;
    public LinearLayout horizontalMenu;
    public LinearLayout verticalMenu;
    public DrawableTextView titleText;
    public DrawableTextView hdButton;
    public ImageView loadingBg;

    /**
     * Built the first time the session drops unexpectedly and reused for every later drop. It is
     * dismissed on either reconnect outcome.
     */
    public BaseDialog reconnectDialog;
    /**
     * MMKV store "instance_cache". It holds instance_hd (0 to 3, default 2), instance_menu_mode
     * (default false) and instance_show_navigation_key (default true). Values written here are
     * read back by the next screen that opens.
     */
    public MMKV mmkvCache;
    /**
     * Created in onCreate, registered in every onResume and unregistered in onDestroy.
     */
    public ShakeDetector shakeDetector;

    /**
     * True when the launching intent carries isChange, which switchInstance sets. It makes the
     * first rendered frame show a toast naming the instance just switched to.
     */
    public boolean fromSwitch;
    /**
     * Copy of the instance's code. Reset, reboot and screenshot return early while it is empty.
     */
    public String jzyCode;
    /**
     * Stays -1 until initData parses the position extra. The next and previous buttons step from
     * it.
     */
    public int currentIndex = -1;
    /**
     * Set by the first back press and cleared 2 seconds later. Only a press while it is set really
     * leaves the screen.
     */
    public boolean backPressed = false;
    /**
     * Cooldown flag for shake handling. While it is true, further shakes are ignored; it is reset
     * 3 seconds after being set.
     */
    public boolean shakeBusy = false;

    /**
     * Background thread whose looper runs networkHandler. initData creates both, and
     * releaseHandler quits the thread and drops the handler.
     */
    public HandlerThread networkThread;
    public Handler networkHandler;

    @Override
    public int getLayoutId() {
        return R.layout.by_instance_play_activity;
    }

    /**
     * Shows the instance's last screenshot behind the loading state in portrait only. A landscape
     * configuration skips the load entirely.
     */
    public final void loadScreenshotPreview() {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return;
        }
        // The ObjectKey signature mixes the current time into the cache key, so each call fetches
        // a fresh image instead of Glide's cached copy of the same URL.
        Glide.with(loadingBg)
                .asBitmap().load(instance.getScreenshotUrl())
                .signature(new ObjectKey(instance.getJzyCode() + System.currentTimeMillis()))
                .format(DecodeFormat.PREFER_ARGB_8888)
                .dontAnimate()
                .transform(new ImageTransformation(getContext()))
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource,
                                                @Nullable Transition<? super Bitmap> transition) {
                        // The image goes straight into loadingBg. onFirstFrameRendered later hides
                        // that view, uncovering the live stream.
                        getLoadingBg(ByInstancePlayActivity.this).setImageBitmap(resource);
                    }
                });
    }

    /**
     * Applies the two saved layout choices at startup. handleMenuAction writes the same keys when
     * the user changes them from the menu.
     */
    public final void updateNavigationBar() {
        boolean visible = mmkvCache.decodeBool("instance_show_navigation_key", true);
        navigationBar.setVisibility(visible ? View.VISIBLE : View.GONE);

        // With menu mode off, both side menus are hidden and a floating menu icon is shown
        // instead. With it on, the side menus stay visible and no icon is created here.
        if (mmkvCache.decodeBool("instance_menu_mode", false)) {
            horizontalMenu.setVisibility(View.VISIBLE);
            verticalMenu.setVisibility(View.VISIBLE);
        } else {
            showMenuIcon();
            horizontalMenu.setVisibility(View.GONE);
            verticalMenu.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the floating menu icon popup. Tapping it opens the play menu dialog through
     * showMenuTask.
     */
    public final void showMenuIcon() {
        // Cancels any popup menus that are already open first, so repeated calls, for example
        // toggling menu mode off twice, never stack several icons on screen.
        PopupMenu.cancelAll();
        PopupOptions options = new PopupOptionsImpl(0);
        options.enabled = false;
        PopupMenu menu = new PopupMenu<>(this)
                .setContentView(R.layout.instance_play_menu_icon)
                .setGravity(3)
                .setYOffset(200)
                .setDraggable(options);
        menu.setOnClickListener(android.R.id.icon, new PopupMenu.PopupMenuItemListener<ImageView>() {
            @Override
            public void onItemClick(PopupMenu<?> menu, ImageView imageView) {
                showMenuTask(ByInstancePlayActivity.this);
            }
        }).show();
    }

    /**
     * Opens the play menu with the instance's display name: jzyCode when instance is null,
     * otherwise the name, or the code when the name is empty.
     */
    public final void showMenuDialog() {
        String name = instance == null ? jzyCode :
                (TextUtils.isEmpty(instance.getName()) ? instance.getJzyCode() : instance.getName());
        if (menuDialog == null) {
            menuDialog = new InstancePlayMenus.PlayMenuDialog(getContext(), mmkvCache)
                    .setCanceledOnTouchOutside(true);
        }
        menuDialog.instanceNameView.setText(name);
        // Reassigned on each show so that menu choices always arrive at onMenuAction on this
        // activity.
        menuDialog.listener = this;
        menuDialog.show();
    }

    /**
     * Replaces this screen with the play screen for the list entry at the given index, picking the
     * activity class from the entry's source (1, 2 or 3). The whole list is passed along, so the
     * next screen can keep stepping through it. Example: with three entries and currentIndex 1,
     * the next button calls this with 2.
     */
    public final void switchInstance(int currentIndex) {
        finish();
        Intent intent = new Intent();
        InstanceData data = instances.get(currentIndex);
        if (data.getSource() == 1) {
            intent.setClass(getContext(), BdInstancePlayActivity.class);
        } else if (data.getSource() == 2) {
            intent.setClass(getContext(), HyInstancePlayActivity.class);
        } else if (data.getSource() == 3) {
            intent.setClass(getContext(), ByInstancePlayActivity.class);
        }
        // Position goes as a string because initData reads it with getString and parses it back.
        intent.putExtra("position", "" + currentIndex);
        intent.putExtra("instances", instances);
        // Marks the launch as a switch, so the new screen names the instance once its first frame
        // arrives.
        intent.putExtra("isChange", true);
        startActivity(intent);
        // Zero animations make the finish-and-restart look like an in-place switch.
        overridePendingTransition(0, 0);
    }

    /**
     * Removing all callbacks and messages first stops a still-pending MSG_START_CONNECT from
     * starting a connect after teardown. quitSafely then lets messages that are already due
     * finish, while delayed ones are dropped. Both fields are nulled, so a second call does
     * nothing.
     */
    public final void releaseHandler() {
        if (networkHandler != null) {
            networkHandler.removeCallbacksAndMessages(null);
            networkHandler = null;
        }
        if (networkThread != null) {
            networkThread.quitSafely();
            networkThread = null;
        }
    }

    public final void showOperationFailed() {
        ToastUtil.show("操作失败，请稍后重试");
    }

    /**
     * Opens the upload manager for this instance alone, as a one-element channel list built from
     * its source and code.
     */
    public final void openUploadManager() {
        ArrayList<InstanceChannelData> channels = new ArrayList<>();
        channels.add(new InstanceChannelData(instance.getSource(), instance.getJzyCode()));
        Intent intent = new Intent(getContext(), UploadManagerActivity.class);
        intent.putParcelableArrayListExtra("instances", channels);
        startActivity(intent);
    }

    @Override
    public void initView() {
        // The store must be opened before initData, which reads layout and quality keys from it.
        mmkvCache = MMKV.mmkvWithID("instance_cache");
        titleText = findViewById(R.id.dv_instance);
        hdButton = findViewById(R.id.dv_check_hd);
        horizontalMenu = findViewById(R.id.ll_horizontal_menu);
        verticalMenu = findViewById(R.id.ll_vertical_menu);
        navigationBar = findViewById(R.id.ll_navigation_bar);
        renderer = findViewById(R.id.vc_surface_view);
        loadingBg = findViewById(R.id.iv_loading_bg);
        videoView = new VcSurfaceView(this, null);
        keyboardInput = findViewById(R.id.edt_keyboard_input);
        // The video view is set up here, before initData posts the connect, so it exists by the
        // time requestConnectKey checks it.
        videoView.setAutoRotaFlow();
        // Registers this activity for the stream callbacks such as onFirstFrameRendered,
        // onAbnormalDisconnected and reconnectFail.
        videoView.setVcStreamListener(this);
    }

    @Override
    public void initData() {
        // A list already set on the field is kept; only when none is set is it read from the
        // intent extra.
        if (instances == null) {
            instances = (ArrayList<InstanceData>) getSerializable("instances");
        }
        // An empty or missing list, position or entry shows the data error toast and closes the
        // screen without starting any connection.
        if (instances == null || instances.isEmpty()) {
            showDataErrorAndExit();
            return;
        }
        String positionValue = getString("position");
        if (positionValue == null || positionValue.isEmpty()) {
            showDataErrorAndExit();
            return;
        }
        // The position extra must be a decimal index within the list. parseInt or get throw for
        // anything else.
        currentIndex = Integer.parseInt(positionValue);
        instance = instances.get(currentIndex);
        if (instance == null) {
            showDataErrorAndExit();
            return;
        }

        // Absent extras read as false, so plain launches show no switch toast.
        fromSwitch = getBoolean("isChange");
        updateNavigationBar();
        titleText.setText(TextUtils.isEmpty(instance.getName()) ? instance.getJzyCode() : instance.getName());
        jzyCode = instance.getJzyCode();
        // Needs instance set above, because it parses that instance's forward-server list.
        relayAddress = getForwardServerAddress();

        // The label and the preview only need the store and instance. Both are shown before the
        // connect, which is delayed by 500 ms below.
        updateHdLabel();
        loadScreenshotPreview();

        networkThread = new HandlerThread("NetworkRequestThread");
        networkThread.start();

        // The handler runs on networkThread's looper. As a result, MSG_START_CONNECT work starts
        // off the main thread.
        networkHandler = new Handler(networkThread.getLooper()) {
            @Override
            public void handleMessage(@NonNull Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case MSG_START_CONNECT:
                        prepareKeyboard(ByInstancePlayActivity.this);
                        break;
                    case MSG_RELEASE:
                        releaseHandlerTask(ByInstancePlayActivity.this);
                        break;
                }
            }
        };
        // The 500 ms delay lets the layout and the preview settle before the wait dialog and the
        // connect start.
        networkHandler.sendEmptyMessageDelayed(MSG_START_CONNECT, 500);
    }

    /**
     * The 1 second delay keeps the toast visible before the screen closes.
     */
    public final void showDataErrorAndExit() {
        toast("数据异常...");
        postDelayed(this::finish, 1000);
    }

    /**
     * Runs from networkHandler. It shows the wait dialog, which hideDialog closes on the first
     * frame or on request failure, binds the local input box to the video view for remote typing,
     * then moves the HTTP request onto the shared thread pool.
     */
    public final void prepareKeyboardInput() {
        showDialog();
        videoView.setCloubKeyEdt(keyboardInput);
        ThreadPool.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                startConnectTask(ByInstancePlayActivity.this);
            }
        });
    }

    /**
     * Asks the server for connection data for this instance with source 3. It validates every part
     * of the reply, stores the addresses and tokens in fields, picks an ICE server for the current
     * network and starts the stream. Any missing piece shows a toast and finishes the screen.
     */
    public final void requestConnectKey() {
        ((HttpPostRequest) new HttpPostRequest(this).api(new GetConnectKeyApi()
                .setJzyCode(jzyCode)
                .setSource(3)))
                .request(new HttpCallback<HttpData<ConnectData>>(this) {
                    @Override
                    public void onFail(Exception e) {
                        // A request failure closes the wait dialog, shows the exception message
                        // and leaves 1 second later.
                        hideDialog();
                        toast(e.getMessage());
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        }, 1000);
                    }

                    @Override
                    public void onSucceed(HttpData<ConnectData> data) {
                        // Each null or non-200 step finishes at once. Both control and stream
                        // results are required, and so is a signal server inside the stream
                        // result.
                        if (data == null) {
                            toast("网络连接错误，请稍后重试");
                            finish();
                            return;
                        }
                        if (data.getCode() != 200) {
                            toast("连接失败.. " + data.getMessage());
                            finish();
                            return;
                        }
                        if (data.getData() == null) {
                            toast("网络连接错误，请稍后重试");
                            finish();
                            return;
                        }

                        ConnectData connect = data.getData();
                        if (connect == null) {
                            Logger.d("BY GetConnectKeyApi data == null");
                            toast("网络连接错误，请稍后重试");
                            finish();
                            return;
                        }

                        ControlResultData controlResult = connect.getControlResult();
                        StreamResultData streamResult = connect.getStreamResult();
                        if (controlResult == null || streamResult == null || streamResult.getSignalServer() == null) {
                            Logger.d(" BY GetConnectKeyApi resultData == null");
                            toast("网络连接错误，请稍后重试");
                            finish();
                            return;
                        }

                        // The cast assumes getCoturnServers returns an ArrayList, the type
                        // selectIceServer takes.
                        ArrayList<ByIceServerData> iceServers = (ArrayList<ByIceServerData>) streamResult.getCoturnServers();
                        setStreamUrl(ByInstancePlayActivity.this, streamResult.getSignalServer().getWsAddr());
                        signalUrl = streamResult.getToken();
                        connectAddress = controlResult.getToken();
                        // Prefers the control IP and falls back to the stream IP when the control
                        // IP is empty.
                        accessKey = TextUtils.isEmpty(controlResult.getIp()) ? streamResult.getIp() : controlResult.getIp();

                        // An empty ICE list, or an empty websocket address, stream token or
                        // control token, is treated as a failed connection.
                        if (iceServers == null || iceServers.isEmpty()
                                || TextUtils.isEmpty(streamUrl)
                                || TextUtils.isEmpty(signalUrl)
                                || TextUtils.isEmpty(connectAddress)) {
                            toast("获取连接失败");
                            finish();
                            return;
                        }

                        // With no usable network, only a toast is shown. The screen stays open and
                        // no connect is attempted.
                        if (getNetworkType(ByInstancePlayActivity.this) == -1) {
                            ToastUtil.show("网络异常，请稍后重试");
                            return;
                        }

                        String iceServer;
                        // On Wi-Fi the first ICE server is always used. On mobile data the choice
                        // depends on the SIM operator, as worked out in selectIceServer.
                        if (getNetworkType(ByInstancePlayActivity.this) == 1) {
                            iceServer = iceServers.get(0).getAddr();
                        } else {
                            iceServer = selectIceServer(ByInstancePlayActivity.this, iceServers);
                        }

                        VcSurfaceView surfaceView = videoView;
                        if (surfaceView == null) {
                            ToastUtil.show("数据异常，请稍后重试");
                            finish();
                            return;
                        }

                        // The ICE server has to be set on the view before startConnect, which
                        // takes everything else as arguments. The saved quality is applied from
                        // the start through getVideoQualityOf.
                        surfaceView.setIceServer(iceServer);
                        videoView.startConnect(streamUrl, instance.getInstanceCode(),
                                "H264 High", 30, 720, 1280,
                                signalUrl, renderer, relayAddress,
                                accessKey, connectAddress,
                                getVideoQualityOf(ByInstancePlayActivity.this),
                                StreamScaleType.SCALE_ASPECT_FILL);
                    }
                });
    }

    /**
     * Applies a quality level from 0 to 3 to the live stream, saves it and refreshes the label. A
     * value outside 0 to 3 changes no quality and shows no toast, yet it is still saved under
     * instance_hd. Example: position 3 from the picker saves 3 and the label reads 超清.
     */
    public final void applyVideoQuality(int depth) {
        if (videoView == null || mmkvCache == null) {
            return;
        }
        switch (depth) {
            case 0:
                videoView.setVideoQuality(VideoQuality.SMOOTH);
                toast("画质已切换至自动");
                break;
            case 1:
                videoView.setVideoQuality(VideoQuality.STANDARD_DEFINITION);
                toast("画质已切换至流畅");
                break;
            case 2:
                videoView.setVideoQuality(VideoQuality.HIGH_DEFINITION);
                toast("画质已切换至高清");
                break;
            case 3:
                videoView.setVideoQuality(VideoQuality.SUPER_DEFINITION);
                toast("画质已切换至超清");
                break;
        }
        mmkvCache.encode("instance_hd", depth);
        updateHdLabel();
    }

    /**
     * Shows the saved quality on the HD button, defaulting to 2 when nothing is saved. Saved
     * values outside 0 to 3 leave the text as it was.
     */
    public final void updateHdLabel() {
        int value = mmkvCache.decodeInt("instance_hd", 2);
        if (value == 0) {
            hdButton.setText("自动");
        } else if (value == 1) {
            hdButton.setText("流畅");
        } else if (value == 2) {
            hdButton.setText("高清");
        } else if (value == 3) {
            hdButton.setText("超清");
        }
    }

    @Override
    @SuppressLint("NonConstantResourceId")
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.dv_instance:
                loadInstanceGroup();
                break;
            case R.id.home_btn:
                videoView.sendKeyEvent(KeyType.HOME);
                break;
            case R.id.back_btn:
                videoView.sendKeyEvent(KeyType.BACK);
                break;
            case R.id.menu_btn:
                videoView.sendKeyEvent(KeyType.MENU);
                break;
            case R.id.iv_next:
                // Example: with three instances and currentIndex 2, nextIndex 3 is greater than 2,
                // so a toast is shown and no switch happens.
                int nextIndex = currentIndex + 1;
                if (nextIndex > instances.size() - 1) {
                    toast(R.string.no_more_instance);
                    return;
                }
                switchInstance(nextIndex);
                break;
            case R.id.iv_previous:
                int prevIndex = currentIndex - 1;
                if (prevIndex < 0) {
                    toast(R.string.no_more_instance);
                    return;
                }
                switchInstance(prevIndex);
                break;
            case R.id.ll_add_volume:
                videoView.sendKeyEvent(KeyType.VOLUME_UP);
                break;
            case R.id.ll_menu:
                showMenuDialog();
                break;
            case R.id.ll_copy:
                // Opens the operator dialog with the current connection fields. Its result
                // callback here does nothing.
                new OperatorDialog.OperatorDialogBuilder(getContext(),
                        new OperationData(instance.getInstanceCode(), relayAddress,
                                accessKey, connectAddress, new OperatorListener() {
                            @Override
                            public void operatorResult(@NonNull String token, @NonNull String relay,
                                                       int size, @NonNull String extra, @NonNull String extra2) {
                            }
                        })).show();
                break;
            case R.id.ll_refresh:
                showRebootDialog();
                break;
            case R.id.ll_screentshot:
                takeScreenshot();
                break;
            case R.id.ll_upload:
                openUploadManager();
                break;
            case R.id.ll_quit:
                // Stops the stream before finishing. onDestroy stops it again, and then releases
                // it.
                if (videoView != null) {
                    videoView.stopConnect();
                }
                finish();
                break;
            case R.id.ll_downs_volume:
                videoView.sendKeyEvent(KeyType.VOLUME_DOWN);
                break;
            case R.id.dv_check_hd:
                showQualityPicker(view);
                break;
        }
    }

    @Override
    public void onAuthResult(@NonNull String token, int result, @NonNull String msg) {
        Logger.d("onAuthResult");
        if (result == 1) {
            ToastUtil.show("连接失败.." + msg);
            finish();
        }
    }

    @Override
    public void onDisConnected(@NonNull String token) {
        Logger.d("onDisConnected");
        ToastUtil.show("连接失败.." + token);
        finish();
    }

    @Override
    public void streamInfo(@Nullable Integer width, @Nullable Integer height, @Nullable String info,
                           float angle, int quality, @Nullable String vr,
                           @NonNull String error) {
    }

    @Override
    public void onFrameResolutionChanged(int width, int height, int screenshotUrl) {
    }

    /**
     * The first frame ends the loading state. The cloud keyboard is chosen, and the wait dialog
     * and screenshot preview are removed.
     */
    @Override
    public void onFirstFrameRendered() {
        getVideoQuality();
        if (videoView != null) {
            videoView.setKeyboardType(KeyboardType.CLOUD);
        }
        // UI work is wrapped in runOnUiThread, so it runs on the main thread whichever thread
        // delivers the callback.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideDialog();
                getLoadingBg(ByInstancePlayActivity.this).setVisibility(View.GONE);
                if (fromSwitch) {
                    toast("已切换至云手机：" + (TextUtils.isEmpty(instance.getName()) ?
                            instance.getJzyCode() : instance.getName()));
                }
            }
        });
    }

    @Override
    public void onIceConnected(@NonNull String key) {
        if (videoView != null) {
            videoView.setEncodType(EndcodingType.HARD);
        }
    }

    @Override
    public void onAbnormalDisconnected() {
        Logger.d("onAbnormalDisconnected");
        runOnUiThread(() -> showReconnectingDialog());
    }

    /**
     * Builds the dialog once and reuses it. The isShowing check keeps repeated drops from showing
     * it twice. setCancelable(false) keeps the user from dismissing it while a reconnect is
     * pending.
     */
    private void showReconnectingDialog() {
        if (reconnectDialog == null) {
            reconnectDialog = new WaitDialogs.Builder(this)
                    .setMessage("重连中...")
                    .setCancelable(false)
                    .create();
        }
        if (!reconnectDialog.isShowing()) {
            reconnectDialog.show();
        }
    }

    @Override
    public void reconnectFail() {
        Logger.d("reconnectFail");
        if (reconnectDialog != null && reconnectDialog.isShowing()) {
            reconnectDialog.dismiss();
        }
        ToastUtil.show("重连失败，请重新进入");
        finish();
    }

    @Override
    public void reconnectSuccess() {
        Logger.d("reconnectSuccess");
        if (reconnectDialog != null && reconnectDialog.isShowing()) {
            reconnectDialog.dismiss();
        }
    }

    @Override
    public void videoSizeSettingFail(@NonNull String token) {
        Logger.d("videoSizeSettingFail");
        ToastUtil.show("连接失败.." + token);
        finish();
    }

    /**
     * Carries the instance code and the three connection values that the operator dialog needs,
     * along with a listener for its result. The fields are copied from the activity when the
     * dialog opens, so later changes to the activity's fields do not reach an open dialog.
     */
    public static class OperationData {
        public String instanceCode;
        public String relayAddress;
        public String accessKey;
        public String connectAddress;
        public OperatorListener operatorListener;

        public OperationData(String instanceCode, String relayAddress,
                             String accessKey, String connectAddress,
                             OperatorListener listener) {
            this.instanceCode = instanceCode;
            this.relayAddress = relayAddress;
            this.accessKey = accessKey;
            this.connectAddress = connectAddress;
            this.operatorListener = listener;
        }

        public String getConnectAddress() { return connectAddress; }
        public String getRelayAddress() { return relayAddress; }
        public String getInstanceCode() { return instanceCode; }
        public String getAccessKey() { return accessKey; }
        public OperatorListener getOperatorListener() { return operatorListener; }
        public void setConnectAddress(String addr) { this.connectAddress = addr; }
        public void setRelayAddress(String addr) { this.relayAddress = addr; }
        public void setInstanceCode(String code) { this.instanceCode = code; }
        public void setAccessKey(String key) { this.accessKey = key; }
        public void setOperatorListener(OperatorListener listener) { this.operatorListener = listener; }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        shakeDetector = new ShakeDetector(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (shakeDetector != null) {
            shakeDetector.unregister();
        }
        releaseHandler();
        if (videoView != null) {
            videoView.stopConnect();
            videoView.release();
            videoView = null;
        }
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public ImmersionBar getStatusBarConfig() {
        // Hides the status and navigation bars so the stream fills the screen.
        return super.getStatusBarConfig().hideBar(BarHide.FLAG_HIDE_BAR);
    }

    /**
     * Maps the saved value to a quality level, so 0 gives SMOOTH and 3 gives SUPER_DEFINITION. It
     * returns null when the store or view is missing, or when the saved value lies outside 0 to 3.
     */
    public final VideoQuality getVideoQuality() {
        if (mmkvCache == null || videoView == null) {
            return null;
        }
        int value = mmkvCache.decodeInt("instance_hd", 2);
        switch (value) {
            case 0:
                return VideoQuality.SMOOTH;
            case 1:
                return VideoQuality.STANDARD_DEFINITION;
            case 2:
                return VideoQuality.HIGH_DEFINITION;
            case 3:
                return VideoQuality.SUPER_DEFINITION;
        }
        return null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                videoView.sendKeyEvent(KeyType.VOLUME_UP);
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                videoView.sendKeyEvent(KeyType.VOLUME_DOWN);
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        if (backPressed) {
            super.onBackPressed();
            return;
        }
        backPressed = true;
        toast("再次点击返回退出云机");
        postDelayed(new Runnable() {
            @Override
            public void run() {
                setBackPressed(ByInstancePlayActivity.this, false);
            }
        }, 2000);
    }

    /**
     * Detects shakes from accelerometer readings and, on a shake, sends a shake setting to the
     * remote instance over a topic connection.
     */
    public class ShakeDetector implements SensorEventListener {
        public SensorManager sensorManager;
        public Sensor accelerometer;
        /**
         * A shake needs the computed speed to exceed this value; see onSensorChanged for how it is
         * derived.
         */
        public static final int SHAKE_THRESHOLD = 3000;
        public long lastTime;
        public float lastX;
        public float lastY;
        public float lastZ;

        public ShakeDetector(Context context) {
            sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
            accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        }

        public void register() {
            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
        }

        public void unregister() {
            sensorManager.unregisterListener(this);
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            long currentTime = System.currentTimeMillis();
            long previousTime = lastTime;
            if (currentTime - previousTime > 100) {
                lastTime = currentTime;
                float x = event.values[0];
                float y = event.values[1];
                float z = event.values[2];

                float speed = (Math.abs(x + y + z - lastX - lastY - lastZ) / (currentTime - previousTime)) * 10000;
                if (speed > SHAKE_THRESHOLD) {
                    onShake();
                }

                lastX = x;
                lastY = y;
                lastZ = z;
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        /**
         * Allows one shake every 3 seconds. The busy flag is set before the connection is built
         * and is cleared by a delayed task, whatever the result of the connection.
         */
        public final void onShake() {
            if (isShakeBusy(ByInstancePlayActivity.this)) {
                return;
            }
            shakeBusy = true;
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    setShakeBusy(ByInstancePlayActivity.this, false);
                }
            }, 3000);

            // Opens a topic connection with the session's connection fields. Only on success is
            // the shake setting sent, and the connection is closed only after that setting reports
            // success.
            TopicManager.Companion.getInstance().buildConnect(instance.getInstanceCode(),
                    relayAddress, accessKey, connectAddress, new SubscribeTopicListener() {
                        @Override
                        public void connectResult(boolean success) {
                            if (!success) {
                                return;
                            }
                            TopicManager.Companion.getInstance().setttingShake(3, new StreamOperatorListener() {
                                @Override
                                public void onCallback(boolean success, @NonNull String token, @NonNull String msg) {
                                    if (success) {
                                        TopicManager.Companion.getInstance().disconnect();
                                    }
                                }
                            });
                        }

                        @Override
                        public void subScreenBrightResult(boolean success, String key, String msg) {
                        }

                        @Override
                        public void screenBrightChange(int brightness) {
                        }

                        @Override
                        public void subClipboardTransmissResult(boolean success, String key, String msg) {
                        }

                        @Override
                        public void clipboardCallback(String msg) {
                        }

                        @Override
                        public void subMessageTransmissResult(boolean success, String key, String msg) {
                        }

                        @Override
                        public void messageCallback(String key, String msg) {
                        }
                    });
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (videoView != null) {
            videoView.pauseStream();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (shakeDetector != null) {
            shakeDetector.register();
        }
        if (videoView != null) {
            videoView.restoreStream();
        }
    }

    /**
     * Parses the instance's forward-server string as a JSON array of server entries and returns
     * the public IP of the last one, or an empty string for an empty array.
     */
    public final String getForwardServerAddress() {
        JsonArray forwardList = new JsonParser()
                .parse(instance.getForwardServer())
                .getAsJsonArray();
        Gson builder = new Gson();
        ByForwardServerData serverData = null;
        // the last entry of the list wins
        for (JsonElement element : forwardList) {
            serverData = builder.fromJson(element, new TypeToken<ByForwardServerData>() {
            }.getType());
        }
        return serverData != null ? serverData.getPublicIp() : "";
    }

    /**
     * Asks for confirmation and then resets this instance. When the instance's auth value is "2",
     * it only shows a tip. On success it shows a toast and goes to the home screen after 1 second.
     */
    public final void showResetDialog() {
        if (TextUtils.equals("2", instance.getAuth())) {
            toast(getString(R.string.authorized_tips));
            return;
        }
        if (TextUtils.isEmpty(jzyCode)) {
            return;
        }
        ArrayList<InstanceChannelData> channels = new ArrayList<>();
        channels.add(new InstanceChannelData(instance.getSource(), jzyCode));

        MessageDialogs.MessageDialogBuilder builder = new MessageDialogs.MessageDialogBuilder(getActivity());
        builder.titleView.setText(getString(R.string.instance_reset_title));
        builder.messageView.setText(getString(R.string.instance_reset_content));
        builder.confirmView.setText(getString(R.string.common_confirm));
        // setCancel returns the builder to which the confirm listener is attached and which is
        // shown.
        MessageDialogs.MessageDialogBuilder cancelBuilder = builder.setCancel(getString(R.string.common_cancel));
        cancelBuilder.listener = new MessageDialogs.MessageListener() {
            @Override
            public void onConfirm(BaseDialog dialog) {
                InstanceUtil.resetInstances(ByInstancePlayActivity.this, channels,
                        new HttpCallback<HttpData<List<InstanceUtil.ResetBean>>>(ByInstancePlayActivity.this) {
                            @Override
                            public void onFail(Exception e) {
                                notifyOperationFailed(ByInstancePlayActivity.this);
                            }

                            @Override
                            public void onSucceed(HttpData<List<InstanceUtil.ResetBean>> data) {
                                if (data == null) {
                                    notifyOperationFailed(ByInstancePlayActivity.this);
                                    return;
                                }
                                if (data.getCode() != 200) {
                                    notifyOperationFailed(ByInstancePlayActivity.this);
                                    return;
                                }
                                ToastUtil.show(getString(R.string.instance_reset_tips));
                                // After a reset the session is left: startHomeActivity clears the
                                // task and opens the home screen.
                                scheduleGoHome(ByInstancePlayActivity.this);
                            }
                        });
            }
        };
        cancelBuilder.show();
    }

    /**
     * Same flow as showResetDialog but for a reboot, without the auth check. Success also returns
     * to the home screen after 1 second.
     */
    public final void showRebootDialog() {
        if (TextUtils.isEmpty(jzyCode)) {
            return;
        }
        ArrayList<InstanceChannelData> channels = new ArrayList<>();
        channels.add(new InstanceChannelData(instance.getSource(), jzyCode));

        MessageDialogs.MessageDialogBuilder builder = new MessageDialogs.MessageDialogBuilder(getActivity());
        builder.titleView.setText(getString(R.string.instance_reboot_title));
        builder.messageView.setText(getString(R.string.instance_reboot_content));
        builder.confirmView.setText(getString(R.string.common_confirm));
        MessageDialogs.MessageDialogBuilder cancelBuilder = builder.setCancel(getString(R.string.common_cancel));
        cancelBuilder.listener = new MessageDialogs.MessageListener() {
            @Override
            public void onConfirm(BaseDialog dialog) {
                InstanceUtil.rebootInstances(ByInstancePlayActivity.this, channels,
                        new HttpCallback<HttpData<List<InstanceUtil.RebootBean>>>(ByInstancePlayActivity.this) {
                            @Override
                            public void onFail(Exception e) {
                                notifyOperationFailed(ByInstancePlayActivity.this);
                            }

                            @Override
                            public void onSucceed(HttpData<List<InstanceUtil.RebootBean>> data) {
                                if (data == null || data.getCode() != 200) {
                                    notifyOperationFailed(ByInstancePlayActivity.this);
                                    return;
                                }
                                ToastUtil.show(getString(R.string.instance_reboot_tips));
                                scheduleGoHome(ByInstancePlayActivity.this);
                            }
                        });
            }
        };
        cancelBuilder.show();
    }

    /**
     * Saves the bitmap to the image collection. It runs on a pool thread, so toasts are posted
     * back to the main thread.
     */
    public final void saveBitmapToAlbum(Bitmap bitmap) {
        if (bitmap == null) {
            Logger.d("ysjfragment bitmap == null");
            return;
        }

        // When insertImage returns a URI, the save is done and the method returns without a toast.
        String result = MediaStore.Images.Media.insertImage(getContext().getContentResolver(), bitmap, "", "");
        if (result != null) {
            return;
        }

        // Fallback path: it inserts an empty media row, then writes the bitmap into it. Exceptions
        // are only printed, with no toast shown.
        try {
            Uri uri = getContext().getContentResolver()
                    .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
            if (uri == null || TextUtils.isEmpty(uri.toString())) {
                return;
            }
            OutputStream output = getContext().getContentResolver().openOutputStream(uri);
            // PNG is lossless, so the quality argument 100 has no effect on the output.
            boolean saved = bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
            if (saved) {
                runOnUiThread(() -> showScreenshotSuccess());
            } else {
                runOnUiThread(() -> showScreenshotFailed());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on a pool thread because downloadBitmap does blocking network I/O. A null bitmap from a
     * failed download ends in saveBitmapToAlbum's null check.
     */
    private void downloadAndSave(String imageUrl) {
        Bitmap bitmap = downloadBitmap(imageUrl);
        saveBitmapToAlbum(bitmap);
    }

    public final void downloadImageAsync(String imageUrl) {
        ThreadPool.getExecutor().execute(() -> downloadAndSave(imageUrl));
    }

    /**
     * Asks the server for a fresh screenshot of this instance. On a valid reply it downloads the
     * first returned screenshot URL and saves it to the album in the background.
     */
    public final void takeScreenshot() {
        if (TextUtils.isEmpty(jzyCode)) {
            return;
        }
        ArrayList<InstanceChannelData> channels = new ArrayList<>();
        channels.add(new InstanceChannelData(instance.getSource(), jzyCode));
        InstanceUtil.screenshotInstances(this, channels, 100, 0, "ONCE", 5000, 60 * 60 * 1000,
                new HttpCallback<HttpData<List<ScreenInstance>>>(this) {
                    @Override
                    public void onFail(Exception e) {
                        notifyOperationFailed(ByInstancePlayActivity.this);
                    }

                    @Override
                    public void onSucceed(HttpData<List<ScreenInstance>> data) {
                        if (data == null || data.getCode() != 200 || data.getData() == null) {
                            notifyOperationFailed(ByInstancePlayActivity.this);
                            return;
                        }
                        runOnUiThread(() -> ToastUtil.show("截图成功，正在保存至相册"));
                        // Only the first element of the result list is used. The list holds one
                        // entry, since a single channel was sent.
                        queueScreenshotDownload(ByInstancePlayActivity.this,
                                data.getData().get(0).getScreenshotUrl());
                    }
                });
    }

    /**
     * Drop-down list of the four quality names. The chosen position, 0 to 3, is the same number
     * applyVideoQuality stores and updateHdLabel reads.
     */
    public final void showQualityPicker(View anchor) {
        ListPopup.Builder builder = new ListPopup.Builder(this)
                .setList("自动", "流畅", "高清", "超清");
        builder.listener = (ListPopup.OnListener<String>) (popup, position, value) -> onQualityPicked(popup, position, value);
        builder.showAsDropDown(anchor);
    }

    private void onQualityPicked(BasePopupWindow popup, int position, String value) {
        applyVideoQuality(position);
    }

    /**
     * Reads the whole response into memory through 1 KB buffers, then decodes it. It returns null
     * on an IOException, and decodeByteArray also gives null when the bytes are not an image.
     */
    public final Bitmap downloadBitmap(String urlString) {
        try {
            URL url = new URL(urlString);
            InputStream input = new BufferedInputStream(url.openStream(), 1024);
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            BufferedOutputStream buffered = new BufferedOutputStream(output, 1024);
            copyStream(input, buffered);
            // Flushing moves the last buffered bytes into output before toByteArray reads it.
            buffered.flush();
            byte[] bytes = output.toByteArray();
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IOException e) {
            Logger.d(e.toString());
            return null;
        }
    }

    /**
     * Copies in 1 KB chunks until read returns -1 at end of stream. The streams are not closed
     * here.
     */
    public final void copyStream(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while ((read = input.read(buffer)) != -1) {
            output.write(buffer, 0, read);
        }
    }

    /**
     * Static accessors and forwarders that take the activity as an argument. Several of them are
     * called from the anonymous callbacks and the shake detector above to read or set activity
     * state.
     */
    public static String getConnectAddress(ByInstancePlayActivity activity) {
        return activity.connectAddress;
    }

    public static boolean isShakeBusy(ByInstancePlayActivity activity) {
        return activity.shakeBusy;
    }

    public static String getRelayAddress(ByInstancePlayActivity activity) {
        return activity.relayAddress;
    }

    public static InstanceData getInstance(ByInstancePlayActivity activity) {
        return activity.instance;
    }

    public static String getAccessKey(ByInstancePlayActivity activity) {
        return activity.accessKey;
    }

    public static boolean isFromSwitch(ByInstancePlayActivity activity) {
        return activity.fromSwitch;
    }

    public static ImageView getLoadingBg(ByInstancePlayActivity activity) {
        return activity.loadingBg;
    }

    public static VcSurfaceView getVideoView(ByInstancePlayActivity activity) {
        return activity.videoView;
    }

    public static String getStreamUrl(ByInstancePlayActivity activity) {
        return activity.streamUrl;
    }

    public static String getSignalUrl(ByInstancePlayActivity activity) {
        return activity.signalUrl;
    }

    public static SurfaceViewRenderer getRenderer(ByInstancePlayActivity activity) {
        return activity.renderer;
    }

    /**
     * Counts a SIM as present when the operator string from TelephonyManager is non-empty.
     */
    public static boolean hasSimCard(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = telephonyManager.getSimOperator();
        return !TextUtils.isEmpty(operator);
    }

    public static void setConnectAddress(ByInstancePlayActivity activity, String address) {
        activity.connectAddress = address;
    }

    public static void setBackPressed(ByInstancePlayActivity activity, boolean pressed) {
        activity.backPressed = pressed;
    }

    public static void setShakeBusy(ByInstancePlayActivity activity, boolean busy) {
        activity.shakeBusy = busy;
    }

    public static void setAccessKey(ByInstancePlayActivity activity, String key) {
        activity.accessKey = key;
    }

    public static void setStreamUrl(ByInstancePlayActivity activity, String url) {
        activity.streamUrl = url;
    }

    public static void setSignalUrl(ByInstancePlayActivity activity, String url) {
        activity.signalUrl = url;
    }

    /**
     * Goes to the home screen after 1 second, used after a reset or a reboot succeeds.
     */
    public static void scheduleGoHome(ByInstancePlayActivity activity) {
        activity.goHomeDelayed();
    }

    /**
     * Returns -1 for no network, 1 for Wi-Fi or 2 for mobile; see getNetworkTypeCode.
     */
    public static int getNetworkType(ByInstancePlayActivity activity) {
        return activity.getNetworkTypeCode();
    }

    public static String selectIceServer(ByInstancePlayActivity activity, ArrayList<ByIceServerData> servers) {
        return activity.selectIceServer(servers);
    }

    public static void notifyOperationFailed(ByInstancePlayActivity activity) {
        activity.showOperationFailed();
    }

    public static VideoQuality getVideoQualityOf(ByInstancePlayActivity activity) {
        return activity.getVideoQuality();
    }

    public static void prepareKeyboard(ByInstancePlayActivity activity) {
        activity.prepareKeyboardInput();
    }

    public static void queueScreenshotDownload(ByInstancePlayActivity activity, String url) {
        activity.downloadImageAsync(url);
    }

    public static void startConnectTask(ByInstancePlayActivity activity) {
        activity.requestConnectKey();
    }

    public static void showMenuTask(ByInstancePlayActivity activity) {
        activity.showMenuDialog();
    }

    public static void releaseHandlerTask(ByInstancePlayActivity activity) {
        activity.releaseHandler();
    }

    /**
     * Shown only from the fallback save path of saveBitmapToAlbum.
     */
    public static void showScreenshotSuccess() {
        ToastUtil.show("截图成功，已保存至相册");
    }

    public static void showScreenshotFailed() {
        ToastUtil.show("截图失败");
    }

    /**
     * Starts the home screen from the application context with NEW_TASK and CLEAR_TASK, removing
     * every activity in the task, then finishes this one.
     */
    private void startHomeActivity() {
        Context context = AppContext.getInstance().context;
        Intent main = new Intent(context, HomeActivity.class);
        main.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(main);
        getActivity().finish();
    }

    public final void goHomeDelayed() {
        postDelayed(() -> startHomeActivity(), 1000);
    }

    /**
     * Fetches the instance groups and opens a picker. The wait dialog is shown on start and closed
     * on success or failure. Any null, non-200 or empty reply only shows a toast.
     */
    public final void loadInstanceGroup() {
        ((HttpRequest) new HttpRequest(this).api(new GetInstanceGroupApi()))
                .request(new HttpCallback<GetInstanceGroupApi.Bean>(this) {
                    @Override
                    public void onFail(Exception e) {
                        super.onFail(e);
                        hideDialog();
                    }

                    @Override
                    public void onStart(Call call) {
                        showDialog();
                    }

                    @Override
                    public void onSucceed(GetInstanceGroupApi.Bean bean) {
                        hideDialog();
                        if (bean == null) {
                            toast("获取列表失败，请稍后重试");
                            return;
                        }
                        if (bean.getCode() != 200) {
                            toast("获取列表失败，请稍后重试");
                            return;
                        }
                        if (bean.getRows() == null || bean.getRows().isEmpty()) {
                            toast("获取列表失败，请稍后重试");
                            return;
                        }
                        List<InstanceGroupData> instanceList = bean.getRows();
                        if (instanceList.isEmpty()) {
                            toast("获取列表失败，请稍后重试");
                            return;
                        }
                        // Choosing an entry closes this screen and opens the play screen for that
                        // entry's source. The picked list and position are passed on.
                        new InstanceSelectDialogs.InstanceSelectDialog(getContext(), (instanceList1, position) -> {
                            finish();
                            InstanceData data = instanceList1.get(position);
                            Intent intent = new Intent();
                            if (data.getSource() == 1) {
                                intent.setClass(getContext(), BdInstancePlayActivity.class);
                            } else if (data.getSource() == 2) {
                                intent.setClass(getContext(), HyInstancePlayActivity.class);
                            } else if (data.getSource() == 3) {
                                intent.setClass(getContext(), ByInstancePlayActivity.class);
                            }
                            intent.putExtra("position", "" + position);
                            intent.putExtra("instances", instanceList1);
                            // No isChange extra is added here, so the new screen shows no switch
                            // toast.
                            startActivity(intent);
                            overridePendingTransition(0, 0);
                        }, ByInstancePlayActivity.this)
                                .setInstances(instanceList)
                                .show();
                    }
                });
    }

    /**
     * Maps the active network to -1 when there is none, 1 for Wi-Fi and 2 for mobile. Any other
     * network type also gives -1, which requestConnectKey treats as no network.
     */
    public final int getNetworkTypeCode() {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo == null) {
            return -1;
        }
        if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            return 1;
        }
        if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
            return 2;
        }
        return -1;
    }

    /**
     * Without a SIM it returns the first server. Otherwise it matches the SIM operator string
     * against the listed codes to get an isp id of 2, 1 or 4, else 0, and returns the first server
     * with that id. Example: operator "46000" gives isp 1; when no server has isp 1, the first
     * server is used.
     */
    public final String selectIceServer(ArrayList<ByIceServerData> servers) {
        if (!hasSimCard(getApplication().getApplicationContext())) {
            return servers.get(0).getAddr();
        }
        String operator = ((TelephonyManager) getApplication().getApplicationContext()
                .getSystemService(Context.TELEPHONY_SERVICE)).getSimOperator();
        // map the SIM operator code to the ISP id of the ICE server list
        int isp = 0;
        if ("46001".equals(operator)
                || "46006".equals(operator)
                || "46009".equals(operator)) {
            isp = 2;
        } else if ("46000".equals(operator)
                || "46002".equals(operator)
                || "46004".equals(operator)
                || "46007".equals(operator)
                || "46008".equals(operator)) {
            isp = 1;
        } else if ("46003".equals(operator)
                || "46005".equals(operator)
                || "46011".equals(operator)) {
            isp = 4;
        }
        for (ByIceServerData server : servers) {
            if (server.getIsp() == isp) {
                return server.getAddr();
            }
        }
        return servers.get(0).getAddr();
    }

    /**
     * Carries out play menu choices by action code. Action 0 sets quality, 1 toggles menu mode, 2
     * toggles the navigation bar, 3 resets, 4 uploads, 5 takes a screenshot, 6 opens the operator
     * dialog, 7 reboots, 8 quits and 9 picks another instance. For actions 1 and 2, value 1 means
     * on.
     */
    public final void handleMenuAction(int action, int value) {
        switch (action) {
            case 0:
                applyVideoQuality(value);
                break;
            case 1:
                if (value == 1) {
                    // Turning menu mode on closes the floating icon and shows both side menus.
                    // Turning it off restores the icon. The choice is saved so updateNavigationBar
                    // applies it next time.
                    PopupMenu.cancelAll();
                    horizontalMenu.setVisibility(View.VISIBLE);
                    verticalMenu.setVisibility(View.VISIBLE);
                } else {
                    showMenuIcon();
                    horizontalMenu.setVisibility(View.GONE);
                    verticalMenu.setVisibility(View.GONE);
                }
                mmkvCache.encode("instance_menu_mode", value == 1);
                break;
            case 2:
                navigationBar.setVisibility(value == 1 ? View.VISIBLE : View.GONE);
                mmkvCache.encode("instance_show_navigation_key", value == 1);
                break;
            case 3:
                showResetDialog();
                break;
            case 4:
                openUploadManager();
                break;
            case 5:
                takeScreenshot();
                break;
            case 6:
                new OperatorDialog.OperatorDialogBuilder(getContext(),
                        new OperationData(instance.getInstanceCode(), relayAddress,
                                accessKey, connectAddress, new OperatorListener() {
                            @Override
                            public void operatorResult(@NonNull String token, @NonNull String relay,
                                                       int size, @NonNull String extra, @NonNull String extra2) {
                                Logger.d("臂云剪切板回调");
                            }
                        })).show();
                break;
            case 7:
                showRebootDialog();
                break;
            case 8:
                // Same quit path as the quit button: stop the stream, then finish.
                if (videoView != null) {
                    videoView.stopConnect();
                }
                finish();
                break;
            case 9:
                loadInstanceGroup();
                break;
        }
    }

    @Override
    public void onMenuAction(int action, int value) {
        handleMenuAction(action, value);
    }

    @Override
    public void onKeyboardType(@NonNull KeyboardType keyboardType) {
    }
}
