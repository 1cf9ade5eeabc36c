/*
 * Builds the shared centred dialog frame that subclasses extend with their own content and click
 * handling. The generic self-type B lets every setter return the subclass's builder, so a chain
 * keeps the subclass's methods available. The constructor inflates the frame, finds the title,
 * buttons, separator and content container, and registers the builder for clicks on cancel and
 * confirm. Subclasses then add content through setCustomView and call autoDismiss from their own
 * onClick.
 */
package app.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.StringRes;

import com.vellara.ysj.R;

import anim.AnimAction;
import base.BaseDialog;

/**
 * Frame of the app's centred dialogs: a title, the content of the subclass, cancel and confirm.
 */
public final class CommonDialog {

    /**
     * Clicks on tv_ui_confirm and tv_ui_cancel go to {@link #onClick(View)} of the subclass.
     */
    @SuppressWarnings("unchecked")
    public static class Builder<B extends CommonDialog.Builder<?>> extends BaseDialog.Builder<B> {

        public final TextView titleView;
        public final TextView cancelView;
        public final TextView confirmView;
        private final ViewGroup containerLayout;
        private final View lineView;
        private boolean autoDismiss = true;

        public Builder(Context context) {
            super(context);
            setContentView(R.layout.ui_common_dialog);
            setAnimStyle(AnimAction.ANIM_CENTER);
            setGravity(Gravity.CENTER);
            containerLayout = findViewById(R.id.ll_ui_container);
            titleView = findViewById(R.id.tv_ui_title);
            cancelView = findViewById(R.id.tv_ui_cancel);
            lineView = findViewById(R.id.v_ui_line);
            confirmView = findViewById(R.id.tv_ui_confirm);
            // Both buttons route to this builder's onClick, which a subclass overrides to tell
            // them apart by view id.
            setOnClickListener(this, cancelView, confirmView);
        }

        /** The content goes under the title. */
        public B setCustomView(@LayoutRes int id) {
            // Index 1 puts the inflated content right after the container's first child, the
            // title; passing the container as parent with attachToRoot false gives the view the
            // container's layout params without adding it twice.
            containerLayout.addView(LayoutInflater.from(context).inflate(id, containerLayout, false), 1);
            return (B) this;
        }

        public B setTitle(@StringRes int id) {
            titleView.setText(id);
            return (B) this;
        }

        public B setConfirm(@StringRes int id) {
            confirmView.setText(id);
            return (B) this;
        }

        /** Null hides the cancel button. */
        public B setCancel(CharSequence text) {
            cancelView.setText(text);
            // An empty string hides the button just as null does, and the divider line follows the
            // cancel button, so no separator remains beside confirm on its own.
            int visibility = text == null || text.length() == 0 ? View.GONE : View.VISIBLE;
            cancelView.setVisibility(visibility);
            lineView.setVisibility(visibility);
            return (B) this;
        }

        /** Dismisses the dialog, unless auto-dismiss was turned off. */
        public void autoDismiss() {
            if (autoDismiss) {
                dismiss();
            }
        }
    }
}
