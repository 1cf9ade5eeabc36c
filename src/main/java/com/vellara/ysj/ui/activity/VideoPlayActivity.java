/*
 * Plays a single video full screen, configured by a Parcelable VideoPlayParams sent in the intent
 * under EXTRA_PARAMETERS. Callers build the params with chained setters and call start(), which
 * picks this activity or its Landscape or Portrait subclass by orientation. The activity keeps one
 * params object: player callbacks read it to seek, loop or finish, onPause writes the current
 * position back into it, and instance state saves and restores it so that position survives
 * recreation.
 */
package com.vellara.ysj.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import base.BaseActivity;

import com.vellara.ysj.R;
import com.vellara.ysj.widget.PlayerView;

import java.io.File;

import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;

/**
 * Every player callback reads the parameters field, so initData must have filled it before
 * playback events arrive.
 */
public class VideoPlayActivity extends BaseActivity
        implements PlayerView.PlayerListener {

    /**
     * Intent-extra and saved-state key, shared by start() and the save and restore methods.
     */
    public static final String EXTRA_PARAMETERS = "parameters";

    public PlayerView playerView;

    /**
     * Read from the intent in initData, replaced from saved state on restore, and updated with the
     * playback position on each pause.
     */
    public VideoPlayActivity.VideoPlayParams parameters;

    /**
     * Copies the player's progress into the params, so onSaveInstanceState persists where playback
     * stopped.
     */
    @Override
    public void onPause(PlayerView player) {
        // 记录播放位置
        parameters.position = player.getProgress();
    }

    /**
     * A stored position of 0 means playing from the start. Any positive value is seeked to once
     * the video is ready.
     */
    @Override
    public void onPrepared(PlayerView player) {
        // 跳转到开始播放的位置
        int position = VideoPlayActivity.VideoPlayParams.getPosition(parameters);
        if (position > 0) {
            playerView.setProgress(position);
        }
    }

    /**
     * With loop set, playback restarts from position 0. Otherwise the screen closes only if
     * finishOnCompletion is set, and with both off it stays on the ended video.
     */
    @Override
    public void onCompletion(PlayerView player) {
        // 判断是否需要循环播放
        if (VideoPlayActivity.VideoPlayParams.isLoop(parameters)) {
            playerView.setProgress(0);
            playerView.start();
        } else {
            if (VideoPlayActivity.VideoPlayParams.isFinishOnCompletion(parameters)) {
                finish();
            }
        }
    }

    /**
     * The player's back control behaves like the system back button.
     */
    @Override
    public void onBack(PlayerView player) {
        onBackPressed();
    }

    @Override
    public int getLayoutId() {
        return R.layout.video_play_activity;
    }

    @Override
    public void initData() {
        // Launching without params is treated as a caller error and throws at once.
        parameters = (VideoPlayActivity.VideoPlayParams) getParcelable(EXTRA_PARAMETERS);
        if (parameters == null) throw new IllegalArgumentException("are you ok?");

        // 设置标题
        playerView.setVideoTitle(VideoPlayActivity.VideoPlayParams.getTitle(parameters));
        playerView.setVideoSource(VideoPlayActivity.VideoPlayParams.getPath(parameters));
        // 设置控制器是否显示
        playerView.controlsEnabled = VideoPlayActivity.VideoPlayParams.isShowControls(parameters);
        // 设置自动播放
        if (parameters.isAutoPlay()) {
            playerView.start();
        }
    }

    @Override
    public void initView() {
        // Gives the player this activity as lifecycle owner and registers this activity for its
        // callbacks.
        playerView = findViewById(R.id.pv_video_play_view);
        playerView.setLifecycleOwner(this);
        playerView.setOnPlayListener(this);
    }

    /**
     * Replaces the intent's params with the saved copy, whose position holds the progress recorded
     * at the last pause.
     */
    @Override
    public void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        parameters = savedInstanceState.getParcelable(EXTRA_PARAMETERS);
    }

    /**
     * Saves the whole params object, including the updated position, under the same key used for
     * the intent.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(EXTRA_PARAMETERS, parameters);
    }

    @NonNull
    @Override
    public ImmersionBar getStatusBarConfig() {
        // Hides both the status bar and the navigation bar for full-screen playback.
        return super.getStatusBarConfig()
                // 隐藏状态栏和导航栏
                .hideBar(BarHide.FLAG_HIDE_BAR);
    }

    /**
     * Adds no code; it exists only as a separate class that start() can select when orientation is
     * 1.
     */
    public static final class Portrait extends VideoPlayActivity {}

    /**
     * Adds no code; it exists only as a separate class that start() can select when orientation is
     * 0.
     */
    public static final class Landscape extends VideoPlayActivity {}

    /**
     * Launch options for the player. Each setter returns this so calls can be chained before
     * start(), and the object crosses the intent as a Parcel.
     */
    public static final class VideoPlayParams implements Parcelable {

        // 打开方式：0 横屏页面，1 竖屏页面，其他为默认页面
        public int orientation = -1;
        // 视频路径
        public String path;
        // 视频标题
        public String title;
        // 视频位置
        public int position;
        // 是否显示播放器控制器
        public boolean showControls = true;
        // 是否循环播放
        public boolean loop = false;
        // 是否自动播放
        public boolean autoPlay = true;
        // 播放结束是否退出
        public boolean finishOnCompletion = true;

        /**
         * 0 selects Landscape, 1 selects Portrait, and any other value, including the default -1,
         * opens the base class.
         */
        public VideoPlayActivity.VideoPlayParams setOrientation(int orientation) {
            this.orientation = orientation;
            return this;
        }

        /**
         * These static forms only delegate to the instance getters. The activity calls them with
         * its parameters field.
         */
        public static boolean isLoop(VideoPlayActivity.VideoPlayParams params) {
            return params.isLoop();
        }

        public static int getPosition(VideoPlayActivity.VideoPlayParams params) {
            return params.getPosition();
        }

        public static String getPath(VideoPlayActivity.VideoPlayParams params) {
            return params.getPath();
        }

        public static String getTitle(VideoPlayActivity.VideoPlayParams params) {
            return params.getTitle();
        }

        public static boolean isFinishOnCompletion(VideoPlayActivity.VideoPlayParams params) {
            return params.isFinishOnCompletion();
        }

        public static boolean isShowControls(VideoPlayActivity.VideoPlayParams params) {
            return params.isShowControls();
        }

        public final int getPosition() {
            return position;
        }

        public final String getPath() {
            return path;
        }

        public final String getTitle() {
            return title;
        }

        public final boolean isFinishOnCompletion() {
            return finishOnCompletion;
        }

        public boolean isAutoPlay() {
            return autoPlay;
        }

        public final boolean isShowControls() {
            return showControls;
        }

        public final boolean isLoop() {
            return loop;
        }

        public VideoPlayActivity.VideoPlayParams setLoop(boolean loop) {
            this.loop = loop;
            return this;
        }

        public VideoPlayActivity.VideoPlayParams setPosition(int position) {
            this.position = position;
            return this;
        }

        /**
         * Sets the title from the file name only when no title is set yet. For example,
         * setPath(new File("/sdcard/a.mp4")) alone gives the title a.mp4, while calling setTitle
         * first keeps the custom title.
         */
        public VideoPlayActivity.VideoPlayParams setPath(File file) {
            this.path = file.getPath();
            if (title == null) {
                this.title = file.getName();
            }
            return this;
        }

        /**
         * Unlike the File overload, this leaves the title unchanged.
         */
        public VideoPlayActivity.VideoPlayParams setPath(String path) {
            this.path = path;
            return this;
        }

        public VideoPlayActivity.VideoPlayParams setTitle(String title) {
            this.title = title;
            return this;
        }

        public VideoPlayActivity.VideoPlayParams setFinishOnCompletion(boolean finishOnCompletion) {
            this.finishOnCompletion = finishOnCompletion;
            return this;
        }

        public VideoPlayActivity.VideoPlayParams setAutoPlay(boolean autoPlay) {
            this.autoPlay = autoPlay;
            return this;
        }

        public VideoPlayActivity.VideoPlayParams setShowControls(boolean show) {
            this.showControls = show;
            return this;
        }

        /**
         * 打开视频播放器
         */
        public void start(Context context) {
            // Only the target class depends on orientation. The same extras are sent to each of
            // the three activities.
            Intent intent = new Intent();
            switch (orientation) {
                case 0:
                    intent.setClass(context, VideoPlayActivity.Landscape.class);
                    break;
                case 1:
                    intent.setClass(context, VideoPlayActivity.Portrait.class);
                    break;
                default:
                    intent.setClass(context, VideoPlayActivity.class);
                    break;
            }
            intent.putExtra(EXTRA_PARAMETERS, this);
            // Starting an activity from a non-Activity context needs NEW_TASK, or Android refuses
            // the launch.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }

        /**
         * Must read fields in exactly the order writeToParcel writes them: two strings, two ints,
         * then four flag bytes.
         */
        public VideoPlayParams(Parcel parcel) {
            this.path = parcel.readString();
            this.title = parcel.readString();
            this.orientation = parcel.readInt();
            this.position = parcel.readInt();
            // Flags travel as single bytes, 1 for true and 0 for false, and any nonzero byte reads
            // back as true.
            this.showControls = parcel.readByte() != 0;
            this.loop = parcel.readByte() != 0;
            this.autoPlay = parcel.readByte() != 0;
            this.finishOnCompletion = parcel.readByte() != 0;
        }

        @Override
        public int describeContents() {
            // No file descriptors are written, so no special contents are reported.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.path);
            dest.writeString(this.title);
            dest.writeInt(this.orientation);
            dest.writeInt(this.position);
            dest.writeByte(showControls ? (byte) 1 : (byte) 0);
            dest.writeByte(loop ? (byte) 1 : (byte) 0);
            dest.writeByte(autoPlay ? (byte) 1 : (byte) 0);
            dest.writeByte(finishOnCompletion ? (byte) 1 : (byte) 0);
        }

        /**
         * Leaves the field defaults in place: orientation -1, controls shown, no looping, autoplay
         * on, finish on completion.
         */
        public VideoPlayParams() {}

        /**
         * Android uses this creator to rebuild the params when the activity reads the extra or the
         * saved state.
         */
        public static final Creator<VideoPlayActivity.VideoPlayParams> CREATOR =
                new Creator<VideoPlayActivity.VideoPlayParams>() {
            @Override
            public VideoPlayActivity.VideoPlayParams createFromParcel(Parcel source) {
                return new VideoPlayActivity.VideoPlayParams(source);
            }

            @Override
            public VideoPlayActivity.VideoPlayParams[] newArray(int size) {
                return new VideoPlayActivity.VideoPlayParams[size];
            }
        };
    }
}
