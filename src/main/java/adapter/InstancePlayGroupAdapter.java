/*
 * Shows instance groups as rows that expand and collapse, for choosing instances to play. Tapping
 * a row opens or closes its nested list. The first tap on a non-empty group also fetches that
 * group's instances, drops the expired ones and fills the row's InstanceSelectAdapter2. The
 * InstanceSelectListener given to the constructor is passed to every nested adapter. A fetch
 * result is applied only if the holder still shows the group that was tapped.
 */
package adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.vellara.ysj.R;
import com.vellara.ysj.http.model.InstanceData;
import com.vellara.ysj.http.model.InstanceGroupData;
import com.vellara.ysj.http.util.InstanceUtil;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import common.BaseListAdapter;
import base.BaseRecyclerAdapter;
import callback.HttpCallback;
import callback.OnHttpListener;
import app.listener.InstanceSelectListener;
import log.Logger;
import androidx.lifecycle.LifecycleOwner;
import androidx.annotation.NonNull;

/**
 * 播放实例分组Adapter
 */
public class InstancePlayGroupAdapter extends BaseListAdapter<InstanceGroupData>
        implements BaseRecyclerAdapter.OnItemClickListener {
    /**
     * Not called by this adapter; each PlayGroupViewHolder passes it to its nested
     * InstanceSelectAdapter2.
     */
    private InstanceSelectListener listener;
    /**
     * Passed to InstanceUtil.listGroupInstances with each group fetch.
     */
    private LifecycleOwner lifecycleOwner;

    public InstancePlayGroupAdapter(Context context, InstanceSelectListener listener, LifecycleOwner lifecycleOwner) {
        super(context);
        this.listener = listener;
        this.lifecycleOwner = lifecycleOwner;
        this.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(RecyclerView recyclerView, View itemView, int position) {
        // A row with no holder laid out at this position cannot be toggled, so the tap is ignored.
        PlayGroupViewHolder groupViewHolder = (PlayGroupViewHolder) recyclerView.findViewHolderForAdapterPosition(position);
        if (groupViewHolder == null) {
            return;
        }
        // Fetches only when the group reports a size above 0 and the nested adapter is empty. A
        // group whose instances have all expired stays empty and is fetched again on every tap.
        if (getItem(position).getSize() > 0 & groupViewHolder.playAdapter.getCount() <= 0) {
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
                        // Timestamp.valueOf accepts only the yyyy-mm-dd hh:mm:ss[.fff] form, read
                        // in local time, and throws IllegalArgumentException otherwise. An expiry
                        // before the current moment marks the instance for removal.
                        Timestamp timestamp = Timestamp.valueOf(data.getExpireTime());
                        long time = timestamp.getTime();
                        long nowTime = System.currentTimeMillis();
                        if (time < nowTime) {
                            expList.add(data);
                        }
                    }
                    list.removeAll(expList);
                    // Discards the result when the holder is detached or is now bound to another
                    // group. For example, group A is tapped, then the holder is recycled for group
                    // B before the response arrives.
                    int boundPosition = groupViewHolder.getAdapterPosition();
                    if (boundPosition == RecyclerView.NO_POSITION || getItem(boundPosition) != group) {
                        return;
                    }
                    groupViewHolder.playAdapter.setData(list);
                }
            });
        }
        // Toggles at once, whether or not a fetch is still running; an opened list fills in when
        // the data arrives.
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
    public PlayGroupViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new PlayGroupViewHolder();
    }

    @Override
    public int getItemCount() {
        return getCount();
    }

    public final class PlayGroupViewHolder extends ViewHolder {

        private ImageView arrowView;
        private AppCompatTextView instanceIdView;
        private RecyclerView instanceList;
        private AppCompatTextView instanceCountView;

        private InstanceSelectAdapter2 playAdapter;

        private PlayGroupViewHolder() {
            super(R.layout.instance_play_group_item);
            arrowView = findViewById(R.id.iv_arrow);
            instanceIdView = findViewById(R.id.tv_instance_id);
            instanceList = findViewById(R.id.rv_instance);
            instanceCountView = findViewById(R.id.tv_instance_count);

            // Each row has its own nested adapter, so the instances of different groups never
            // share a list.
            playAdapter = new InstanceSelectAdapter2(getContext(), listener);

            // With no item animator, the nested list changes in place without change animations.
            instanceList.setItemAnimator(null);
            instanceList.setAdapter(playAdapter);
        }


        /**
         * The texts are rebound, and the nested list is emptied and collapsed for the new group.
         */
        @Override
        public void onBindView(int position) {
            InstanceGroupData data = getItem(position);
            instanceIdView.setText(data.getGroupName());
            // Shows the group's reported size, which still counts expired instances that the
            // nested list leaves out.
            instanceCountView.setText(String.format(getString(R.string.renewal_instance_total), data.getSize()));
            playAdapter.setData(new ArrayList<>());
            instanceList.setVisibility(View.GONE);
            arrowView.setBackground(getDrawable(R.drawable.arrows_top_ic));
        }
    }


}
