/*
 * Shows the user's cloud instances as a horizontal list of snapping cards that loads five at a
 * time, and sends each card's taps to a player, a detail dialog or a per-instance action menu. A
 * load starts in initData or loadNextPage and goes through loadInstancesPage onto the thread pool.
 * requestInstanceList then fetches one page, filterByStatus narrows it by statusFilter, and
 * loadScreenshots attaches screenshot URLs before it replaces or appends the adapter's items. The
 * fields instanceGroup, statusFilter and instanceCount, with the adapter's pageNumber and
 * lastPage, are the paging state that each step reads or writes. Most actions that change an
 * instance end in initData, which reloads from page 1, and viewing choices such as sort order and
 * grid mode are kept in the account_cache MMKV store.
 */
package app.fragment;

import base.BaseBindingFragment;
import app.dialog.MessageDialogs;
import app.dialog.InputDialog;
import app.dialog.InstanceDetailDialog;
import app.dialog.InstanceMenuDialog;
import app.dialog.InstanceSiftDialogs;
import app.dialog.MenuDialog;
import app.dialog.PhoneDialog;
import callback.HttpCallback;
import app.popup.ListPopup;
import adapter.InstanceAdapter;
import action.StatusLayoutOwner;
import aop.SingleClick;
import base.BaseDialog;
import base.BaseRecyclerAdapter;
import base.BasePopupWindow;
import manager.AppContext;
import manager.ThreadPool;
import app.common.PermissionCallback;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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
import com.scwang.smart.refresh.horizontal.SmartRefreshHorizontal;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.mmkv.MMKV;

import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.hjq.permissions.XXPermissions;
import androidx.annotation.NonNull;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import androidx.recyclerview.widget.LinearSnapHelper;
import com.bumptech.glide.Glide;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import request.HttpGetRequest;
import request.HttpPostRequest;
import log.Logger;
import config.HttpConfig;
import toast.ToastUtil;
import permission.Permission;
import rc.PermissionConstants;

/**
 * Serves as its own item, child-view, click and load-more listener. It is also the status-layout
 * owner, whose empty, loading and error states cover the list when no items are shown.
 */
