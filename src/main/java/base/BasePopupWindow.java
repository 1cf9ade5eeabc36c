package base;

import android.content.Context;
import android.widget.PopupWindow;

/**
 * Popup window of the app; the first argument of the popups' listeners.
 */
public class BasePopupWindow extends PopupWindow {

    public BasePopupWindow(Context context) {
        super(context);
    }
}
