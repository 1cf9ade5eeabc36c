/*
 * Lets the user pick cloud phones from a grouped list and run one bulk action on all of them,
 * chosen by the "type" extra: 0 reboot, 1 upload, 2 renew, 3 reset, 4 rename, 5 share. The adapter
 * reports selection changes to the main-thread handler, which keeps selectedInstances and the
 * count label current. The operation button opens a confirm, input or phone dialog or another
 * screen for the chosen type, and the network actions send the selection as source and code pairs
 * built by buildChannelList. A successful reboot, renew, reset or rename shows a toast and, one
 * second later, restarts the app at the home screen in a cleared task.
 */
package com.vellara.ysj.ui.activity;

import app.dialog.CommonDialog;
import app.dialog.MessageDialogs;
import app.dialog.InputDialog;
import app.dialog.PhoneDialog;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import adapter.InstanceGroupAdapter;

import base.BaseDialog;

import com.vellara.ysj.R;
import com.vellara.ysj.http.api.GetInstanceGroupApi;
import com.vellara.ysj.http.model.HttpData;
import com.vellara.ysj.http.model.InstanceChannelData;
import com.vellara.ysj.http.model.InstanceData;
import com.vellara.ysj.http.util.InstanceUtil;

import callback.HttpCallback;

import toast.ToastUtil;

import request.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import base.BaseActivity;

import manager.AppContext;

import androidx.annotation.NonNull;

/**
 *    desc   : 批量操作
 */
public class BulkOperationsActivity extends BaseActivity {

    /**
     * Filled with instance groups by loadInstanceGroups.
     */
    public RecyclerView instanceList;
    public Button operationButton;
    public TextView totalView;
    /**
     * The current selection, changed only through handler messages and read by every action.
     */
    public ArrayList<InstanceData> selectedInstances = new ArrayList<>();

    public InstanceGroupAdapter adapter;

    /**
     * Operation code from the "type" extra; it picks the button label and the action run on click.
     */
    public int type;

