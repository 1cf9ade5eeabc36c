/*
 * Lets the user pick a group and move a list of instances into it. initData takes the instances
 * from the intent extras and fetches the group list, filling the adapter that initView created.
 * Tapping a row stores that group's id and name and marks it selected. The confirm button posts
 * the move with the stored instances and group id; on success it returns RESULT_OK to the caller
 * and closes.
 */
package com.vellara.ysj.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import adapter.GroupChooseAdapter;

import com.vellara.ysj.R;
import com.vellara.ysj.http.api.GetInstanceGroupApi;
import com.vellara.ysj.http.api.MoveInstanceGroupApi;
import com.vellara.ysj.http.model.HttpData;
import com.vellara.ysj.http.model.InstanceChannelData;

import callback.HttpCallback;

import request.HttpPostRequest;
import request.HttpRequest;

import base.BaseRecyclerAdapter;

import base.BaseActivity;

import java.util.ArrayList;

import okhttp3.Call;

/**
 * 实例分组-选择要移入的分组
 */
public class InstanceGroupChooseActivity extends BaseActivity implements BaseRecyclerAdapter.OnItemClickListener {
    /**
     * Created in initView and filled from the group request's success callback, so it must exist
     * before that response arrives.
     */
    public GroupChooseAdapter adapter;
    public RecyclerView recyclerView;
    public ArrayList<InstanceChannelData> instances;//要移动分组的实例
    public String selectedGroupId;//当前选择的分组Id
    public String selectedGroupName;

    @Override
    public int getLayoutId() {
        return R.layout.instance_group_choose_activity;
    }


    @Override
    public void initData() {
        Bundle b = getIntent().getExtras();
        // May be null if the extra is absent; the confirm handler checks for null and empty before
        // sending.
        instances = b.getParcelableArrayList("instances");
        //请求分组
        HttpRequest req = new HttpRequest(this);
        ((HttpRequest) req.api(new GetInstanceGroupApi())).request(new HttpCallback<GetInstanceGroupApi.Bean>(this) {
            @Override
            public void onFail(Exception e) {
                super.onFail(e);
                InstanceGroupChooseActivity.this.hideDialog();
            }

            @Override
            public void onSucceed(GetInstanceGroupApi.Bean result) {
                // Rows reach the adapter only when the result exists, the code is 200 and there is
                // at least one row; otherwise the adapter keeps whatever it already shows.
                if (result == null) return;
                if (result.getCode() != 200) return;
                if (result.getRows() == null || result.getRows().isEmpty()) {
                    return;
                } else {
                    //设置分组数据
                    adapter.setData(result.getRows());
                    InstanceGroupChooseActivity.this.hideDialog();
                }
            }

            @Override
            public void onStart(Call call) {
                // Pairs with the hideDialog calls in onFail and onSucceed.
                InstanceGroupChooseActivity.this.showDialog();
            }
        });
    }

    @Override
    public void initView() {
        recyclerView = findViewById(R.id.rv_instance_group);
        adapter = new GroupChooseAdapter(getContext());
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);
        setOnClickListener(R.id.btn_move_confirm);
    }

    @Override
    public void onClick(View view) {

        if (view.getId() == R.id.btn_move_confirm) {
            // A group must be chosen first. The stored id string is parsed back to an int, so
            // group id 12 goes 12 → "12" → 12.
            if (TextUtils.isEmpty(selectedGroupId)) {
                toast("请选择分组");
                return;
            }
            // With no instances the tap does nothing, with no message.
            if (instances == null || instances.isEmpty()) return;
            //移动到指定分组
            ((HttpPostRequest) new HttpPostRequest(this)
                    .api(new MoveInstanceGroupApi()
                            .setInstances(instances)
                            .setGroupId(Integer.parseInt(selectedGroupId))))
                    .request(new HttpCallback<HttpData<Void>>(this) {
                        @Override
                        public void onFail(Exception e) {
                            // Shows a fixed retry message instead of calling super.onFail.
                            InstanceGroupChooseActivity.this.toast("移动失败，请稍后重试");
                            InstanceGroupChooseActivity.this.hideDialog();
                        }

                        @Override
                        public void onSucceed(HttpData<Void> result) {
                            // A non-200 code shows the server's message and keeps the screen open,
                            // so the user can try again or pick another group.
                            if (result.getCode() != 200) {
                                InstanceGroupChooseActivity.this.toast(result.getMessage());
                                InstanceGroupChooseActivity.this.hideDialog();
                            } else {
                                InstanceGroupChooseActivity.this.toast("已成功移入" + selectedGroupName + "分组");
                                // Set before finish so the calling screen sees that the move
                                // succeeded.
                                setResult(RESULT_OK);
                                InstanceGroupChooseActivity.this.hideDialog();
                                finish();
                            }
                        }

                        @Override
                        public void onStart(Call call) {
                            InstanceGroupChooseActivity.this.showDialog();
                        }
                    });
        }
    }


    @Override
    public void onItemClick(RecyclerView recyclerView, View itemView, int position) {
        // The id is stored as text and the name is kept for the success toast. setSelectedIndex
        // then marks the tapped row; tapping another row replaces all three.
        selectedGroupId = String.valueOf(adapter.getItem(position).getGroupId());
        selectedGroupName = adapter.getItem(position).getGroupName();
        adapter.setSelectedIndex(position);
    }
}
