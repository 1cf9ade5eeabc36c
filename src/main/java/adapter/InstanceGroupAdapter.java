/*
 * Lists instance groups as expandable rows. Each row holds a nested list of that group's
 * instances, whose selection is run by an InstanceSelectAdapter that shares this adapter's handler
 * and mode. A group's instances are fetched lazily through InstanceUtil.listGroupInstances the
 * first time its row or its group checkbox is tapped, and expired instances are dropped before
 * they are shown. Tapping a row toggles its nested list; tapping the group checkbox makes the
 * nested adapter send every selectable instance as an add or delete request. Each holder remembers
 * its bound group, so a late response for a different group is discarded.
 */
package adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.vellara.ysj.R;
import com.vellara.ysj.http.model.InstanceData;
import com.vellara.ysj.http.model.InstanceGroupData;
import com.vellara.ysj.http.util.InstanceUtil;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import base.BaseRecyclerAdapter;
import callback.HttpCallback;
import callback.OnHttpListener;
import common.BaseListAdapter;
import log.Logger;
import androidx.lifecycle.LifecycleOwner;

public class InstanceGroupAdapter extends BaseListAdapter<InstanceGroupData>
        implements BaseRecyclerAdapter.OnItemChildClickListener, BaseRecyclerAdapter.OnItemClickListener {
    /**
     * Passed to every nested InstanceSelectAdapter, which posts its selection Messages to it.
     */
    public Handler handler;
    public LifecycleOwner lifecycleOwner;
    /**
     * Forwarded to each nested adapter, where isDisabledFor uses it to decide which instances
     * cannot be selected.
     */
    public int mode;

    public InstanceGroupAdapter(Context context, Handler handler, LifecycleOwner lifecycleOwner, int mode) {
        super(context);
        this.handler = handler;
        this.lifecycleOwner = lifecycleOwner;
        this.mode = mode;
        // The adapter is its own listener, both for whole-row clicks and for clicks on the group
        // checkbox view.
        setOnItemClickListener(this);
        setOnItemChildClickListener(R.id.iv_group_select_check, this);
    }

    @Override
    public int getItemCount() {
        return getCount();
    }

    @NonNull
    @Override
    public InstanceGroupViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new InstanceGroupViewHolder();
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onItemChildClick(RecyclerView recyclerView, View childView, int position) {
        // The holder is null when no view is laid out for this position, and the click is then
        // ignored.
        InstanceGroupViewHolder holder = (InstanceGroupViewHolder) recyclerView.findViewHolderForAdapterPosition(position);
        if (holder == null) return;
        //    判断分组内实例数据是否已经获取
        boolean shouldGetData = getItem(position).getSize() > 0 & holder.instanceAdapter.getCount() <= 0;
        if (shouldGetData) {
            // Captured now so the callback can later check that the holder still shows this same
            // group.
            int groupId = getItem(position).getGroupId();
            // The OnHttpListener given to the callback has empty methods. The response is handled
            // in the onSucceed override below.
            InstanceUtil.listGroupInstances(lifecycleOwner, 0, 0
                    , getItem(position).getGroupId(), new HttpCallback<InstanceUtil.InstanceListBean>(new OnHttpListener() {
                @Override
                public void onSucceed(Object result) {

                }

                @Override
                public void onFail(Exception e) {

                }
            }) {
                @Override
                public void onSucceed(InstanceUtil.InstanceListBean instanceListBean) {
                    if (instanceListBean == null) {
                        Logger.log("GroupInstanceListApi 空值");
                        return;
                    }
                    // Any code other than 200 is logged with its message and leaves the nested
                    // list empty, so the next tap on this group fetches again.
                    if (instanceListBean.getCode() != 200) {
                        Logger.log("获取分组内实例列表失败 " + "code：" + instanceListBean.getCode() + " msg：" + instanceListBean.getMessage());
                        return;
                    }
                    if (instanceListBean.getRows() != null && !instanceListBean.getRows().isEmpty()) {
                        List<InstanceData> instanceDataList = instanceListBean.getRows();
                        List<InstanceData> instanceDataExpiredList = new ArrayList<>();
                        // Timestamp.valueOf needs expireTime in the yyyy-mm-dd hh:mm:ss[.f] form
                        // and throws IllegalArgumentException otherwise. An expiry even one second
                        // before now puts the instance in the expired list.
                        for (InstanceData instanceData : instanceDataList) {
                            if (Timestamp.valueOf(instanceData.getExpireTime())
                                    .getTime() < System.currentTimeMillis()) {
                                instanceDataExpiredList.add(instanceData);
                            }
                        }
                        // Expired rows are removed after the loop, because removing from the list
                        // while iterating it would throw ConcurrentModificationException. The
                        // response's own rows list is changed in place.
                        instanceDataList.removeAll(instanceDataExpiredList);
                        // If the recycled holder was rebound to another group while the request
                        // was in flight, this response is dropped rather than shown under the
                        // wrong group.
                        if (!Objects.equals(holder.boundGroupId, groupId)) {
                            return;
                        }
                        holder.instanceAdapter.setData(instanceDataList);
                        // The checkbox action waits for the data, so the add or delete request
                        // covers the fetched instances. The box's current checked state picks add
                        // when checked and delete when unchecked.
                        if (childView.getId() == R.id.iv_group_select_check) {
                            if (!holder.groupCheckBox.isChecked()) {
                                holder.groupCheckBox.setChecked(false);
                                holder.instanceAdapter.requestDeleteInstances();
                            } else {
                                holder.groupCheckBox.setChecked(true);
                                holder.instanceAdapter.requestAddInstances();
                            }
                        }
                    } else {
                        Logger.log("分组无实例");
                    }
                }
            });
            // Returning here leaves the checkbox action to the callback, so it never runs against
            // the still-empty nested list.
            return;
        }
        // Reached when the data is already loaded, or when the group size is 0, so the add or
        // delete runs at once on whatever the nested list holds.
        if (childView.getId()== R.id.iv_group_select_check) {
            if (!holder.groupCheckBox.isChecked()) {
                holder.groupCheckBox.setChecked(false);
                holder.instanceAdapter.requestDeleteInstances();
            } else {
                holder.groupCheckBox.setChecked(true);
                holder.instanceAdapter.requestAddInstances();
            }
        }
    }

    @Override
    public void onItemClick(RecyclerView recyclerView, View childView, int position) {
        InstanceGroupViewHolder holder = (InstanceGroupViewHolder) recyclerView.findViewHolderForAdapterPosition(position);
        if (holder == null) return;
        //  判断分组内实例数据是否已经获取
        boolean shouldGetData = getItem(position).getSize() > 0 & holder.instanceAdapter.getCount() <= 0;
        // Same lazy fetch as the checkbox path, but without the add or delete step.
        if (shouldGetData) {
            int groupId = getItem(position).getGroupId();
            InstanceUtil.listGroupInstances(lifecycleOwner, 0, 0
                    , getItem(position).getGroupId(), new HttpCallback<InstanceUtil.InstanceListBean>(new OnHttpListener() {
                @Override
                public void onSucceed(Object result) {

                }

                @Override
                public void onFail(Exception e) {

                }
            }) {
                @Override
                public void onSucceed(InstanceUtil.InstanceListBean instanceListBean) {
                    if (instanceListBean == null) {
                        Logger.log("GroupInstanceListApi 空值");
                        return;
                    }
                    if (instanceListBean.getCode() != 200) {
                        Logger.log("获取分组内实例列表失败 " + "code：" + instanceListBean.getCode() + " msg：" + instanceListBean.getMessage());
                        return;
                    }
                    if (instanceListBean.getRows() != null && !instanceListBean.getRows().isEmpty()) {
                        List<InstanceData> instanceDataList = instanceListBean.getRows();
                        List<InstanceData> instanceDataExpiredList = new ArrayList<>();
                        for (InstanceData instanceData : instanceDataList) {
                            if (Timestamp.valueOf(instanceData.getExpireTime())
                                    .getTime() < System.currentTimeMillis()) {
                                instanceDataExpiredList.add(instanceData);
                            }
                        }
                        instanceDataList.removeAll(instanceDataExpiredList);
                        if (!Objects.equals(holder.boundGroupId, groupId)) {
                            return;
                        }
                        holder.instanceAdapter.setData(instanceDataList);
                    } else {
                        Logger.log("分组无实例");
                    }
                }
            });
        }
        // The toggle runs at once rather than after the fetch, so a first expansion opens empty
        // and fills when setData arrives. isShown is false if the list or any of its ancestors is
        // hidden.
        if (holder.instanceList.isShown()) {
            holder.instanceList.setVisibility(View.GONE);
            holder.arrowIcon.setBackground(getDrawable(R.drawable.arrows_top_ic));
        } else {
            holder.instanceList.setVisibility(View.VISIBLE);
            holder.arrowIcon.setBackground(getDrawable(R.drawable.arrows_bottom_ic));
        }
    }

    /**
     * Only delegates to the base class. Nested lists are reset per holder in onBindView when the
     * bound group changes.
     */
    @Override
    public void setData(@Nullable List<InstanceGroupData> data) {
        super.setData(data);
    }

    public final class InstanceGroupViewHolder extends ViewHolder {
        public RecyclerView instanceList;
        public InstanceSelectAdapter instanceAdapter;
        public ImageView arrowIcon = findViewById(R.id.iv_arrow);
        public AppCompatTextView idText = findViewById(R.id.tv_instance_id);
        public CheckBox groupCheckBox = findViewById(R.id.iv_group_select_check);
        public AppCompatTextView countText = findViewById(R.id.tv_instance_count);
        /**
         * Group id of the item last bound here, null before the first bind. The fetch callbacks
         * compare against it to reject responses for a group this holder no longer shows.
         */
        private Object boundGroupId;

        public InstanceGroupViewHolder() {
            super(R.layout.instance_group_item);
            instanceList = findViewById(R.id.rv_instance);
            instanceList.setItemAnimator(null);
            // Each holder builds its own nested adapter once and reuses it across rebinds.
            instanceAdapter = new InstanceSelectAdapter(getContext(), handler, mode);
            // Lets the nested adapter uncheck this group checkbox whenever a single instance is
            // toggled.
            instanceAdapter.setSelectAllBox(groupCheckBox);
            instanceList.setAdapter(instanceAdapter);
        }

        @Override
        public void onBindView(int position) {
            InstanceGroupData item = getItem(position);
            // When a recycled holder shows a different group, its nested list is emptied, so the
            // next tap fetches that group's instances. Rebinding the same group keeps the loaded
            // list and its selection.
            if (!Objects.equals(boundGroupId, item.getGroupId())) {
                boundGroupId = item.getGroupId();
                instanceAdapter.setData(new ArrayList<>());
            }
            idText.setText(getItem(position).getGroupName());
            countText.setText(String.format(getString(R.string.renewal_instance_total), item.getSize()));
        }
    }
}