public final class InstanceHorizontalFragment extends BaseBindingFragment<HomeActivity>
        implements BaseRecyclerAdapter.OnItemClickListener , BaseRecyclerAdapter.OnItemChildClickListener,
                StatusLayoutOwner, OnRefreshLoadMoreListener {

    /**
     * Horizontal refresh container. Only load-more is enabled on it, so its single job is to drive
     * paging through onLoadMore.
     */
    public SmartRefreshHorizontal refreshLayout;
    public RecyclerView recyclerView;
    /**
     * Holds the loading, empty and error states. getStatusLayout returns it so that the
     * StatusLayoutOwner defaults draw into it.
     */
    public StatusLayout statusLayout;
    /**
     * Shows "current of total" for the card nearest the middle of the visible range. It is hidden
     * during a fresh load and shown again once the first page is set.
     */
    public TextView countProportionView;

    /**
     * Holds the loaded instances plus the paging markers pageNumber and lastPage, which the
     * loading methods read and advance.
     */
    public InstanceAdapter adapter;

    /**
     * Built on the first menu tap and reused on every later tap.
     */
    public MenuDialog.MenuDialogBuilder menuDialog;
    /**
     * Created on the first settings tap and reused afterward. Each tap rebinds it to the tapped
     * item, and its callback dispatches on the menu index the user picks.
     */
    public InstanceMenuDialog.InstanceMenuBuilder channelActionDialog;

    /* 分组 */
    public InstanceGroupData instanceGroup;
    /* 根据状态筛选，默认全部传 -1 */
    public int statusFilter = -1;
    /* 实例总数 */
    public int instanceCount;

    /**
     * Uses the no-argument constructor, so viewMode stays null and any grid-mode choice in the
     * model popup reloads this fragment rather than switching away.
     */
    public static InstanceHorizontalFragment create() {
        return new InstanceHorizontalFragment();
    }

    @Override
    public int getLayoutId() {
        return R.layout.ysj_horizontal_fragment;
    }

    @Override
    public void initView() {
        // The views must be looked up before anything below uses them. The adapter is wired up
        // before it is set on the RecyclerView, and the layout manager is attached after that.
        statusLayout = findViewById(R.id.rl_refresh_status);
        refreshLayout = findViewById(R.id.rl_horizontal_refresh);
        recyclerView = findViewById(R.id.rv_instance_hor_list);
        countProportionView = findViewById(R.id.tv_count_proportion);

        adapter = new InstanceAdapter(getContext(), recyclerView);
        adapter.setOnItemClickListener(this);
        // Taps on the settings button and on the renewal text both reach onItemChildClick, which
        // tells them apart by view id.
        adapter.setOnItemChildClickListener(R.id.setting_floating, this);
        adapter.setOnItemChildClickListener(R.id.tv_xushi, this);
        // Whenever the whole data set is reported changed, the title's right text is rewritten
        // with instanceCount. That is the server's total, not the number of items loaded so far.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                if (getTitleBar() != null) {
                    getTitleBar().setRightTitle(String.format(getString(R.string.instance_sift_count), String.valueOf(instanceCount)));
                }
            }
        });
        // With no item animator, change notifications update cards in place without playing
        // animations.
        recyclerView.setItemAnimator(null);
        recyclerView.setAdapter(adapter);
        // 滑动状态改变监听
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // Image loads pause while the finger drags the list and resume on any other scroll
                // state, so both settling and idle restart them.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    Glide.with(InstanceHorizontalFragment.this).pauseRequests();
                } else {
                    Glide.with(InstanceHorizontalFragment.this).resumeRequests();
                    RecyclerView.LayoutManager layoutManager = InstanceHorizontalFragment.this.recyclerView.getLayoutManager();
                    if (layoutManager instanceof LinearLayoutManager) {
                        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
                        int first = linearLayoutManager.findFirstVisibleItemPosition();
                        int last = linearLayoutManager.findLastVisibleItemPosition();
                        // The position text is recomputed only when a scroll stops dragging and a
                        // LinearLayoutManager is present. The update is posted to the activity's
                        // UI thread.
                        getAttachActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // 取当前可见区域中间的位置
                                int mid;
                                // Worked values: first 3 and last 5 give mid 4, shown as 5 of
                                // instanceCount. First 3 and last 4, two partly visible cards,
                                // take last and also show 5. First 0 and last 1 fall to the
                                // average, 0, shown as 1.
                                if (((last - first) != 1) || first == 0) {
                                    mid = (last + first) / 2;
                                } else {
                                    mid = last;
                                }
                                countProportionView.setText(
                                        String.format(getString(R.string.instance_count_proportion), String.valueOf(mid + 1), String.valueOf(instanceCount))
                                );
                            }
                        });
                    }
                }
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        // Cards run sideways. The scroll listener above depends on this LinearLayoutManager to
        // find the visible range.
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);

        // The snap helper settles scrolling on the card nearest the center, which matches the
        // middle position the scroll listener computes.
        new LinearSnapHelper().attachToRecyclerView(recyclerView);

        refreshLayout.setOnRefreshLoadMoreListener(this);
        // Pull-to-refresh is off. Reloads come through initData, and only swiping past the last
        // card triggers onLoadMore.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadMore(true);
        // ClassicsFooter is the indicator shown while the next page loads and when no more data
        // remains.
        refreshLayout.setRefreshFooter(new ClassicsFooter(getContext(), null), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // 设置点击事件
        setOnClickListener(this, R.id.dv_add_instance, R.id.iv_menu, R.id.iv_sort, R.id.iv_model);
    }

    @Override
    public void showEmpty() {
        // With no items, the title count is set to 0 and the shared empty state is drawn. With
        // items already loaded, an empty result means no further page exists, so paging is closed
        // and the title shows instanceCount again.
        if (adapter.getCount() <= 0) {
            getTitleBar().setRightTitle(String.format(getString(R.string.instance_sift_count), String.valueOf(0)));

            StatusLayoutOwner.super.showEmpty();
            return;
        }
        // lastPage and setNoMoreData together mark the list as complete, so the footer reports
        // that no more data remains.
        adapter.lastPage = true;
        refreshLayout.setNoMoreData(true);
        getActivity().runOnUiThread(()->{
            updateCountText();
        });
    }

    /**
     * Writes the same text as the adapter observer does, guarded against a missing title bar.
     */
    private void updateCountText() {
        if (getTitleBar() != null) {
            getTitleBar().setRightTitle(String.format(getString(R.string.instance_sift_count), String.valueOf(instanceCount)));
        }
    }

    @Override
    public boolean isStatusBarEnabled() {
        return true;
    }

    @Override
    public StatusLayout getStatusLayout() {
        return statusLayout;
    }

    @Override
    public void onLeftClick(View view) {
        // The title bar's left action reloads the first page with the current group and status
        // filter.
        initData();
    }

    @Override
    public void onRightClick(View v) {
        // The title bar's right action fetches the groups and opens the filter dialog.
        loadGroupList();
    }

    @Override
    public void onItemClick(RecyclerView recyclerView, View itemView, int position) {
        Context context = getContext();
        // Opening a card first needs camera and microphone permission. A partial grant ends the
        // tap here with nothing shown.
        new XXPermissions(context).permission(PermissionConstants.cameraPermission())
                .permission(PermissionConstants.recordAudioPermission())
                .request(new PermissionCallback() {

                    @Override
                    public void onGranted(@NonNull List<Permission> permissions, boolean all) {
                        if (!all) {
                            return;
                        }
                        // The agreement flag in account_cache decides the path. When decodeBool
                        // finds it false or absent, a dialog is shown whose confirm signs the user
                        // out, and the player is not opened.
                        MMKV kv = MMKV.mmkvWithID("account_cache");
                        boolean isAgree = kv.decodeBool("account_agreement");
                        if (!isAgree) {
                            MessageDialogs.MessageDialogBuilder dialog = new MessageDialogs.MessageDialogBuilder(getActivity());
                            dialog.titleView.setText(getString(R.string.instance_connect_title));
                            dialog.messageView.setText(getString(R.string.instance_connect_tips));
                            dialog.confirmView.setText(getString(R.string.instance_connect_load));
                            dialog.setCancel(getString(R.string.common_cancel));
                            dialog.listener = new MessageDialogs.MessageListener() {
                                @Override
                                public void onConfirm(BaseDialog dialog) {
                                    MMKV kv = MMKV.mmkvWithID("account_cache");
                                    // The logout request is sent with empty callbacks, and the
                                    // steps below run at once without waiting for its reply.
                                    new HttpPostRequest(InstanceHorizontalFragment.this)
                                            .api(new LogoutApi())
                                            .request(new HttpCallback<HttpData<Void>>(InstanceHorizontalFragment.this) {
                                                @Override
                                                public void onStart(Call call) {}
                                                @Override
                                                public void onSucceed(HttpData<Void> result) {}
                                                @Override
                                                public void onFail(Exception e) {}
                                            });
                                    // Clearing account_cache also drops the agreement flag, the
                                    // sort keys and the view model kept there. Removing the
                                    // Authorization header keeps requests built from the shared
                                    // config from carrying it.
                                    kv.clearAll();
                                    HttpConfig.getInstance().removeHeader("Authorization");
                                    startActivity(LoginActivity.class);
                                    // LoginActivity is started before the other activities are
                                    // finished, so it is the one left open.
                                    AppContext.getInstance().finishAllActivities(LoginActivity.class);
                                }
                            };
                            dialog.show();
                            return;
                        }
                        // position is an adapter position. openInstancePlayer reads the tapped
                        // item from the adapter again when its reply arrives.
                        openInstancePlayer(position);
                    }
                });
    }

    @Override
    public void onItemChildClick(RecyclerView recyclerView, View childView, int position) {
        // The item read here is the one the action menu is bound to and the one the detail dialog
        // shows.
        InstanceData data = adapter.getItem(position);
        if (childView.getId() == R.id.setting_floating) {
            if (channelActionDialog == null) {
                channelActionDialog = new InstanceMenuDialog.InstanceMenuBuilder(getContext(),
                        new ResultCallback() {
                            @Override
                            public void onCallback(int index, String instanceCode, String instanceName, int source) {
                                // Menu indices map as follows: 0 showRebootDialog, 1
                                // showResetDialog, 2 the upload screen, 3 showRenameDialog, 4 the
                                // phone dialog, 5 screenshot to gallery, 6 showChangeDialog and 7
                                // cancelShareInstance. Any other index does nothing.
                                switch (index) {
                                    case 0:
                                        showRebootDialog(instanceCode, source);
                                        break;
                                    case 1:
                                        showResetDialog(instanceCode, source);
                                        break;
                                    case 2:
                                        // The upload screen receives a one-entry list under the
                                        // "instances" extra, built from the source and code the
                                        // menu reports.
                                        ArrayList<InstanceChannelData> instances = new ArrayList<>();
                                        instances.add(new InstanceChannelData(source, instanceCode));
                                        Intent intent0 = new Intent(getContext(), UploadManagerActivity.class);
                                        intent0.putParcelableArrayListExtra("instances", instances);
                                        startActivity(intent0, null);
                                        break;
                                    case 3:
                                        showRenameDialog(instanceCode, instanceName, source);
                                        break;
                                    case 4:
                                        // The phone dialog supplies a code and a token.
                                        // showNewDeviceDialog then asks for confirmation before
                                        // bindInstance sends them.
                                        PhoneDialog.PhoneDialogBuilder builder = new PhoneDialog.PhoneDialogBuilder(getContext());
                                        builder.titleView.setText(getString(R.string.phone_title));
                                        builder.listener = new PhoneDialog.PhoneListener() {
                                            @Override
                                            public void onConfirm(BaseDialog dialog, String code, String token) {
                                                showNewDeviceDialog(instanceCode, source, code, token);
                                            }
                                        };
                                        builder.show();
                                        break;
                                    case 5:
                                        Context context = getContext();
                                        // Saving to the gallery needs all four storage and media
                                        // permissions. Anything short of a full grant returns
                                        // silently.
                                        new XXPermissions(context).permission(PermissionConstants.readStoragePermission())
                                                .permission(PermissionConstants.readImagesPermission())
                                                .permission(PermissionConstants.readVideoPermission())
                                                .permission(PermissionConstants.writeStoragePermission())
                                                .request(new PermissionCallback() {

                                                    @Override
                                                    public void onGranted(@NonNull List<Permission> permissions, boolean all) {
                                                        if (!all) {
                                                            return;
                                                        }
                                                        // Any Throwable thrown while starting the capture is
                                                        // reported through Bugly's CrashReport and does not
                                                        // escape the permission callback.
                                                        try {
                                                            ArrayList<InstanceChannelData> instances = new ArrayList<>();
                                                            instances.add(new InstanceChannelData(source, instanceCode));
                                                            captureScreenshot(instances);
                                                        } catch (Throwable e) {
                                                            CrashReport.postCatchedException(e);
                                                        }
                                                    }
                                                });
                                        break;
                                    case 6:
                                        showChangeDialog(instanceCode, source);
                                        break;
                                    case 7:
                                        cancelShareInstance(instanceCode, source);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        });
            }
            channelActionDialog.bind(data).show();
            return;
        }
        // The only other child tap, on the renewal text, is refused for items whose auth is "2",
        // with a toast saying shared devices cannot be renewed. Every other item opens the detail
        // dialog.
        if (adapter.getItem(position).getAuth().equals("2")) {
            ToastUtil.show("被共享设备不可续费");
            return;
        }
        ((InstanceDetailDialog.Builder) new InstanceDetailDialog.Builder(getContext(), data)).show();
    }

    /**
     * Left empty because pull-to-refresh is turned off in initView.
     */
    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        Logger.info("loadmore");
        // When every counted instance is already loaded, the footer is closed and marked finished
        // without sending a request. For example, instanceCount 12 with 12 items loaded ends here,
        // while 10 loaded goes on to fetch the next page.
        if (adapter.getCount() >= instanceCount) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    InstanceHorizontalFragment.this.refreshLayout.finishLoadMore();
                    adapter.lastPage = true;
                    InstanceHorizontalFragment.this.refreshLayout.setNoMoreData(true);
                }
            });
            return;
        }
        // The next page request starts one second later, through the fragment's postDelayed.
        postDelayed(()-> loadNextPage(), 1000L);
    }

    @Override
    public void onStart(Call call) {
    }

    @Override
    public void onFail(Exception e) {
        // Failures reported to the fragment itself are logged. showLoadFailure then picks a toast
        // or the error state, depending on whether any items are loaded.
        Logger.error("YsjHorizontalFragment", e.toString());
        showLoadFailure();
    }

    /**
     * Keeps the input order and builds one channel entry per instance from its source and its
     * jzyCode. loadScreenshots uses it to request screenshots for a page.
     */
    public final List<InstanceChannelData> toChannelList(List<InstanceData> data) {
        ArrayList<InstanceChannelData> instances = new ArrayList<>();
        for (InstanceData instance : data) {
            instances.add(new InstanceChannelData(instance.getSource(), instance.getJzyCode()));
        }
        return instances;
    }

    @Override
    public void initData() {
        // Always a fresh load: page 1, five per page, the selected group's id (or 0 when no group
        // is chosen), and groupType 0, which clears the adapter first.
        loadInstancesPage(1, 5, instanceGroup != null ? instanceGroup.getGroupId() : 0, 0);
    }

    public final void loadScreenshots(int groupType, List<InstanceData> instances) {
        // groupType here is the load kind passed down from loadInstancesPage, not a property of
        // any group. It chooses between replacing and appending in the success path.
        InstanceUtil.screenshotInstances(this, toChannelList(instances), 25, 0,
                "AUTO", 1000, 60 * 60 * 1000,
                new HttpCallback<HttpData<List<ScreenInstance>>>(this) {
                    @Override
                    public void onFail(Exception e) {
                        super.onFail(e);
                    }

                    @Override
                    public void onSucceed(HttpData<List<ScreenInstance>> data) {
                        // A reply counts only when its code is 200 and it carries a non-empty list
                        // whose first entry is non-null. Anything else goes to showEmpty, which,
                        // during an append, closes paging.
                        if (data != null && data.getCode() == 200 &&
                                data.getData() != null && !data.getData().isEmpty() && data.getData().get(0) != null) {
                            // Screenshot entries are matched to instances by instance code. Each
                            // entry sets the first instance with that code, and instances with no
                            // entry keep their existing screenshot URL.
                            for(ScreenInstance screenInstance : data.getData()) {
                                String screenshotUrl = screenInstance.getScreenshotUrl();
                                for (InstanceData instance : instances) {
                                    if (TextUtils.equals(instance.getInstanceCode(), screenInstance.getInstanceCode())) {
                                        instance.setScreenshotUrl(screenshotUrl);
                                        break;
                                    }
                                }
                            }
                            // groupType 0 is a fresh load: it replaces the items and resets the
                            // position text to 1 of instanceCount. Any other value appends and
                            // advances adapter.pageNumber, which loadNextPage reads for the next
                            // page number.
                            if (groupType == 0) {
                                adapter.setData(instances);
                                countProportionView.setText(String.format(getString(R.string.instance_count_proportion), String.valueOf(1), String.valueOf(instanceCount)));
                                countProportionView.setVisibility(View.VISIBLE);
                            } else {
                                adapter.addData(instances);
                                adapter.pageNumber++;
                            }
                            // The refresh layout is updated on the UI thread. A pending load-more
                            // is closed and lastPage recomputed: for example, 10 loaded of 12
                            // keeps paging open, while 12 of 12 closes it.
                            getActivity().runOnUiThread(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            if (refreshLayout.isRefreshing()) {
                                                refreshLayout.finishRefresh();
                                            } else if (refreshLayout.isLoading()) {
                                                refreshLayout.finishLoadMore();
                                                adapter.lastPage = (adapter.getCount() >= instanceCount);
                                                refreshLayout.setNoMoreData(adapter.lastPage);
                                            }
                                            // Hides the loading, empty or error state so that the
                                            // list itself is visible.
                                            showComplete();
                                        }
                                    }
                            );
                        } else {
                            showEmpty();
                        }
                    }
                }
        );
    }

    public final void loadInstancesPage(int page, int pageSize, int groupId, int groupType) {
        // A fresh load (groupType 0) first resets the screen: loading state, hidden position text,
        // footer reset and an emptied adapter. Appends keep the current items. In both cases the
        // request runs on the shared thread pool.
        if (groupType == 0) {
            showLoading();
            countProportionView.setVisibility(View.INVISIBLE);
            refreshLayout.resetNoMoreData();
            refreshLayout.closeHeaderOrFooter();
            adapter.clearData();
        }
        ThreadPool.getExecutor().execute(()-> requestInstanceList(page, pageSize, groupId, groupType));
    }

    public final void requestInstanceList(int page, int pageSize, int groupId, int groupType) {
        // Fetches one page for the group and hands its rows to filterByStatus and then
        // loadScreenshots. It may call itself for the following page when the filter leaves
        // nothing.
        InstanceUtil.listGroupInstances(InstanceHorizontalFragment.this, page, pageSize, groupId,
                new HttpCallback<InstanceUtil.InstanceListBean>(this) {

                    @Override
                    public void onFail(Exception e) {
                        hideDialog();
                        showLoadFailure();
                    }

                    @Override
                    public void onSucceed(InstanceUtil.InstanceListBean data) {
                        hideDialog();
                        // Null or non-200 replies and network errors show the failure state.
                        if (data == null) {
                            Logger.info("GroupInstanceListApi 空值");
                            showLoadFailure();
                            return;
                        }
                        if (data.getCode() != 200) {
                            Logger.info("获取分组内实例列表失败 code：" + data.getCode() + " msg：" + data.getMessage());
                            showLoadFailure();
                            return;
                        }
                        // instanceCount is refreshed from every successful reply. It drives the
                        // title, the position text and the end-of-list checks.
                        instanceCount = data.getTotal();
                        if (data.getTotal() == 0) {
                            Logger.info("分组无实例");
                            showEmpty();
                            return;
                        }
                        // If the filter leaves this page empty, the next page is fetched while
                        // more remain; otherwise showEmpty ends the list.
                        List<InstanceData> list = filterByStatus(data.getRows());
                        if (list.isEmpty()) {
                            // Worked case: page 1, size 5, total 12 and no matching rows. Since 5
                            // < 12, page 2 is requested; on page 3, 15 is not below 12, so
                            // showEmpty ends the list. The long cast keeps page * pageSize from
                            // overflowing int.
                            if ((long) page * pageSize < data.getTotal()) {
                                // Only calls that arrived as appends count the skipped page in
                                // pageNumber. The recursive call always passes 1, so every page
                                // after the first skip is handled as an append, and
                                // loadScreenshots appends it and advances pageNumber.
                                if (groupType != 0) {
                                    adapter.pageNumber++;
                                }
                                requestInstanceList(page + 1, pageSize, groupId, 1);
                                return;
                            }
                            showEmpty();
                            return;
                        }
                        // Only rows that pass the filter are sent for screenshots and then shown.
                        loadScreenshots(groupType, list);
                    }
                });
    }

    public final List<InstanceData> filterByStatus(List<InstanceData> instances) {
        List<InstanceData> list = new ArrayList<>();
        // statusFilter 0 keeps ONLINE and 3 keeps OFFLINE, both by online status. 1 keeps MAINTAIN
        // and 2 keeps NORMAL, both by maintenance status. A value of 4 or more matches no case and
        // yields an empty list.
        for (InstanceData instance : instances) {
            // A negative statusFilter returns the caller's list itself, not a copy. With an empty
            // input the loop never runs and a new empty list comes back instead.
            if (statusFilter < 0) {
                return instances;
            }
            switch (statusFilter) {
                case 0:
                    if (TextUtils.equals(instance.getOnlineStatus(), "ONLINE")) {
                        list.add(instance);
                    }
                    break;
                case 1:
                    if (TextUtils.equals(instance.getMaintainStatus(), "MAINTAIN")) {
                        list.add(instance);
                    }
                    break;
                case 2:
                    if (TextUtils.equals(instance.getMaintainStatus(), "NORMAL")) {
                        list.add(instance);
                    }
                    break;
                case 3:
                    if (TextUtils.equals(instance.getOnlineStatus(), "OFFLINE")) {
                        list.add(instance);
                    }
                    break;
            }
        }
        return list;
    }

    // 以已加载的列表为基础，追加其后按状态筛选的实例
    public final List<InstanceData> filterAndTrimInstances(List<InstanceData> instances) {
        // Starts from a copy of what the adapter already shows. It then keeps the fresh rows that
        // match the status filter and removes that many leading rows from them, so it relies on
        // the server returning rows in the same order as the loaded pages. Example: with no
        // filter, the adapter holds 5 and the server returns 12 rows, so rows 0–4 are cut and
        // only rows 5–11 are appended. Without a filter the list passed in is itself shortened.
        List<InstanceData> originList = new ArrayList<>(adapter.getData());
        instances = filterByStatus(instances);

        // Requires instances to hold at least adapter.getCount() rows, or subList throws
        // IndexOutOfBoundsException.
        if (adapter.getCount() > 0) {
            instances.subList(0, adapter.getCount()).clear();
        }
        // The rows left all pass the status filter already.
        originList.addAll(instances);
        // The returned list is the fresh copy, so it is always an ArrayList, which
        // openInstancePlayer relies on when it casts it.
        return originList;
    }

    private void onStatusRetry(StatusLayout statusLayout) {
        // A retry from the error state shows loading again and reloads from page 1.
        showLoading();
        initData();
    }

    public final void showLoadFailure() {
        // With items already shown, a failure only shows a "load failed, try again later" toast
        // and closes the footer, so the list stays. With no items, the error state appears and
        // offers a retry.
        if (adapter.getCount() > 0) {
            ToastUtil.show("加载失败，请稍后重试");
            refreshLayout.finishLoadMore();
            return;
        }
        showError(layout -> onStatusRetry(layout));
    }

    @SingleClick
    @Override
    public void onClick(View view) {
        // Dispatches by view id. Add opens the purchase screen, menu shows the reused menu dialog,
        // and model and sort open popups anchored under the tapped icon.
        switch (view.getId()) {
            case R.id.dv_add_instance:
                startActivity(PurchaseActivity.class);
                break;
            case R.id.iv_menu:
                if (menuDialog == null) {
                    menuDialog =  new MenuDialog.MenuDialogBuilder(getAttachActivity());
                }
                menuDialog.show();
                break;
            case R.id.iv_model:
                ListPopup.Builder builder = new ListPopup.Builder(view.getContext())
                        .setList("主图", "4宫格", "9宫格", "16宫格");
                // Both popups are shifted right by a quarter of the icon's width.
                builder.xOffset = view.getWidth() / 4;
                builder.listener = new ListPopup.OnListener() {
                    @Override
                    public void onSelected(BasePopupWindow dialog, int position, Object item) {
                        // Items are cleared before any handling. Option positions 0 to 3 are
                        // stored as view models 1 to 4 under account_user_view_model, before
                        // either the switch or the reload.
                        adapter.clearData();
                        switch (position) {
                            case 0:
                                MMKV.mmkvWithID("account_cache").encode("account_user_view_model", 1);
                                break;
                            case 1:
                                MMKV.mmkvWithID("account_cache").encode("account_user_view_model", 2);
                                break;
                            case 2:
                                MMKV.mmkvWithID("account_cache").encode("account_user_view_model", 3);
                                break;
                            case 3:
                                MMKV.mmkvWithID("account_cache").encode("account_user_view_model", 4);
                                break;
                        }
                        // Grid modes hand over to viewMode, which only createWithViewMode sets and
                        // onDestroy clears. The main view, or any mode without viewMode, reloads here.
                        if (position != 0 && viewMode != null) {
                            viewMode.onFragmentSwitch(0, InstanceHorizontalFragment.this);
                            return;
                        }
                        initData();
                    }
                };
                builder.showAsDropDown(view);
                break;
            case R.id.iv_sort:
                ListPopup.Builder builder1 = new ListPopup.Builder(getContext())
                        .setList("名称排序", "时间正序", "时间倒序");
                builder1.xOffset = view.getWidth() / 4;
                builder1.listener = new ListPopup.OnListener() {
                    @Override
                    public void onSelected(BasePopupWindow dialog, int position, Object item) {
                        // Sort choices only write the sort keys to account_cache. initData then
                        // reloads from page 1.
                        switch (position) {
                            case 0:
                                sortByNameAscending();
                                break;
                            case 1:
                                sortByExpireAscending();
                                break;
                            case 2:
                                sortByExpireDescending();
                                break;
                        }
                        initData();
                    }
                };
                builder1.showAsDropDown(view);
                break;
            default:
                break;
        }
    }

    public final void loadGroupList() {
        // The loading dialog appears in onStart. The filter dialog opens only when the reply is
        // 200 and has at least one group.
        new HttpGetRequest(InstanceHorizontalFragment.this).api(new GetInstanceGroupApi())
                .request(new HttpCallback<GetInstanceGroupApi.Bean>(InstanceHorizontalFragment.this) {

                    @Override
                    public void onFail(Exception e) {
                        super.onFail(e);
                        hideDialog();
                    }

                    @Override
                    public void onSucceed(GetInstanceGroupApi.Bean data) {
                        if (data == null) {
                            return;
                        }
                        if (data.getCode() != 200) {
                            return;
                        }
                        if (data.getRows() == null || data.getRows().isEmpty()) {
                            return;
                        }
                        InstanceSiftDialogs.InstanceSiftDialog builder = new InstanceSiftDialogs.InstanceSiftDialog(getContext(), InstanceHorizontalFragment.this)
                                .setGroups(data.getRows());
                        // The dialog opens with the current group and status preselected.
                        // Confirming stores both and reloads page 1, so the new filter applies
                        // from the start of the list.
                        builder.groupAdapter.selectGroup(instanceGroup);
                        builder.statusAdapter.select(statusFilter);
                        builder.confirmListener = new SiftConfirmListener() {
                            @Override
                            public void onConfirm(InstanceGroupData group, int status) {
                                instanceGroup = group;
                                statusFilter = status;
                                initData();
                            }
                        };
                        builder.show();
                        hideDialog();
                    }

                    @Override
                    public void onStart(Call call) {
                        showDialog();
                    }

                });
    }

    private void loadNextPage() {
        // The next page number comes from adapter.pageNumber, which only the append path of
        // loadScreenshots advances.
        loadInstancesPage(adapter.pageNumber + 1, 5,
                instanceGroup != null ? instanceGroup.getGroupId() : 0, 1);
    }

    private void renameInstancesWithDialog(ArrayList<InstanceChannelData> instances, BaseDialog dialog, String instanceName) {
        // The dialog argument is not used; the new name goes straight to renameInstances.
        renameInstances(instances, instanceName);
    }

    public final void bindInstance(String instanceCode, int source, String verifyCode, String phone) {
        // Sends a one-entry list with phone and verifyCode. A failure shows the exception text, a
        // null or non-200 reply is dropped silently, and success shows the reboot tip and reloads.
        ArrayList<InstanceChannelData> instances = new ArrayList<>();
        instances.add(new InstanceChannelData(source, instanceCode));
        InstanceUtil.newInstanceDevice(getViewLifecycleOwner(), instances, phone, verifyCode, new HttpCallback<HttpData<String>>(this) {
            @Override
            public void onFail(Exception e) {
                ToastUtil.show(e.toString());
            }

            @Override
            public void onSucceed(HttpData<String> data) {
                if(data == null) {
                    return;
                }
                if(data.getCode() != 200) {
                    return;
                }
                ToastUtil.show(getString(R.string.instance_reboot_tips));
                initData();
            }
        });
    }

    public final void showNewDeviceDialog(String instanceCode, int source, String verifyCode, String phone) {
        // When called from the phone dialog, its code arrives here as verifyCode and its token as
        // phone. Both pass unchanged to bindInstance on confirm.
        MessageDialogs.MessageDialogBuilder dialog = new MessageDialogs.MessageDialogBuilder(getActivity());
        dialog.titleView.setText(getString(R.string.instance_reboot_title));
        dialog.messageView.setText(getString(R.string.instance_new_device_content));
        dialog.confirmView.setText(getString(R.string.common_confirm));
        dialog.setCancel(getString(R.string.common_cancel));
        dialog.listener = new MessageDialogs.MessageListener() {
            @Override
            public void onConfirm(BaseDialog dialog) {
                bindInstance(instanceCode, source, verifyCode, phone);
            }
        };
        dialog.show();
    }

    public final void captureScreenshot(ArrayList<InstanceChannelData> instances) {
        // Only the first screenshot in a successful reply is saved. The toast is posted to the UI
        // thread, and saving continues on the thread pool.
        InstanceUtil.screenshotInstances(this, instances, 100,
                0, "ONCE", 5000, 60 * 60 * 1000,
                new HttpCallback<HttpData<List<ScreenInstance>>>(this) {
                    @Override
                    public void onSucceed(HttpData<List<ScreenInstance>> data) {
                        if (data == null || data.getCode() != 200 || data.getData() == null || data.getData().isEmpty()) {
                            return;
                        }
                        getAttachActivity().runOnUiThread(() -> {
                            ToastUtil.show("截图成功，正在保存至相册");
                        });
                        saveScreenshotFromUrl(data.getData().get(0).getScreenshotUrl());
                    }

                    @Override
                    public void onFail(Exception e) {
                        ToastUtil.show(e.toString());
                    }
                }
        );
    }

    public final void cancelShareInstance(String instanceCode, int source) {
        // A non-200 reply shows the server's message, and success shows the cancel-share tip and
        // reloads. A null reply does nothing.
        InstanceUtil.cancelInstanceShare(this, new InstanceChannelData(source, instanceCode),
                new HttpCallback<HttpData<Void>>(this) {
                    @Override
                    public void onSucceed(HttpData<Void> data) {
                        if (data == null) {
                            return;
                        }
                        if (data.getCode() != 200) {
                            ToastUtil.show(data.getMessage());
                            return;
                        }
                        ToastUtil.show(getString(R.string.instance_cancel_share_tips));
                        initData();
                    }
                });
    }

    public final void showRenameDialog(String instanceCode, String instanceName, int source) {
        ArrayList<InstanceChannelData> instances = new ArrayList<>();
        instances.add(new InstanceChannelData(source, instanceCode));

        InputDialog.InputDialogBuilder builder = new InputDialog.InputDialogBuilder(getActivity());
        builder.titleView.setText(getString(R.string.instance_change_name_title));
        // The input starts with the current name. The confirmed text becomes the new name for this
        // one instance.
        builder.setInputText(instanceName);
        builder.confirmView.setText(getString(R.string.common_confirm));
        builder.setCancel(getString(R.string.common_cancel));
        builder.setListener((dialog, instanceNameInput) -> {
            renameInstancesWithDialog(instances, dialog, instanceNameInput);
        });
        builder.show();
    }

    public final void renameInstances(ArrayList<InstanceChannelData> instances, String instanceName) {
        InstanceUtil.renameInstance(getViewLifecycleOwner(), instances, instanceName, new HttpCallback<InstanceUtil.RenameBean>(this) {
            @Override
            public void onFail(Exception e) {
                ToastUtil.show(e.toString());
            }

            @Override
            public void onSucceed(InstanceUtil.RenameBean data) {
                // super.onSucceed runs before the code is checked. A non-200 reply shows the
                // server's message, and success shows a "changed" toast and reloads.
                super.onSucceed(data);
                if (data.getCode() != 200) {
                    ToastUtil.show(data.getMessage());
                    return;
                }
                ToastUtil.show("修改成功");
                initData();
            }
        });
    }

    public final void showChangeDialog(String instanceCode, int source) {
        ArrayList<InstanceChannelData> instances = new ArrayList<>();
        instances.add(new InstanceChannelData(source, instanceCode));
        MessageDialogs.MessageDialogBuilder dialog = new MessageDialogs.MessageDialogBuilder(getActivity());
        dialog.titleView.setText(getString(R.string.instance_change));
        dialog.messageView.setText(getString(R.string.instance_change_content));
        dialog.confirmView.setText(getString(R.string.common_confirm));
        dialog.setCancel(getString(R.string.common_cancel));
        dialog.listener = new MessageDialogs.MessageListener() {
            @Override
            public void onConfirm(BaseDialog dialog) {
                // Confirming calls rebootInstance, which sends changeInstanceDevice for this
                // instance.
                rebootInstance(instanceCode, source);
            }
        };
        dialog.show();
    }

    public final void showRebootDialog(String instanceCode, int source) {
        ArrayList<InstanceChannelData> instances = new ArrayList<>();
        instances.add(new InstanceChannelData(source, instanceCode));
        MessageDialogs.MessageDialogBuilder dialog = new MessageDialogs.MessageDialogBuilder(getActivity());
        dialog.titleView.setText(getString(R.string.instance_reboot_title));
        dialog.messageView.setText(getString(R.string.instance_reboot_content));
        dialog.confirmView.setText(getString(R.string.common_confirm));
        dialog.setCancel(getString(R.string.common_cancel));
        dialog.listener = new MessageDialogs.MessageListener() {
            @Override
            public void onConfirm(BaseDialog dialog) {
                // Confirming sends the one-entry list to rebootInstances.
                rebootInstances(instances);
            }
        };
        dialog.show();
    }

    public final void showResetDialog(String instanceCode, int source) {
        ArrayList<InstanceChannelData> instances = new ArrayList<>();
        instances.add(new InstanceChannelData(source, instanceCode));
        MessageDialogs.MessageDialogBuilder dialog = new MessageDialogs.MessageDialogBuilder(getActivity());
        dialog.titleView.setText(getString(R.string.instance_reset_title));
        dialog.messageView.setText(getString(R.string.instance_reset_content));
        dialog.confirmView.setText(getString(R.string.common_confirm));
        dialog.setCancel(getString(R.string.common_cancel));
        dialog.listener = new MessageDialogs.MessageListener() {
            @Override
            public void onConfirm(BaseDialog dialog) {
                // Confirming sends the one-entry list to resetInstances.
                resetInstances(instances);
            }
        };
        dialog.show();
    }

    public final void rebootInstances(ArrayList<InstanceChannelData> instances) {
        InstanceUtil.rebootInstances(getViewLifecycleOwner(), instances, new HttpCallback<HttpData<List<InstanceUtil.RebootBean>>>(this) {
            @Override
            public void onFail(Exception e) {
                ToastUtil.show(e.toString());
            }

            @Override
            public void onSucceed(HttpData<List<InstanceUtil.RebootBean>> data) {
                // A null or non-200 reply is ignored. Success shows the reboot tip and reloads.
                if (data == null || data.getCode() != 200) {
                    return;
                }
                ToastUtil.show(getString(R.string.instance_reboot_tips));
                initData();
            }
        });
    }

    public final void resetInstances(ArrayList<InstanceChannelData> instances) {
        InstanceUtil.resetInstances(getViewLifecycleOwner(), instances, new HttpCallback<HttpData<List<InstanceUtil.ResetBean>>>(this) {
            @Override
            public void onFail(Exception e) {
                ToastUtil.show(e.toString());
            }

            @Override
            public void onSucceed(HttpData<List<InstanceUtil.ResetBean>> data) {
                // A null or non-200 reply is ignored. Success shows the reset tip and reloads.
                if (data == null) {
                    return;
                }
                if (data.getCode() != 200) {
                    return;
                }
                ToastUtil.show(getString(R.string.instance_reset_tips));
                initData();
            }
        });
    }

    public final void rebootInstance(String instanceCode, int source) {
        ArrayList<InstanceChannelData> instances = new ArrayList<>();
        instances.add(new InstanceChannelData(source, instanceCode));
        // Sends changeInstanceDevice for the one instance. A non-200 reply shows the server's
        // message, and success shows the reboot tip and reloads.
        InstanceUtil.changeInstanceDevice(this, instances, new HttpCallback<HttpData<Void>>(this) {
            @Override
            public void onSucceed(HttpData<Void> data) {
                if (data == null) {
                    return;
                }
                if (data.getCode() != 200) {
                    ToastUtil.show(data.getMessage());
                    return;
                }
                ToastUtil.show(getString(R.string.instance_reboot_tips));
                initData();
            }
        });
    }

    public final void saveBitmapToGallery(Bitmap bitmap) {
        // Called on a pool thread, so every toast is posted to the UI thread. A null bitmap is
        // only logged.
        if (bitmap == null) {
            Logger.info("YsjHorizontalFragment bitmap == null");
        } else {
            // First tries MediaStore's insertImage with an empty title and description. A non-null
            // path means it was saved, and the method returns without a toast.
            String path = MediaStore.Images.Media.insertImage(
                    getContext().getContentResolver(),
                    bitmap,
                    "",
                    ""
            );
            if (path != null) {
                return;
            }
            try {
                // The fallback inserts an empty image row into external storage and writes the
                // bitmap into its output stream.
                Uri uri = getContext().getContentResolver().insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        new ContentValues()
                );
                if (TextUtils.isEmpty(uri.toString())) {
                    return;
                }
                OutputStream output = getContext().getContentResolver().openOutputStream(uri);
                // PNG is lossless, so the quality value 100 has no effect. compress returns false
                // when encoding or writing fails, which leads to the failure toast.
                if (bitmap.compress(Bitmap.CompressFormat.PNG, 100, output)) {
                    getAttachActivity().runOnUiThread(
                            new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.show("截图成功，已保存至相册");
                                }
                            }
                    );
                } else {
                    getAttachActivity().runOnUiThread(
                            new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.show("截图失败");
                                }
                            }
                    );
                }
            } catch (Exception e) {
                // Any exception in the fallback, including a null uri, is printed, and no toast is
                // shown.
                e.printStackTrace();
            }
        }
    }

    public final void saveScreenshotFromUrl(final String url) {
        // Downloading and saving both run on the thread pool, so the caller returns at once.
        ThreadPool.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = downloadBitmap(url);
                saveBitmapToGallery(bitmap);
            }
        });
    }

    public final Bitmap downloadBitmap(String url) {
        Bitmap bitmap = null;
        InputStream in = null;
        OutputStream out = null;

        // Reads the whole response into memory in 1 KB chunks, then decodes it. An IOException, or
        // bytes that BitmapFactory cannot decode, leave bitmap null, which saveBitmapToGallery
        // logs.
        try {
            in = new BufferedInputStream(new URL(url).openStream(), 1024);

            final ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
            out = new BufferedOutputStream(dataStream, 1024);
            copyStream(in, out);
            out.flush();

            final byte[] data = dataStream.toByteArray();
            bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    public final void copyStream(InputStream in, OutputStream out) throws IOException {
        byte[] b = new byte[1024];
        int read;
        // Copies until read returns -1. Neither stream is flushed or closed here, so
        // downloadBitmap flushes before it takes the buffered bytes.
        while ((read = in.read(b)) != -1) {
            out.write(b, 0, read);
        }
    }

    public final void openInstancePlayer(int position) {
        // Fetches the group's list again with page 0 and size 0. filterAndTrimInstances turns the
        // rows into the player's list: the loaded items followed by later matching rows.
        InstanceUtil.listGroupInstances(this, 0, 0, instanceGroup != null ? instanceGroup.getGroupId() : 0,
                new HttpCallback<InstanceUtil.InstanceListBean>(this) {

                    @Override
                    public void onSucceed(InstanceUtil.InstanceListBean data) {
                        if (data == null) {
                            Logger.info("GroupInstanceListApi 空值");
                            showLoadFailure();
                            return;
                        }
                        if (data.getCode() != 200) {
                            Logger.info("获取实例列表失败 code：" + data.getCode() + " msg：" + data.getMessage());
                            showLoadFailure();
                            return;
                        }
                        // A zero total is only logged; no toast or state change follows.
                        if (data.getTotal() == 0) {
                            Logger.info("实例数据异常，请稍后重试");
                            return;
                        }
                        List<InstanceData> list = filterAndTrimInstances(data.getRows());
                        if (list.isEmpty()) {
                            ToastUtil.show("实例数据异常，请稍后重试");
                            return;
                        }
                        Intent intent = new Intent();
                        InstanceData instanceData = adapter.getItem(position);
                        // The activity is chosen from the tapped item's source: 1 opens
                        // BdInstancePlayActivity, 2 HyInstancePlayActivity and 3
                        // ByInstancePlayActivity.
                        if (instanceData.getSource() == 1) {
                            intent.setClass(getContext(), BdInstancePlayActivity.class);
                        } else if (instanceData.getSource() == 2) {
                            intent.setClass(getContext(), HyInstancePlayActivity.class);
                        } else if (instanceData.getSource() == 3) {
                            intent.setClass(getContext(), ByInstancePlayActivity.class);
                        }
                        // The position travels as a string extra, alongside the whole list under
                        // "instances".
                        intent.putExtra("position", "" + position);
                        intent.putExtra("instances", (ArrayList<InstanceData>) list);
                        startActivity(intent, null);
                    }
                });
    }

    public final void sortByNameAscending() {
        MMKV c = MMKV.mmkvWithID("account_cache");
        c.encode("account_user_sort_name", "name");
        c.encode("account_user_sort_type", "ascending");
    }

    public final void sortByExpireAscending() {
        MMKV c = MMKV.mmkvWithID("account_cache");
        c.encode("account_user_sort_name", "expireTime");
        c.encode("account_user_sort_type", "ascending");
    }

    public final void sortByExpireDescending() {
        MMKV c = MMKV.mmkvWithID("account_cache");
        c.encode("account_user_sort_name", "expireTime");
        c.encode("account_user_sort_type", "descending");
    }

    @Override
    public void onPause() {
        super.onPause();
        // Image loading follows the fragment's visibility: paused here and resumed in onResume.
        Glide.with(this).pauseRequests();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Dismisses any loading dialog still open when the fragment stops.
        hideDialog();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (adapter != null) {
            // Releases the adapter's resources once its view is gone; initView builds a new
            // adapter if the view is created again.
            adapter.release();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // With viewMode cleared, a later grid-mode choice reloads this fragment rather than
        // switching.
        if (viewMode != null) {
            viewMode = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Glide.with(this).resumeRequests();
    }

    /**
     * Set only through the one-argument constructor; onDestroy sets it to null.
     */
    public FragmentSwitchListener viewMode;

    /**
     * The given listener receives onFragmentSwitch when a grid mode other than the main view is
     * chosen.
     */
    public static InstanceHorizontalFragment createWithViewMode(FragmentSwitchListener mode) {
        return new InstanceHorizontalFragment(mode);
    }

    public InstanceHorizontalFragment(FragmentSwitchListener mode) {
        viewMode = mode;
    }

    /**
     * Android recreates fragments through this constructor, so a recreated instance has no
     * viewMode.
     */
    public InstanceHorizontalFragment() {
    }
}
