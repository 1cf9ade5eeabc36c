/*
 * Builds a message dialog on top of CommonDialog's custom-view builder by placing a single message
 * text view inside it. The caller sets the message, optionally with clickable links, and a
 * MessageListener. create() refuses to build when the message text is empty. Confirm and cancel
 * clicks call autoDismiss and then the matching listener method.
 */
package app.dialog;

import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.vellara.ysj.R;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import base.BaseDialog;
import aop.SingleClick;

/**
 *    desc   : 消息对话框
 */
public class MessageDialogs {

    /**
     * onCancel has an empty default, so callers only need to implement onConfirm.
     */
    public interface MessageListener {

        /**
         * 点击确定
         * @param dialog        对话框
         */
        void onConfirm(BaseDialog dialog);

        /**
         * 点击取消（如果有的话）
         * @param dialog        对话框
         */
        default void onCancel(BaseDialog dialog) {}
    }

    public static final class MessageDialogBuilder extends CommonDialog.Builder<MessageDialogBuilder> {

        public final TextView messageView;
        @Nullable
        public MessageDialogs.MessageListener listener;

        public MessageDialogBuilder(Context context) {
            super(context);
            // The message layout is placed as the custom content of CommonDialog's frame.
            setCustomView(R.layout.message_dialog);
            messageView = findViewById(R.id.tv_message_message);
        }

        public MessageDialogBuilder setListener(MessageListener listener) {
            this.listener = listener;
            return this;
        }

        public MessageDialogBuilder setMessage(@StringRes int id) {
            return setMessage(getString(id));
        }

        public MessageDialogBuilder setMessage(CharSequence text) {
            messageView.setText(text);
            return this;
        }

        /**
         * With linkable true, LinkMovementMethod makes link spans in the text clickable, and the
         * transparent highlight colour hides the tap highlight.
         */
        public MessageDialogBuilder setMessageLinkable(CharSequence text, boolean linkable) {
            messageView.setText(text);
            //超链接
            if (linkable) {
                messageView.setMovementMethod(LinkMovementMethod.getInstance());
                messageView.setHighlightColor(getColor(R.color.transparent));
            }
            return this;
        }

        @Override
        public BaseDialog create() {
            // An empty message, including one that was never set, makes create() throw
            // IllegalArgumentException instead of building a blank dialog.
            if ("".equals(messageView.getText().toString())) {
                throw new IllegalArgumentException("Dialog message not null");

            }
            return super.create();
        }


        @SingleClick
        @Override
        public void onClick(View v) {
            int id = v.getId();
            // For both buttons, autoDismiss runs before the listener check, so it runs even when
            // no listener is set.
            if (id == R.id.tv_ui_confirm) {
                autoDismiss();
                if (listener != null) {
                    listener.onConfirm(dialog);
                } else {
                    return;
                }
            } else if (id == R.id.tv_ui_cancel) {
                autoDismiss();
                if (listener != null) {
                    listener.onCancel(dialog);
                } else {
                    return;
                }
            }
        }
    }
}
