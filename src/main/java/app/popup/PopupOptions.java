package app.popup;

import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

/**
 * How a {@link PopupMenu} window is dragged: while {@link #enabled}, a touch moves the window with
 * the finger and {@link #onRelease} places it when the finger lifts.
 */
public abstract class PopupOptions {

    public boolean enabled = true;
    private WindowManager windowManager;
    private View windowView;
    private float downX, downY;
    private int startX, startY;
    private boolean moved;

    void attach(WindowManager windowManager, View windowView) {
        this.windowManager = windowManager;
        this.windowView = windowView;
    }

    /** Returns true while the touch is a drag. */
    boolean onTouch(View v, MotionEvent event) {
        if (!enabled) {
            return false;
        }
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) windowView.getLayoutParams();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                downY = event.getRawY();
                startX = params.x;
                startY = params.y;
                moved = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - downX;
                float dy = event.getRawY() - downY;
                int gravity = Gravity.getAbsoluteGravity(params.gravity, windowView.getLayoutDirection());
                if ((gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.RIGHT) {
                    // With right gravity, x counts leftward from the right edge.
                    dx = -dx;
                }
                if (moved || Math.abs(dx) + Math.abs(dy) > 10) {
                    moved = true;
                    update(params, startX + (int) dx, startY + (int) dy);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (moved) {
                    DisplayMetrics metrics = windowView.getResources().getDisplayMetrics();
                    onRelease(params, windowView.getWidth(), windowView.getHeight(), metrics.widthPixels, metrics.heightPixels);
                }
                break;
        }
        // A drag is not a click on the window's views.
        return moved;
    }

    void update(WindowManager.LayoutParams params, int x, int y) {
        params.x = x;
        params.y = y;
        windowManager.updateViewLayout(windowView, params);
    }

    /** Places the window of the given size after a drag. */
    abstract void onRelease(WindowManager.LayoutParams params, int width, int height, int screenWidth, int screenHeight);
}
