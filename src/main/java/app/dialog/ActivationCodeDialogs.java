/*
 * Builds a centred dialog that reports how many activation codes succeeded and how many failed,
 * and lists each failed code with its message. The builder owns an ActivationCodeAdapter that
 * backs the RecyclerView. setFailCodes hands the list to that adapter and registers a one-shot
 * layout listener. The confirm button dismisses the dialog, while the copy button joins every
 * listed code with commas and puts the result on the clipboard through copyToClipboard. Each count
 * setter fills its own format string, so the setters can be called in any order before the dialog
 * is shown.
 */
package app.dialog;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vellara.ysj.R;
import com.vellara.ysj.http.model.ActivationCodeDetailData;

import java.util.List;

import common.BaseListAdapter;
import anim.AnimAction;
import androidx.annotation.NonNull;
import base.BaseRecyclerAdapter;
import base.BaseDialog;
import toast.ToastUtil;

/**
 *    desc   : 激活码失败结果对话框
 */
public final class ActivationCodeDialogs {

    /**
     * 失败结果构建类
     */
    public static final class ActivationCodeResultBuilder extends BaseDialog.Builder<ActivationCodeResultBuilder>
            implements
            View.OnLayoutChangeListener, Runnable {

        public RecyclerView failList;
        public TextView successCountView;
        public TextView failCountView;
        /**
         * Created once in the constructor and never replaced, so the data given to setFailCodes is
         * what the copy action later reads.
         */
        public final ActivationCodeAdapter adapter;

        /**
         * The view lookups below depend on setContentView having run first, because they resolve
         * ids against that layout.
         */
        public ActivationCodeResultBuilder(Activity activity) {
            super((Context) activity);
            setContentView(R.layout.activation_code_fail_dialog);
            setAnimStyle(AnimAction.ANIM_CENTER);
            setGravity(Gravity.CENTER);
            failList = findViewById(R.id.rv_fail_codes);
            successCountView = findViewById(R.id.tv_success_count);
            failCountView = findViewById(R.id.tv_fail_count);
            failList = findViewById(R.id.rv_fail_codes);
            adapter = new ActivationCodeAdapter(context);
            failList.setAdapter(adapter);
            // Both ids route to this builder's onClick, which tells them apart by view id.
            setOnClickListener(this, R.id.tv_confirm, R.id.tv_copy);
        }

        /**
         * Reads the current display height in pixels from the resources' display metrics.
         */
        public final int getScreenHeight() {
            Resources resources = getResources();
            return resources.getDisplayMetrics().heightPixels;
        }

        /**
         * 设置失败数量
         */
        public ActivationCodeResultBuilder setFailCount(int count) {
            // The string resource is used as a format pattern; for a count of 3, the number 3
            // fills its placeholder.
            failCountView.setText(String.format(getString(R.string.activation_fail_count), count));
            return this;
        }

        /**
         * 激活码失败列表
         */
        public ActivationCodeResultBuilder setFailCodes(List<ActivationCodeDetailData> codes) {
            adapter.setData(codes);
            // Waits for the list's next layout pass; onLayoutChange removes the listener, so it
            // fires once for each call here.
            failList.addOnLayoutChangeListener(this);
            return this;
        }

        /**
         * 设置成功数量
         */
        public ActivationCodeResultBuilder setSuccessCount(int count) {
            successCountView.setText(String.format(getString(R.string.activation_success_count), count));
            return this;
        }


        @Override
        public void onLayoutChange(View v, int l, int t, int r, int b, int oL, int oT, int oR, int oB) {
            // The listener is removed before posting, so later layout passes do not queue the
            // runnable again.
            failList.removeOnLayoutChangeListener(this);
            post(this);
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.tv_confirm) { // 确认按钮
                dismiss();
            } else {
                // 点击复制
                if (adapter.getData() == null) {
                    ToastUtil.show("数据异常，请稍后重试");
                    return;
                }
                StringBuilder sb = new StringBuilder();
                // The separator follows every item except the last, so codes A, B and C become
                // "A,B,C"; an empty list gives an empty string, which is still copied.
                for (int i = 0; i < adapter.getItemCount(); i++) {
                    sb.append(((ActivationCodeDetailData) adapter.getItem(i)).getActivationCode());
                    if (i < adapter.getItemCount()-1) {
                        sb.append(",");
                    }
                }
                copyToClipboard(sb.toString());
            }
        }

        /**
         * Replaces the primary clip with a plain-text clip and then confirms with a toast.
         */
        public final void copyToClipboard(String text) {
            ClipboardManager clipboard = (ClipboardManager) context
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("Label", text);
            clipboard.setPrimaryClip(clip);
            ToastUtil.show("激活码已复制至剪切板");
        }

        @Override
        public void run() {
        }
    }

    public static final class ActivationCodeAdapter
            extends BaseListAdapter {

        public ActivationCodeAdapter(Context context) {
            super(context);
        }

        @NonNull
        @Override
        public ActivationCodeAdapter.ActivationCodeItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // The holder inflates its own layout, so parent and viewType are not used here.
            return new ActivationCodeAdapter.ActivationCodeItemHolder();
        }

        public final class ActivationCodeItemHolder
                extends BaseRecyclerAdapter<BaseRecyclerAdapter<?>.ViewHolder>.ViewHolder {

            public final TextView codeText;
            public final TextView msgText;

            public ActivationCodeItemHolder() {
                super(R.layout.activation_code_msg_item);
                codeText = findViewById(R.id.tv_code_text);
                msgText = findViewById(R.id.tv_code_msg);
            }

            @Override
            public void onBindView(int position) {
                // Each item is cast to ActivationCodeDetailData, so the adapter must only be given
                // that type; the code and its message fill the two text views.
                ActivationCodeDetailData data = (ActivationCodeDetailData) ActivationCodeAdapter.this.getItem(position);
                codeText.setText(data.getActivationCode());
                msgText.setText(data.getMsg());
            }
        }
    }
}
