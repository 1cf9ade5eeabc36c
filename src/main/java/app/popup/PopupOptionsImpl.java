package app.popup;

import android.view.WindowManager;

/**
 * Drag that snaps to the nearest screen edge on release: left or right edge for orientation 0,
 * top or bottom edge for orientation 1.
 */
public class PopupOptionsImpl extends PopupOptions {

    private final int orientation;

    public PopupOptionsImpl(int orientation) {
        this.orientation = orientation;
    }

    @Override
    void onRelease(WindowManager.LayoutParams params, int width, int height, int screenWidth, int screenHeight) {
        // Positions count from the left and top edges (PopupMenu's gravity).
        if (orientation == 0) {
            update(params, params.x + width / 2 < screenWidth / 2 ? 0 : screenWidth - width, params.y);
        } else {
            update(params, params.x, params.y + height / 2 < screenHeight / 2 ? 0 : screenHeight - height);
        }
    }
}
