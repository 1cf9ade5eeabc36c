/*
 * Shows instance groups as rows that expand and collapse. Tapping a row opens or closes its nested
 * instance list. The first tap on a non-empty group also fetches that group's instances, drops the
 * expired ones and fills the row's own InstanceSelectAdapter. The edit and delete buttons hand the
 * group to the activity's listener. Binding a holder empties and collapses its nested list, so a
 * fetch result is applied only if the holder still shows the group that was tapped.
 */
package adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.vellara.ysj.R;
import com.vellara.ysj.http.model.InstanceData;
import com.vellara.ysj.http.model.InstanceGroupData;
import com.vellara.ysj.http.util.InstanceUtil;
import com.vellara.ysj.ui.activity.InstanceGroupManagerActivity;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import common.BaseListAdapter;
import base.BaseRecyclerAdapter;
import callback.HttpCallback;
import callback.OnHttpListener;
import log.Logger;
import androidx.lifecycle.LifecycleOwner;
import androidx.annotation.NonNull;

/**
 * 实例分组Adapter
 */
public class InstanceGroupManagerAdapter extends BaseListAdapter<InstanceGroupData>
        implements BaseRecyclerAdapter.OnItemChildClickListener, BaseRecyclerAdapter.OnItemClickListener {
    /**
     * The adapter does not use this handler itself; it passes it to the nested
     * InstanceSelectAdapter created in each GroupViewHolder.
     */
    private Handler handler;
    private LifecycleOwner lifecycleOwner;

    /**
     * Receives edit and delete requests from the row buttons, as action code 0 for edit and 1 for
     * delete, together with the tapped group.
     */
    private InstanceGroupManagerActivity.GroupActionListener listener;

    public InstanceGroupManagerAdapter(Context context, Handler handler, InstanceGroupManagerActivity.GroupActionListener listener, LifecycleOwner lifecycleOwner) {
        super(context);
        this.handler = handler;
        this.listener = listener;
        this.lifecycleOwner = lifecycleOwner;
        // The whole row toggles expansion, and the tv_edit and tv_delete children go to
        // onItemChildClick.
        this.setOnItemClickListener(this);
        this.setOnItemChildClickListener(R.id.tv_edit, this);
        this.setOnItemChildClickListener(R.id.tv_delete, this);
    }


    @Override
    public void onItemClick(RecyclerView recyclerView, View itemView, int position) {
        // Only a holder that is currently laid out at this position can be toggled; for a row with
        // no holder the tap does nothing.
        GroupViewHolder groupViewHolder = (GroupViewHolder) recyclerView.findViewHolderForAdapterPosition(position);
        if (groupViewHolder == null) {
            return;
        }
        // Fetches only when the group reports instances and the nested adapter is still empty, so
        // later taps just toggle. If every instance had expired, the list stays empty and each tap
        // fetches again.
        if (getItem(position).getSize() > 0 & groupViewHolder.instanceAdapter.getCount() <= 0) {
            // The group is captured now so the response can be checked against whatever the holder
            // shows when the response arrives.
            InstanceGroupData group = getItem(position);
            InstanceUtil.listGroupInstances(lifecycleOwner, 0, 0, getItem(position).getGroupId(), new HttpCallback<InstanceUtil.InstanceListBean>(new OnHttpListener() {
                @Override
                public void onSucceed(Object data) {

                }

                @Override
                public void onFail(Exception e) {

                }
            }) {

                @Override
                public void onSucceed(InstanceUtil.InstanceListBean instanceListBean) {
                    if (instanceListBean == null) {
                        Logger.print("GroupInstanceListApi 空值");
                        return;
                    }
                    if (instanceListBean.getCode() != 200) {
                        Logger.print("获取分组内实例列表失败 " + "code：" + instanceListBean.getCode() + " " + "msg：" + instanceListBean.getMessage());
                        return;
                    }
                    if (instanceListBean.getRows() == null) {
                        Logger.print("分组无实例");
                        return;
                    }
                    if (instanceListBean.getRows().isEmpty()) {
                        Logger.print("分组无实例");
                        return;
                    }
                    List<InstanceData> list = instanceListBean.getRows();
                    List<InstanceData> expList = new ArrayList<>();
                    for (InstanceData data : list) {
                        // Timestamp.valueOf reads the yyyy-mm-dd hh:mm:ss[.fff] form in the
                        // device's time zone and throws IllegalArgumentException on any other
                        // text. An expiry earlier than the current time marks the instance as
                        // expired.
                        Timestamp timestamp = Timestamp.valueOf(data.getExpireTime());
                        long time = timestamp.getTime();
                        long nowTime = System.currentTimeMillis();
                        if (time < nowTime) {
                            expList.add(data);
                        }
                    }
                    // Removes the expired instances from the row list of the response object
                    // itself.
                    list.removeAll(expList);
                    // The holder may have been rebound while the request was running. For example,
                    // group A is tapped at position 2 and the user scrolls, so the holder now
                    // shows group B at position 7. In that case the result is discarded instead of
                    // being put under the wrong group.
                    int boundPosition = groupViewHolder.getAdapterPosition();
                    if (boundPosition == RecyclerView.NO_POSITION || getItem(boundPosition) != group) {
                        return;
                    }
                    groupViewHolder.instanceAdapter.setData(list);
                }


            });
        }
        // The visibility toggle runs at once, before any fetch completes; an opened list fills in
        // when the data arrives.
        if (groupViewHolder.instanceList.isShown()) {
            groupViewHolder.instanceList.setVisibility(View.GONE);
            groupViewHolder.arrowView.setBackground(getDrawable(R.drawable.arrows_top_ic));
        } else {
            groupViewHolder.instanceList.setVisibility(View.VISIBLE);
            groupViewHolder.arrowView.setBackground(getDrawable(R.drawable.arrows_bottom_ic));
        }
    }


    @Override
    @NonNull
    public GroupViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new GroupViewHolder();
    }

    @Override
    public int getItemCount() {
        return getCount();
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onItemChildClick(RecyclerView recyclerView, View childView, int position) {
        // Maps the tapped button to the listener's action code: 0 for edit, 1 for delete.
        switch (childView.getId()) {
            case R.id.tv_edit:
                listener.onItemAction(0, getItem(position));
                return;
            case R.id.tv_delete:
                listener.onItemAction(1, getItem(position));
                return;
        }
    }

    public final class GroupViewHolder extends ViewHolder {
        private ImageView arrowView;
        private AppCompatTextView instanceIdView;
        private RecyclerView instanceList;
        private AppCompatTextView instanceCountView;
        private AppCompatTextView editView;
        private AppCompatTextView deleteView;

        private InstanceSelectAdapter instanceAdapter;

        private GroupViewHolder() {
            super(R.layout.instance_group_manager_item);
            arrowView = findViewById(R.id.iv_arrow);
            instanceIdView = findViewById(R.id.tv_instance_id);
            instanceList = findViewById(R.id.rv_instance);
            instanceCountView = findViewById(R.id.tv_instance_count);
            editView = findViewById(R.id.tv_edit);
            deleteView = findViewById(R.id.tv_delete);

            instanceList.setItemAnimator(null);
            instanceAdapter = new InstanceSelectAdapter(getContext(), handler);
            instanceList.setAdapter(instanceAdapter);
        }


        @Override
        public void onBindView(int position) {
            // The first group is shown without edit or delete buttons.
            if (position == 0) {
                editView.setVisibility(View.GONE);
                deleteView.setVisibility(View.GONE);
            } else {
                // a reused holder may come from the first row
                editView.setVisibility(View.VISIBLE);
                deleteView.setVisibility(View.VISIBLE);
            }
            InstanceGroupData data = getItem(position);
            // The nested list is emptied and collapsed so that a reused holder does not show the
            // previous group's instances. An empty nested adapter makes the next tap fetch again.
            instanceAdapter.requestDeleteInstances();
            instanceAdapter.setData(new ArrayList<>());
            instanceList.setVisibility(View.GONE);
            arrowView.setBackground(getDrawable(R.drawable.arrows_top_ic));
            instanceIdView.setText(data.getGroupName());
            // The count comes from the group's reported size, not from the filtered list. A group
            // of size 5 with 2 expired instances shows 5 here but lists 3.
            instanceCountView.setText(String.format(getString(R.string.renewal_instance_total), data.getSize()));
        }
    }


}
