/*
 * Shows instance cards in a grid and keeps each visible card's screenshot refreshing every five
 * seconds. On each scroll callback, updateVisiblePositions records the visible range and
 * scheduleRefresh reconciles the per-position tasks against it. Each RefreshTask runs on the pool
 * and posts notifyItemChanged with a payload to the main thread. That payload reaches the partial
 * branch of onBindViewHolder, which reloads only the screenshot and requests its URL first when
 * the item has none. The adapter passes itself as LifecycleOwner and OnHttpListener to those
 * requests, and release must be called to stop the pool.
 */
package adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.vellara.ysj.R;
import com.vellara.ysj.http.model.HttpData;
import com.vellara.ysj.http.model.InstanceChannelData;
import com.vellara.ysj.http.model.InstanceData;
import com.vellara.ysj.http.model.ScreenInstance;
import com.vellara.ysj.http.util.InstanceUtil;
import com.tencent.mmkv.MMKV;

import common.BaseListAdapter;
import base.BaseRecyclerAdapter;
import callback.HttpCallback;
import callback.OnHttpListener;
import util.DateUtil;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Binds instance cards in a grid. While the list scrolls, it keeps one periodic screenshot refresh
 * for each visible position. It is its own LifecycleOwner and OnHttpListener so that screenshot
 * requests can be made with this adapter.
 */
public final class InstanceListAdapter extends BaseListAdapter<InstanceData> implements LifecycleOwner, OnHttpListener {
    /**
     * Returned from getLifecycle, so it is the lifecycle the screenshot HTTP callbacks built with
     * this adapter are tied to.
     */
    private final LifecycleRegistry lifecycleRegistry = new LifecycleRegistry(this);
    /**
     * Filled only by updateVisiblePositions and read by scheduleRefresh and RefreshTask.isVisible.
     */
    private final Set<Integer> visiblePositions = new HashSet<>();
    /**
     * Maps an adapter position to its periodic refresh task, so each position holds at most one
     * task.
     */
    private final Map<Integer, Future> refreshTasks = new ConcurrentHashMap<>();
    /**
     * Created as a scheduled pool so scheduleRefresh can cast it to ScheduledExecutorService;
     * after release, new schedules are rejected by the pool.
     */
    private final ExecutorService executor = Executors.newScheduledThreadPool(4);
    private RecyclerView recyclerView;

    public InstanceListAdapter(Context context, RecyclerView recyclerView) {
        super(context);
        this.recyclerView = recyclerView;
        // Refresh tasks start only from scroll callbacks, since the constructor schedules none
        // itself.
        registerScrollListener();
    }

    /**
     * Returns days and hours left, or minutes when under an hour, and an empty string once
     * expired; Timestamp.valueOf reads the text as local time in yyyy-mm-dd hh:mm:ss form and
     * throws on other forms.
     */
    private String formatRemainingTime(String utcStr) {
        String code = "";
        Timestamp expireTime = Timestamp.valueOf(utcStr);
        long remainingTime = expireTime.getTime() - System.currentTimeMillis();

        if (remainingTime > 0) {
            // Integer division; for example 90,000,000 ms left gives days 1 and hours 25 minus 24,
            // so 1.
            long days = remainingTime / (1000 * 60 * 60 * 24);
            long hours = (remainingTime / (1000 * 60 * 60)) - 24 * days;
            if (days > 0 || hours > 0) {
                code = String.format(getString(R.string.instance_valid_time), String.valueOf(days), String.valueOf(hours));
            } else {
                // Reached only when less than an hour is left, for example 1,800,000 ms gives 30
                // minutes.
                long minutes = remainingTime / (1000 * 60);
                code = String.format(getString(R.string.instance_valid_time_minutes), String.valueOf(minutes));
            }
        }
        return code;
    }


    /**
     * The grade must be non-null, because a switch on a null String throws NullPointerException;
     * any unlisted grade gets the small default icon.
     */
    private Drawable gradeDrawable(String grade) {
        // grade 5-VIP 2-GVIP 3-SVIP 4-KVIP 6-FVIP
        switch (grade) {
            case "2":
                return getDrawable(R.drawable.gvip_ic);
            case "3":
                return getDrawable(R.drawable.svip_ic);
            case "4":
                return getDrawable(R.drawable.kvip_ic);
            case "5":
                return getDrawable(R.drawable.vip_ic);
            case "6":
                return getDrawable(R.drawable.fvip_ic);
            default:
                return getDrawable(R.drawable.vip_ic_small);
        }
    }


