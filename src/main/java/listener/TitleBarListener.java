package listener;

import android.view.View;

/**
 * Clicks on the three parts of the title bar.
 */
public interface TitleBarListener {

    default void onLeftClick(View view) {
    }

    default void onTitleClick(View view) {
    }

    default void onRightClick(View view) {
    }
}
