/*
 * Lets the user spend points to renew the one instance passed in under the "instance" extra.
 * initData shows the instance's name and remaining time, fetches the point balance into point, and
 * links the two check boxes so they act as a pair choosing 10 or 100 points per unit. submitRenew
 * multiplies the typed amount by that rate and checks it against point. It then posts a renewal
 * for needPoint / 10 units, and on a 200 reply postFinish returns to HomeActivity as a new task
 * after one second.
 */
package com.vellara.ysj.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;

import base.BaseActivity;

import callback.HttpCallback;

import com.vellara.widget.view.ClearEditText;
import com.vellara.ysj.R;
import com.vellara.ysj.http.api.PointCountApi;
import com.vellara.ysj.http.api.RenewInstanceByPointApi;
import com.vellara.ysj.http.model.HttpData;
import com.vellara.ysj.http.model.InstanceChannelData;
import com.vellara.ysj.http.model.InstanceData;

import manager.AppContext;

import request.HttpGetRequest;
import request.HttpPostRequest;

import java.sql.Timestamp;

/**
 * 积分续费云机
 */
public class RenewInstanceByPointActivity extends BaseActivity {
    public TextView nameView, expireTimeView, currentPointView;

    public ClearEditText pointNumberEdit;

    public AppCompatCheckBox tenCheckBox, hundredCheckBox;

    public InstanceData instanceData;

    /**
     * Remaining balance taken from the PointCountApi reply; it stays 0 until that reply arrives,
     * so submitRenew rejects any positive amount before then.
     */
    public int point = 0;

    @Override
    public int getLayoutId() {
        return R.layout.renew_instance_by_points_activity;
    }

    @Override
    public void initView() {
        nameView = findViewById(R.id.tv_instance_name);
        expireTimeView = findViewById(R.id.tv_instance_time);
        pointNumberEdit = findViewById(R.id.et_point_number);
        currentPointView = findViewById(R.id.dv_current_point);
        tenCheckBox = findViewById(R.id.cb_ten);
        hundredCheckBox = findViewById(R.id.cb_hundred);
        setOnClickListener(R.id.btn_confirm);
    }

    @Override
    public void initData() {
        // Without an instance there is nothing to renew, so the screen closes before any view is
        // filled or any request is sent.
        instanceData = (InstanceData) getSerializable("instance");
        if (instanceData == null) {
            toast("数据异常，请稍后重试");
            finish();
            return;
        }
        // Falls back to the JzyCode when the name is null or empty.
        nameView.setText(TextUtils.isEmpty(instanceData.getName()) ? instanceData.getJzyCode() : instanceData.getName());
        expireTimeView.setText(formatExpireTime(instanceData.getExpireTime()));
        new HttpGetRequest(this)
                .api(new PointCountApi())
                .request(new HttpCallback<HttpData<PointCountApi.Bean>>(this) {
                    @SuppressLint({"StringFormatInvalid", "StringFormatMatches"})
                    @Override
                    public void onSucceed(HttpData<PointCountApi.Bean> result) {
                        // A reply without data leaves the balance unknown, so the screen closes
                        // after a 1000 ms delay.
                        if (result.getData() == null) {
                            toast("网络异常，请稍后重试");
                            postDelayed(() -> finish(), 1000);
                            return;
                        }
                        point = result.getData().getRemainingPoints();
                        currentPointView.setText(String.format(getString(R.string.sign_in_current_point, point)));
                    }
                });
        // Each box sets the other to the opposite state. setChecked fires a listener only when the
        // state actually changes, so the mutual calls stop after one round. For example, checking
        // ten unchecks hundred, and hundred's listener then sets ten to true, which it already is.
        tenCheckBox.setOnCheckedChangeListener((button, checked) -> onTenChecked(button, checked));
        hundredCheckBox.setOnCheckedChangeListener((button, checked) -> onHundredChecked(button, checked));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_confirm) {
            submitRenew();
        }
    }

    /**
     * Timestamp.valueOf needs the yyyy-[m]m-[d]d hh:mm:ss[.f...] form and throws
     * IllegalArgumentException otherwise. The result is empty once the time has passed, shows
     * whole minutes under one hour, and shows days plus leftover hours otherwise. For example, 26
     * h 30 min gives 1 day 2 hours, 5 h gives 0 days 5 hours, and 45 min gives 45 minutes.
     */
    public final String formatExpireTime(String expireDate) {
        Timestamp timestamp = Timestamp.valueOf(expireDate);
        long validTime = timestamp.getTime() - System.currentTimeMillis();
        String time = "";
        if (validTime > 0) {
            long days = validTime / (1000 * 60 * 60 * 24);
            // Hours left after the whole days are taken off, 0 to 23.
            long hours = validTime / (1000 * 60 * 60) - 24 * days;
            if (days <= 0 && hours <= 0) {
                validTime = validTime / (1000 * 60);
                time = String.format(getString(R.string.instance_valid_time_minutes), String.valueOf(validTime));
            } else {
                time = String.format(getString(R.string.instance_valid_time), String.valueOf(days), String.valueOf(hours));
            }
        }
        return time;
    }

    /**
     * rate is 10 when the ten box is checked and 100 otherwise. For example, ten with input 3
     * gives needPoint 30 and 3 units, while hundred with input 3 gives 300 points and 30 units.
     */
    public final void submitRenew() {
        String input = String.valueOf(pointNumberEdit.getText());
        // Empty text and text that is not an integer both end with the same toast and send no
        // request.
        if (input.isEmpty()) {
            toast("请输入有效数量");
            return;
        }
        int rate = tenCheckBox.isChecked() ? 10 : 100;
        int needPoint;
        try {
            needPoint = rate * Integer.parseInt(input);
        } catch (NumberFormatException e) {
            toast("请输入有效数量");
            return;
        }
        // Checked locally against the last fetched balance before any request goes out.
        if (needPoint > point) {
            toast("超出当前剩余积分数");
            return;
        }
        new HttpPostRequest(this)
                .api(new RenewInstanceByPointApi().setInstance(new InstanceChannelData(instanceData.getSource(), instanceData.getJzyCode())).setRedemptionNumber(needPoint / 10))
                .request(new HttpCallback<HttpData<Void>>(this) {
                    @Override
                    public void onSucceed(HttpData<Void> result) {
                        // Only a body code of 200 counts as success; then the server's own message
                        // is shown.
                        if (result.getCode() != 200) {
                            toast("网络异常，请稍后重试");
                            return;
                        }
                        toast(result.getMessage());
                        postFinish();
                    }
                });
    }

    private void onTenChecked(CompoundButton buttonView, boolean isChecked) {
        hundredCheckBox.setChecked(!isChecked);
    }

    private void onHundredChecked(CompoundButton buttonView, boolean isChecked) {
        tenCheckBox.setChecked(!isChecked);
    }


    /**
     * After 1000 ms, starts HomeActivity from the context held by AppContext. NEW_TASK with
     * CLEAR_TASK clears the existing task so HomeActivity becomes its root, and then this activity
     * finishes.
     */
    public final void postFinish() {
        postDelayed(() -> {
            Context context = AppContext.getInstance().context;
            Intent intent = new Intent(context, HomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
            getActivity().finish();
        }, 1000);
    }
}
