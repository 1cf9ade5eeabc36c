/*
 * Shows a short tip with an icon and a message that closes itself on a timer and can't be
 * cancelled by the user. The builder registers itself as its own show listener; when the dialog
 * appears it posts itself as a Runnable delayed by the current duration, and run dismisses the
 * dialog.
 */
package app.dialog;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import com.vellara.ysj.R;

import anim.AnimAction;
import base.BaseDialog;

/**
 * Icon and message without buttons; closes itself after {@link Builder#duration} ms.
 */
public final class TipsDialog {

    public static final class Builder extends BaseDialog.Builder<Builder>
            implements Runnable, BaseDialog.OnShowListener {

        public final ImageView iconView;
        public final TextView messageView;
        /** How long the tip stays, in ms. */
        public int duration = 2000;

        public Builder(Context context) {
            super(context);
            setContentView(R.layout.ui_tips_dialog);
            setAnimStyle(AnimAction.ANIM_TOAST);
            // Back and outside taps don't close it, so it waits for the timer.
            setCancelable(false);
            iconView = findViewById(R.id.iv_ui_tips_icon);
            messageView = findViewById(R.id.tv_ui_tips_message);
            addOnShowListener(this);
        }

        public Builder setIcon(@DrawableRes int id) {
            iconView.setImageResource(id);
            return this;
        }

        public Builder setDuration(int duration) {
            this.duration = duration;
            return this;
        }

        public Builder setMessage(@StringRes int id) {
            return setMessage(getString(id));
        }

        public Builder setMessage(CharSequence text) {
            messageView.setText(text);
            return this;
        }

        @Override
        public void onShow(BaseDialog dialog) {
            // The delay is read at show time, so setDuration only takes effect when called before
            // show; 3500, for example, keeps the tip up for 3.5 s.
            postDelayed(this, duration);
        }

        @Override
        public void run() {
            dismiss();
        }
    }
}
