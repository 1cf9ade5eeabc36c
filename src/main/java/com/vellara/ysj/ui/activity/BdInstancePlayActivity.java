/*
 * Plays one cloud phone chosen from a list passed in the intent and lets the user control it.
 * initData reads the list and position and restores the menu and quality settings from the
 * instance_cache MMKV store. requestConnectToken then fetches a pad code and server token and
 * hands them to BgsSdk.start, whose callbacks hide the loading image and apply the saved bitrate.
 * Toolbar buttons and the menu dialog route into onMenuAction by a numeric type. Reset and reboot
 * pass through a confirm dialog and CommandCallback, screenshots are saved on a worker thread, and
 * a switch finishes this screen and opens the player for the target's source.
 */
package com.vellara.ysj.ui.activity;

import app.dialog.MessageDialogs;
import app.dialog.InstancePlayMenus;
import app.dialog.InstanceSelectDialogs;
import app.dialog.OperatorDialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import base.BaseActivity;
import base.BaseDialog;

import com.bumptech.glide.Glide;
import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;
import com.mci.commonplaysdk.BgsSdk;
import com.tencent.mmkv.MMKV;
import com.vellara.widget.view.DrawableTextView;
import com.vellara.ysj.R;
import com.vellara.ysj.http.api.BdInstanceRebootApi;
import com.vellara.ysj.http.api.BdInstanceResetApi;
import com.vellara.ysj.http.api.GetBdSysScreenshotApi;
import com.vellara.ysj.http.api.GetConnectTokenApi;
import com.vellara.ysj.http.api.GetInstanceGroupApi;
import com.vellara.ysj.http.model.HttpData;
import com.vellara.ysj.http.model.InstanceChannelData;
import com.vellara.ysj.http.model.InstanceData;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.listener.InstancePlayMenuListener;
import app.popup.ListPopup;
import app.popup.PopupMenu;
import app.popup.PopupOptions;
import app.popup.PopupOptionsImpl;
import callback.HttpCallback;
import manager.AppContext;
import manager.ThreadPool;
import request.HttpGetRequest;
import request.HttpPostRequest;
import toast.ToastUtil;

/**
 * 云手机播放界面（source 1）
 */
public class BdInstancePlayActivity extends BaseActivity implements InstancePlayMenuListener, BgsSdk.Callback {

    /**
     * Bitrates in kbps for quality levels 0 to 3, in the same order as QUALITY_NAMES; levels 0 and
     * 1 share 1360. Any stored instance_hd value indexes both arrays.
     */
    private static final int[] QUALITY_KBPS = {1360, 1360, 4096, 9720};
    private static final String[] QUALITY_NAMES = {"自动", "流畅", "高清", "超清"};

    /**
     * Created in initView, paused and resumed with the activity, and stopped in onDestroy and by
     * the quit action.
     */
    public BgsSdk bgsSdk;
    public FrameLayout playView;
    public ImageView loadingView;
    public DrawableTextView instanceNameView, hdQualityView;
    public LinearLayout horizontalMenu, verticalMenu, navigationBar;
    public InstanceData instance;
    public MMKV cache;
    /**
     * The phone list from the intent; showInstanceList replaces it with the list picked in the
     * dialog before switching.
     */
    public ArrayList<InstanceData> instances;
    /**
     * Index of the playing phone in instances, parsed from the string extra position.
     */
    public int position;
    /**
     * True when the screen was opened by previous or next; onConnected then shows a toast with the
     * new phone's name.
     */
    public boolean isChangeMode;
    /**
     * True for 2 s after a first back press.
     */
    public boolean exitPending = false;
    /**
     * Created on first use and then reused; its name label and listener are set again on each
     * show.
     */
    public InstancePlayMenus.PlayMenuDialog menuDialog;

    @Override
    public int getLayoutId() {
        return R.layout.bd_instance_play_activity;
    }

    @Override
    public void initView() {
        // MMKV store for the player settings (quality level, menu mode and navigation-bar
        // visibility), which persist across launches.
        cache = MMKV.mmkvWithID("instance_cache");
        instanceNameView = findViewById(R.id.dv_instance);
        hdQualityView = findViewById(R.id.dv_check_hd);
        horizontalMenu = findViewById(R.id.ll_horizontal_menu);
        verticalMenu = findViewById(R.id.ll_vertical_menu);
        navigationBar = findViewById(R.id.ll_navigation_bar);
        playView = findViewById(R.id.fl_play);
        loadingView = findViewById(R.id.iv_loading_bg);
        bgsSdk = new BgsSdk(this);
    }