    @Override
    public void onBindViewHolder(@NonNull BaseRecyclerAdapter<?>.ViewHolder viewHolder, int position, @NonNull List<Object> payloads) {
        // An empty payload list means a full bind, while RefreshTask's "refresh_payload" arrives
        // here as a non-empty list.
        if (payloads.isEmpty()) {
            viewHolder.onBindView(position);
        } else {
            // Payload update: only reload the screenshot, fetching its URL first if unknown
            InstanceViewHolder holder = (InstanceViewHolder) viewHolder;
            InstanceData instanceData = getItem(position);

            // Once a URL is stored on the item, later refreshes reuse it and only reload the
            // image.
            if (!TextUtils.isEmpty(instanceData.getScreenshotUrl())) {
                bindScreenshot(holder.screenshotImage, instanceData, instanceData.getScreenshotUrl());
            } else {
                ArrayList<InstanceChannelData> channelList = new ArrayList<>();
                InstanceChannelData params = new InstanceChannelData(instanceData.getSource(), instanceData.getJzyCode());
                channelList.add(params);
                // The channel list holds only this item, so the reply's first entry is the one
                // read in onSucceed.
                InstanceUtil.screenshotInstances(this, channelList, 15, 0, "AUTO", 1000, 3_600_000, new HttpCallback<HttpData<List<ScreenInstance>>>(this) {
                    @Override
                    public void onFail(Exception e) {
                        super.onFail(e);
                    }

                    @Override
                    public void onSucceed(HttpData<List<ScreenInstance>> data) {
                        if (data != null && data.getCode() == 200 && data.getData() != null && !data.getData().isEmpty() && data.getData().get(0) != null) {
                            String imageUrl = data.getData().get(0).getScreenshotUrl();
                            instanceData.setScreenshotUrl(imageUrl);
                            // The reply is asynchronous, so the image is drawn only if this holder
                            // still shows the same item object at the same position; otherwise the
                            // URL is kept for the next refresh.
                            if (holder.getAdapterPosition() == position && getItem(position) == instanceData) {
                                bindScreenshot(holder.screenshotImage, instanceData, instanceData.getScreenshotUrl());
                            }
                        }
                    }
                });
            }
        }
    }

    private void bindScreenshot(ImageView view, InstanceData instanceData, String imgUrl) {
        // Loading waits for the next pre-draw so the view has its laid-out size.
        view.getViewTreeObserver().addOnPreDrawListener(new ScreenshotPreDrawListener(this, view, imgUrl, instanceData));
    }

