/*
 * Lays a full-size status panel over the content children of the layout, and builds that panel
 * lazily on first use. Every setter that shapes the panel calls show() first, so the panel is
 * created, moved above the content and made visible before its views are touched. hide() only
 * makes the panel invisible and keeps it for reuse. The panel is clickable, so while shown it
 * takes the taps meant for the content and passes them to the retry listener, if one is set.
 */
package com.vellara.ysj.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.DrawableRes;

/**
 * Wraps a content view and can cover it with a status: loading, empty or error with a hint; a
 * tap on the status calls the retry listener.
 */
public class StatusLayout extends FrameLayout {

    private LinearLayout statusView;
    private ProgressBar progressView;
    private ImageView iconView;
    private TextView hintView;
    private OnRetryListener retryListener;

    public StatusLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void initStatusView() {
        statusView = new LinearLayout(getContext());
        statusView.setOrientation(LinearLayout.VERTICAL);
        statusView.setGravity(Gravity.CENTER);
        statusView.setBackgroundColor(Color.WHITE);
        // Clickable, so taps stop at the panel instead of reaching the content beneath.
        statusView.setClickable(true);
        statusView.setOnClickListener(v -> {
            if (retryListener != null) {
                retryListener.onRetry(this);
            }
        });
        progressView = new ProgressBar(getContext());
        iconView = new ImageView(getContext());
        hintView = new TextView(getContext());
        hintView.setGravity(Gravity.CENTER);
        hintView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        hintView.setTextColor(Color.GRAY);
        // A 12 dp gap above the hint; at density 3.0 that is 36 px.
        hintView.setPadding(0, (int) (12 * getResources().getDisplayMetrics().density), 0, 0);
        statusView.addView(progressView);
        statusView.addView(iconView);
        statusView.addView(hintView);
        // Full size over the layout; added after the content children that exist at this point.
        addView(statusView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void show() {
        if (statusView == null) {
            initStatusView();
        }
        // Moves the panel to the end of the child list, over any views added since it was built.
        statusView.bringToFront();
        statusView.setVisibility(VISIBLE);
    }

    public void hide() {
        if (statusView != null) {
            // The panel stays in place for reuse; isShow() then reports false.
            statusView.setVisibility(INVISIBLE);
        }
    }

    public boolean isShow() {
        // False before the panel is first built as well as while it is hidden.
        return statusView != null && statusView.getVisibility() == VISIBLE;
    }

    /** A spinning progress in place of the icon. */
    public void setLoading(boolean loading) {
        show();
        // The spinner and the icon swap: true shows the spinner and hides the icon, and false does
        // the reverse.
        progressView.setVisibility(loading ? VISIBLE : GONE);
        iconView.setVisibility(loading ? GONE : VISIBLE);
    }

    public void setIcon(@DrawableRes int id) {
        show();
        iconView.setImageResource(id);
    }

    public void setHint(CharSequence text) {
        show();
        hintView.setText(text);
        // A null or empty hint hides the text view, so no blank gap is left under the icon.
        hintView.setVisibility(text == null || text.length() == 0 ? GONE : VISIBLE);
    }

    public void setOnRetryListener(OnRetryListener listener) {
        retryListener = listener;
    }

    public interface OnRetryListener {
        void onRetry(StatusLayout layout);
    }
}
