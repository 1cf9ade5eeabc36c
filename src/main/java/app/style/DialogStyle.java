package app.style;

import com.vellara.ysj.R;

import anim.AnimAction;

/**
 * Dialog theme and animation used by the app's dialogs.
 */
public interface DialogStyle {

    /** Theme passed to setStyle. */
    int DEFAULT = R.style.ui_dialog_theme;

    /** Animation of the bottom sheets. */
    int DEFAULT_ANIM = AnimAction.ANIM_BOTTOM;
}