    @NonNull
    @Override
    public BaseRecyclerAdapter<?>.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new InstanceViewHolder();
    }

    @Override
    public void onViewRecycled(@NonNull BaseRecyclerAdapter<?>.ViewHolder viewHolder) {
        InstanceViewHolder holder = (InstanceViewHolder) viewHolder;
        ImageView view = holder.screenshotImage;
        // Cancels any pending Glide load so it cannot land in the view after it is reused for
        // another item.
        Glide.with(view).clear(holder.screenshotImage);
    }


    @Override
    public void setData(@Nullable List<InstanceData> dataList) {
        super.setData(dataList);
    }

    @NonNull
    @Override
    public Lifecycle getLifecycle() {
        return lifecycleRegistry;
    }

    @Override
    public void onSucceed(Object result) {

    }

    @Override
    public void onFail(Exception e) {

    }

    private final class InstanceViewHolder extends BaseRecyclerAdapter<BaseRecyclerAdapter<?>.ViewHolder>.ViewHolder {
        private final ImageView levelIcon = findViewById(R.id.iv_level);
        private final AppCompatImageView screenshotImage = findViewById(R.id.iv_instance_screenshot_image);
        private final ImageView shareIcon = findViewById(R.id.iv_share_show);
        private final TextView virtualTimeText = findViewById(R.id.tv_xushi);
        private final TextView nameText = findViewById(R.id.tv_instance_name);
        private final TextView expireText = findViewById(R.id.tv_instance_ex_time);
        private final LinearLayout remindLayout = findViewById(R.id.layout_expire_remind);
        private final TextView remindText = findViewById(R.id.tv_expire_remind);
        private final ImageView closeRemindIcon = findViewById(R.id.iv_close_remind);

        private InstanceViewHolder() {
            super(R.layout.instance_item);
        }

        @Override
        public void onBindView(int position) {
            // Holders are reused, so the share icon is hidden first and only shown again for auth
            // "2" or "1".
            shareIcon.setVisibility(View.GONE);

            // Shows the loading background until a payload refresh draws the screenshot.
            screenshotImage.setImageResource(R.drawable.load_bg);
            InstanceData instanceData = getItem(position);
            Drawable drawable = gradeDrawable(instanceData.getInstanceGrade());
            levelIcon.setImageDrawable(drawable);
            // A non-empty expire time that is not in Timestamp form makes formatRemainingTime
            // throw here, outside the try below.
            expireText.setText(TextUtils.isEmpty(instanceData.getExpireTime()) ? "" : formatRemainingTime(instanceData.getExpireTime()));
            String instanceName = TextUtils.isEmpty(instanceData.getName()) ? instanceData.getJzyCode() : instanceData.getName();
            nameText.setText(instanceName);

            if (TextUtils.equals("2", instanceData.getAuth())) {
                shareIcon.setImageDrawable(getDrawable(R.drawable.shared_item_ic));
                shareIcon.setVisibility(View.VISIBLE);
            } else if (TextUtils.equals("1", instanceData.getAuth())) {
                shareIcon.setImageDrawable(getDrawable(R.drawable.share_item_ic));
                shareIcon.setVisibility(View.VISIBLE);
            }

            // Remind once per day when at most 3 days remain, unless closed for today
            boolean show = false;
            String expireTime = instanceData.getExpireTime();
            if (!TextUtils.isEmpty(expireTime)) {
                try {
                    Timestamp expireTimestamp = Timestamp.valueOf(expireTime);
                    long remainingTime = expireTimestamp.getTime() - System.currentTimeMillis();
                    // Integer days, so 3 days 23 hours still counts as 3 and shows the reminder.
                    long remainingDays = remainingTime / (1000 * 60 * 60 * 24);
                    if (remainingTime > 0 && remainingDays <= 3) {
                        // The key includes today's date, so closing the reminder hides it only for
                        // the rest of that day.
                        String key = "expire_remind_closed_" + instanceData.getJzyCode() + "_" + DateUtil.getCurrentDate();
                        show = !MMKV.defaultMMKV().getBoolean(key, false);
                        if (show) {
                            // Under one full day left gives remainingDays 0, which is shown as 1.
                            remindText.setText("云手机时长已不足" + (remainingDays <= 0 ? 1 : remainingDays) + "天！");
                            remindLayout.setVisibility(View.VISIBLE);
                            closeRemindIcon.setOnClickListener(v -> {
                                closeRemind(key, v);
                            });
                        }
                    }
                } catch (Exception e) {
                }
            }
            // Also hides the layout after a parse failure or when no reminder applies, clearing
            // any state left by a previous item.
            if (!show) {
                remindLayout.setVisibility(View.GONE);
            }
        }

        private void closeRemind(String key, View view) {
            remindLayout.setVisibility(View.GONE);
            MMKV.defaultMMKV().putBoolean(key, true);
        }
    }

    // Asks a still visible item to refresh its screenshot on the main thread
    private class RefreshTask implements Runnable {
        private final int position;

        public RefreshTask(int position) {
            this.position = position;
        }

        @Override
        public void run() {
            if (!isVisible(position)) {
                return;
            }
            // notifyItemChanged must run on the main thread, while run is called on a pool thread.
            new Handler(Looper.getMainLooper()).post(() -> notifyRefresh());
        }

        private void notifyRefresh() {
            notifyItemChanged(position, "refresh_payload");
        }

        private boolean isVisible(int position) {
            // Also rejects the -1 entry that an empty list puts in visiblePositions and positions
            // past the end after the data shrinks.
            return visiblePositions.contains(position) && position >= 0 && position < getCount();
        }
    }

    /**
     * shutdownNow interrupts running tasks and cancels those still scheduled.
     */
    public void release() {
        executor.shutdownNow();
        refreshTasks.clear();
    }

    private void scheduleRefresh() {
        // Copies the keys so entries can be removed from refreshTasks while looping.
        Set<Integer> newVisiblePositions = new HashSet<>(refreshTasks.keySet());
        for (Integer pos : newVisiblePositions) {
            if (!visiblePositions.contains(pos)) {
                Future old_f = refreshTasks.get(pos);
                if (old_f != null && !old_f.isDone()) {
                    old_f.cancel(true);
                }
                refreshTasks.remove(pos);
            }
        }

        for (Integer pos : visiblePositions) {
            if (!refreshTasks.containsKey(pos)) {
                // Starts at once and repeats every 5000 ms until cancelled when the position
                // leaves the visible range.
                ScheduledFuture<?> f = ((ScheduledExecutorService) executor)
                        .scheduleAtFixedRate(
                                new RefreshTask(pos),
                                0,
                                5000,
                                TimeUnit.MILLISECONDS
                        );
                refreshTasks.put(pos, f);
            }
        }
    }

    private void registerScrollListener() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // The visible set is rebuilt before reconciling tasks, so scheduleRefresh works
                // from the current range.
                updateVisiblePositions();
                scheduleRefresh();
            }
        });
    }

    private void updateVisiblePositions() {
        visiblePositions.clear();
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // GridLayoutManager extends LinearLayoutManager, so the grid this adapter creates passes
        // this check.
        if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
            int firstVisible = linearLayoutManager.findFirstVisibleItemPosition();
            int lastVisible = linearLayoutManager.findLastVisibleItemPosition();
            // With nothing visible both ends are -1, so the loop adds only -1.
            for (int i = firstVisible; i <= lastVisible; i++) {
                visiblePositions.add(i);
            }
        }
    }

    @Override
    public RecyclerView.LayoutManager createLayoutManager(Context context) {
        // Column count comes from the cached account setting, defaulting to 3 when none is stored.
        int car = MMKV.mmkvWithID("account_cache").decodeInt("account_user_view_model", 3);
        return new GridLayoutManager(context, car);
    }

}
