/*
 * Builds a modal waiting dialog that shows an optional message and cannot be closed by back or an
 * outside touch.
 */
package app.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.vellara.ysj.R;

import androidx.annotation.StringRes;
import base.BaseDialog;

/**
 *    desc   : 等待对话框
 */
public final class WaitDialogs {

    public static final class Builder
            extends BaseDialog.Builder<Builder> {

        public final TextView messageView;

        public Builder(Context context) {
            super(context);
            setContentView(R.layout.wait_dialog);
            setAnimStyle(android.R.style.Animation_Toast);
            // With both cancel paths turned off, the dialog closes only when code dismisses it.
            setCancelable(false);
            setCanceledOnTouchOutside(false);
            messageView = findViewById(R.id.tv_wait_message);
        }

        public Builder setMessage(@StringRes int id) {
            return setMessage(getString(id));
        }

        public Builder setMessage(CharSequence text) {
            messageView.setText(text);
            // A null message hides the view entirely, while an empty string keeps it visible.
            messageView.setVisibility(text == null ? View.GONE : View.VISIBLE);
            return this;
        }
    }
}