    @Override
    public void initData() {
        // switchToInstance writes both extras: the list as a Serializable and the position as a
        // decimal string.
        instances = (ArrayList<InstanceData>) getSerializable("instances");
        String pos = getString("position");
        // Without a list or a position, the screen shows an error toast and closes instead of
        // connecting.
        if (instances == null || instances.isEmpty() || TextUtils.isEmpty(pos)) {
            showDataError();
            return;
        }
        position = Integer.parseInt(pos);
        instance = instances.get(position);
        isChangeMode = getBoolean("isChange");
        applyMenuVisibility();
        instanceNameView.setText(instanceName());
        // The phone's last screenshot fills the loading image until onPlayStarted hides it.
        Glide.with(loadingView).load(instance.getScreenshotUrl()).dontAnimate().into(loadingView);
        updateQualityLabel();
        requestConnectToken();
    }

    @Override
    public ImmersionBar createStatusBarConfig() {
        return super.createStatusBarConfig().hideBar(BarHide.FLAG_HIDE_BAR);
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View view) {
        // Key buttons forward Android key codes to the remote phone. The toolbar buttons reuse the
        // onMenuAction type codes, so they take the same path as the menu dialog.
        switch (view.getId()) {
            case R.id.back_btn:
                bgsSdk.sendKey(KeyEvent.KEYCODE_BACK);
                break;
            case R.id.home_btn:
                bgsSdk.sendKey(KeyEvent.KEYCODE_HOME);
                break;
            case R.id.menu_btn:
                bgsSdk.sendKey(KeyEvent.KEYCODE_MENU);
                break;
            case R.id.ll_add_volume:
                bgsSdk.sendKey(KeyEvent.KEYCODE_VOLUME_UP);
                break;
            case R.id.ll_downs_volume:
                bgsSdk.sendKey(KeyEvent.KEYCODE_VOLUME_DOWN);
                break;
            case R.id.iv_previous:
                // At either end of the list only a toast appears; with 3 phones at position 2, for
                // example, next does nothing else.
                if (position - 1 < 0) toast(R.string.no_more_instance);
                else switchToInstance(position - 1, true);
                break;
            case R.id.iv_next:
                if (position + 1 > instances.size() - 1) toast(R.string.no_more_instance);
                else switchToInstance(position + 1, true);
                break;
            case R.id.dv_instance:
                showInstanceList();
                break;
            case R.id.dv_check_hd:
                ListPopup.Builder builder = new ListPopup.Builder(this).setList(QUALITY_NAMES);
                // The row index doubles as the quality level because the list shown is
                // QUALITY_NAMES.
                builder.listener = (picker, index, value) -> setStreamQuality(index);
                builder.showAsDropDown(view);
                break;
            case R.id.ll_menu:
                showMenuDialog();
                break;
            case R.id.ll_copy:
                onMenuAction(6, 0);
                break;
            case R.id.ll_refresh:
                onMenuAction(7, 0);
                break;
            case R.id.ll_screentshot:
                onMenuAction(5, 0);
                break;
            case R.id.ll_upload:
                onMenuAction(4, 0);
                break;
            case R.id.ll_quit:
                onMenuAction(8, 0);
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        bgsSdk.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        bgsSdk.resume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        bgsSdk.stop();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys go to the remote phone and still reach super for the default handling.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            bgsSdk.sendKey(keyCode);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        if (exitPending) {
            super.onBackPressed();
            return;
        }
        // The first press sets exitPending and clears it after 2000 ms; only a second press within
        // that time calls super and leaves.
        exitPending = true;
        toast("再次点击返回退出云机");
        postDelayed(() -> exitPending = false, 2000);
    }

    public final void showDataError() {
        toast("数据异常...");
        // The screen finishes one second later, after the toast has appeared.
        postDelayed(this::finish, 1000);
    }

    private String instanceName() {
        // Falls back to getJzyCode() when the name is null or empty.
        return TextUtils.isEmpty(instance.getName()) ? instance.getJzyCode() : instance.getName();
    }

    private List<String> padCodes() {
        // A one-item list holding the current instance code, the form that the reset, reboot and
        // screenshot APIs take.
        return Collections.singletonList(instance.getInstanceCode());
    }

    // ==================== SDK 连接 ====================

    public final void requestConnectToken() {
        // Posts for the pad code and server token; the callback forwards the events it does not
        // override, such as failure, to this activity.
        new HttpPostRequest(this).api(new GetConnectTokenApi().setPadCode(instance.getInstanceCode()))
                .request(new HttpCallback<HttpData<GetConnectTokenApi.Bean>>(this) {
                    @Override
                    public void onSucceed(HttpData<GetConnectTokenApi.Bean> result) {
                        // There are three outcomes. A reply with a code other than 200 shows its
                        // message and closes the screen; a null reply or null data shows a network
                        // error and closes it; otherwise the loading dialog appears and streaming
                        // starts.
                        if (result != null && result.getCode() != 200) {
                            toast("连接失败.. " + result.getMessage());
                            finish();
                        } else if (result == null || result.getData() == null) {
                            toast("网络连接错误，请稍后重试");
                            finish();
                        } else {
                            showDialog();
                            // This activity is BgsSdk's callback, so onConnected, onPlayStarted
                            // and onConnectFailed below follow this call.
                            bgsSdk.start(playView, result.getData().getPadCode(), result.getData().getServerToken(),
                                    BdInstancePlayActivity.this);
                        }
                    }
                });
    }

    @Override
    public void onConnected() {
        // Hides the dialog shown before bgsSdk.start.
        hideDialog();
        if (isChangeMode) {
            toast("已切换至云手机：" + instanceName());
        }
    }

    @Override
    public void onPlayStarted() {
        loadingView.setVisibility(View.GONE);
        // Once video plays, the saved level from instance_hd is applied; with nothing stored,
        // level 2 (4096 kbps) is used.
        bgsSdk.setQuality(QUALITY_KBPS[cache.decodeInt("instance_hd", 2)]);
    }

    @Override
    public void onConnectFailed(int code, String message) {
        // Shows the SDK's message and closes the screen.
        ToastUtil.show("连接失败.." + message);
        finish();
    }

    // ==================== 菜单 ====================

    public final void showMenuDialog() {
        if (menuDialog == null) {
            menuDialog = new InstancePlayMenus.PlayMenuDialog(getContext(), cache);
        }
        menuDialog.instanceNameView.setText(instanceName());
        // Routes the dialog's choices back into onMenuAction.
        menuDialog.listener = this;
        menuDialog.show();
    }

    @Override
    public void onMenuAction(int type, int value) {
        // Types: 0 quality (value is the level), 1 menu mode (1 means fixed bars, otherwise the
        // floating icon), 2 navigation bar (1 means shown), 3 reset, 4 upload, 5 screenshot, 6
        // operator dialog, 7 reboot, 8 quit, 9 phone list. Other types do nothing.
        switch (type) {
            case 0:
                setStreamQuality(value);
                break;
            case 1:
                // Fixed mode cancels the floating popups and floating mode rebuilds the icon; the
                // stored boolean lets applyMenuVisibility restore the mode on the next launch.
                if (value == 1) PopupMenu.cancelAll();
                else showMenuPopup();
                horizontalMenu.setVisibility(value == 1 ? View.VISIBLE : View.GONE);
                verticalMenu.setVisibility(value == 1 ? View.VISIBLE : View.GONE);
                cache.encode("instance_menu_mode", value == 1);
                break;
            case 2:
                navigationBar.setVisibility(value == 1 ? View.VISIBLE : View.GONE);
                cache.encode("instance_show_navigation_key", value == 1);
                break;
            case 3:
                // The reset request runs only after the user confirms in the dialog.
                confirm(R.string.instance_reset_title, R.string.instance_reset_content, () ->
                        new HttpPostRequest(this).api(new BdInstanceResetApi().setPadCodes(padCodes()))
                                .request(new CommandCallback<HttpData<List<BdInstanceResetApi.Bean>>>(R.string.instance_reset_tips) {}));
                break;
            case 4:
                ArrayList<InstanceChannelData> channels = new ArrayList<>();
                // Only this phone is passed to the upload screen, as a one-item list of its source
                // and jzy code.
                channels.add(new InstanceChannelData(instance.getSource(), instance.getJzyCode()));
                Intent intent = new Intent(getContext(), UploadManagerActivity.class);
                intent.putParcelableArrayListExtra("instances", channels);
                startActivity(intent);
                break;
            case 5:
                takeScreenshot();
                break;
            case 6:
                new OperatorDialog.OperatorDialogBuilder(getContext(), bgsSdk).show();
                break;
            case 7:
                confirm(R.string.instance_reboot_title, R.string.instance_reboot_content, () ->
                        new HttpPostRequest(this).api(new BdInstanceRebootApi().setPadCodes(padCodes()))
                                .request(new CommandCallback<HttpData<List<BdInstanceRebootApi.Bean>>>(R.string.instance_reboot_tips) {}));
                break;
            case 8:
                // Stops the stream before finishing rather than leaving it to onDestroy.
                bgsSdk.stop();
                finish();
                break;
            case 9:
                showInstanceList();
                break;
        }
    }

    public final void setStreamQuality(int quality) {
        // quality must be between 0 and 3, the range of the arrays; for example, 3 sets 9720 kbps
        // and stores 3 for the next launch.
        bgsSdk.setQuality(QUALITY_KBPS[quality]);
        toast("画质已切换至" + QUALITY_NAMES[quality]);
        cache.encode("instance_hd", quality);
        updateQualityLabel();
    }

    public final void updateQualityLabel() {
        // The label shows level 0 when nothing is stored.
        hdQualityView.setText(QUALITY_NAMES[cache.decodeInt("instance_hd", 0)]);
    }

    public final void applyMenuVisibility() {
        // The navigation bar defaults to shown and the menu defaults to the floating icon, with
        // both fixed bars hidden.
        navigationBar.setVisibility(cache.decodeBool("instance_show_navigation_key", true) ? View.VISIBLE : View.GONE);
        boolean fixed = cache.decodeBool("instance_menu_mode", false);
        if (!fixed) showMenuPopup();
        horizontalMenu.setVisibility(fixed ? View.VISIBLE : View.GONE);
        verticalMenu.setVisibility(fixed ? View.VISIBLE : View.GONE);
    }

    public final void showMenuPopup() {
        // Cancels existing popup menus before building the icon popup whose tap opens the menu
        // dialog.
        PopupMenu.cancelAll();
        PopupOptions menuOption = new PopupOptionsImpl(0);
        menuOption.enabled = false;
        new PopupMenu<>(this)
                .setContentView(R.layout.instance_play_menu_icon)
                .setGravity(3)
                .setYOffset(200)
                .setDraggable(menuOption)
                .setOnClickListener(android.R.id.icon, (PopupMenu.PopupMenuItemListener<ImageView>) (menu, item) -> showMenuDialog())
                .show();
    }

    // ==================== 手机控制 ====================

    private void confirm(int title, int content, Runnable action) {
        MessageDialogs.MessageDialogBuilder builder = new MessageDialogs.MessageDialogBuilder(getActivity());
        builder.titleView.setText(getString(title));
        builder.messageView.setText(getString(content));
        builder.confirmView.setText(getString(R.string.common_confirm));
        builder.setCancel(getString(R.string.common_cancel)).listener = new MessageDialogs.MessageListener() {
            @Override
            public void onConfirm(BaseDialog dialog) {
                // The action runs only on confirm.
                action.run();
            }
        };
        builder.show();
    }

    /** A reboot or reset reply (T, the reply type the request parses): on code 200 its tip, then the home screen after 1 s. */
    private abstract class CommandCallback<T extends HttpData<?>> extends HttpCallback<T> {
        private final int tips;

        CommandCallback(int tips) {
            // Passes the activity as listener, so start and end events still reach it, while
            // failure and success are handled here.
            super(BdInstancePlayActivity.this);
            this.tips = tips;
        }

        @Override
        public void onFail(Exception e) {
            ToastUtil.show("操作失败，请稍后重试");
        }

        @Override
        public void onSucceed(T result) {
            // A null reply or any code other than 200 counts as failure.
            if (result == null || result.getCode() != 200) {
                ToastUtil.show("操作失败，请稍后重试");
                return;
            }
            ToastUtil.show(getString(tips));
            postDelayed(() -> {
                Context context = AppContext.getInstance().context;
                Intent intent = new Intent(context, HomeActivity.class);
                // NEW_TASK allows starting from a non-activity context, and CLEAR_TASK empties the
                // task so back cannot return to the player.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startActivity(intent);
                finish();
            }, 1000);
        }
    }

    public final void takeScreenshot() {
        // Asks the backend for a screenshot of this phone; only the first URL of the success list
        // is saved.
        new HttpPostRequest(this).api(new GetBdSysScreenshotApi().setInstanceCodes(padCodes()).setSource(instance.getSource()))
                .request(new HttpCallback<HttpData<GetBdSysScreenshotApi.Bean>>(this) {
                    @Override
                    public void onFail(Exception e) {
                        ToastUtil.show("操作失败，请稍后重试");
                    }

                    @Override
                    public void onSucceed(HttpData<GetBdSysScreenshotApi.Bean> result) {
                        // A missing reply, a code other than 200, missing data or an empty success
                        // list counts as failure.
                        if (result == null || result.getCode() != 200 || result.getData() == null
                                || result.getData().getSuccessList() == null || result.getData().getSuccessList().isEmpty()) {
                            ToastUtil.show("操作失败，请稍后重试");
                            return;
                        }
                        ToastUtil.show("截图成功，正在保存至相册");
                        String url = result.getData().getSuccessList().get(0).getScreenshotUrl();
                        // Download and decoding run on the ThreadPool executor, off the main
                        // thread; the toasts go back to it through runOnUiThread.
                        ThreadPool.getExecutor().execute(() -> {
                            try (InputStream in = new URL(url).openStream()) {
                                // A null from insertImage counts as not saved; any exception from
                                // the URL, the stream or the insert shows the failure toast
                                // instead.
                                boolean saved = MediaStore.Images.Media.insertImage(getContentResolver(),
                                        BitmapFactory.decodeStream(in), "", "") != null;
                                runOnUiThread(() -> ToastUtil.show(saved ? "截图成功，已保存至相册" : "截图失败"));
                            } catch (Exception e) {
                                runOnUiThread(() -> ToastUtil.show("截图失败"));
                            }
                        });
                    }
                });
    }

    // ==================== 切换云手机 ====================

    public final void showInstanceList() {
        // A GET whose reply is not wrapped in HttpData: the bean carries its own code and rows.
        new HttpGetRequest(this).api(new GetInstanceGroupApi()).request(new HttpCallback<GetInstanceGroupApi.Bean>(this) {
            @Override
            public void onSucceed(GetInstanceGroupApi.Bean body) {
                // On failure only a toast appears, and the current stream keeps running.
                if (body == null || body.getCode() != 200 || body.getRows() == null || body.getRows().isEmpty()) {
                    toast("获取列表失败，请稍后重试");
                    return;
                }
                // The picked list replaces instances first, so the index refers to the dialog's
                // list; passing false for isChange means no switch toast.
                new InstanceSelectDialogs.InstanceSelectDialog(getContext(), (list, value) -> {
                    instances = list;
                    switchToInstance(value, false);
                }, BdInstancePlayActivity.this).setInstances(body.getRows()).show();
            }
        });
    }

    /** Finishes this screen and opens the player that matches the phone's source. */
    public final void switchToInstance(int targetIndex, boolean isChange) {
        // finish only marks the activity as finishing; the code below still runs and starts the
        // next player.
        finish();
        InstanceData target = instances.get(targetIndex);
        // Source 1 reopens this class, source 2 opens HyInstancePlayActivity, and any other value
        // opens ByInstancePlayActivity.
        Intent intent = new Intent(getContext(), target.getSource() == 1 ? BdInstancePlayActivity.class
                : target.getSource() == 2 ? HyInstancePlayActivity.class : ByInstancePlayActivity.class);
        // The position travels as a string because initData reads it with Integer.parseInt; the
        // whole list travels so the next player can step by index.
        intent.putExtra("position", targetIndex + "");
        intent.putExtra("instances", instances);
        // Added only for previous and next; this class reads it as isChangeMode.
        if (isChange) intent.putExtra("isChange", true);
        startActivity(intent);
        // Zero animations make the swap between players immediate.
        overridePendingTransition(0, 0);
    }
}
