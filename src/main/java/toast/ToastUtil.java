package toast;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import manager.AppContext;

/**
 * Short toasts with the application context. Posted to the main looper, because some callers run
 * on OkHttp or pool threads.
 */
public final class ToastUtil {

    public static final Handler handler = new Handler(Looper.getMainLooper());

    public static void show(CharSequence text) {
        Context context = AppContext.getInstance().context;
        if (context == null || text == null) {
            return;
        }
        handler.post(() -> Toast.makeText(context, text, Toast.LENGTH_SHORT).show());
    }

    public static void show(int id) {
        Context context = AppContext.getInstance().context;
        if (context != null) {
            show(context.getString(id));
        }
    }

    public static void show(Object object) {
        show(String.valueOf(object));
    }
}
