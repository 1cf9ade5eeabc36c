/*
 * Keeps eight fixed rows of editable text and sends a row's text to a remote phone when its copy
 * control is tapped. The text watcher saves every edit in an MMKV store under
 * "instance_clipboard_cache_" plus the row position. It also keeps a saved counter of non-empty
 * rows, then calls the change listener. onBindView reads the saved text back, so rows survive a
 * new adapter. On a tap, onItemChildClick stores the text again and picks the send call from the
 * runtime type of target. It shows the success toast whatever that type was.
 */
package adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import base.BaseRecyclerAdapter;
import com.vellara.widget.view.ClearEditText;
import com.vellara.ysj.R;
import com.vellara.ysj.ui.activity.ByInstancePlayActivity;
import com.mci.commonplaysdk.BgsSdk;
import com.smart.sdk.CloudPhoneSdk;
import com.tencent.mmkv.MMKV;
import com.vc.videosdk.VcOperateManager;
import common.BaseListAdapter;
import app.dialog.OperatorDialog;
import toast.ToastUtil;

/**
 *desc   : 剪贴板上传
 */
public class ClipboardAdapter extends BaseListAdapter<String>
        implements BaseRecyclerAdapter.OnItemChildClickListener {
    /**
     * Called after every text change in any row, including changes made by setText in onBindView
     * and clearTexts.
     */
    private OperatorDialog.OperatorDialogBuilder.ChangeListener callback;
    private MMKV cache;
    /**
     * In-memory tally for this adapter instance: +1 when a row goes from empty to non-empty, -1
     * when it goes back; it caps how high the saved counter may rise.
     */
    private int count = 0;
    /**
     * Only its runtime type matters: BgsSdk, CloudPhoneSdk or ByInstancePlayActivity.OperationData
     * each get their own send call, and any other object gets nothing sent.
     */
    private Object target;
    public ClipboardAdapter(Context context, Object target, OperatorDialog.OperatorDialogBuilder.ChangeListener callback) {
        super(context);
        this.target = target;
        this.callback = callback;
        // The same store id is used every time, so row texts and the counter written by an earlier
        // adapter are read back here.
        cache = MMKV.mmkvWithID("instance_cache");
        // Only taps on the et_copy child of a row reach onItemChildClick.
        setOnItemChildClickListener(R.id.et_copy, this);
    }

    /**
     * Empties the text of each row that has a bound holder; each setText("") runs the watcher, so
     * the saved text and counter are updated too. The loop ends at the first position with no
     * holder.
     */
    public void clearTexts(){
        for (int i = 0; i <= getItemCount(); i++) {
            ClipboardViewHolder viewHolder = (ClipboardViewHolder) getRecyclerView().findViewHolderForAdapterPosition(i);
            if (viewHolder == null) return;
            viewHolder.editText.setText("");
        }
    }

    @Override
    public int getItemCount() {
        // Always eight rows, whatever the list data holds.
        return 8;
    }

    @Override
    public RecyclerView.LayoutManager createLayoutManager(Context context) {
        return new LinearLayoutManager(context);
    }

    @NonNull
    @Override
    public ClipboardViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ClipboardViewHolder();
    }

    @Override
    public void onItemChildClick(RecyclerView recyclerView, View itemView, int position) {
        // The row must have a bound holder and non-empty text; otherwise nothing is cached, sent
        // or toasted.
        ClipboardViewHolder viewHolder = (ClipboardViewHolder) recyclerView.findViewHolderForAdapterPosition(position);
        if (viewHolder == null) return;
        if (viewHolder.editText.getText() == null)return;
        if (TextUtils.isEmpty(viewHolder.editText.getText().toString()))return;
        String text = viewHolder.editText.getText().toString();
        // Stores the sent text under the row's position key, the same key the watcher and
        // onBindView use.
        cache.encode("instance_clipboard_cache_" + position, text);
        if (target instanceof BgsSdk) {
            ((BgsSdk) target).copyToRemote(text.getBytes());
        }
        else if (target instanceof CloudPhoneSdk) {
            ((CloudPhoneSdk) target).sendCopy(text);
        }
        else if (target instanceof ByInstancePlayActivity.OperationData){
            ByInstancePlayActivity.OperationData operationData = (ByInstancePlayActivity.OperationData) target;
            // Sends through VcOperateManager using the connection values carried by the
            // OperationData, the row text, 30000 and its listener.
            VcOperateManager.Companion.getInstance().clipBoard(
                    operationData.getInstanceCode(),
                    operationData.getRelayAddress(),
                    operationData.getAccessKey(),
                    operationData.getConnectAddress(),
                    text,
                    30000,
                    operationData.getOperatorListener()
            );
        }
        // Shown after any branch, including when target matched none of the three types.
        ToastUtil.show("复制成功，返回云手机内粘贴");
    }

    public final class ClipboardViewHolder extends BaseRecyclerAdapter<BaseRecyclerAdapter<?>.ViewHolder>.ViewHolder {

        private ClearEditText editText;
        ClipboardViewHolder() {
            super(R.layout.clipboard_item);
            editText = findViewById(R.id.et_content);

            // Tracks empty/non-empty transitions so the counters change only when a row starts or
            // stops holding text, not on every keystroke.
            editText.addTextChangedListener(new TextWatcher() {
                private boolean wasEmpty;

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    // Captured before the change so afterTextChanged can compare the old emptiness
                    // with the new.
                    wasEmpty = s.length() == 0;

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (ClipboardAdapter.this.cache == null) return;
                    // Example: typing "a" into an empty row makes count 1, and the saved counter
                    // goes from 0 to 1 because 0 < 1. Deleting it sets count to 0 and the saved
                    // counter to 0 because it was above 0. Edits that keep text in the row change
                    // neither counter.
                    if (TextUtils.isEmpty(s.toString()) && !wasEmpty){
                        count--;
                        int temp = ClipboardAdapter.this.cache.decodeInt("instance_clipboard_count", 0);
                        if (temp > 0){
                           ClipboardAdapter.this.cache.encode("instance_clipboard_count", --temp);
                        }
                    }else if (!TextUtils.isEmpty(s.toString()) && wasEmpty) {
                        ClipboardAdapter.this.count++;
                        int temp = ClipboardAdapter.this.cache.decodeInt("instance_clipboard_count", 0);
                        if (temp < ClipboardAdapter.this.count)
                            ClipboardAdapter.this.cache.encode("instance_clipboard_count", ++temp);
                    }


                    // Saves the full current text on every change, keyed by the holder's current
                    // position.
                    ClipboardAdapter.this.cache.encode("instance_clipboard_cache_" + getViewHolderPosition(), s.toString());
                    callback.onChanged();
                }
            });

        }

        @Override
        public void onBindView(int position) {
            // Only non-empty saved text is applied. With no saved text, the field keeps whatever
            // text the holder already had. Applying text here runs the watcher, which saves it
            // again and may count it.
            if (cache == null)return;
            String text = ClipboardAdapter.this.cache.decodeString("instance_clipboard_cache_" + position);
            if (!TextUtils.isEmpty(text) ) {
                editText.setText(text);
            }
        }
    }

}
