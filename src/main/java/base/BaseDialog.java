/*
 * Builds and runs the app's dialogs. BaseDialog takes the framework's single show and dismiss
 * listener slots for itself and passes each event on to its own lists, giving the listeners the
 * dialog. Builder collects the content view and window settings; create builds a new dialog from
 * them and copies the listeners, adding its own onDismiss hook last. Setters called after create
 * also change the dialog already built. HANDLER is the main-thread handler that activities,
 * fragments and builders share, each posting with itself as token.
 */
package base;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.StringRes;
import androidx.annotation.StyleRes;
import androidx.appcompat.app.AppCompatDialog;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import anim.AnimAction;
import app.style.DialogStyle;

/**
 * Dialog of the app, built by {@link Builder}. Show and dismiss listeners receive the dialog
 * itself.
 */
public class BaseDialog extends AppCompatDialog
        implements DialogInterface.OnShowListener, DialogInterface.OnDismissListener {

    /**
     * Each owner posts with itself as token, so removeCallbacksAndMessages(owner) removes only
     * that owner's runnables.
     */
    static final Handler HANDLER = new Handler(Looper.getMainLooper());

    private final List<OnShowListener> showListeners = new ArrayList<>();
    private final List<OnDismissListener> dismissListeners = new ArrayList<>();

    public BaseDialog(Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        // Calling setOnShowListener or setOnDismissListener later would replace this dialog as the
        // listener and stop the lists from being called.
        super.setOnShowListener(this);
        super.setOnDismissListener(this);
    }

    public void addOnShowListener(OnShowListener listener) {
        showListeners.add(listener);
    }

    public void addOnDismissListener(OnDismissListener listener) {
        dismissListeners.add(listener);
    }

    public void removeOnDismissListener(OnDismissListener listener) {
        dismissListeners.remove(listener);
    }

    @Override
    public void onShow(DialogInterface dialog) {
        // Works on a copy, so a listener that adds or removes listeners during the loop does not
        // break it.
        for (OnShowListener listener : new ArrayList<>(showListeners)) {
            listener.onShow(this);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // A copy: listeners may remove themselves (DialogManager does).
        for (OnDismissListener listener : new ArrayList<>(dismissListeners)) {
            listener.onDismiss(this);
        }
    }

    public interface OnShowListener {
        void onShow(BaseDialog dialog);
    }

    public interface OnDismissListener {
        void onDismiss(BaseDialog dialog);
    }

    /**
     * Holds the content and the window settings; {@link #create()} builds the dialog from them.
     */
    @SuppressWarnings("unchecked")
    public static class Builder<B extends Builder<?>> implements View.OnClickListener {

        protected final Context context;
        /**
         * Null until create, which is why every setter checks it before passing a change on to a
         * built dialog.
         */
        protected BaseDialog dialog;
        /**
         * Null when no Activity is found inside the context, for example an application context;
         * show and dismiss then skip their activity checks.
         */
        private final Activity activity;
        private View contentView;
        private int themeId = DialogStyle.DEFAULT;
        /**
         * ANIM_DEFAULT leaves the theme's window animation unchanged in create.
         */
        private int animStyle = AnimAction.ANIM_DEFAULT;
        private int gravity = Gravity.CENTER;
        private boolean cancelable = true;
        private boolean canceledOnTouchOutside = true;
        private final List<BaseDialog.OnShowListener> showListeners = new ArrayList<>();
        /**
         * Adding to this list directly after create does not reach the built dialog, unlike
         * addOnDismissListener.
         */
        public final List<BaseDialog.OnDismissListener> dismissListeners = new ArrayList<>();

        public Builder(Context context) {
            this.context = context;
            Context c = context;
            // A ContextThemeWrapper around an Activity is unwrapped until the Activity is reached.
            // An application context ends the loop at its non-wrapper base, which leaves activity
            // null.
            while (!(c instanceof Activity) && c instanceof ContextWrapper) {
                c = ((ContextWrapper) c).getBaseContext();
            }
            activity = c instanceof Activity ? (Activity) c : null;
        }

        public B setContentView(@LayoutRes int id) {
            // A parent keeps the root's layout params, which give the window's size in create().
            return setContentView(LayoutInflater.from(context).inflate(id, new FrameLayout(context), false));
        }

        /**
         * After create, this replaces the dialog's content, but the window size set from the first
         * view's layout params stays as it was.
         */
        public B setContentView(View view) {
            contentView = view;
            if (dialog != null) {
                dialog.setContentView(view);
            }
            return (B) this;
        }

        public B setStyle(@StyleRes int id) {
            // The theme is only read in create, so changing it afterwards does not affect a dialog
            // already built.
            themeId = id;
            return (B) this;
        }

        public B setAnimStyle(@StyleRes int id) {
            animStyle = id;
            if (dialog != null && dialog.getWindow() != null) {
                dialog.getWindow().setWindowAnimations(id);
            }
            return (B) this;
        }

        public B setGravity(int gravity) {
            this.gravity = gravity;
            if (dialog != null && dialog.getWindow() != null) {
                dialog.getWindow().setGravity(gravity);
            }
            return (B) this;
        }

        public B setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            if (dialog != null) {
                dialog.setCancelable(cancelable);
            }
            return (B) this;
        }

        public B setCanceledOnTouchOutside(boolean cancel) {
            canceledOnTouchOutside = cancel;
            if (dialog != null) {
                dialog.setCanceledOnTouchOutside(cancel);
            }
            return (B) this;
        }

        public B addOnShowListener(BaseDialog.OnShowListener listener) {
            showListeners.add(listener);
            if (dialog != null) {
                dialog.addOnShowListener(listener);
            }
            return (B) this;
        }

        public B addOnDismissListener(BaseDialog.OnDismissListener listener) {
            dismissListeners.add(listener);
            if (dialog != null) {
                dialog.addOnDismissListener(listener);
            }
            return (B) this;
        }

        /**
         * Needs a content view first; before setContentView this throws on the null contentView.
         */
        public <V extends View> V findViewById(@IdRes int id) {
            return contentView.findViewById(id);
        }

        public B setOnClickListener(View.OnClickListener listener, @IdRes int... ids) {
            for (int id : ids) {
                findViewById(id).setOnClickListener(listener);
            }
            return (B) this;
        }

        public B setOnClickListener(View.OnClickListener listener, View... views) {
            for (View view : views) {
                view.setOnClickListener(listener);
            }
            return (B) this;
        }

        /**
         * Does nothing by default; subclasses pass the builder to setOnClickListener and override
         * this.
         */
        @Override
        public void onClick(View view) {
        }

        /**
         * Called each time the built dialog is dismissed.
         */
        protected void onDismiss() {
        }

        public BaseDialog create() {
            // Creating a dialog without content is refused outright.
            if (contentView == null) {
                throw new IllegalArgumentException("The dialog has no content view");
            }
            // Each call makes a new dialog and replaces the field; the previous one is left as it
            // is.
            dialog = new BaseDialog(context, themeId);
            dialog.setContentView(contentView);
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            Window window = dialog.getWindow();
            if (window != null) {
                WindowManager.LayoutParams params = window.getAttributes();
                ViewGroup.LayoutParams content = contentView.getLayoutParams();
                // Takes the size from the root's params: a match_parent width with a wrap_content
                // height gives a full-width window as tall as its content. A root without params
                // wraps in both directions.
                params.width = content != null ? content.width : ViewGroup.LayoutParams.WRAP_CONTENT;
                params.height = content != null ? content.height : ViewGroup.LayoutParams.WRAP_CONTENT;
                params.gravity = gravity;
                // Only a chosen style replaces the animation the theme gives the window.
                if (animStyle != AnimAction.ANIM_DEFAULT) {
                    params.windowAnimations = animStyle;
                }
                window.setAttributes(params);
            }
            // The builder keeps its lists, so each call to create registers the same listeners on
            // the new dialog.
            for (BaseDialog.OnShowListener listener : showListeners) {
                dialog.addOnShowListener(listener);
            }
            for (BaseDialog.OnDismissListener listener : dismissListeners) {
                dialog.addOnDismissListener(listener);
            }
            // Added after the other listeners, so the builder's onDismiss runs last on each
            // dismissal.
            dialog.addOnDismissListener(d -> onDismiss());
            return dialog;
        }

        public void show() {
            // Showing is skipped for an activity that is finishing or destroyed, whose window can
            // no longer show a dialog.
            if (activity != null && (activity.isFinishing() || activity.isDestroyed())) {
                return;
            }
            if (dialog == null) {
                // Built on first show and reused after that, so settings changed later go through
                // the setters' live updates.
                create();
            }
            dialog.show();
        }

        public void dismiss() {
            if (dialog != null && dialog.isShowing()
                    && (activity == null || !activity.isDestroyed())) {
                dialog.dismiss();
            }
        }

        public Activity getActivity() {
            return activity;
        }

        public boolean post(Runnable r) {
            return postDelayed(r, 0);
        }

        public boolean postDelayed(Runnable r, long delayMillis) {
            // The builder is the token, so its runnables can be removed by owner like those of
            // screens and fragments.
            return HANDLER.postAtTime(r, this, SystemClock.uptimeMillis() + Math.max(delayMillis, 0));
        }

        public void showKeyboard(View view) {
            if (view == null) {
                return;
            }
            view.requestFocus();
            // Focus is requested first so the keyboard opens for this view; SHOW_IMPLICIT lets the
            // system decide whether to show it.
            InputMethodManager manager = ContextCompat.getSystemService(context, InputMethodManager.class);
            if (manager != null) {
                manager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
            }
        }

        public Resources getResources() {
            return context.getResources();
        }

        public String getString(@StringRes int id) {
            return context.getString(id);
        }

        public String getString(@StringRes int id, Object... args) {
            return context.getString(id, args);
        }

        public int getColor(int id) {
            return ContextCompat.getColor(context, id);
        }

        public <S> S getSystemService(Class<S> serviceClass) {
            return ContextCompat.getSystemService(context, serviceClass);
        }

        public void startActivity(Intent intent) {
            if (!(context instanceof Activity)) {
                // Starting an activity from a context that is not an Activity requires
                // FLAG_ACTIVITY_NEW_TASK.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }
}
