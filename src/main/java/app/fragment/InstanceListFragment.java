/*
 * Shows one page at a time of the instances in the chosen group, and runs per-instance actions
 * such as reboot, reset, rename and screenshot. A load starts in requestInstances, which runs
 * fetchInstanceList on ThreadPool's executor. The rows it gets pass through filterByStatus and
 * then loadScreenshots, which attaches screenshot URLs and either replaces or appends the adapter
 * data. The page state is shared across calls: adapter.pageNumber, instanceCount (the server
 * total), statusFilter and instanceGroup, plus the account_cache MMKV keys for view model and
 * sort. Menu actions go through confirm dialogs to InstanceUtil calls, and most successes reload
 * page 1 through initData. Tapping an item checks permissions and the stored agreement flag before
 * it opens the player activity chosen by the item's source.
 */
package app.fragment;

import app.common.PermissionCallback;
import app.dialog.CommonDialog;
import app.dialog.MessageDialogs;
import app.dialog.InputDialog;
import app.dialog.InstanceDetailDialog;
import app.dialog.InstanceMenuDialog;
import app.dialog.InstanceSiftDialogs;
import app.dialog.MenuDialog;
import app.dialog.PhoneDialog;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;

import adapter.InstanceListAdapter;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.vellara.ysj.R;
import com.vellara.ysj.http.api.GetInstanceGroupApi;
import com.vellara.ysj.http.api.LogoutApi;
import com.vellara.ysj.http.model.HttpData;
import com.vellara.ysj.http.model.InstanceChannelData;
import com.vellara.ysj.http.model.InstanceData;
import com.vellara.ysj.http.model.InstanceGroupData;
import com.vellara.ysj.http.model.ScreenInstance;
import com.vellara.ysj.http.util.InstanceUtil;
import com.vellara.ysj.ui.activity.BdInstancePlayActivity;
import com.vellara.ysj.ui.activity.ByInstancePlayActivity;
import com.vellara.ysj.ui.activity.HomeActivity;
import com.vellara.ysj.ui.activity.HyInstancePlayActivity;
import com.vellara.ysj.ui.activity.LoginActivity;
import com.vellara.ysj.ui.activity.PurchaseActivity;
import com.vellara.ysj.ui.activity.UploadManagerActivity;
import com.vellara.ysj.widget.StatusLayout;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.tencent.mmkv.MMKV;

import com.hjq.permissions.XXPermissions;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import base.BaseDialog;
import base.BaseRecyclerAdapter;
import base.BasePopupWindow;

import okhttp3.Call;

import action.StatusLayoutOwner;

import androidx.annotation.NonNull;

import app.popup.ListPopup;

import callback.HttpCallback;

import toast.ToastUtil;

import request.HttpPostRequest;
import request.HttpRequest;

import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

import rc.PermissionConstants;

import aop.SingleClick;

import base.BaseBindingFragment;

import manager.AppContext;
import manager.ThreadPool;

import log.Logger;
import config.HttpConfig;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

import permission.Permission;

/**
 * Paged list of instances for the current group. Page size is the stored view model times 5.
 * instanceCount holds the server total. statusFilter filters rows by online or maintain status on
 * the client after each page arrives.
 */