    /**
     * Receives selection messages from the adapter on the main looper and updates the selection
     * list and the count label.
     */
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what){
                // Batch add: instances already in the list are skipped, so a batch of 3 with 1
                // already selected takes a selection of 2 up to 4.
                case 2:
                    // 添加云手机
                    ArrayList<InstanceData> addInstances = (ArrayList<InstanceData>) msg.getData().getSerializable("addInstances");
                    // A null or empty batch returns before the count label is updated.
                    if (addInstances == null || addInstances.isEmpty()) {
                        return;
                    }
                    for (InstanceData instance : addInstances) {
                        if (selectedInstances.contains(instance)){
                            continue;
                        }
                        selectedInstances.add(instance);
                    }
                    break;
                case 3:
                    // 删除云手机
                    ArrayList<InstanceData> deleteInstances = (ArrayList<InstanceData>) msg.getData().getSerializable("deleteInstances");
                    if (deleteInstances == null || deleteInstances.isEmpty()) {
                        return;
                    }
                    // Batch removal; instances not in the list are ignored.
                    for (InstanceData instance : deleteInstances) {
                        selectedInstances.remove(instance);
                    }
                    break;
                case 10000:
                    // 单行选中云手机
                    InstanceData selectInstance = (InstanceData) msg.getData().getSerializable("instance");
                    // Single selection is appended without a duplicate check.
                    selectedInstances.add(selectInstance);
                    break;
                case 10001:
                    // 单行取消选中云手机
                    InstanceData cancelInstance = (InstanceData) msg.getData().getSerializable("instance");
                    selectedInstances.remove(cancelInstance);
                    break;
            }
            // Every handled or unknown code reaches this, so the label always shows the current
            // size, for example "已选择4台云手机" for 4 instances.
            runOnUiThread(() -> {
                totalView.setText("已选择" + selectedInstances.size() + "台云手机");
            });
        }
    };

    private void redirectHome() {
        Context context = AppContext.getInstance().context;
        Intent intent = new Intent(context, HomeActivity.class);
        // The app-wide context needs FLAG_ACTIVITY_NEW_TASK, and FLAG_ACTIVITY_CLEAR_TASK removes
        // the existing activities so home becomes the task's root.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
        getActivity().finish();
    }

    public final void redirectHomeDelayed() {
        // Waits one second after the success toast before leaving.
        postDelayed(() -> redirectHome(), 1000L);
    }

    public final void loadInstanceGroups() {
        HttpRequest httpRequest = new HttpRequest(this);
        // Loads the instance groups shown in the list; a progress dialog is shown as the request
        // starts.
        httpRequest.api(new GetInstanceGroupApi())
                .request(new HttpCallback<GetInstanceGroupApi.Bean>(this) {

                    @Override
                    public void onFail(Exception e) {
                        super.onFail(e);
                        hideDialog();
                    }

                    @Override
                    public void onSucceed(GetInstanceGroupApi.Bean data) {
                        // Null, non-200 and empty replies return early and leave the adapter
                        // unchanged.
                        if (data == null) {
                            return;
                        }
                        if (data.getCode() != 200) {
                            return;
                        }
                        if (data.getRows() == null || data.getRows().isEmpty()){
                            return;
                        }
                        // Rows replace the adapter's data; the adapter turns user selections into
                        // handler messages.
                        adapter.setData(data.getRows());
                        hideDialog();
                    }

                    @Override
                    public void onStart(Call call) {
                        showDialog();
                    }
                });
    }

    /**
     * Maps each selected instance to its source and code pair in selection order; an empty
     * selection gives an empty list.
     */
    public final ArrayList<InstanceChannelData> buildChannelList() {
        ArrayList<InstanceChannelData> channelDataList = new ArrayList<>();
        for (InstanceData instance : selectedInstances) {
            channelDataList.add(new InstanceChannelData(instance.getSource(), instance.getJzyCode()));
        }
        return channelDataList;
    }

    /**
     * Renew path for type 2: sends the selection with the phone number and SMS code through
     * newInstanceDevice, then leaves for home on a 200 reply.
     */
    public final void rebootInstances(String phone, String smsCode) {
        ArrayList<InstanceChannelData> channels = buildChannelList();
        InstanceUtil.newInstanceDevice(this, channels, smsCode, phone,
                new HttpCallback<HttpData<String>>(this) {
                    @Override
                    public void onSucceed(HttpData<String> data) {
                        if (data == null) {
                            return;
                        }
                        if (data.getCode() != 200) {
                            return;
                        }
                        ToastUtil.show(getString(R.string.instance_reboot_tips));
                        redirectHomeDelayed();
                    }
                });
    }

    /**
     * Confirmation shown after the phone dialog; only a confirm sends the renew request with the
     * collected phone and code.
     */
    public final void showNewDeviceConfirm(String phone, String smsCode) {
        MessageDialogs.MessageDialogBuilder builder = new MessageDialogs.MessageDialogBuilder(getActivity());
        builder.titleView.setText(getString(R.string.instance_reboot_title));
        builder.messageView.setText(getString(R.string.instance_new_device_content));
        builder.confirmView.setText(getString(R.string.common_confirm));
        MessageDialogs.MessageDialogBuilder cancelBuilder = builder.setCancel(getString(R.string.common_cancel));
        cancelBuilder.listener = new MessageDialogs.MessageListener() {

            @Override
            public void onConfirm(BaseDialog dialog) {
                rebootInstances(phone, smsCode);
            }
        };
        cancelBuilder.show();
    }

    public final void rebootSelectedInstances() {
        ArrayList<InstanceChannelData> channels = buildChannelList();
        // A failure shows the exception text; a 200 reply shows the reboot toast and schedules the
        // move to home.
        InstanceUtil.rebootInstances(this, channels, new HttpCallback<HttpData<List<InstanceUtil.RebootBean>>>(this) {

            @Override
            public void onFail(Exception e) {
                ToastUtil.show(e.toString());
            }

            @Override
            public void onSucceed(HttpData<List<InstanceUtil.RebootBean>> data) {
                if (data == null) {
                    return;
                }
                if (data.getCode() != 200) {
                    return;
                }
                ToastUtil.show(getString(R.string.instance_reboot_tips));
                redirectHomeDelayed();
            }
        });
    }

    public final void resetSelectedInstances() {
        ArrayList<InstanceChannelData> channels = buildChannelList();
        // Same pattern as the reboot request, with the reset toast on success.
        InstanceUtil.resetInstances(this, channels, new HttpCallback<HttpData<List<InstanceUtil.ResetBean>>>(this) {

            @Override
            public void onFail(Exception e) {
                ToastUtil.show(e.toString());
            }

            @Override
            public void onSucceed(HttpData<List<InstanceUtil.ResetBean>> data) {
                if (data == null) {
                    return;
                }
                if (data.getCode() != 200) {
                    return;
                }
                ToastUtil.show(getString(R.string.instance_reset_tips));
                redirectHomeDelayed();
            }
        });
    }

    public final void updateOperationButtonText() {
        // Labels the button for codes 0 to 5; any other code leaves its text unchanged.
        switch (type) {
            case 0:
                operationButton.setText(getString(R.string.instance_reboot_title));
                break;
            case 1:
                operationButton.setText(getString(R.string.upload_title));
                break;
            case 2:
                operationButton.setText(getString(R.string.instance_renew_title));
                break;
            case 3:
                operationButton.setText(getString(R.string.instance_reset_title));
                break;
            case 4:
                operationButton.setText(getString(R.string.instance_rename_title));
                break;
            case 5:
                operationButton.setText(getString(R.string.instance_share_title));
                break;
        }
    }

    /**
     * Reboot runs only after the user confirms this dialog.
     */
    public final void showRebootDialog() {
        MessageDialogs.MessageDialogBuilder builder = new MessageDialogs.MessageDialogBuilder(getActivity());
        builder.titleView.setText(getString(R.string.instance_reboot_title));
        builder.messageView.setText(getString(R.string.instance_reboot_content));
        builder.confirmView.setText(getString(R.string.common_confirm));
        MessageDialogs.MessageDialogBuilder cancelBuilder = builder.setCancel(getString(R.string.common_cancel));
        cancelBuilder.listener = new MessageDialogs.MessageListener() {

            @Override
            public void onConfirm(BaseDialog dialog) {
                rebootSelectedInstances();
            }
        };
        cancelBuilder.show();
    }

    public final void showRenameDialog() {
        // The builder is created as an InputDialogBuilder, so the cast after setCancel matches
        // what setCancel returns for this builder.
        CommonDialog.Builder builder = new InputDialog.InputDialogBuilder(getActivity());
        builder.titleView.setText(getString(R.string.instance_change_name_title));
        builder.confirmView.setText(getString(R.string.common_confirm));
        InputDialog.InputDialogBuilder inputBuilder = (InputDialog.InputDialogBuilder) builder.setCancel(getString(R.string.common_cancel));
        inputBuilder.listener = new InputDialog.InputListener() {

            @Override
            public void onConfirm(BaseDialog dialog, String content) {
                // The typed name is sent for every selected instance in one request.
                ArrayList<InstanceChannelData> channels = buildChannelList();
                InstanceUtil.renameInstance(BulkOperationsActivity.this, channels, content, new HttpCallback<InstanceUtil.RenameBean>(BulkOperationsActivity.this) {

                    @Override
                    public void onFail(Exception e) {
                        toast(e.toString());
                    }

                    @Override
                    public void onSucceed(InstanceUtil.RenameBean data) {
                        super.onSucceed(data);
                        // A non-200 reply shows the server's message and keeps the user on this
                        // screen.
                        if (data.getCode() != 200) {
                            toast(data.getMessage());
                            return;
                        }
                        toast("修改成功");
                        redirectHomeDelayed();
                    }
                });
            }
        };
        inputBuilder.show();
    }

    /**
     * Reset runs only after the user confirms this dialog.
     */
    public final void showResetDialog() {
        MessageDialogs.MessageDialogBuilder builder = new MessageDialogs.MessageDialogBuilder(getActivity());
        builder.titleView.setText(getString(R.string.instance_reset_title));
        builder.messageView.setText(getString(R.string.instance_reset_content));
        builder.confirmView.setText(getString(R.string.common_confirm));
        MessageDialogs.MessageDialogBuilder cancelBuilder = builder.setCancel(getString(R.string.common_cancel));
        cancelBuilder.listener = new MessageDialogs.MessageListener() {

            @Override
            public void onConfirm(BaseDialog dialog) {
                resetSelectedInstances();
            }
        };
        cancelBuilder.show();
    }

    @Override
    public int getLayoutId() {
        return R.layout.bulk_operations_activity;
    }

    @Override
    public void initData() {
        // Read first because both the button label and the adapter depend on it.
        type = getInt("type");

        updateOperationButtonText();
        // The handler passed here is how the adapter reports selection changes back to this
        // screen.
        adapter = new InstanceGroupAdapter(this, handler, this, type);
        instanceList.setAdapter(adapter);
        // Starts the group request once the adapter is attached, so the reply has somewhere to go.
        loadInstanceGroups();
    }

    @Override
    public void initView() {
        instanceList = findViewById(R.id.rv_instance_group);
        // With the item animator removed, list item changes are shown without animation.
        instanceList.setItemAnimator(null);
        operationButton = findViewById(R.id.btn_operation);
        totalView = findViewById(R.id.tv_total);
        setOnClickListener(operationButton);
    }

    @Override
    public void onClick(View view) {
        // Checked before the view test, so any click with nothing selected shows only this toast.
        if (selectedInstances.isEmpty()) {
            toast("请选择云手机");
            return;
        }
        if (view == operationButton) {
            switch (type) {
                case 0:
                    showRebootDialog();
                    break;
                case 1:
                    Intent uploadIntent = new Intent(this, UploadManagerActivity.class);
                    // Upload receives the selection as a parcelable list of source and code pairs.
                    uploadIntent.putParcelableArrayListExtra("instances", buildChannelList());
                    startActivity(uploadIntent);
                    break;
                case 2:
                    // Renew first asks for a phone number and SMS code, then shows a confirmation
                    // before sending the request.
                    PhoneDialog.PhoneDialogBuilder phoneBuilder = new PhoneDialog.PhoneDialogBuilder(this.getContext());
                    phoneBuilder.titleView.setText(getString(R.string.phone_title));
                    phoneBuilder.listener = new PhoneDialog.PhoneListener() {

                        @Override
                        public void onConfirm(BaseDialog dialog, String phone, String smsCode) {
                            showNewDeviceConfirm(phone, smsCode);
                        }
                    };
                    phoneBuilder.show();
                    break;
                case 3:
                    showResetDialog();
                    break;
                case 4:
                    showRenameDialog();
                    break;
                case 5:
                    Intent shareIntent = new Intent();
                    shareIntent.setClass(getContext(), ShareOperationActivity.class);
                    // Share receives the full selected instance objects rather than the channel
                    // pairs.
                    shareIntent.putExtra("instances", selectedInstances);
                    startActivity(shareIntent);
                    break;
            }
        }
    }
}
