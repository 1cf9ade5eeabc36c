/*
 * Drives one StatusLayout, supplied by the implementing screen through getStatusLayout, between a
 * spinner, an empty state, an error state with retry, and hidden. Each show method fetches the
 * layout again and rewrites the loading flag, hint and retry listener together, so a retry
 * listener left by an earlier error is dropped once loading or empty is shown.
 */
package action;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.vellara.ysj.R;
import com.vellara.ysj.widget.StatusLayout;

/**
 * A screen with a {@link StatusLayout}: shows loading, empty and error states in it.
 */
public interface StatusLayoutOwner {

    StatusLayout getStatusLayout();

    default void showLoading() {
        StatusLayout layout = getStatusLayout();
        layout.setLoading(true);
        // An empty hint leaves only the spinner, and the null listener stops taps from retrying
        // while loading.
        layout.setHint("");
        layout.setOnRetryListener(null);
    }

    default void showComplete() {
        StatusLayout layout = getStatusLayout();
        // Only this method tolerates a null layout, and hide is skipped when the layout is not
        // showing.
        if (layout != null && layout.isShow()) {
            layout.hide();
        }
    }

    default void showEmpty() {
        StatusLayout layout = getStatusLayout();
        layout.setLoading(false);
        layout.setIcon(android.R.drawable.ic_menu_search);
        layout.setHint(layout.getContext().getString(R.string.ui_status_empty));
        layout.setOnRetryListener(null);
    }

    /** Network error when there is no connection, otherwise a general error; a tap retries. */
    @SuppressWarnings("deprecation")
    default void showError(StatusLayout.OnRetryListener listener) {
        StatusLayout layout = getStatusLayout();
        ConnectivityManager manager = (ConnectivityManager) layout.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // No active network, or one not yet connected, counts as offline; a null
        // ConnectivityManager also ends here because info stays null.
        boolean offline = info == null || !info.isConnected();
        layout.setLoading(false);
        layout.setIcon(offline ? android.R.drawable.stat_sys_warning : android.R.drawable.ic_dialog_alert);
        layout.setHint(layout.getContext().getString(offline ? R.string.ui_status_network : R.string.ui_status_error));
        layout.setOnRetryListener(listener);
    }
}
