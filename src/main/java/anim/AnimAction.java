package anim;

import com.vellara.ysj.R;

/**
 * Window animation styles for dialogs.
 */
public interface AnimAction {

    /** No style set: the theme's own animation. */
    int ANIM_DEFAULT = -1;

    int ANIM_TOAST = android.R.style.Animation_Toast;

    /** Scales in at the centre. */
    int ANIM_CENTER = R.style.ui_anim_center;

    /** Slides in from the bottom. */
    int ANIM_BOTTOM = R.style.ui_anim_bottom;
}