public final class InstanceListFragment extends BaseBindingFragment<HomeActivity>
        implements BaseRecyclerAdapter.OnItemClickListener, BaseRecyclerAdapter.OnItemChildClickListener,
        StatusLayoutOwner, OnRefreshLoadMoreListener {

    public InstanceListFragment() {
    }

    /**
     * These static forwarders let the listener and callback classes in this package reach the
     * fragment's members; ScreenshotPermissionCallback and WifiConfirmListener use them. Each
     * forwarder only delegates to the matching instance method or field.
     */
    public static void requestScreenshot(InstanceListFragment f, ArrayList<InstanceChannelData> l) {
        f.captureScreenshots(l);
    }

    public static void notifyLoadFailed(InstanceListFragment f) {
        f.showLoadFailure();
    }

    public static void sortByExpireAsc(InstanceListFragment f) {
        f.saveSortByExpireAsc();
    }

    public static void sortByNameAsc(InstanceListFragment f) {
        f.saveSortByNameAsc();
    }

    public static void sortByExpireDesc(InstanceListFragment f) {
        f.saveSortByExpireDesc();
    }

    public static void openPlayerAt(InstanceListFragment f, int pos) {
        f.openPlayer(pos);
    }

    /**
     * Calls fetchInstanceList directly on the calling thread. Unlike requestInstances, it does not
     * reset the UI and does not hop to the thread pool.
     */
    private void runInstanceRequest(int page, int count, int groupId, int loadMode) {
        fetchInstanceList(page, count, groupId, loadMode);
    }

    /**
     * Dispatches the action chosen in the per-instance menu. Each branch acts on a single instance
     * identified by source and code, and action numbers outside 0 to 7 do nothing.
     */
    private void handleMenuAction(int action, String code, String name, int source) {
        switch (action) {
            // reboot
            case 0:
                confirmReboot(code, source);
                break;
            // reset
            case 1:
                confirmReset(code, source);
                break;
            // upload files to the instance
            case 2: {
                // The upload screen receives a one-element channel list under the "instances"
                // extra.
                ArrayList<InstanceChannelData> channels = new ArrayList<>();
                channels.add(new InstanceChannelData(source, code));
                Intent intent = new Intent(getContext(), UploadManagerActivity.class);
                intent.putParcelableArrayListExtra("instances", channels);
                startActivity(intent, null);
                break;
            }
            // rename
            case 3:
                showRenameDialog(code, name, source);
                break;
            // new device with network settings
            case 4: {
                PhoneDialog.PhoneDialogBuilder dialog = new PhoneDialog.PhoneDialogBuilder(getContext());
                String title = getString(R.string.phone_title);
                dialog.titleView.setText(title);
                // The listener forwards the entered ssid and password to confirmWifiChange, which
                // asks a second time before anything is sent.
                dialog.listener = new WifiConfirmListener(this, code, source);
                dialog.show();
                break;
            }
            // screenshot
            case 5: {
                Context context = getContext();
                // Four storage and media permissions are requested together.
                // ScreenshotPermissionCallback ignores a partial grant and asks the server for a
                // screenshot only when all four are granted.
                new XXPermissions(context)
                        .permission(PermissionConstants.readStoragePermission())
                        .permission(PermissionConstants.writeStoragePermission())
                        .permission(PermissionConstants.readImagesPermission())
                        .permission(PermissionConstants.readVideoPermission())
                        .request(new ScreenshotPermissionCallback(this, source, code));
                break;
            }
            // change device
            case 6:
                showChangeDialog(code, source);
                break;
            // cancel share
            case 7:
                cancelShare(code, source);
                break;
            default:
                break;
        }
    }

    /**
     * Requests the page after adapter.pageNumber in append mode 1, with the same page size as
     * initData. Example: a stored view model of 3 (also the default) gives 15 rows, so with
     * pageNumber 2 page 3 of 15 rows is fetched.
     */
    private void loadNextPage() {
        int nextPage = adapter.pageNumber + 1;
        int size = MMKV.mmkvWithID("account_cache").decodeInt("account_user_view_model", 3) * 5;
        int groupId = (instanceGroup != null) ? instanceGroup.getGroupId() : 0;
        requestInstances(nextPage, size, groupId, 1);
    }

    private void reloadInstances() {
        initData();
    }

    /**
     * The title shows the server total from instanceCount, not the number of rows that passed the
     * status filter.
     */
    private void updateFilterCount() {
        if (getTitleBar() != null) {
            getTitleBar().setRightTitle(String.format(getString(R.string.instance_sift_count), String.valueOf(instanceCount)));
        }
    }

    /**
     * The retry view argument is not used. The status layout goes back to loading and page 1 is
     * fetched again.
     */
    private void retryLoad(StatusLayout l) {
        showLoading();
        initData();
    }

    /**
     * The dialog argument is ignored; only the list and the new name reach renameInstances.
     */
    private void renameInstancesFrom(ArrayList<InstanceChannelData> dataList, BaseDialog d, String name) {
        renameInstances(dataList, name);
    }

    public static InstanceListFragment newInstance() {
        return new InstanceListFragment();
    }

    public static InstanceListFragment newInstanceWithGroup(FragmentSwitchListener l) {
        return new InstanceListFragment(l);
    }

    public static InstanceListAdapter getAdapter(InstanceListFragment f) {
        return f.adapter;
    }

    public static int getInstanceCount(InstanceListFragment f) {
        return f.instanceCount;
    }

    public static FragmentSwitchListener getGroupPicker(InstanceListFragment f) {
        return f.groupPicker;
    }

    public static RecyclerView getRecyclerView(InstanceListFragment f) {
        return f.recyclerView;
    }

    public static SmartRefreshLayout getRefreshLayout(InstanceListFragment f) {
        return f.refreshLayout;
    }

    public static InstanceGroupData getInstanceGroup(InstanceListFragment f) {
        return f.instanceGroup;
    }

    public static int getStatusFilter(InstanceListFragment f) {
        return f.statusFilter;
    }

    public static void setInstanceCount(InstanceListFragment f, int v) {
        f.instanceCount = v;
    }

    public static void setInstanceGroup(InstanceListFragment f, InstanceGroupData v) {
        f.instanceGroup = v;
    }

    public static void setStatusFilter(InstanceListFragment f, int v) {
        f.statusFilter = v;
    }

    public static void loadScreenshotsFor(InstanceListFragment f, int mode, List l) {
        f.loadScreenshots(mode, l);
    }

    public static void rebootInstanceAt(InstanceListFragment f, String code, int source) {
        f.rebootInstance(code, source);
    }

    public static Bitmap downloadBitmapFor(InstanceListFragment f, String url) {
        return f.downloadBitmap(url);
    }

    public static List filterInstances(InstanceListFragment f, List l) {
        return f.filterAndTrimInstances(l);
    }

    public static List applyStatusFilter(InstanceListFragment f, List l) {
        return f.filterByStatus(l);
    }

    public static void changeWifi(InstanceListFragment f, String code, int source, String ssid, String pwd) {
        f.sendWifiChange(code, source, ssid, pwd);
    }

    public static void confirmWifiChangeFrom(InstanceListFragment f, String code, int source, String ssid, String pwd) {
        f.confirmWifiChange(code, source, ssid, pwd);
    }

    public static void confirmRebootList(InstanceListFragment f, ArrayList l) {
        f.rebootInstances(l);
    }

    public static void resetInstancesFrom(InstanceListFragment f, ArrayList l) {
        f.resetInstances(l);
    }

    public static void saveBitmapFrom(InstanceListFragment f, Bitmap b) {
        f.saveBitmapToAlbum(b);
    }

    public static void saveScreenshotUrlFrom(InstanceListFragment f, String u) {
        f.saveScreenshotUrl(u);
    }


    public StatusLayout statusLayout;
    public SmartRefreshLayout refreshLayout;
    public RecyclerView recyclerView;
    public InstanceListAdapter adapter;
    public int instanceCount;
    public InstanceGroupData instanceGroup;
    public InstanceMenuDialog.InstanceMenuBuilder actionMenu;
    public MenuDialog.MenuDialogBuilder moreMenu;
    // status filter: 0 online, 1 maintain, 2 normal, 3 offline, negative shows all
    public int statusFilter = -1;
    /**
     * Null when the fragment is built with newInstance(); cleared again when the fragment is
     * destroyed.
     */
    public FragmentSwitchListener groupPicker;

    /**
     * Microphone and camera must both be granted, and a partial grant does nothing. After that,
     * the stored agreement flag decides between opening the player and showing a dialog whose
     * confirm button logs the user out.
     */
    @Override
    public void onItemClick(RecyclerView recyclerView, View itemView, final int position) {
        final Context context = getContext();
        new XXPermissions(context).permission(PermissionConstants.recordAudioPermission()).permission(PermissionConstants.cameraPermission()).request(new PermissionCallback() {
            @Override
            public void onGranted(@NonNull List<Permission> permissions, boolean all) {
                if (!all) {
                    return;
                }
                MMKV userSp = MMKV.mmkvWithID("account_cache");
                boolean agreement = userSp.decodeBool("account_agreement");
                if (!agreement) {
                    MessageDialogs.MessageDialogBuilder builder = new MessageDialogs.MessageDialogBuilder(getActivity());
                    String title = getString(R.string.instance_connect_title);
                    builder.titleView.setText(title);
                    String tips = getString(R.string.instance_connect_tips);
                    builder.messageView.setText(tips);
                    String content = getString(R.string.instance_connect_load);
                    builder.confirmView.setText(content);
                    String cancel = getString(R.string.common_cancel);
                    MessageDialogs.MessageDialogBuilder cancelBuilder = builder.setCancel(cancel);
                    cancelBuilder.listener = new MessageDialogs.MessageListener() {
                        @Override
                        public void onConfirm(BaseDialog d) {
                            // The callbacks ignore the outcome, so the local logout below goes
                            // ahead whether or not the request succeeds.
                            HttpPostRequest postRequest = new HttpPostRequest(InstanceListFragment.this);
                            ((HttpPostRequest) postRequest.api(new LogoutApi())).request(new HttpCallback<HttpData<Void>>(InstanceListFragment.this) {
                                @Override
                                public void onFail(Exception e) {
                                }

                                @Override
                                public void onSucceed(HttpData<Void> result) {
                                }

                                @Override
                                public void onStart(Call call) {
                                }
                            });
                            final MMKV userSp = MMKV.mmkvWithID("account_cache");
                            // Wipes every account_cache key, including view model, sort and
                            // agreement, once the logout request has gone out with the token
                            // header, and then removes that header.
                            userSp.clearAll();
                            //  将本地的token信息删除掉
                            HttpConfig store = HttpConfig.getInstance();
                            String header = "Authorization";
                            store.removeHeader(header);
                            startActivity(LoginActivity.class);
                            AppContext.getInstance().finishAllActivities(LoginActivity.class);
                        }
                    };
                    cancelBuilder.show();
                    return;
                }

                openPlayerAt(InstanceListFragment.this, position);
            }

        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.ysj_fragment;
    }

    /**
     * Last step of a page load. It turns the rows into channels, requests screenshots with fixed
     * arguments, and copies each returned URL onto the first row with the same instance code; rows
     * with no match keep their old URL. Mode 0 replaces the adapter data and any other mode
     * appends to it.
     */
    public final void loadScreenshots(final int mode, final List<InstanceData> list) {
        List<InstanceChannelData> result = toChannelList(list);
        InstanceUtil.screenshotInstances(this, result, 15, 0, "AUTO", 1000, 60 * 60 * 1000, new HttpCallback<HttpData<List<ScreenInstance>>>(this) {

            @Override
            public void onFail(Exception e) {
                super.onFail(e);
            }

            @Override
            public void onSucceed(HttpData<List<ScreenInstance>> result) {
                // A null, failed or empty reply, or a null first entry, ends the load in
                // showEmpty, and this page's rows are never added to the adapter.
                if (result == null || result.getCode() != 200 || result.getData() == null || result.getData().isEmpty() || result.getData().get(0) == null) {
                    InstanceListFragment.this.showEmpty();
                    return;
                }
                List<ScreenInstance> screens = result.getData();
                for (ScreenInstance item : screens) {
                    String url = item.getScreenshotUrl();
                    for (InstanceData v : list) {
                        if (!TextUtils.equals(v.getInstanceCode(), item.getInstanceCode())) {
                            continue;
                        }
                        v.setScreenshotUrl(url);
                        break;
                    }
                }
                // Only an append advances pageNumber; a replace leaves the page counter as it is.
                if (mode == 0) {
                    getAdapter(InstanceListFragment.this).setData(list);
                } else {
                    getAdapter(InstanceListFragment.this).addData(list);
                    InstanceListFragment.this.adapter.pageNumber++;
                }
                // Refresh-layout and status changes are posted to the UI thread because the fetch
                // that led here was started on ThreadPool's executor.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (getRefreshLayout(InstanceListFragment.this).isRefreshing()) {
                            refreshLayout.finishRefresh();
                        } else if (refreshLayout.isLoading()) {
                            refreshLayout.finishLoadMore();
                            // Example: 30 loaded with instanceCount 40 keeps load-more open, while
                            // 40 loaded with instanceCount 40 marks the last page.
                            adapter.lastPage = adapter.getCount() >= instanceCount;
                            refreshLayout.setNoMoreData(adapter.lastPage);
                        }
                        InstanceListFragment.this.showComplete();
                    }

                });
            }

        });
    }

    @Override
    public void initData() {
        // Example of page size: view model 4 gives 20 rows, and a missing key falls back to 3,
        // giving 15 rows. Group id 0 is sent when no group is chosen.
        int viewModel = MMKV.mmkvWithID("account_cache").decodeInt("account_user_view_model", 3);
        int size = viewModel * 5;
        int groupId = (instanceGroup != null) ? instanceGroup.getGroupId() : 0;
        requestInstances(1, size, groupId, 0);
    }

    /**
     * A null reply is ignored and a non-200 reply shows the server message. On success a fixed tip
     * is shown and page 1 is reloaded.
     */
    public final void cancelShare(String code, int source) {
        InstanceUtil.cancelInstanceShare(this, new InstanceChannelData(source, code), new HttpCallback<HttpData<Void>>(this) {
            @Override
            public void onSucceed(HttpData<Void> result) {
                if (result == null) {
                    return;
                }
                if (result.getCode() != 200) {
                    String message = result.getMessage();
                    ToastUtil.show(message);
                    return;
                }
                String tips = getString(R.string.instance_cancel_share_tips);
                ToastUtil.show(tips);
                initData();
            }

        });
    }

    @Override
    public void initView() {
        statusLayout = findViewById(R.id.rl_refresh_status);
        refreshLayout = findViewById(R.id.rl_refresh);
        recyclerView = findViewById(R.id.rv_instance_list);
        // The adapter is built with the same RecyclerView it is then attached to.
        adapter = new InstanceListAdapter(getContext(), recyclerView);
        adapter.setOnItemClickListener(this);
        // Only these two child views reach onItemChildClick. setting_floating opens the action
        // menu, and any other child click goes to the detail dialog.
        adapter.setOnItemChildClickListener(R.id.setting_floating, this);
        adapter.setOnItemChildClickListener(R.id.tv_xushi, this);
        // Whenever the adapter reports a full data change, the title count is rewritten from
        // instanceCount, so it tracks the server total rather than the rows shown.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {

            @Override
            public void onChanged() {
                if (getTitleBar() != null) {
                    String countFormat = getString(R.string.instance_sift_count);
                    String count = String.valueOf(instanceCount);
                    String format = String.format(countFormat, count);
                    getTitleBar().setRightTitle(format);
                }

            }

        });
        recyclerView.setItemAnimator(null);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // pause image loading while the list is dragged
                if (newState == 1) {
                    Glide.with(InstanceListFragment.this).pauseRequests();
                } else {
                    // Idle and settling states resume image requests, so loading picks up again
                    // once the finger lifts.
                    Glide.with(InstanceListFragment.this).resumeRequests();
                }

            }

        });

        refreshLayout.setOnRefreshLoadMoreListener(this);
        // Pull-to-refresh is off and the footer is on. New pages therefore arrive only through
        // onLoadMore, and page 1 reloads go through initData.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadMore(true);
        // Clicks on these four views are handled in onClick.
        setOnClickListener(this, R.id.dv_add_instance, R.id.iv_menu, R.id.iv_sort, R.id.iv_model);
    }

    /**
     * Sends a one-element list through InstanceUtil.changeInstanceDevice and serves as the confirm
     * action of showChangeDialog. A null reply is ignored, a non-200 reply shows the server
     * message, and success shows a tip and reloads page 1.
     */
    public final void rebootInstance(String jzyCode, int source) {
        ArrayList<InstanceChannelData> channels = new ArrayList<>();
        channels.add(new InstanceChannelData(source, jzyCode));
        InstanceUtil.changeInstanceDevice(this, channels, new HttpCallback<HttpData<Void>>(this) {
            @Override
            public void onSucceed(HttpData<Void> result) {
                if (result == null) {
                    return;
                }
                if (result.getCode() != 200) {
                    String message = result.getMessage();
                    ToastUtil.show(message);
                    return;
                }
                String tips = getString(R.string.instance_reboot_tips);
                ToastUtil.show(tips);
                initData();
            }

        });
    }

    /**
     * Copies the stream in 1024-byte chunks until read returns -1. The caller owns both streams
     * and the output is not flushed here.
     */
    public final void copyStream(InputStream i, OutputStream o) throws IOException {
        byte[] b = new byte[1024];
        while (true) {
            int length = i.read(b);
            if (length == -1) {
                return;
            }
            o.write(b, 0, length);
        }
    }

    /**
     * An empty adapter shows a zero count in the title and the empty status view. When rows are
     * already shown, an empty result instead means the end of the list, so load-more is closed and
     * the title is refreshed.
     */
    @Override
    public void showEmpty() {
        if (adapter.getCount() <= 0) {
            String countFormat = getString(R.string.instance_sift_count);
            String zero = String.valueOf(0);
            String format = String.format(countFormat, zero);
            getTitleBar().setRightTitle(format);
            StatusLayoutOwner.super.showEmpty();
        } else {
            adapter.lastPage = true;
            refreshLayout.setNoMoreData(true);
            getActivity().runOnUiThread(() -> {
                updateFilterCount();
            });
        }
    }

    /**
     * Buffers the whole body in memory and then decodes it. It returns null on an I/O error, and
     * BitmapFactory also returns null for bytes it cannot decode. Because this is blocking network
     * I/O, saveScreenshotUrl calls it from the thread pool.
     */
    public final Bitmap downloadBitmap(String url) {
        try {
            URL u = new URL(url);
            BufferedInputStream bufferedInputStream = new BufferedInputStream(u.openStream(), 1024);
            ByteArrayOutputStream arrayOutputStream = new ByteArrayOutputStream();
            BufferedOutputStream out = new BufferedOutputStream(arrayOutputStream, 1024);
            copyStream(bufferedInputStream, out);
            // The flush pushes the BufferedOutputStream's remaining bytes into the byte array
            // before toByteArray reads it.
            out.flush();
            byte[] data = arrayOutputStream.toByteArray();
            return BitmapFactory.decodeByteArray(data, 0, data.length);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Produces one channel per row, in the same order, built from the row's source and jzyCode.
     */
    public final List<InstanceChannelData> toChannelList(List<InstanceData> list) {
        ArrayList<InstanceChannelData> result = new ArrayList<>();
        for (InstanceData item : list) {
            result.add(new InstanceChannelData(item.getSource(), item.getJzyCode()));
        }
        return result;
    }

    /**
     * loadMode 0 is a fresh load: it shows loading, resets the no-more-data flag, closes the
     * header and footer, and clears the adapter before fetching. Any other mode keeps the current
     * rows so the fetched page is appended. The fetch itself runs on ThreadPool's executor.
     */
    public final void requestInstances(final int page, final int count, final int groupId, final int loadMode) {
        if (loadMode == 0) {
            showLoading();
            refreshLayout.resetNoMoreData();
            refreshLayout.closeHeaderOrFooter();
            adapter.clearData();
        }
        ThreadPool.getExecutor().execute(() -> {
            fetchInstanceList(page, count, groupId, loadMode);
        });
    }

    /**
     * Builds the full list handed to the player: current adapter items first, then the fetched
     * rows that pass the status filter beyond the first adapter.getCount() matching rows. Without
     * a filter that prefix is removed from data itself. Example: 15 shown, 40 fetched, no filter
     * gives 15 + 25 rows.
     */
    public final List<InstanceData> filterAndTrimInstances(List<InstanceData> data) {

        // A copy of the shown rows forms the prefix, so the player list lines up with adapter
        // positions.
        List<InstanceData> result = new ArrayList<>(adapter.getData());
        data = filterByStatus(data);
        // When start is 0, nothing is shown yet and the whole filtered list is appended.
        int start = adapter.getCount();
        if (start > 0) {
            // drop the entries the adapter already shows
            data.subList(0, Math.min(start, data.size())).clear();
        }
        result.addAll(data);
        return result;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Release is skipped when no adapter was ever assigned.
        if (adapter != null) {
            adapter.release();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (groupPicker != null) {
            groupPicker = null;
        }
    }

    /**
     * Requests one page. A null or non-200 reply goes to showLoadFailure. Otherwise the server
     * total is stored in instanceCount before the rows are examined, so the title and the
     * load-more check both use it.
     */
    public final void fetchInstanceList(int page, int count, int groupId, int mode) {
        InstanceUtil.listGroupInstances(this, page, count, groupId, new HttpCallback<InstanceUtil.InstanceListBean>(this) {

            @Override
            public void onSucceed(InstanceUtil.InstanceListBean bean) {
                if (bean == null) {
                    Logger.info("GroupInstanceListApi 空值");
                    notifyLoadFailed(InstanceListFragment.this);
                    return;
                }
                if (bean.getCode() != 200) {
                    Logger.info("获取分组内实例列表失败 code：" + bean.getCode() + " msg：" + bean.getMessage());
                    notifyLoadFailed(InstanceListFragment.this);
                    return;
                }
                setInstanceCount(InstanceListFragment.this, bean.getTotal());
                int total = bean.getTotal();
                // A zero total calls showEmpty. If rows are already shown, that marks the end of
                // the list instead of showing the empty view.
                if (total == 0) {
                    Logger.info("分组无实例");
                    InstanceListFragment.this.showEmpty();
                } else {
                    // If every row on a page fails the status filter, the next page is fetched
                    // while more remain; otherwise showEmpty ends the list.
                    List<InstanceData> rows = filterByStatus(bean.getRows());
                    if (rows.isEmpty()) {
                        // Example: page 1, count 15, total 40 gives 15 < 40, so page 2 is fetched;
                        // at page 3, 45 ≥ 40 ends in showEmpty. The long cast keeps the product
                        // from overflowing int.
                        if ((long) page * count < total) {
                            // In append mode the skipped page is counted in pageNumber, so the
                            // next onLoadMore does not ask for it again. A fresh load leaves the
                            // counter alone and continues in append mode.
                            if (mode != 0) {
                                InstanceListFragment.this.adapter.pageNumber++;
                            }
                            fetchInstanceList(page + 1, count, groupId, 1);
                            return;
                        }
                        InstanceListFragment.this.showEmpty();
                        return;
                    }
                    loadScreenshots(mode, rows);
                }
            }

        });
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout layout) {
        // After a one-second delay, page 1 is reloaded.
        postDelayed(() -> {
            initData();
        }, 1000L);
    }

    /**
     * Returns the input list itself when statusFilter is negative; otherwise returns a new list. 0 and
     * 3 test online status, 1 and 2 test maintain status. An empty input always yields a new empty
     * list.
     */
    public final List<InstanceData> filterByStatus(List<InstanceData> data) {
        // A statusFilter of 4 or more matches no case, so every row is dropped and the result is
        // empty.
        List<InstanceData> result = new ArrayList<>();
        for (InstanceData item : data) {
            if (statusFilter < 0) {
                return data;
            }
            switch (statusFilter) {
                case 0:
                    if (TextUtils.equals(item.getOnlineStatus(), "ONLINE")) {
                        result.add(item);
                    }
                    break;
                case 1:
                    if (TextUtils.equals(item.getMaintainStatus(), "MAINTAIN")) {
                        result.add(item);
                    }
                    break;
                case 2:
                    if (TextUtils.equals(item.getMaintainStatus(), "NORMAL")) {
                        result.add(item);
                    }
                    break;
                case 3:
                    if (TextUtils.equals(item.getOnlineStatus(), "OFFLINE")) {
                        result.add(item);
                    }
                    break;
            }
        }
        return result;
    }


    @Override
    public StatusLayout getStatusLayout() {
        return statusLayout;
    }

    @Override
    public void onFail(Exception e) {
        // Logs the error, then shows a toast if rows are already shown, or an error view with
        // retry if none are.
        Logger.error("YsjFragment", e.toString());
        showLoadFailure();
    }

    @Override
    public boolean isStatusBarEnabled() {
        return true;
    }

    /**
     * The password is passed ahead of the ssid in this call. A failure shows the exception text
     * and a null or non-200 reply is silent. On success the reboot tip is shown and page 1 is
     * reloaded.
     */
    public final void sendWifiChange(String jzyCode, int source, String ssid, String pwd) {
        ArrayList<InstanceChannelData> channels = new ArrayList<>();
        channels.add(new InstanceChannelData(source, jzyCode));
        InstanceUtil.newInstanceDevice(getViewLifecycleOwner(), channels, pwd, ssid, new HttpCallback<HttpData<String>>(this) {
            @Override
            public void onFail(Exception e) {
                String message = e.toString();
                ToastUtil.show(message);
            }

            @Override
            public void onSucceed(HttpData<String> result) {
                if (result == null) {
                    return;
                }
                if (result.getCode() != 200) {
                    return;
                }
                String tips = getString(R.string.instance_reboot_tips);
                ToastUtil.show(tips);
                initData();
            }

        });
    }

    /**
     * A second confirmation step for the network change: only the confirm button calls
     * sendWifiChange.
     */
    public final void confirmWifiChange(String code, int source, String ss, String pwd) {
        MessageDialogs.MessageDialogBuilder message = new MessageDialogs.MessageDialogBuilder(getActivity());
        String title = getString(R.string.instance_reboot_title);
        message.titleView.setText(title);
        String content = getString(R.string.instance_new_device_content);
        message.messageView.setText(content);
        String confirm = getString(R.string.common_confirm);
        message.confirmView.setText(confirm);
        String cancel = getString(R.string.common_cancel);
        MessageDialogs.MessageDialogBuilder cd = message.setCancel(cancel);
        cd.listener = new MessageDialogs.MessageListener() {
            @Override
            public void onConfirm(BaseDialog dialog) {
                changeWifi(InstanceListFragment.this, code, source, ss, pwd);
            }

        };
        cd.show();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Image requests pause while the fragment is not in the foreground, and onResume starts
        // them again.
        Glide.with(this).pauseRequests();
    }

    /**
     * Takes the list built by confirmReboot. A failure shows the exception text and a null or
     * non-200 reply is silent. On success a tip is shown and page 1 is reloaded.
     */
    public final void rebootInstances(ArrayList<InstanceChannelData> dataList) {
        InstanceUtil.rebootInstances(getViewLifecycleOwner(), dataList, new HttpCallback<HttpData<List<InstanceUtil.RebootBean>>>(this) {
            @Override
            public void onFail(Exception e) {
                String message = e.toString();
                ToastUtil.show(message);
            }

            @Override
            public void onSucceed(HttpData<List<InstanceUtil.RebootBean>> result) {
                if (result != null) {
                    if (result.getCode() != 200){
                        return;
                    }
                    String tips = getString(R.string.instance_reboot_tips);
                    ToastUtil.show(tips);
                    initData();
                }
            }

        });
    }

    /**
     * A non-200 reply shows the server message. On success a fixed toast is shown and page 1 is
     * reloaded so the new name appears.
     */
    public final void renameInstances(ArrayList<InstanceChannelData> dataList, String newName) {
        InstanceUtil.renameInstance(getViewLifecycleOwner(), dataList, newName, new HttpCallback<InstanceUtil.RenameBean>(this) {
            @Override
            public void onFail(Exception e) {
                String message = e.toString();
                ToastUtil.show(message);
            }

            @Override
            public void onSucceed(InstanceUtil.RenameBean result) {
                super.onSucceed(result);
                if (result.getCode() != 200) {
                    String message = result.getMessage();
                    ToastUtil.show(message);
                    return;
                }
                String update = "修改成功";
                ToastUtil.show(update);
                initData();
            }

        });
    }

    /**
     * Takes the list built by confirmReset and handles replies the same way as rebootInstances,
     * but shows the reset tip.
     */
    public final void resetInstances(ArrayList<InstanceChannelData> resetList) {
        InstanceUtil.resetInstances(getViewLifecycleOwner(), resetList, new HttpCallback<HttpData<List<InstanceUtil.ResetBean>>>(this) {
            @Override
            public void onFail(Exception e) {
                String message = e.toString();
                ToastUtil.show(message);
            }

            @Override
            public void onSucceed(HttpData<List<InstanceUtil.ResetBean>> result) {
                if (result == null) {
                    return;
                }
                if (result.getCode() != 200) {
                    return;
                }
                String tips = getString(R.string.instance_reset_tips);
                ToastUtil.show(tips);
                initData();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        Glide.with(this).resumeRequests();
    }


    /**
     * Tries insertImage first, and a non-null result means the image is stored. Otherwise it
     * inserts an empty row into external images and writes the bitmap as PNG at quality 100.
     * Toasts are posted to the attached activity's UI thread because this runs on the thread pool.
     * Any exception, including a null Uri from insert, ends in printStackTrace.
     */
    public final void saveBitmapToAlbum(final Bitmap bitmap) {
        if (bitmap == null) {
            Logger.info("ysjfragment bitmap == null");
            return;
        }
        String result = MediaStore.Images.Media.insertImage(getContext().getContentResolver(), bitmap, "", "");
        if (result != null) {
            return;
        }
        try {
            ContentValues values = new ContentValues();
            ContentResolver resolver = getContext().getContentResolver();
            Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            Uri imageUri = resolver.insert(uri, values);
            String uriString = imageUri.toString();
            if (TextUtils.isEmpty(uriString)) {
                return;
            }
            ContentResolver contentResolver = getContext().getContentResolver();
            OutputStream outputStream = contentResolver.openOutputStream(imageUri);
            Bitmap.CompressFormat format = Bitmap.CompressFormat.PNG;
            int quality = 100;
            boolean success = bitmap.compress(format, quality, outputStream);
            if (success) {
                getAttachActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String tips = "截图成功，已保存至相册";
                        ToastUtil.show(tips);
                    }

                });
            } else {
                getAttachActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String tips = "截图失败";
                        ToastUtil.show(tips);
                    }

                });
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The download and the media-store write both run on ThreadPool's executor, away from the
     * caller's thread.
     */
    public final void saveScreenshotUrl(String url) {
        ThreadPool.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                InstanceListFragment fragment = InstanceListFragment.this;
                fragment.saveBitmapToAlbum(downloadBitmapFor(fragment, url));
            }
        });
    }


    /**
     * The request uses fixed arguments. Only the first returned entry's URL is saved, even for a
     * list of several channels. A null, non-200 or empty reply is silent.
     */
    public final void captureScreenshots(ArrayList<InstanceChannelData> dataList) {
        InstanceUtil.screenshotInstances(this, dataList, 100, 0, "ONCE", 5 * 1000, 60 * 60 * 1000, new HttpCallback<HttpData<List<ScreenInstance>>>(this) {

            @Override
            public void onSucceed(HttpData<List<ScreenInstance>> result) {
                if (result == null) {
                    return;
                }
                if (result.getCode() != 200 || result.getData() == null || result.getData().isEmpty()) {
                    return;
                }
                getAttachActivity().runOnUiThread(() -> ToastUtil.show("截图成功，正在保存至相册"));
                saveScreenshotUrlFrom(InstanceListFragment.this, result.getData().get(0).getScreenshotUrl());
            }

            @Override
            public void onFail(Exception e) {
                String message = e.toString();
                ToastUtil.show(message);
            }

        });
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stopping hides any waiting dialog, such as the one fetchInstanceGroups opens in onStart.
        hideDialog();
    }

    /**
     * The confirm button calls rebootInstance, which sends the change-device request.
     */
    public final void showChangeDialog(String code, int source) {
        new ArrayList<InstanceChannelData>().add(new InstanceChannelData(source, code));
        MessageDialogs.MessageDialogBuilder builder = new MessageDialogs.MessageDialogBuilder(getActivity());
        String title = getString(R.string.instance_change);
        builder.titleView.setText(title);
        String content = getString(R.string.instance_change_content);
        builder.messageView.setText(content);
        String confirm = getString(R.string.common_confirm);
        builder.confirmView.setText(confirm);
        String cancel = getString(R.string.common_cancel);
        MessageDialogs.MessageDialogBuilder cd = builder.setCancel(cancel);
        cd.listener = new MessageDialogs.MessageListener() {
            @Override
            public void onConfirm(BaseDialog dialog) {
                rebootInstanceAt(InstanceListFragment.this, code, source);
            }
        };
        cd.show();
    }

    /**
     * With rows shown, a toast and finishing load-more keep the current list. With none, the error
     * status view appears and its retry calls retryLoad.
     */
    public final void showLoadFailure() {
        boolean hasItems = adapter.getCount() > 0;
        if (hasItems) {
            ToastUtil.show("加载失败，请稍后重试");
            refreshLayout.finishLoadMore();
            return;
        }
        showError((StatusLayout retryView) -> {
            retryLoad(retryView);
        });
    }

    /**
     * The one-element list is built before the dialog and captured by the confirm listener, which
     * passes it to rebootInstances.
     */
    public final void confirmReboot(String code, int source) {
        ArrayList<InstanceChannelData> channels = new ArrayList<>();
        channels.add(new InstanceChannelData(source, code));
        MessageDialogs.MessageDialogBuilder builder = new MessageDialogs.MessageDialogBuilder(getActivity());
        String title = getString(R.string.instance_reboot_title);
        builder.titleView.setText(title);
        String content = getString(R.string.instance_reboot_content);
        builder.messageView.setText(content);
        String confirm = getString(R.string.common_confirm);
        builder.confirmView.setText(confirm);
        String cancel = getString(R.string.common_cancel);
        MessageDialogs.MessageDialogBuilder cd = builder.setCancel(cancel);
        cd.listener = new MessageDialogs.MessageListener() {
            @Override
            public void onConfirm(BaseDialog d) {
                confirmRebootList(InstanceListFragment.this, channels);
            }

        };
        cd.show();
    }

    @Override
    public void onItemChildClick(RecyclerView recyclerView, View itemView, int position) {
        // The tapped row is looked up by adapter position before the child view id decides which
        // branch runs.
        final InstanceData entity = adapter.getItem(position);
        if (itemView.getId() == R.id.setting_floating) {
            // The menu is built once and kept in actionMenu. It is then bound to the current row
            // on each show, and its callback routes to handleMenuAction.
            if (actionMenu == null) {
                actionMenu = new InstanceMenuDialog.InstanceMenuBuilder(getContext(), (action, code, name, source) -> {
                    handleMenuAction(action, code, name, source);
                });
            }

            actionMenu.bind(entity).show();
            return;
        }


        // Rows with auth "2" get a fixed toast and no detail dialog.
        if (entity.getAuth().equals("2")) {
            ToastUtil.show("被共享设备不可续费");
            return;
        }
        new InstanceDetailDialog.Builder(getContext(), entity).show();
    }

    /**
     * The input is prefilled with the current name. Whatever text is confirmed goes to
     * renameInstances, with no trimming or empty check here.
     */
    public final void showRenameDialog(String code, String name, int source) {
        ArrayList<InstanceChannelData> data = new ArrayList<>();
        data.add(new InstanceChannelData(source, code));

        InputDialog.InputDialogBuilder dialog = new InputDialog.InputDialogBuilder(getActivity());
        String title = getString(R.string.instance_change_name_title);
        dialog.titleView.setText(title);
        CommonDialog.Builder inputDialog = dialog.setInputText(name);
        String confirm = getString(R.string.common_confirm);
        inputDialog.confirmView.setText(confirm);
        String cancel = getString(R.string.common_cancel);
        InputDialog.InputDialogBuilder cancelDialog = (InputDialog.InputDialogBuilder) inputDialog.setCancel(cancel);
        cancelDialog.setListener((baseDialog, newName) -> {
            renameInstances(data, newName);
        });
        cancelDialog.show();
    }

    /**
     * Mirrors confirmReboot: the captured one-element list goes to resetInstances on confirm.
     */
    public final void confirmReset(String code, int source) {
        ArrayList<InstanceChannelData> channels = new ArrayList<>();
        channels.add(new InstanceChannelData(source, code));
        MessageDialogs.MessageDialogBuilder builder = new MessageDialogs.MessageDialogBuilder(getActivity());
        String title = getString(R.string.instance_reset_title);
        builder.titleView.setText(title);
        String content = getString(R.string.instance_reset_content);
        builder.messageView.setText(content);
        String confirm = getString(R.string.common_confirm);
        builder.confirmView.setText(confirm);
        String cancel = getString(R.string.common_cancel);
        MessageDialogs.MessageDialogBuilder cd = builder.setCancel(cancel);
        cd.listener = new MessageDialogs.MessageListener() {
            @Override
            public void onConfirm(BaseDialog d) {
                resetInstancesFrom(InstanceListFragment.this, channels);
            }

        };
        cd.show();
    }

    /**
     * A waiting dialog shows while the group list loads. The filter dialog appears only when the
     * reply has at least one group, with the current group and statusFilter preselected.
     * Confirming stores both and reloads page 1, and the status is then applied on the client to
     * each page.
     */
    public final void fetchInstanceGroups() {
        GetInstanceGroupApi groupApi = new GetInstanceGroupApi();

        ((HttpRequest) new HttpRequest(this).api(groupApi)).request(new HttpCallback<GetInstanceGroupApi.Bean>(this) {
            @Override
            public void onFail(Exception e) {
                super.onFail(e);
                InstanceListFragment.this.hideDialog();
            }

            @Override
            public void onSucceed(GetInstanceGroupApi.Bean bean) {
                if (bean == null) {
                    return;
                }
                if (bean.getCode() != 200) {
                    return;
                }
                if (bean.getRows() == null || bean.getRows().isEmpty()) {
                    return;
                }
                InstanceSiftDialogs.InstanceSiftDialog dialog = new InstanceSiftDialogs.InstanceSiftDialog(getContext(), InstanceListFragment.this).setGroups(bean.getRows());
                dialog.groupAdapter.selectGroup(instanceGroup);
                dialog.statusAdapter.select(statusFilter);
                dialog.confirmListener = new SiftConfirmListener() {
                    @Override
                    public void onConfirm(InstanceGroupData groupData, int status) {
                        setInstanceGroup(InstanceListFragment.this, groupData);
                        InstanceListFragment.this.statusFilter = status;
                        initData();
                    }
                };
                dialog.show();
                InstanceListFragment.this.hideDialog();
            }

            @Override
            public void onStart(Call call) {
                InstanceListFragment.this.showDialog();
            }

        });
    }

    /**
     * Example: with 40 loaded and instanceCount 40, the footer finishes at once and load-more is
     * closed. Otherwise loadNextPage runs after one second.
     */
    @Override
    public void onLoadMore(@NonNull RefreshLayout layout) {
        Logger.info("loadmore");
        int loadedCount = adapter.getCount();
        boolean noMore = loadedCount >= instanceCount;
        if (noMore) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    getRefreshLayout(InstanceListFragment.this).finishLoadMore();
                    adapter.lastPage = true;
                    refreshLayout.setNoMoreData(true);
                }
            });
            return;
        }
        postDelayed(() -> {
            loadNextPage();
        }, 1000L);
    }

    /**
     * Each sort saver writes a field name and a direction under account_cache. The logout path's
     * clearAll wipes them along with the other keys.
     */
    public final void saveSortByExpireAsc() {
        MMKV mmkv = MMKV.mmkvWithID("account_cache");
        mmkv.encode("account_user_sort_name", "expireTime");
        mmkv.encode("account_user_sort_type", "ascending");
    }

    public final void saveSortByNameAsc() {
        MMKV mmkv = MMKV.mmkvWithID("account_cache");
        mmkv.encode("account_user_sort_name", "name");
        mmkv.encode("account_user_sort_type", "ascending");
    }

    @SingleClick
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dv_add_instance:
                startActivity(PurchaseActivity.class);
                break;
            case R.id.iv_menu:
                if (moreMenu == null) {
                    moreMenu = new MenuDialog.MenuDialogBuilder(getAttachActivity());
                }
                moreMenu.show();
                break;
            case R.id.iv_model: {
                // The four entries map positions 0 to 3 to view models 1 to 4. initData then
                // requests the view model times 5 rows.
                ListPopup.Builder listPopup = new ListPopup.Builder(v.getContext())
                        .setList("主图", "4宫格", "9宫格", "16宫格");
                // 设置偏移量
                listPopup.xOffset = v.getWidth() / 4;
                listPopup.listener = new ListPopup.OnListener() {
                    @Override
                    public void onSelected(BasePopupWindow dialog, int position, Object data) {
                        // The adapter is cleared before any mode change, so no rows from the old
                        // layout remain.
                        getAdapter(InstanceListFragment.this).clearData();
                        switch (position){
                            case 0:
                                MMKV.mmkvWithID("account_cache").encode("account_user_view_model", 1);
                                // The main view hands off through groupPicker with index 0 and
                                // returns without reloading. This needs groupPicker to be set,
                                // which happens only with the listener constructor.
                                InstanceListFragment.this.groupPicker.onFragmentSwitch(0, InstanceListFragment.this);
                                return;
                            case 1:
                                MMKV.mmkvWithID("account_cache").encode("account_user_view_model", 2);
                                // The column count equals the view model. Example: 4 columns gives
                                // a page size of 20, which is five full rows.
                                recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
                                break;
                            case 2:
                                MMKV.mmkvWithID("account_cache").encode("account_user_view_model", 3);
                                recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
                                break;
                            case 3:
                                MMKV.mmkvWithID("account_cache").encode("account_user_view_model", 4);
                                recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4));
                                break;
                            default:
                                break;
                        }
                        // Only the grid modes reach this reload.
                        initData();
                    }
                };
                listPopup.showAsDropDown(v);
                break;
            }
            case R.id.iv_sort: {
                // Positions 0 to 2 map to name ascending, expire ascending and expire descending.
                // Any choice is saved and then page 1 is reloaded.
                ListPopup.Builder listPopup = new ListPopup.Builder(getContext())
                        .setList("名称排序", "时间正序", "时间倒序");
                // 设置偏移量
                listPopup.xOffset = v.getWidth() / 4;
                listPopup.listener = new ListPopup.OnListener() {
                    @Override
                    public void onSelected(BasePopupWindow dialog, int position, Object data) {
                        switch (position) {
                            case 0:
                                sortByNameAsc(InstanceListFragment.this);
                                break;
                            case 1:
                                sortByExpireAsc(InstanceListFragment.this);
                                break;
                            case 2:
                                sortByExpireDesc(InstanceListFragment.this);
                                break;

                            default:
                                break;
                        }
                        initData();
                    }
                };
                listPopup.showAsDropDown(v);
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onLeftClick(View v) {
        // The left title action reloads page 1, and the right one opens the group and status
        // filter.
        initData();
    }

    @Override
    public void onRightClick(View v) {
        fetchInstanceGroups();
    }

    public final void saveSortByExpireDesc() {
        MMKV mmkv = MMKV.mmkvWithID("account_cache");
        mmkv.encode("account_user_sort_name", "expireTime");
        mmkv.encode("account_user_sort_type", "descending");
    }

    @Override
    public void onStart(Call call) {
    }

    /**
     * Fetches the group list with fixed page and count arguments and merges it with the shown rows
     * through filterAndTrimInstances. Because adapter rows come first in that list, pos points at
     * the same row in it. The player class is chosen by the clicked row's source: 1, 2 or 3.
     */
    public final void openPlayer(final int pos) {
        int groupId = instanceGroup != null ? instanceGroup.getGroupId() : 0;
        InstanceUtil.listGroupInstances(this, 0, 0, groupId, new HttpCallback<InstanceUtil.InstanceListBean>(this) {

            @Override
            public void onSucceed(InstanceUtil.InstanceListBean result) {
                if (result == null) {
                    Logger.info("GroupInstanceListApi 空值");
                    notifyLoadFailed(InstanceListFragment.this);
                    return;
                }
                if (result.getCode() != 200) {
                    Logger.info("获取实例列表失败 code：" + result.getCode() + " msg：" + result.getMessage());
                    notifyLoadFailed(InstanceListFragment.this);
                    return;
                }
                // A zero total is only logged; no toast or navigation follows.
                if (result.getTotal() == 0) {
                    Logger.info("实例数据异常，请稍后重试");
                    return;
                }
                List<InstanceData> rows = filterInstances(InstanceListFragment.this, result.getRows());
                if (rows.isEmpty()) {
                    String tips = "实例数据异常，请稍后重试";
                    ToastUtil.show(tips);
                    return;
                }
                Intent intent = new Intent();
                final InstanceData data = adapter.getItem(pos);
                if (data.getSource() == 1) {
                    intent.setClass(getContext(), BdInstancePlayActivity.class);

                } else if (data.getSource() == 2) {
                    intent.setClass(getContext(), HyInstancePlayActivity.class);
                } else if (data.getSource() == 3) {
                    intent.setClass(getContext(), ByInstancePlayActivity.class);
                }

                // The position travels as a string extra, next to the merged list under
                // "instances".
                String position = "" + pos;
                intent.putExtra("position", position);
                intent.putExtra("instances", (ArrayList<InstanceData>) rows);
                startActivity(intent, null);
            }

        });
    }

    /**
     * The stored listener is what the main-view option in the view-mode popup calls.
     */
    public InstanceListFragment(FragmentSwitchListener listener) {
        groupPicker = listener;
    }
}
