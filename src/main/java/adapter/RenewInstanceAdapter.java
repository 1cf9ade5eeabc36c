/*
 * Lists InstanceData items with a checkbox each and keeps the selection in a map from adapter
 * position to item. A tap toggles one row and sends the caller's Handler a Message with the
 * instance under "instance": what is 110 when selected and 111 when deselected. addAll selects
 * every row and sends every item under "addInstances" with what 112. deleteSelected sends the
 * selected items under "deleteInstances" with what 113 and empties the selection.
 */
package adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import base.BaseRecyclerAdapter;
import com.vellara.ysj.R;
import com.vellara.ysj.http.model.InstanceData;
import common.BaseListAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class RenewInstanceAdapter extends BaseListAdapter<InstanceData> implements
        BaseRecyclerAdapter.OnItemClickListener{
    private Handler handler;
    private Bundle bundle;
    private Message message;
    /**
     * Keys are adapter positions, and onBindView reads them back to check the boxes.
     */
    private final HashMap<Integer, InstanceData> selectedItems = new HashMap<>();
    /**
     * Optional; when set, any single-row tap unchecks it.
     */
    private CheckBox selectAllBox;
    public RenewInstanceAdapter(Context context, Handler handler) {
        super(context);
        this.handler = handler;
        bundle = new Bundle();
        setOnItemClickListener(this);
    }

    public void setSelectAllBox(CheckBox selectAllBox) {
        this.selectAllBox = selectAllBox;
    }

    /**
     * Overwrites existing entries, so each position stays at most once; the message lists every
     * row, not only newly added ones.
     */
    public void addAll(){
        ArrayList<InstanceData> datas = new ArrayList<>();
        for (int i = 0; i < getItemCount(); i++) {
            selectedItems.put(i, getItem(i));
            datas.add(getItem(i));
        }
        bundle.clear();
        message = Message.obtain();
        bundle.putSerializable("addInstances", datas);
        message.setData(bundle);
        message.what = 112;
        handler.sendMessage(message);
        notifyDataSetChanged();
    }

    public void deleteSelected(){
        ArrayList<InstanceData> datas = new ArrayList<>();
        // HashMap key order is not position order, so the list order is not guaranteed to follow
        // the rows.
        for (Integer value : selectedItems.keySet()) {
            datas.add(selectedItems.get(value));
        }
        bundle.clear();
        message = Message.obtain();
        bundle.putSerializable("deleteInstances", datas);
        message.setData(bundle);
        message.what = 113;
        handler.sendMessage(message);
        // Cleared after sending, and then all rows are rebound unchecked.
        selectedItems.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return getCount();
    }

    @NonNull
    @Override
    public InstanceViewHolder onCreateViewHolder(@NonNull ViewGroup parent,int viewType) {
        return new InstanceViewHolder();
    }

    @Override
    public void onItemClick(@NonNull RecyclerView recyclerView, @NonNull View itemView, int position) {
        // A tap on a row with no bound holder is ignored, and no message is sent.
        InstanceViewHolder holder = (InstanceViewHolder) recyclerView.findViewHolderForAdapterPosition(position);
        if (holder == null) return;
        if (selectAllBox != null && selectAllBox.isChecked()) {
            selectAllBox.setChecked(false);
        }
        bundle.clear();
        message = Message.obtain();
        bundle.putSerializable("instance", getItem(position));
        message.setData(bundle);
        // The map decides the toggle direction; the checkbox is then set to match it.
        if (selectedItems.containsKey(position)) {
            selectedItems.remove((Integer) position);
            message.what = 111;
            handler.sendMessage(message);
            holder.selectCheckBox.setChecked(false);
        }else {
            selectedItems.put(position, getItem(position));
            message.what = 110;
            handler.sendMessage(message);
            holder.selectCheckBox.setChecked(true);
        }
    }

    private final class InstanceViewHolder extends BaseRecyclerAdapter<BaseRecyclerAdapter<?>.ViewHolder>.ViewHolder {
        private final AppCompatTextView instanceIdView;
        private final CheckBox selectCheckBox;

        InstanceViewHolder() {
            super(R.layout.renew_instance_select_item);
            instanceIdView = findViewById(R.id.tv_instance_id);
            selectCheckBox = findViewById(R.id.iv_instance_select_check);

        }

        @Override
        public void onBindView(int position) {
            InstanceData item = getItem(position);
            // Shows the name, or the code from getJzyCode when the name is null or empty.
            instanceIdView.setText(TextUtils.isEmpty(item.getName()) ? item.getJzyCode() : item.getName());
            // Rebinding reads the map, so the box stays right after the row is recycled.
            selectCheckBox.setChecked(selectedItems.containsKey(position));
        }
    }
}
