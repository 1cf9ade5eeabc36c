/*
 * Lets the user manage groups of cloud phone instances and pick instances to move into a group. On
 * load it fetches the group list from the server and hands the rows to the adapter. The adapter
 * reports selections back through the shared main-thread handler, which keeps the
 * selected-instance list and the count label in step. Adding, renaming and deleting a group each
 * run through a dialog and a network call, then call initData to reload the list. The move button
 * sends the selection to the group chooser, and a successful result restarts this screen.
 */
package com.vellara.ysj.ui.activity;

import adapter.InstanceGroupManagerAdapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import base.BaseActivity;

import base.BaseDialog;

import callback.HttpCallback;

import com.vellara.ysj.R;
import com.vellara.ysj.http.api.AddInstanceGroupApi;
import com.vellara.ysj.http.api.DeleteInstanceGroupApi;
import com.vellara.ysj.http.api.EditInstanceGroupApi;
import com.vellara.ysj.http.api.GetInstanceGroupApi;
import com.vellara.ysj.http.model.HttpData;
import com.vellara.ysj.http.model.InstanceChannelData;
import com.vellara.ysj.http.model.InstanceData;
import com.vellara.ysj.http.model.InstanceGroupData;

import app.dialog.CommonDialog;
import app.dialog.MessageDialogs;
import app.dialog.InputDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import okhttp3.Call;

import request.HttpDeleteRequest;
import request.HttpGetRequest;
import request.HttpPostRequest;
import request.HttpPutRequest;

public class InstanceGroupManagerActivity extends BaseActivity {

    /**
     * View references are filled in initView and are null until it runs; the handler and onClick
     * read them.
     */
    public RecyclerView recyclerView;
    public InstanceGroupManagerAdapter adapter;
    public Button moveButton;
    public TextView totalText;

    /**
     * Instances currently selected in the adapter. The handler adds and removes entries here, and
     * buildInstanceChannels reads them when the move button is pressed.
     */
    public List<InstanceData> instances = new ArrayList<>();

    /**
     * Registered in initView, which has to run before the activity is started, because launchers
     * must be registered during creation.
     */
    public ActivityResultLauncher<Intent> resultLauncher;

