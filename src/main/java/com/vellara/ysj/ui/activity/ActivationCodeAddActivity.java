/*
 * Redeems one or more activation codes typed into a text box. Confirm splits the input into codes
 * and sends the list through InstanceUtil.addActivationCode. The callback shows a progress dialog
 * while the request runs. It shows a result dialog when any code fails, and after a full success
 * it restarts a fresh HomeActivity task. A submitting flag, cleared five seconds after each
 * accepted tap, ignores repeat taps during that time.
 */
package com.vellara.ysj.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.vellara.ysj.R;
import com.vellara.ysj.http.model.HttpData;
import com.vellara.ysj.http.util.InstanceUtil;

import manager.AppContext;

import callback.HttpCallback;

import base.BaseActivity;

import app.dialog.ActivationCodeDialogs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.Call;

import toast.ToastUtil;

public class ActivationCodeAddActivity extends BaseActivity {

    public EditText codeInput;
    /**
     * Set by an accepted confirm tap and cleared only by the timer, not when the request finishes.
     */
    public boolean submitting = false;

    @Override
    public int getLayoutId() {
        return R.layout.activation_code_add_activity;
    }

    @Override
    public void initView() {
        codeInput = findViewById(R.id.et_activation_codes);
        setOnClickListener(R.id.btn_confirm);
    }

    @Override
    public void initData() {

    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_confirm) {

            if (submitting) return;
            submitting = true;
            // 5000 ms lockout: later taps in that window do nothing, even if the request has
            // already failed.
            postDelayed(this::resetSubmitting, 5000);

            // 按逗号、换行或空格拆分激活码
            ArrayList<String> instances = new ArrayList<>();
            String string = codeInput.getText().toString();
            // A single separator is used for the whole input: a comma if any comma is present,
            // else a newline if any, else a space; e.g. "A,B\nC" splits only on the comma into "A"
            // and "B\nC".
            String s = " ";
            if (string.contains(",")) {
                s = ",";
            }else if (string.contains("\n")){
                s = "\n";
            }
            instances.addAll(Arrays.asList(string.split(s)));
            // Empty input is caught only after splitting; it returns with a toast and the lock
            // stays on until the timer clears it.
            if (TextUtils.isEmpty(string)) {
                toast(R.string.activation_code_empty);
                return;
            }
            submitCodes(instances);
        }
    }

    private void resetSubmitting() {
        submitting = false;
    }

    public final void submitCodes(List<String> capacityCardCodes) {
        InstanceUtil.addActivationCode(this, capacityCardCodes, new HttpCallback<HttpData<InstanceUtil.ActivationBean>>(this) {

            @Override
            public void onFail(Exception e) {
                super.onFail(e);
                ActivationCodeAddActivity.this.toast("网络异常，请稍后重试");
                // The dialog is hidden only if showing, since a failure can arrive without onStart
                // having shown it.
                if (ActivationCodeAddActivity.this.isShowDialog()) {
                    ActivationCodeAddActivity.this.hideDialog();
                }
            }

            @Override
            public void onSucceed(HttpData<InstanceUtil.ActivationBean> data) {
                ActivationCodeAddActivity.this.hideDialog();
                if (data == null) {
                    ToastUtil.show("网络错误，请稍后重试");
                }else if (data.getCode() != 200) {
                    ToastUtil.show("激活失败，错误代码：" + data.getCode());
                }else {
                    // With code 200, getData() is expected to be non-null; any failed code shows
                    // the counts and details instead of navigating.
                    if (data.getData().getFailTotal() > 0) {
                        InstanceUtil.ActivationBean bean = data.getData();
                        new ActivationCodeDialogs.ActivationCodeResultBuilder(ActivationCodeAddActivity.this)
                                .setSuccessCount(bean.getSuccessTotal())
                                .setFailCount(bean.getFailTotal())
                                .setFailCodes(bean.getFailDetails())
                                .show();
                    }else {
                        // The success toast appears after this one-second delay, in navigateHome.
                        ActivationCodeAddActivity.this.postDelayed(ActivationCodeAddActivity.this::navigateHome, 1000);
                    }
                }
            }

            @Override
            public void onStart(Call call) {
                ActivationCodeAddActivity.this.showDialog();
            }
        });
    }

    private void navigateHome() {
        toast("激活成功");
        Context context = AppContext.getInstance().context;
        Intent intent = new Intent(context, HomeActivity.class);
        // NEW_TASK is needed to start from the application context, and CLEAR_TASK empties the
        // back stack so HomeActivity is left alone in its task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
        finish();
    }
}
