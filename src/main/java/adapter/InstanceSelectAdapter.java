/*
 * Shows a group's instances with a checkbox per row and reports each selection change to a Handler
 * as a Message carrying InstanceData in a Bundle. selectedInstances, keyed by adapter position, is
 * the selection state: onBindView reads it to tick rows, and single-row clicks and sendInstances
 * write it. When mode marks an instance as disabled, its row hides the checkbox, ignores clicks
 * and is left out of bulk requests. An optional select-all CheckBox is unchecked whenever a single
 * row is toggled.
 */
package adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.vellara.widget.view.DrawableTextView;
import com.vellara.ysj.R;
import com.vellara.ysj.http.model.InstanceData;

import java.util.ArrayList;
import java.util.HashMap;

import base.BaseRecyclerAdapter;
import common.BaseListAdapter;

public class InstanceSelectAdapter extends BaseListAdapter<InstanceData> implements BaseRecyclerAdapter.OnItemClickListener {
    public Handler handler;
    /**
     * Keys are adapter positions, not instance ids; a row is shown checked only if its position is
     * present here.
     */
    public final HashMap<Integer, InstanceData> selectedInstances = new HashMap<>();
    public CheckBox selectAllBox;
    /**
     * Hold the last Message and Bundle sent; both are replaced before each send.
     */
    public Message message;
    public Bundle messageData = new Bundle();
    /**
     * -1 leaves every instance selectable; see isDisabledFor.
     */
    public int mode = -1;

    public InstanceSelectAdapter(Context context, Handler handler) {
        super(context);
        this.handler = handler;
        setOnItemClickListener(this);
    }

    public InstanceSelectAdapter(Context context, Handler handler, int mode) {
        super(context);
        this.handler = handler;
        this.mode = mode;
        setOnItemClickListener(this);
    }

    @Override
    public int getItemCount() {
        return getCount();
    }

    @Override
    public void onItemClick(RecyclerView recyclerView, View itemView, int position) {
        // Disabled rows return before any state changes or any message is sent.
        if (isDisabledFor(getItem(position))) {
            return;
        }
        InstanceSelectViewHolder holder = (InstanceSelectViewHolder) recyclerView.findViewHolderForAdapterPosition(position);
        if (holder == null) return;
        if (selectAllBox != null && selectAllBox.isChecked()) {
            selectAllBox.setChecked(false);
        }
        // A fresh Bundle is used so that only this instance's key goes out.
        messageData = new Bundle();
        message = Message.obtain();
        messageData.putSerializable("instance", getItem(position));
        message.setData(messageData);
        // The row's checkbox decides the direction. Checked becomes unchecked with what 10001, and
        // unchecked becomes checked with what 10000. The map is updated to match, so a later
        // rebind shows the same state.
        if (holder.checkBox.isChecked()) {
            holder.checkBox.setChecked(false);
            selectedInstances.remove(position);
            message.what = 10001;
        } else {
            holder.checkBox.setChecked(true);
            selectedInstances.put(position, getItem(position));
            message.what = 10000;
        }
        handler.sendMessage(message);
    }