    /**
     * Bound to the main looper so that every change to the selection list and the count label runs
     * on the UI thread. The adapter is the only code shown that receives this handler.
     */
    public Handler handler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what){
                // Code 10000 carries one newly selected instance under the key "instance".
                case 10000:
                    InstanceData addInstance = (InstanceData) msg.getData().getSerializable("instance");
                    instances.add(addInstance);
                    break;
                // Code 10001 removes one instance. The match depends on how InstanceData
                // implements equals.
                case 10001:
                    InstanceData instance = (InstanceData) msg.getData().getSerializable("instance");
                    instances.remove(instance);
                    break;
                // Code 3 removes a batch. A null or empty batch returns early, so the count label
                // is not refreshed in that case.
                case 3:
                    ArrayList<InstanceData> deleteInstances = (ArrayList<InstanceData>) msg.getData().getSerializable("deleteInstances");
                    if(deleteInstances == null || deleteInstances.isEmpty()){
                        return;
                    }
                    for (InstanceData deleteInstance : deleteInstances) {
                        instances.remove(deleteInstance);
                    }
                    break;
            }
            // Runs after every handled code, and also after unknown codes, so the label always
            // shows the current list size.
            totalText.setText(String.format(getString(R.string.instance_group_select_instance_count), instances.size()));
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.instance_group_manager_activity;
    }

    @Override
    public void initView() {
        recyclerView = findViewById(R.id.rv_instance_group);
        // Turning off the item animator stops change animations from flickering when the adapter
        // rebinds rows.
        recyclerView.setItemAnimator(null);
        adapter = new InstanceGroupManagerAdapter(this, handler, new GroupActionListener() {
            @Override
            public void onItemAction(int action, InstanceGroupData data) {
                // Action 0 means edit and action 1 means delete. Any other action is ignored.
                if(action == 0){
                    showEditGroupDialog(data);
                }else if(action == 1){
                    showDeleteGroupDialog(data);
                }
            }

        }, this);
        recyclerView.setAdapter(adapter);

        moveButton = findViewById(R.id.btn_move);
        totalText = findViewById(R.id.tv_total);

        setOnClickListener(moveButton);

        resultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        // On success the screen finishes and starts a fresh copy of itself with no
                        // transition. The new instance starts with an empty selection list and
                        // reloads the groups, so moved instances show up under their new group.
                        if(result.getResultCode() == Activity.RESULT_OK){
                            finish();
                            Intent intent = new Intent();
                            intent.setClass(getContext(), InstanceGroupManagerActivity.class);
                            startActivity(intent);
                            overridePendingTransition(0, 0);
                        }
                    }
                });
    }

    @Override
    public void initData() {
        // Sets the label from the current list size before the request, so it shows a count of
        // zero on first load.
        totalText.setText(String.format(getString(R.string.instance_group_select_instance_count), instances.size()));
        // Also called after each add, edit and delete succeeds, so the whole list is fetched again
        // rather than patched locally.
        new HttpGetRequest(this).api(new GetInstanceGroupApi()).request(new HttpCallback<GetInstanceGroupApi.Bean>(this) {
            @Override
            public void onStart(Call call) {
                showDialog();
            }

            @Override
            public void onFail(Exception e) {
                super.onFail(e);
                hideDialog();
            }

            @Override
            public void onSucceed(GetInstanceGroupApi.Bean result) {
                // A null body or a code other than 200 leaves the adapter as it was. Those paths
                // do not call hideDialog.
                if(result == null){
                    return;
                }
                if (result.getCode() != 200){
                    return;
                }
                // A success with no rows clears the adapter by giving it an empty list, so groups
                // that were deleted do not linger on screen.
                if(result.getRows() != null){
                    adapter.setData(result.getRows());
                    hideDialog();
                }else{
                    adapter.setData(new ArrayList<>());
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if(v == moveButton){
            // Nothing is sent without a selection. The toast asks the user to choose a cloud phone
            // first.
            if(instances == null || instances.isEmpty()){
                toast("请选择云手机");
                return;
            }
            Intent intent = new Intent();
            intent.setClass(getContext(), InstanceGroupChooseActivity.class);
            // The selected instances are converted to parcelable channel records because that is
            // the form the chooser reads under the key "instances".
            intent.putParcelableArrayListExtra("instances", buildInstanceChannels());
            resultLauncher.launch(intent);

        }
    }

    @Override
    public void onRightClick(View v) {
        showAddGroupDialog();
    }

    //add group dialog
    public final void showAddGroupDialog(){
        // The confirm listener only gets the typed text. The group is created on the server, and
        // the list is reloaded only when the response code is 200.
        InputDialog.InputDialogBuilder builder = new InputDialog.InputDialogBuilder(this);
        builder.titleView.setText(getString(R.string.instance_group_add_title));
        builder.setHintText(getString(R.string.instance_group_add_content));
        builder.confirmView.setText(getString(R.string.common_confirm));
        InputDialog.InputDialogBuilder cancelBuilder = builder.setCancel(getString(R.string.common_cancel));
        cancelBuilder.setListener(new InputDialog.InputListener() {
            @Override
            public void onConfirm(BaseDialog dialog, String content) {
                // The order number is the plain integer sum of year, month and day, not the digits
                // joined together. Calendar months start at 0, hence the +1.
                Calendar calendar = Calendar.getInstance();
                int year = calendar.get(Calendar.YEAR); //获取年份
                int month = calendar.get(Calendar.MONTH)+1; //获取月份
                int day = calendar.get(Calendar.DATE); //获取日
                new HttpPostRequest(InstanceGroupManagerActivity.this)
                        .api(new AddInstanceGroupApi()
                                .setGroupName(content)
                                .setOrderNum(year + month + day))
                        .request(new HttpCallback<HttpData<Void>>(InstanceGroupManagerActivity.this) {
                            @Override
                            public void onSucceed(HttpData<Void> data) {
                                if(data.getCode() != 200){
                                    toast(data.getMessage());
                                    return;
                                }
                                toast("分组添加成功");
                                initData();
                            }
                        });
            }
        });
        cancelBuilder.show();
    }

    //delete group dialog
    public final void showDeleteGroupDialog(InstanceGroupData data){
        // Groups that still contain any instance are refused before any dialog opens, and a toast
        // explains why.
        if(data.getSize() > 0){
            toast("分组内有关联云手机不能删除");
            return;
        }
        MessageDialogs.MessageDialogBuilder builder = new MessageDialogs.MessageDialogBuilder(getActivity());
        builder.titleView.setText(getString(R.string.instance_group_delete_title));
        builder.messageView.setText(String.format(getString(R.string.instance_group_delete_content), data.getGroupName()));
        builder.confirmView.setText(getString(R.string.common_confirm));
        MessageDialogs.MessageDialogBuilder cancelBuilder = builder.setCancel(getString(R.string.common_cancel));
        cancelBuilder.listener = new MessageDialogs.MessageListener() {
            @Override
            public void onConfirm(BaseDialog dialog) {
                // Inside onSucceed below, the parameter data is the server response and shadows
                // the group. The group id is read here in onConfirm, where data is still the
                // InstanceGroupData.
                new HttpDeleteRequest(InstanceGroupManagerActivity.this)
                        .api(new DeleteInstanceGroupApi().setInstanceGroupId(data.getGroupId()))
                        .request(new HttpCallback<HttpData<Void>>(InstanceGroupManagerActivity.this) {
                            @Override
                            public void onSucceed(HttpData<Void> data) {
                                if(data.getCode() != 200){
                                    toast(data.getMessage());
                                    return;
                                }
                                toast("分组删除成功");
                                initData();
                            }
                        });
            }
        };
        cancelBuilder.show();
    }

    //edit dialog
    public final void showEditGroupDialog(InstanceGroupData data){
        // The field starts with the current name both as the hint and as the text. The existing
        // order number is sent back unchanged, so only the name changes.
        InputDialog.InputDialogBuilder builder = new InputDialog.InputDialogBuilder(this);
        builder.titleView.setText(getString(R.string.instance_group_edit_title));
        builder.setHintText(data.getGroupName());
        CommonDialog.Builder contentBuilder = builder.setInputText(data.getGroupName());
        contentBuilder.confirmView.setText(getString(R.string.common_confirm));
        // setInputText returns the general CommonDialog.Builder type. The cast back works only if
        // setCancel returns the same InputDialogBuilder object; otherwise it throws
        // ClassCastException.
        InputDialog.InputDialogBuilder cancelBuilder =
                (InputDialog.InputDialogBuilder) contentBuilder.setCancel(getString(R.string.common_cancel));
        cancelBuilder.setListener(new InputDialog.InputListener() {
            @Override
            public void onConfirm(BaseDialog dialog, String content) {
                new HttpPutRequest(InstanceGroupManagerActivity.this)
                        .api(new EditInstanceGroupApi()
                        .setGroupId(data.getGroupId())
                        .setGroupName(content)
                        .setOrderNum(data.getOrderNum()))
                        .request(new HttpCallback<HttpData<Void>>(InstanceGroupManagerActivity.this) {
                            @Override
                            public void onSucceed(HttpData<Void> data) {
                                super.onSucceed(data);
                                if(data.getCode() != 200){
                                    toast(data.getMessage());
                                    return;
                                }
                                toast("分组修改成功");
                                initData();
                            }
                        });
            }
        });
        cancelBuilder.show();
    }

    /**
     * Builds one channel record per selected instance, in list order, from its source and code. An
     * empty selection gives an empty list, though onClick never calls this when nothing is
     * selected.
     */
    public final ArrayList<InstanceChannelData> buildInstanceChannels(){
        ArrayList<InstanceChannelData> array = new ArrayList<>();
        for (InstanceData instance : instances) {
            array.add(new InstanceChannelData(instance.getSource(),instance.getJzyCode()));
        }
        return array;
    }

    // edit / delete action listener for group items
    public interface GroupActionListener{
        /**
         * The adapter calls this with action 0 to edit a group and action 1 to delete it.
         */
        void onItemAction(int action, InstanceGroupData data);
    }

}
