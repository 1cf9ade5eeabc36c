/*
 * Shows a small view as its own window added straight to the activity's WindowManager, so it
 * floats above the activity's content without the overlay permission. A static list records each
 * window currently added: show adds a window once and only while the activity isn't finishing,
 * cancel removes it, and cancelAll closes them all. setContentView must come before
 * setOnClickListener and show, since both use the inflated view. With drag options set, show wraps
 * the content in a frame that passes touches to PopupOptions, which moves the window and places it
 * on release.
 */
package app.popup;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;

import java.util.ArrayList;
import java.util.List;

/**
 * Small window floating over an activity (no overlay permission needed), optionally draggable.
 * {@link #cancelAll()} removes every one that is showing.
 */
@SuppressWarnings("unchecked")
public class PopupMenu<X extends PopupMenu<?>> {

    /**
     * Holds only windows that are currently added; cancel removes the entry in the same step as
     * the view.
     */
    private static final List<PopupMenu<?>> SHOWING = new ArrayList<>();

    private final Activity activity;
    private final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
    private View contentView;
    private View windowView;
    private PopupOptions options;

    public PopupMenu(Activity activity) {
        this.activity = activity;
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        params.format = PixelFormat.TRANSLUCENT;
        // Not focusable and not touch-modal: the window takes only touches inside its bounds,
        // while keys and outside touches reach the activity below.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        // Top-start gravity makes params.x and params.y offsets from the top-left corner, which
        // PopupOptionsImpl counts on when it snaps to an edge.
        params.gravity = Gravity.TOP | Gravity.START;
    }

    public static void cancelAll() {
        // Loops over a copy because each cancel removes its entry from SHOWING.
        for (PopupMenu<?> menu : new ArrayList<>(SHOWING)) {
            menu.cancel();
        }
    }

    public X setContentView(@LayoutRes int id) {
        // Inflated without a parent, so layout params on the root tag are dropped and the window's
        // WRAP_CONTENT size applies.
        contentView = LayoutInflater.from(activity).inflate(id, null);
        return (X) this;
    }

    /** Horizontal gravity; the y offset always counts from the top. */
    public X setGravity(int gravity) {
        // Only the horizontal bits are kept: Gravity.RIGHT | Gravity.BOTTOM becomes TOP | RIGHT.
        params.gravity = Gravity.TOP | (gravity & Gravity.HORIZONTAL_GRAVITY_MASK);
        return (X) this;
    }

    public X setYOffset(int y) {
        params.y = y;
        return (X) this;
    }

    public X setDraggable(PopupOptions options) {
        this.options = options;
        return (X) this;
    }

    public <V extends View> X setOnClickListener(@IdRes int id, PopupMenuItemListener<V> listener) {
        V view = contentView.findViewById(id);
        // The listener gets this menu as well as the clicked view, so it can cancel the menu.
        view.setOnClickListener(v -> listener.onItemClick(this, view));
        return (X) this;
    }

    public X show() {
        // A second show on a showing menu does nothing, and a finishing activity gets no window.
        if (!SHOWING.contains(this) && !activity.isFinishing()) {
            windowView = contentView;
            if (options != null) {
                // The frame sees the touches before the clickable views, so a drag can start on them.
                windowView = new FrameLayout(activity) {
                    @Override
                    public boolean onInterceptTouchEvent(MotionEvent event) {
                        return options.onTouch(this, event);
                    }

                    @Override
                    public boolean onTouchEvent(MotionEvent event) {
                        options.onTouch(this, event);
                        return true;
                    }
                };
                // Detaches the content from the frame of an earlier show, since a view can have
                // only one parent.
                if (contentView.getParent() instanceof ViewGroup) {
                    ((ViewGroup) contentView.getParent()).removeView(contentView);
                }
                ((FrameLayout) windowView).addView(contentView);
                // Gives the options the window manager and the frame they will move.
                options.attach(activity.getWindowManager(), windowView);
            }
            // The same params object is later moved in place by the drag through updateViewLayout.
            activity.getWindowManager().addView(windowView, params);
            SHOWING.add(this);
        }
        return (X) this;
    }

    public void cancel() {
        // remove returns false for a menu that isn't showing, so a second cancel does nothing.
        if (SHOWING.remove(this)) {
            activity.getWindowManager().removeViewImmediate(windowView);
        }
    }

    public interface PopupMenuItemListener<V extends View> {
        void onItemClick(PopupMenu<?> menu, V view);
    }
}
