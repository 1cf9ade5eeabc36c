/*
 * Renews an existing instance with activation codes. initData loads the instances into a hidden
 * dropdown, skipping those whose auth is "2". Tapping the header toggles the list and its arrow,
 * and picking a row records selectedInstance and shows its code. Confirm requires a selection,
 * then splits the typed codes and sends them with the instance's source and code to
 * InstanceUtil.renewActivationCode. The outcome follows the add-code screen: a progress dialog, a
 * result dialog if any code fails, or a fresh HomeActivity task on full success, with a
 * five-second lock against repeat submissions.
 */
package com.vellara.ysj.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vellara.widget.view.DrawableTextView;
import com.vellara.ysj.R;
import com.vellara.ysj.http.model.HttpData;
import com.vellara.ysj.http.model.InstanceChannelData;
import com.vellara.ysj.http.model.InstanceData;
import com.vellara.ysj.http.util.InstanceUtil;

import androidx.annotation.NonNull;

import manager.AppContext;

import base.BaseRecyclerAdapter;

import callback.HttpCallback;

import common.BaseListAdapter;
import base.BaseActivity;

import androidx.core.content.ContextCompat;

import app.dialog.ActivationCodeDialogs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.Call;

import toast.ToastUtil;

public class ActivationCodeRenewalActivity
        extends BaseActivity
        implements BaseRecyclerAdapter.OnItemClickListener {

    public RecyclerView instanceList;
    public DrawableTextView instanceCodeView;
    public ActivationCodeRenewalActivity.InstanceAdapter adapter;
    public LinearLayout instanceLayout;
    public Button confirmButton;
    public ImageView arrowView;
    public TextView codeInput;

    /**
     * Stays null until a row is picked; confirm refuses to submit while it is null.
     */
    public InstanceData selectedInstance = null;
    public boolean submitting = false;

    @Override
    public int getLayoutId() {
        return R.layout.activation_code_renew_activity;
    }

    @Override
    public void initView() {
        instanceCodeView = findViewById(R.id.tv_instance_code);
        instanceLayout = findViewById(R.id.ll_instance_code);
        confirmButton = findViewById(R.id.btn_confirm);
        instanceList = findViewById(R.id.rv_instance_code_list);
        codeInput = findViewById(R.id.et_activation_codes);
        arrowView = findViewById(R.id.iv_arrow);

        adapter = new ActivationCodeRenewalActivity.InstanceAdapter(getContext());
        adapter.setOnItemClickListener(this);
        // With no item animator, setData refreshes the rows without change animations.
        instanceList.setItemAnimator(null);
        instanceList.setAdapter(adapter);
        setOnClickListener(instanceLayout, confirmButton);
    }

    @Override
    public void initData() {
        loadInstances();
    }

    public final void loadInstances() {
        InstanceUtil.listGroupInstances(this, 0, 0, 0, new HttpCallback<InstanceUtil.InstanceListBean>(this) {
            @Override
            public void onFail(Exception e) {
                super.onFail(e);
            }

            @Override
            public void onSucceed(InstanceUtil.InstanceListBean data) {
                // Failures, non-200 codes and empty rows all return early, so the dropdown keeps
                // its previous contents.
                if (data == null) return;

                if (data.getCode() != 200) return;

                List<InstanceData> rows = data.getRows();

                if (rows == null || rows.isEmpty()) return;

                // 过滤掉 auth 为 "2" 的实例
                List<InstanceData> instanceDataList = new ArrayList<>();
                for (InstanceData instanceData : rows) {
                    // TextUtils.equals accepts null, so an instance with no auth value counts as
                    // not "2" and is kept.
                    if (!TextUtils.equals("2", instanceData.getAuth())) {
                        instanceDataList.add(instanceData);
                    }
                }

                adapter.setData(instanceDataList);
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (view == instanceLayout) {
            // isShown is true only when the list and all its ancestors are visible; the top arrow
            // marks collapsed and the bottom arrow marks expanded.
            if (instanceList.isShown()) {
                instanceList.setVisibility(View.GONE);
                arrowView.setBackground(ContextCompat.getDrawable(this, R.drawable.arrows_top_ic));
            }else {
                instanceList.setVisibility(View.VISIBLE);
                arrowView.setBackground(ContextCompat.getDrawable(this, R.drawable.arrows_bottom_ic));
            }
        } else if (view == confirmButton) {
            if (selectedInstance == null) {
                toast("请选择云手机");
                return;
            }
            submitRenewal();
        }
    }

    @Override
    public void onItemClick(RecyclerView recyclerView, View itemView, int position) {
        // The position indexes the adapter's current data; a pick collapses the list and restores
        // the collapsed arrow.
        InstanceData instance = (InstanceData) adapter.getItem(position);
        selectedInstance = instance;
        if (selectedInstance == null) {
            return;
        }
        instanceCodeView.setText(selectedInstance.getJzyCode());
        instanceList.setVisibility(View.GONE);
        arrowView.setBackground(ContextCompat.getDrawable(this, R.drawable.arrows_top_ic));
    }

    private void resetSubmitting() {
        submitting = false;
    }

    public final void submitRenewal() {

        // Same five-second lock as the add-code screen; it also blocks retries after a quick
        // failure.
        if (submitting) return;
        submitting = true;
        postDelayed(this::resetSubmitting, 5000);

        // 按逗号、换行或空格拆分激活码
        ArrayList<String> instances = new ArrayList<>();
        String string = codeInput.getText().toString();
        // Same single-separator rule: comma first, then newline, otherwise space.
        String s = " ";
        if (string.contains(",")) {
            s = ",";
        }else if (string.contains("\n")){
            s = "\n";
        }
        instances.addAll(Arrays.asList(string.split(s)));
        // Empty input returns before any request is made, and the lock stays on until the timer
        // clears it.
        if (TextUtils.isEmpty(string)) {
            toast(R.string.activation_code_empty);
            return;
        }

        // Uses selectedInstance without a null check; onClick only calls this method after
        // confirming a selection exists.
        InstanceChannelData instanceChannelData = new InstanceChannelData(
                selectedInstance.getSource(),
                selectedInstance.getJzyCode());

        InstanceUtil.renewActivationCode(this,
                instanceChannelData,
                instances, new HttpCallback<HttpData<InstanceUtil.ActivationBean>>(this) {

            @Override
            public void onFail(Exception e) {
                super.onFail(e);
                // The dialog is hidden only if showing, because onStart may not have run before a
                // failure.
                if (ActivationCodeRenewalActivity.this.isShowDialog()) {
                    ActivationCodeRenewalActivity.this.hideDialog();
                }
            }

            @Override
            public void onSucceed(HttpData<InstanceUtil.ActivationBean> data) {
                if (ActivationCodeRenewalActivity.this.isShowDialog()) {
                    ActivationCodeRenewalActivity.this.hideDialog();
                }
                if (data == null) {
                    ToastUtil.show("网络错误，请稍后重试");
                }else if (data.getCode() != 200) {
                    ToastUtil.show("激活失败，错误代码：" + data.getCode());
                }else {
                    // Any failed code shows the breakdown and stays on this screen, even when some
                    // codes succeeded.
                    if (data.getData().getFailTotal() > 0) {
                        showResult(data.getData());
                    }else {
                        ActivationCodeRenewalActivity.this.postDelayed(ActivationCodeRenewalActivity.this::navigateHome, 1000);
                    }
                }

            }

            @Override
            public void onStart(Call call) {
                ActivationCodeRenewalActivity.this.showDialog();
            }
        });
    }

    /**
     * Shows the success count, the fail count and the failed codes in one dialog.
     */
    public final void showResult(InstanceUtil.ActivationBean bean) {
        new ActivationCodeDialogs.ActivationCodeResultBuilder(this)
                .setSuccessCount(bean.getSuccessTotal())
                .setFailCount(bean.getFailTotal())
                .setFailCodes(bean.getFailDetails())
                .show();
    }

    private void navigateHome() {
        toast("续费激活成功");
        Context context = AppContext.getInstance().context;
        Intent intent = new Intent(context, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
        finish();
    }

    /**
     * Adapter for the dropdown rows; its items are the InstanceData objects passed to setData.
     */
    public static final class InstanceAdapter
            extends BaseListAdapter {

        public InstanceAdapter(Context context) {
            super(context);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Both factory methods build the same holder, which uses common_code_item as its
            // layout.
            return new InstanceViewHolder();
        }

        @NonNull
        public ActivationCodeRenewalActivity.InstanceAdapter.InstanceViewHolder onCreateDefViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new InstanceViewHolder();
        }

        public final class InstanceViewHolder extends BaseRecyclerAdapter<BaseRecyclerAdapter<?>.ViewHolder>.ViewHolder {

            /**
             * Field initialisers run after the super constructor call, so these lookups happen
             * after super(R.layout.common_code_item) has run.
             */
            public final TextView codeText = findViewById(R.id.tv_code_text);
            public final View lineView = findViewById(R.id.vv_line);

            public InstanceViewHolder() {
                super(R.layout.common_code_item);
            }

            @Override
            public void onBindView(int position) {
                InstanceData instanceData = (InstanceData) InstanceAdapter.this.getItem(position);
                // Shows the instance name, or its code when the name is empty.
                codeText.setText(TextUtils.isEmpty(instanceData.getName()) ? instanceData.getJzyCode() : instanceData.getName());
                // The divider is hidden on the last row only.
                if (position == InstanceAdapter.this.getCount() - 1) {
                    lineView.setVisibility(View.GONE);
                }
            }
        }
    }

}
