/*
 * Shows the instance groups as a 3-column grid and lets the user select at most one group, tracked
 * by its index in selectedPosition. Selecting a group fetches its instances and counts them by
 * online and maintenance status. The four counts are turned into label strings and sent to
 * filterListener.setData. With no selection the labels carry zero counts. New data, selectGroup
 * and taps all reload the counts for the current selection.
 */
package adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vellara.ysj.R;
import com.vellara.ysj.http.model.InstanceData;
import com.vellara.ysj.http.model.InstanceGroupData;
import com.vellara.ysj.http.util.InstanceUtil;

import java.util.ArrayList;
import java.util.List;

import common.BaseListAdapter;
import base.BaseRecyclerAdapter;
import callback.HttpCallback;
import callback.OnHttpListener;
import log.Logger;
import toast.ToastUtil;
import androidx.lifecycle.LifecycleOwner;
import androidx.annotation.NonNull;

/**
 * 实例分组筛选adapter
 */
public class InstanceSiftAdapter extends BaseListAdapter<InstanceGroupData>
        implements BaseRecyclerAdapter.OnItemClickListener {
    /**
     * Receives the four count labels built for the selected group.
     */
    private SiftAdapter filterListener;
    private LifecycleOwner lifecycleOwner;
    /**
     * Index of the selected group, or -1 when none is selected.
     */
    private int selectedPosition = -1;


    public InstanceSiftAdapter(Context context, SiftAdapter filterListener, LifecycleOwner lifecycleOwner) {
        super(context);
        this.filterListener = filterListener;
        this.lifecycleOwner = lifecycleOwner;

        this.setOnItemClickListener(this);
    }


    @Override
    public RecyclerView.LayoutManager createLayoutManager(Context context) {
        return new GridLayoutManager(context, 3);
    }


    @Override
    public void onItemClick(RecyclerView recyclerView, View itemView, int position) {
        // On the first selection only the new row needs repainting. Afterwards both the previous
        // row and the new row are repainted, so the highlight moves. Tapping the selected row
        // again keeps it selected and reloads its counts.
        if (selectedPosition == -1) {
            selectedPosition = position;
            notifyItemChanged(position);
            loadInstances();
        } else {
            int oldPosition = selectedPosition;
            selectedPosition = position;
            notifyItemChanged(oldPosition);
            notifyItemChanged(position);
            loadInstances();
        }
    }


    /**
     * Removes the highlight only. The labels last sent to filterListener stay until setData or
     * selectGroup reloads them.
     */
    public void clearSelection() {
        int oldPosition = selectedPosition;
        selectedPosition = -1;
        notifyItemChanged(oldPosition);
    }

    private void loadInstances() {
        // With no selection every label is built with a count of 0.
        if (selectedPosition == -1) {
            buildSiftItems(new ArrayList<>());
            return;
        } else {
            InstanceGroupData data = getItem(selectedPosition);
            InstanceUtil.listGroupInstances(lifecycleOwner, 0, 0, data.getGroupId(), new HttpCallback<InstanceUtil.InstanceListBean>(new OnHttpListener() {
                @Override
                public void onSucceed(Object data) {

                }

                @Override
                public void onFail(Exception e) {

                }
            }) {

                @Override
                public void onSucceed(InstanceUtil.InstanceListBean instanceListBean) {
                    // On a null response or a code other than 200 a toast is shown and the labels
                    // are left unchanged.
                    if (instanceListBean == null) {
                        Logger.print("GroupInstanceListApi 空值");
                        ToastUtil.show("网络异常，请稍后重试");
                        return;
                    }
                    if (instanceListBean.getCode() != 200) {
                        Logger.print("获取分组内实例列表失败 " + "code：" + instanceListBean.getCode() + " " + "msg：" + instanceListBean.getMessage());
                        ToastUtil.show("网络异常，请稍后重试");
                        return;
                    }

                    // Rows may be null or empty; buildSiftItems then produces zero counts.
                    buildSiftItems(instanceListBean.getRows());
                }
            });
        }
    }

    /**
     * Each instance is counted once on the online axis and once on the maintenance axis. Values
     * that match none of the four states are not counted. For example, ONLINE/NORMAL,
     * OFFLINE/MAINTAIN and ONLINE with any other maintenance value give online 2, offline 1,
     * maintain 1 and normal 1.
     */
    private void buildSiftItems(List<InstanceData> instances) {
        List<String> list = new ArrayList<>();

        int onlineSum = 0;
        int maintainSum = 0;
        int normalSum = 0;
        int offlineSum = 0;
        if (instances != null && !instances.isEmpty()) {
            for (InstanceData data : instances) {
                if (TextUtils.equals(data.getOnlineStatus(), "ONLINE")) {
                    onlineSum++;
                } else if (TextUtils.equals(data.getOnlineStatus(), "OFFLINE")) {
                    offlineSum++;
                }
                if (TextUtils.equals(data.getMaintainStatus(), "MAINTAIN")) {
                    maintainSum++;
                } else if (TextUtils.equals(data.getMaintainStatus(), "NORMAL")) {
                    normalSum++;
                }
            }
        }
        // The labels are in a fixed order, and each resource string is formatted with its count:
        // online, maintenance, normal, offline.
        list.add(String.format(getString(R.string.instance_status_0), onlineSum));
        list.add(String.format(getString(R.string.instance_status_1), maintainSum));
        list.add(String.format(getString(R.string.instance_status_2), normalSum));
        list.add(String.format(getString(R.string.instance_status_3), offlineSum));

        filterListener.setData(list);
    }


    /**
     * selectedPosition is kept as an index across new data while it is still in range, otherwise it
     * is cleared, and the counts are reloaded for that index.
     */
    @Override
    public void setData(List<InstanceGroupData> data) {
        super.setData(data);
        // For example, if index 4 was selected and the new data has 3 groups, the selection is
        // cleared. If index 1 was selected, it stays 1 even if another group now sits there.
        if (selectedPosition >= getCount()) {
            selectedPosition = -1;
        }
        loadInstances();
    }

    /**
     * Returns null when nothing is selected.
     */
    public InstanceGroupData getSelectedGroup() {
        if (selectedPosition > -1) {
            return getItem(selectedPosition);
        }
        return null;
    }


    /**
     * A null argument changes nothing.
     */
    public void selectGroup(InstanceGroupData mSelectedGroup) {
        if (mSelectedGroup == null) {
            return;
        }
        int sum = getCount();

        // Takes the first row whose groupId matches. If no row matches, the old selection stays
        // and is repainted and reloaded below.
        for (int i = 0; i < sum; i++) {
            if (getItem(i).getGroupId() == mSelectedGroup.getGroupId()) {
                selectedPosition = i;
                break;
            }
        }

        notifyItemChanged(selectedPosition);
        loadInstances();
    }

    @Override
    @NonNull
    public SiftViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new SiftViewHolder();
    }

    public final class SiftViewHolder extends ViewHolder {
        private final LinearLayout itemLayout;
        private final AppCompatTextView valueView;

        private SiftViewHolder() {
            super(R.layout.instance_sift_item);
            itemLayout = findViewById(R.id.ll_sift_item);
            valueView = findViewById(R.id.tv_value);
        }


        @Override
        public void onBindView(int position) {
            // Only the row whose index equals selectedPosition is marked selected. This is why
            // selection changes repaint the old row and the new row.
            itemLayout.setSelected(selectedPosition == position);
            valueView.setText(getItem(position).getGroupName());
        }
    }


}