    @NonNull
    @Override
    public InstanceSelectViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new InstanceSelectViewHolder();
    }

    /**
     * Sends every selectable instance with what 2 under addInstances and keeps them all selected,
     * so every enabled row then binds as checked.
     */
    public void requestAddInstances() {
        sendInstances(2, "addInstances", false);
    }

    /**
     * Sends every selectable instance with what 3 under deleteInstances, then clears the
     * selection, so every row then binds unchecked.
     */
    public void requestDeleteInstances() {
        sendInstances(3, "deleteInstances", true);
    }

    /**
     * Collects each enabled item, marks it selected and sends the whole list in one Message. For
     * example, 4 items with item 2 disabled sends items 0, 1 and 3 and maps positions 0, 1 and 3.
     * The list is a new ArrayList, so clearing the map afterwards does not change what was sent.
     * An empty adapter still sends an empty list. notifyDataSetChanged then rebinds every row from
     * the map.
     */
    public final void sendInstances(int what, String key, boolean clearSelection) {
        ArrayList<InstanceData> instanceDataList = new ArrayList<>();
        for (int i = 0; i < getItemCount(); i++) {
            InstanceData instanceData = getItem(i);
            if (isDisabledFor(instanceData)) {
                continue;
            }
            selectedInstances.put(i, instanceData);
            instanceDataList.add(instanceData);
        }
        messageData = new Bundle();
        message = Message.obtain();
        messageData.putSerializable(key, instanceDataList);
        message.setData(messageData);
        message.what = what;
        handler.sendMessage(message);
        if (clearSelection) {
            selectedInstances.clear();
        }
        notifyDataSetChanged();
    }

    public void setSelectAllBox(CheckBox selectAllBox) {
        this.selectAllBox = selectAllBox;
    }

    /**
     * Modes 3, 4, 5 and 1001 disable any instance whose auth is not "0"; every other mode, -1
     * included, disables nothing. Example: in mode 4, auth "1" is disabled and auth "0" is
     * selectable. TextUtils.equals treats a null auth as unequal to "0", so a null auth is
     * disabled in those modes.
     */
    public final boolean isDisabledFor(InstanceData instanceData) {
        if (mode == -1) {
            return false;
        }
        if ((mode == 3 || mode == 4 || mode == 5 || mode == 1001)
                && !TextUtils.equals("0", instanceData.getAuth())) {
            return true;
        }
        return false;
    }

    public final class InstanceSelectViewHolder extends ViewHolder {
        public final DrawableTextView nameText;
        public final CheckBox checkBox;
        public final ImageView sharedIcon;

        public InstanceSelectViewHolder() {
            super(R.layout.instance_select_item);
            nameText = findViewById(R.id.tv_instance_id);
            checkBox = findViewById(R.id.iv_instance_select_check);
            sharedIcon = findViewById(R.id.iv_shared);
        }

        @Override
        public void onBindView(int position) {
            InstanceData item = getItem(position);
            // Falls back to the jzy code when the name is null or empty.
            nameText.setText(TextUtils.isEmpty(item.getName()) ? item.getJzyCode() : item.getName());
            setGradeIcon(item.getInstanceGrade());
            // A disabled row shows sharedIcon instead of the checkbox. Only auth "1" gets the
            // share drawable; any other auth leaves the icon view visible but with no background.
            if (isDisabledFor(item)) {
                checkBox.setVisibility(View.GONE);
                if (TextUtils.equals("1", item.getAuth())) {
                    sharedIcon.setBackground(getDrawable(R.drawable.share_item_ic));
                } else {
                    sharedIcon.setBackground(null);
                }
                sharedIcon.setVisibility(View.VISIBLE);
            } else {
                checkBox.setVisibility(View.VISIBLE);
                sharedIcon.setVisibility(View.GONE);
                // The checked state is taken from the map, because holders are recycled and the
                // view's own state may belong to an earlier row.
                checkBox.setChecked(selectedInstances.containsKey(position));
            }
        }

        /**
         * grade must not be null, since a switch on a null String throws NullPointerException. Any
         * value other than "2" to "6" gets the small default icon.
         */
        public final void setGradeIcon(String grade) {
            Drawable drawable;
            switch (grade) {
                case "2":
                    drawable = getDrawable(R.drawable.gvip_ic);
                    break;
                case "3":
                    drawable = getDrawable(R.drawable.svip_ic);
                    break;
                case "4":
                    drawable = getDrawable(R.drawable.kvip_ic);
                    break;
                case "5":
                    drawable = getDrawable(R.drawable.vip_ic);
                    break;
                case "6":
                    drawable = getDrawable(R.drawable.fvip_ic);
                    break;
                default:
                    drawable = getDrawable(R.drawable.vip_ic_small);
                    break;
            }
            // setCompoundDrawables draws with the drawable's existing bounds, so they are set to
            // the intrinsic size first. A null drawable simply clears the left drawable.
            if (drawable != null) {
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            }
            nameText.setCompoundDrawables(drawable, null, null, null);
        }
    }
}
