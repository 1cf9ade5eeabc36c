/*
 * Lists cloud phone instances with name, VIP badge, remaining time, share icon and a dismissible
 * expiry reminder, and keeps the screenshots of visible rows current. A scroll listener rebuilds
 * visiblePositions, then scheduleRefreshTasks keeps one repeating task per visible position on a
 * four-thread scheduled pool. Each run posts notifyItemChanged with a payload to the main thread.
 * The payload branch of onBindViewHolder loads the stored screenshot URL, or first asks
 * InstanceUtil for one and stores it on the item. Loading waits for the view's next pre-draw
 * through ScreenshotPreDraw, and release stops the pool.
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

import base.BaseRecyclerAdapter;
import common.BaseListAdapter;
import util.DateUtil;
import callback.HttpCallback;
import callback.OnHttpListener;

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

public final class InstanceAdapter extends BaseListAdapter<InstanceData> implements LifecycleOwner, OnHttpListener<Object> {
    /**
     * Registry returned by getLifecycle. The adapter passes itself as lifecycle owner and listener
     * to the screenshot request in onBindViewHolder.
     */
    public final LifecycleRegistry lifecycleRegistry = new LifecycleRegistry(this);
    public RecyclerView recyclerView;
    /**
     * Adapter positions currently on screen. computeVisiblePositions rebuilds this set, and
     * RefreshTask reads it from pool threads.
     */
    public final Set<Integer> visiblePositions = new HashSet<>();
    /**
     * Maps each position to its repeating refresh task, so scheduleRefreshTasks can keep exactly
     * one per visible position and cancel the rest.
     */
    public final Map<Integer, Future<?>> refreshFutures = new ConcurrentHashMap<>();
    /**
     * Declared as ExecutorService but built as a scheduled pool; scheduleRefreshTasks depends on
     * that when it casts to ScheduledExecutorService.
     */
    public final ExecutorService executor = Executors.newScheduledThreadPool(4);

    public InstanceAdapter(Context context,RecyclerView recyclerView) {
        super(context);
        this.recyclerView=recyclerView;
        // recyclerView must be assigned first, because the scroll listener is added to it.
        attachScrollListener();
    }
    @NonNull
    @Override
    public Lifecycle getLifecycle() {
        return lifecycleRegistry;
    }

    public final class InstanceHolder extends BaseRecyclerAdapter<BaseRecyclerAdapter<?>.ViewHolder>.ViewHolder {
        public final ImageView levelView;
        public final AppCompatImageView screenshotView;
        public final ImageView shareView;
        public final TextView renewHintView;
        public final TextView nameView;
        public final TextView expireTimeView;
        public final LinearLayout expireRemindLayout;//到期提醒
        public final TextView expireRemindText;//到期提醒文字
        public final ImageView closeRemindView;//到期提醒关闭


        public InstanceHolder() {
            super(R.layout.horizontal_instance_item);
            levelView = findViewById(R.id.iv_level);//vip等级
            screenshotView = findViewById(R.id.iv_instance_screenshot_image);//截图
            shareView = findViewById(R.id.iv_share_show);//共享图标
            renewHintView = findViewById(R.id.tv_xushi);//续时文字
            nameView = findViewById(R.id.tv_instance_name);//实例名称
            expireTimeView = findViewById(R.id.tv_instance_ex_time);//到期时间
            expireRemindLayout = findViewById(R.id.layout_expire_remind);
            expireRemindText = findViewById(R.id.tv_expire_remind);
            closeRemindView = findViewById(R.id.iv_close_remind);
        }

        /**
         * 关闭到期提醒并记录
         */
        private void dismissExpireRemind(String remindKey, View view) {
            expireRemindLayout.setVisibility(View.GONE);
            // 记录已关闭提醒
            MMKV.defaultMMKV().putBoolean(remindKey, true);
        }

        @Override
        public void onBindView(final int position) {
            // The share icon and screenshot are reset first because holders are reused. The icon
            // is shown again only for auth "1" or "2".
            shareView.setVisibility(View.GONE);
            screenshotView.setImageResource(R.drawable.load_bg);

            InstanceData instanceData = getItem(position);
            levelView.setImageDrawable(getVipBadge(instanceData.getInstanceGrade()));
            //到期时间
            String expireTimeText = "";
            // Timestamp.valueOf throws IllegalArgumentException for text not in its timestamp
            // form; in that case the label stays empty.
            try {
                expireTimeText = formatExpireTime(instanceData.getExpireTime());
            } catch (IllegalArgumentException ignored) {
            }
            expireTimeView.setText(expireTimeText);
            //实例名称为空时显示jzyCode
            nameView.setText(TextUtils.isEmpty(instanceData.getName())?instanceData.getJzyCode():instanceData.getName());

            if(TextUtils.equals("2",instanceData.getAuth())){
                shareView.setImageDrawable(getDrawable(R.drawable.shared_item_ic));
                shareView.setVisibility(View.VISIBLE);
            }else if(TextUtils.equals("1",instanceData.getAuth())){
                shareView.setImageDrawable(getDrawable(R.drawable.share_item_ic));
                shareView.setVisibility(View.VISIBLE);
            }

            // 到期时间在三天以内且未关闭过提醒时显示提醒
            boolean expireTimeCheck = false;
            String expireTimeStr = instanceData.getExpireTime();
            //到期小于等于三天需要提示
            if (!TextUtils.isEmpty(expireTimeStr)) {
                try {
                    String jzyCode = instanceData.getJzyCode();
                    Timestamp expireTime = Timestamp.valueOf(expireTimeStr);
                    long timeDiff = expireTime.getTime() - System.currentTimeMillis();
                    // Whole days come from integer division. So 3 days 23 hours still counts as 3
                    // and passes the check below, while 10 hours gives 0.
                    long timeDiffDay = timeDiff / (24 * 60 * 60 * 1000);
                    //只针对到期时间在三天以内的
                    if (timeDiff > 0 && timeDiffDay <= 3) {
                        // The key holds jzyCode and the value of DateUtil.getCurrentDate(), so a dismissal
                        // counts only for this instance and only while that value stays the same.
                        String remindKey = "expire_remind_closed_" + jzyCode + "_" + DateUtil.getCurrentDate() ;
                        boolean remindClosed = MMKV.defaultMMKV().getBoolean(remindKey, false);
                        if (!remindClosed) {
                            expireTimeCheck = true;
                            try {
                                // A value of 0 days is shown as 1, so 10 hours left reads as one
                                // day.
                                expireRemindText.setText("云手机时长已不足"+(timeDiffDay<=0?1:timeDiffDay)+"天！");
                                expireRemindLayout.setVisibility(View.VISIBLE);
                                // 设置关闭按钮点击事件
                                closeRemindView.setOnClickListener(v -> dismissExpireRemind(remindKey, v));
                            } catch (Exception ignored) {
                            }

                        }
                    }
                } catch (Exception ignored) {

                }
            }

            // Hidden explicitly because a reused holder may still show the reminder of its
            // previous item.
            if (!expireTimeCheck) {
                // 没有触发任何提醒，隐藏布局
                expireRemindLayout.setVisibility(View.GONE);
            }

        }
    }

    /**
     * 格式化剩余有效时间
     *
     * @param expireTime 到期时间
     * @return 格式化后的剩余有效时间
     */
    public final String formatExpireTime(String expireTime) {
        // Returns an empty string for empty input or a time already past. For example, 2 days 5
        // hours 30 minutes left gives day 2 and hour 5 (53 whole hours minus 48) for
        // instance_valid_time. With 45 minutes left, day and hour are both 0, so the minutes form
        // with 45 is used.
        String expireTimeStr = "";
        if (!TextUtils.isEmpty(expireTime)) {
            Timestamp expireTimestamp = Timestamp.valueOf(expireTime);
            long timeDiff = expireTimestamp.getTime() - System.currentTimeMillis();
            if (timeDiff > 0) {
                long timeDiffDay = timeDiff / (24 * 60 * 60 * 1000);
                long timeDiffHour = timeDiff / (60 * 60 * 1000) - timeDiffDay * 24;
                if (timeDiffDay > 0 || timeDiffHour > 0) {
                    expireTimeStr = String.format(getString(R.string.instance_valid_time), String.valueOf(timeDiffDay), String.valueOf(timeDiffHour));
                } else {
                    long timeDiffMinutes = timeDiff / (60 * 1000);
                    expireTimeStr = String.format(getString(R.string.instance_valid_time_minutes), String.valueOf(timeDiffMinutes));
                }
            }


        }
        return expireTimeStr;
    }

    @NonNull
    @Override
    public BaseRecyclerAdapter<?>.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new InstanceHolder();
    }

    /**
     * 获取 VIP 标识图标
     *
     * @param level VIP 等级
     * @return VIP 标识图标
     */
    public final Drawable getVipBadge(String level) {
        // level must not be null, because a switch on a null String throws NullPointerException.
        // Any value not listed gets the small default badge.
        switch (level) {
            case "5":
                return getDrawable(R.drawable.vip_ic);
            case "4":
                return getDrawable(R.drawable.kvip_ic);
            case "3":
                return getDrawable(R.drawable.svip_ic);
            case "2":
                return getDrawable(R.drawable.gvip_ic);
            case "6":
                return getDrawable(R.drawable.fvip_ic);
            default:
                return getDrawable(R.drawable.vip_ic_small);
        }
    }

    /**
     * Defers the load to the next pre-draw pass, so the view has its laid-out width and height
     * when ScreenshotPreDraw sizes the request.
     */
    public final void loadScreenshot(ImageView screenshotView, InstanceData instanceData, String screenshotUrl) {
        screenshotView.getViewTreeObserver().addOnPreDrawListener(
                new ScreenshotPreDraw(this,screenshotView,screenshotUrl,instanceData)
        );
    }

    /**
     * 使用 payload 部分刷新 item
     */

    @Override
    public void onBindViewHolder(@NonNull BaseRecyclerAdapter<?>.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        // Ordinary notifications arrive with empty payloads and get a full bind. The
        // "refresh_payload" sent by RefreshTask lands in the else branch and touches only the
        // screenshot.
        if (payloads.isEmpty()) {
            holder.onBindView(position);//如果没有payload，就进行完整刷新
        } else {
            // 处理部分刷新
            InstanceHolder instanceHolder = (InstanceHolder) holder;
            InstanceData instanceData = getItem(position);

            // 只更新截图部分
            if(!TextUtils.isEmpty(instanceData.getScreenshotUrl())){
                ImageView screenshotView = instanceHolder.screenshotView;
                loadScreenshot(screenshotView,instanceData,instanceData.getScreenshotUrl());
            }else {
                // With no URL stored yet, a screenshot is requested for this one instance,
                // identified by its source and jzyCode.
                List<InstanceChannelData> instanceChannelDataList=new ArrayList<>();
                instanceChannelDataList.add(new InstanceChannelData(instanceData.getSource(),instanceData.getJzyCode()));
                InstanceUtil.screenshotInstances(this,instanceChannelDataList,15,0,"AUTO",1000,3600000,new HttpCallback<HttpData<List<ScreenInstance>>>(this){
                    @Override
                    public void onFail(Exception e) {
                        super.onFail(e);
                    }

                    @Override
                    public void onSucceed(HttpData<List<ScreenInstance>> result) {
                        if(result!=null&&result.getCode()==200&&result.getData()!=null&&!result.getData().isEmpty()){
                            if(result.getData().get(0)!=null){
                                String screenshotUrl = result.getData().get(0).getScreenshotUrl();
                                //更新data
                                instanceData.setScreenshotUrl(screenshotUrl);
                                ImageView screenshotView = instanceHolder.screenshotView;
                                loadScreenshot(screenshotView,instanceData,instanceData.getScreenshotUrl());
                            }


                        }
                    }
                });
            }
        }
    }

    @Override
    public void onViewRecycled(@NonNull BaseRecyclerAdapter<?>.ViewHolder holder) {
        InstanceHolder instanceHolder = (InstanceHolder) holder;
        // 取消截图加载
        Glide.with(instanceHolder.screenshotView).clear(instanceHolder.screenshotView);
    }

    /**
     * Call only when the adapter is no longer used. shutdownNow interrupts running refresh tasks,
     * and the pool accepts no new ones afterwards.
     */
    public void release() {
        // 关闭线程池
        executor.shutdownNow();
        // 清理刷新任务映射
        refreshFutures.clear();
    }

    /**
     * 根据可见性安排或取消刷新任务
     */
    public final void scheduleRefreshTasks() {
        // 清理不可见位置的任务
        for (Integer pos : new HashSet<>(refreshFutures.keySet())) {
            if (!visiblePositions.contains(pos)) {
                Future<?> future = refreshFutures.get(pos);
                if (future != null && !future.isDone()) {
                    future.cancel(true);
                }
                refreshFutures.remove(pos);
            }
        }

        // 为当前可见位置安排刷新任务
        for (Integer pos : visiblePositions) {
            // An initial delay of 0 refreshes a newly visible row at once, then every 5000 ms
            // until it is cancelled.
            if (!refreshFutures.containsKey(pos)) {
                ScheduledExecutorService scheduler = (ScheduledExecutorService) executor;
                ScheduledFuture<?> future = scheduler.scheduleAtFixedRate(
                        new RefreshTask(pos),
                        0,
                        5000, // 5秒刷新一次
                        TimeUnit.MILLISECONDS);
                refreshFutures.put(pos, future);
            }
        }
    }

    /**
     * 刷新任务
     */
    public class RefreshTask implements Runnable {
        public final int position;

        public RefreshTask(int position) {
            this.position = position;
        }

        /**
         * Runs on a pool thread; notifyItemChanged has to happen on the main thread, which is why
         * the work is posted there.
         */
        @Override
        public void run() {
            // 检查位置是否仍然可见
            if (!isPositionVisible(position)) {
                return;
            }

            // 在 UI 线程执行刷新
            new Handler(Looper.getMainLooper()).post(() -> {
                refreshPayload();
            });
        }

        public final boolean isPositionVisible(int pos) {
            // Also checks the position against getCount, so a position left over after the list
            // shrank, or -1, is skipped.
            return visiblePositions.contains(pos) && pos >= 0 && pos < getCount();
        }

        private void refreshPayload() {
            notifyItemChanged(position, "refresh_payload");
        }
    }
    /**
     * 附加滚动监听器
     */
    public final void attachScrollListener() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                computeVisiblePositions();
                scheduleRefreshTasks();
            }
        });
    }
    /**
     * 计算当前可见的位置
     */
    public final void computeVisiblePositions() {
        // Only LinearLayoutManager, which GridLayoutManager extends, is handled; any other layout
        // manager leaves the set empty, and that cancels every task. When nothing is visible, both
        // finders return NO_POSITION (-1), so -1 is added and later rejected by isPositionVisible.
        visiblePositions.clear();
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            int firstVisible = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
            int lastVisible = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
            for (int i = firstVisible; i <= lastVisible; i++) {
                visiblePositions.add(i);
            }
        }
    }

    /**
     * These OnHttpListener callbacks do nothing here; the screenshot request handles its result in
     * its own HttpCallback.
     */
    @Override
    public void onSucceed(Object data) {

    }

    @Override
    public void onFail(Exception e) {

    }

    @Override
    public void setData(@Nullable List list) {
        super.setData(list);
    }
}
