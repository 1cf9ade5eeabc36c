/*
 * Builds a single-field text input dialog on top of the common dialog builder. The constructor
 * inflates the input layout, hooks the field's keyboard action and registers a show listener, and
 * the setters fill in the hint and text. The confirm and cancel buttons report through an optional
 * InputListener. Showing the dialog asks for the soft keyboard half a second later, and the
 * keyboard's Done action takes the same path as tapping confirm.
 */
package app.dialog;

import android.content.Context;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.vellara.widget.view.RegexEditText;
import com.vellara.ysj.R;

import aop.SingleClick;
import base.BaseDialog;

/**
 * 输入对话框
 */
public final class InputDialog {

    public static final class InputDialogBuilder
            extends CommonDialog.Builder<InputDialogBuilder>
            implements BaseDialog.OnShowListener,
                       TextView.OnEditorActionListener {

        /**
         * Looked up in the layout that setCustomView installs just before, so that call has to
         * come first.
         */
        private final RegexEditText input;

        /**
         * Optional; when null, both buttons still call autoDismiss but nothing is reported.
         */
        @Nullable
        public InputListener listener;

        public InputDialogBuilder(Context context) {
            super(context);
            setCustomView(R.layout.input_dialog);

            input = findViewById(R.id.tv_input_message);

            input.setOnEditorActionListener(this);

            // 设置点击监听
            addOnShowListener(this);
        }

        public InputDialogBuilder setHintRes(@StringRes int id) {
            input.setHint(getString(id));
            return this;
        }

        public InputDialogBuilder setHintText(CharSequence text) {
            input.setHint(text);
            return this;
        }
        public InputDialogBuilder setInputValue(String text) {
            input.setValue(text);
            return this;
        }

        public InputDialogBuilder setTextRes(@StringRes int id) {
            return setInputText(getString(id));
        }

        /**
         * Replaces the text and, only when the result is non-empty, focuses the field and puts the
         * cursor after the last character; for "abc" the selection becomes 3. Null or empty text
         * leaves focus and cursor as they were.
         */
        public InputDialogBuilder setInputText(CharSequence text) {
            input.setText(text);
            Editable editable = input.getText();
            if (editable == null) {
                return this;
            }
            int length = editable.length();
            if (length <= 0) {
                return this;
            }
            input.requestFocus();
            // 将光标移动到文本的末尾
            input.setSelection(length);
            return this;
        }

        public InputDialogBuilder setListener(InputListener listener) {
            this.listener = listener;
            return this;
        }

        @Override
        public void onShow(BaseDialog dialog) {
            // The keyboard request runs 500 ms after the show callback instead of at once, giving
            // the shown dialog time to settle before the field asks for input.
            postDelayed(this::showKeyboard, 500);
        }

        @SingleClick
        @Override
        public void onClick(View view) {
            int viewId = view.getId();
            if (viewId == R.id.tv_ui_confirm) {
                // autoDismiss runs before the listener check, so the dialog closes the same way
                // with or without a listener.
                autoDismiss();
                if (listener == null) {
                    return;
                }
                Editable editable = input.getText();
                // A null Editable is reported as an empty string, so onConfirm never receives null
                // content.
                listener.onConfirm(dialog, editable != null ? editable.toString() : "");
            } else if (viewId == R.id.tv_ui_cancel) {
                autoDismiss();
                if (listener == null) {
                    return;
                }
                listener.onCancel(dialog);
            }
        }

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Only the Done action is consumed; other actions return false and fall through to the
            // default editor handling.
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                // Passes the confirm button to onClick so a keyboard submit and a button tap share
                // one path, including dismissal and onConfirm.
                onClick(findViewById(R.id.tv_ui_confirm));
                return true;
            }
            return false;
        }

        /**
         * 显示软键盘
         */
        private void showKeyboard() {
            showKeyboard(input);
        }
    }

    /**
     * onCancel has an empty default, so callers only have to implement onConfirm.
     */
    public interface InputListener {

        /**
         * 点击确定时触发
         *
         * @param dialog            对话框
         * @param content           输入框的内容
         */
        void onConfirm(BaseDialog dialog, String content);

        /**
         * 点击取消时触发
         *
         * @param dialog            对话框
         */
        default void onCancel(BaseDialog dialog) {}
    }
}
