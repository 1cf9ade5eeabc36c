/*
 * Shows the saved clipboard texts in a bottom sheet, headed by how many are stored out of eight. A
 * ClipboardAdapter holds the rows and the send target and receives this builder's onChanged as its
 * change callback, so the adapter can have the header count re-read from MMKV; the count is also
 * read once at construction.
 */
package app.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import adapter.ClipboardAdapter;
import app.style.DialogStyle;
import base.BaseDialog;

import com.tencent.mmkv.MMKV;
import com.vellara.ysj.R;

/**
 * Bottom sheet of the 8 saved clipboard texts. A row's send button passes its text to the target
 * (ByInstancePlayActivity.OperationData, CloudPhoneSdk or BgsSdk) through ClipboardAdapter.
 */
public class OperatorDialog {

    public static final class OperatorDialogBuilder extends BaseDialog.Builder<OperatorDialogBuilder> {

        public interface ChangeListener {
            void onChanged();
        }

        public final TextView countView;
        public final RecyclerView clipboardList;
        public final ClipboardAdapter adapter;

        public OperatorDialogBuilder(Context context, Object target) {
            super(context);
            setContentView(R.layout.operator_dialog);
            setAnimStyle(DialogStyle.DEFAULT_ANIM);
            // 80 == Gravity.BOTTOM
            setGravity(80);
            countView = findViewById(R.id.tv_clipboard_count);
            clipboardList = findViewById(R.id.rv_clipboard);
            clipboardList.setAdapter(adapter = new ClipboardAdapter(context, target, this::onChanged));
            setOnClickListener(this, R.id.tv_clipboard_clear);
            // Fills the count before any change is reported, so the header shows the stored number
            // from the start.
            onChanged();
        }

        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.tv_clipboard_clear) {
                // Only the clear button is registered here; the send buttons of the rows are
                // handled inside the adapter.
                adapter.clearTexts();
            }
        }

        public void onChanged() {
            // The count is read from the instance_cache store with 0 when the key is unset, so
            // before anything is saved the header reads 剪贴板（0/8）.
            countView.setText("剪贴板（" + MMKV.mmkvWithID("instance_cache").decodeInt("instance_clipboard_count", 0) + "/8）");
        }
    }
}
