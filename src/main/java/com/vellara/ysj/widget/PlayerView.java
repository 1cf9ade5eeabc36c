/*
 * Builds a video player in code: a black frame holding a full-size VideoView, with a top bar of
 * back button and title laid over it. The VideoView's prepared and completion callbacks, the back
 * button and the host's lifecycle events are all relayed to one PlayerListener, each behind a null
 * check, so events arriving with no listener are dropped. Playback is driven straight through the
 * VideoView: a source path, start(), and seeks and position reads in milliseconds.
 * setLifecycleOwner ties pausing and stopping to the host's lifecycle.
 */
package com.vellara.ysj.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.vellara.ysj.R;

import java.util.Locale;

/**
 * A video player over VideoView, with a top bar (back arrow and title) that a tap shows or hides
 * while the controls are enabled. It pauses and stops with its host's lifecycle and reports
 * prepared, paused, completed and back to its listener.
 */
public class PlayerView extends FrameLayout implements LifecycleEventObserver, View.OnClickListener {

    public final VideoView videoView;
    public final LinearLayout topBar;
    public final TextView titleView;
    public boolean controlsEnabled = true;
    public PlayerListener listener;

    public PlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        videoView = new VideoView(context);
        // Added first, so the top bar added after it is drawn over the video.
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        topBar = new LinearLayout(context);
        topBar.setGravity(Gravity.CENTER_VERTICAL);
        ImageView backView = new ImageView(context);
        backView.setImageResource(R.drawable.widget_back);
        // 12 dp converted to pixels: at density 2.0 the padding is 24 px.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        backView.setPadding(padding, padding, padding, padding);
        backView.setOnClickListener(view -> {
            if (listener != null) {
                listener.onBack(this);
            }
        });
        titleView = new TextView(context);
        titleView.setTextColor(Color.WHITE);
        topBar.addView(backView);
        topBar.addView(titleView);
        addView(topBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
        // A tap on the frame that no child consumes reaches onClick, which toggles the top bar.
        setOnClickListener(this);
        videoView.setOnPreparedListener(player -> {
            if (listener != null) {
                listener.onPrepared(this);
            }
        });
        videoView.setOnCompletionListener(player -> {
            if (listener != null) {
                listener.onCompletion(this);
            }
        });
    }

    public void setLifecycleOwner(LifecycleOwner owner) {
        // onStateChanged removes this observer again on ON_DESTROY, so each registration lasts
        // until that host is destroyed.
        owner.getLifecycle().addObserver(this);
    }

    public void setOnPlayListener(PlayerListener listener) {
        this.listener = listener;
    }

    public void setVideoTitle(String title) {
        titleView.setText(title);
    }

    public void setVideoSource(String source) {
        videoView.setVideoPath(source);
    }

    public void start() {
        videoView.start();
    }

    /**
     * Seeks to a position in milliseconds; getProgress reads it back in the same unit.
     */
    public void setProgress(int millis) {
        videoView.seekTo(millis);
    }

    public int getProgress() {
        return videoView.getCurrentPosition();
    }

    @Override
    public void onClick(View view) {
        if (controlsEnabled) {
            // Only the bar's visibility flips; with controls disabled, taps leave the bar as it
            // is.
            topBar.setVisibility(topBar.getVisibility() == VISIBLE ? GONE : VISIBLE);
        }
    }

    @Override
    public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        switch (event) {
            case ON_PAUSE:
                videoView.pause();
                if (listener != null) {
                    listener.onPause(this);
                }
                break;
            case ON_DESTROY:
                // Unregisters from the destroyed host, then stops playback, which releases the
                // VideoView's media player.
                source.getLifecycle().removeObserver(this);
                videoView.stopPlayback();
                break;
            default:
                break;
        }
    }

    /**
     * Milliseconds as "mm:ss", e.g. 83000 gives "01:23".
     */
    public static String formatDuration(int millis) {
        // Integer division drops the part below a second, so 83999 also gives 83 s and "01:23";
        // minutes are not capped at 59, so 3600000 gives "60:00".
        int seconds = millis / 1000;
        return String.format(Locale.getDefault(), "%02d:%02d", seconds / 60, seconds % 60);
    }

    public interface PlayerListener {

        void onPause(PlayerView view);

        void onPrepared(PlayerView view);

        void onCompletion(PlayerView view);

        void onBack(PlayerView view);
    }
}
