package helper;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Watches the activity's content for the soft keyboard: when the visible height falls short of
 * the root height the keyboard is shown, with the difference as its height.
 */
public final class KeyboardHelper implements ViewTreeObserver.OnGlobalLayoutListener {

    public final View contentView;
    public KeyboardListener listener;
    public boolean keyboardShown;

    public KeyboardHelper(Activity activity) {
        contentView = activity.findViewById(android.R.id.content);
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    public void onGlobalLayout() {
        Rect visible = new Rect();
        contentView.getWindowVisibleDisplayFrame(visible);
        int height = contentView.getRootView().getHeight() - visible.bottom;
        // A gap of less than a sixth of the root is a navigation or status bar, not a keyboard.
        boolean shown = height > contentView.getRootView().getHeight() / 6;
        if (shown == keyboardShown || listener == null) {
            return;
        }
        keyboardShown = shown;
        if (shown) {
            listener.onKeyboardShown(height);
        } else {
            listener.onKeyboardHidden();
        }
    }

    public interface KeyboardListener {

        void onKeyboardShown(int keyboardHeight);

        void onKeyboardHidden();
    }
}
