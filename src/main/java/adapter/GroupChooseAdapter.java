/*
 * Shows a list of instance groups to pick from. Each row shows the group name and a formatted
 * instance total. At most one row is marked selected, through selectedIndex. The selection is held
 * only in the adapter, and binding reads it to set the row layout's selected state.
 */
package adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;

import com.vellara.ysj.R;
import com.vellara.ysj.http.model.InstanceGroupData;

import common.BaseListAdapter;

public class GroupChooseAdapter extends BaseListAdapter<InstanceGroupData> {

    /**
     * -1 means no row is selected. The value is compared with each bound position, so any negative
     * value matches no row.
     */
    public int selectedIndex = -1;

    public GroupChooseAdapter(Context context) {
        super(context);
    }

    /**
     * Both the previous row and the new row are refreshed, so the old one loses its selected state
     * and the new one gains it. The index is not range-checked here.
     */
    public void setSelectedIndex(int selectedIndex) {
        int oldIndex = this.selectedIndex;
        this.selectedIndex = selectedIndex;
        notifyItemChanged(oldIndex);
        notifyItemChanged(this.selectedIndex);
    }

    @Override
    public int getItemCount() {
        return getCount();
    }

    @NonNull
    @Override
    public GroupChooseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new GroupChooseViewHolder();
    }

    public final class GroupChooseViewHolder extends ViewHolder {

        public LinearLayout chooseLayout = findViewById(R.id.ll_instance_group_choose);
        public AppCompatTextView idText = findViewById(R.id.tv_instance_id);
        public AppCompatTextView countText = findViewById(R.id.tv_instance_count);

        public GroupChooseViewHolder() {
            super(R.layout.instance_group_choose_item);
        }

        @Override
        public void onBindView(int position) {
            chooseLayout.setSelected(position == selectedIndex);
            InstanceGroupData item = getItem(position);
            idText.setText(item.getGroupName());
            countText.setText(String.format(getString(R.string.renewal_instance_total), item.getSize()));
        }
    }
}
