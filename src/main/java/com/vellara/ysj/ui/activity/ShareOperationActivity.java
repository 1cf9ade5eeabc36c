/*
 * Lets the user share the instances passed in under the serializable extra "instances" with a
 * phone number, for a limited number of days or hours. initData fills in the instance count and
 * the list, then calls formatValidTime. That method finds the shortest remaining lifetime among
 * the instances and stores it in validDays and validHours. submitShare later uses those two fields
 * as the upper limit for the requested duration, so formatValidTime must run first. After a 200
 * reply to the share request, a new home task is started one second later and this activity
 * finishes.
 */
package com.vellara.ysj.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.RecyclerView;

import adapter.InstanceTransferAdapter;

import com.vellara.widget.view.ClearEditText;
import com.vellara.widget.view.DrawableTextView;
import com.vellara.ysj.R;
import com.vellara.ysj.http.model.HttpData;
import com.vellara.ysj.http.model.InstanceChannelData;
import com.vellara.ysj.http.model.InstanceData;
import com.vellara.ysj.http.util.InstanceUtil;

import callback.HttpCallback;

import base.BaseActivity;

import manager.AppContext;

import androidx.core.content.ContextCompat;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 * 共享操作页面
 *
 */
public class ShareOperationActivity extends BaseActivity {

    /**
     * Shown or hidden by tapping the instance-code header, and the arrow icon is swapped to match.
     */
    public RecyclerView instanceCodeList;

    public TextView instanceCodesText;

    public ImageView arrowIcon;

    public InstanceTransferAdapter instanceCodeAdapter;

    public AppCompatCheckBox dayCheckBox;

    public AppCompatCheckBox hourCheckBox;

    public ClearEditText timeNumberInput;

    public ClearEditText phoneNumberInput;

    public DrawableTextView smallValidTimeView;
    public DrawableTextView validTimeTipView;

    public LinearLayout validLayout;

    /**
     * Whole days and leftover hours of the shortest remaining lifetime among the instances. Both
     * stay 0 unless formatValidTime finds a positive time, and submitShare uses them as the upper
     * bound.
     */
    public long validDays;
    public long validHours;

    /**
     * Instances received from the starting screen. When this is null or empty, the page is left
     * unpopulated.
     */
    public ArrayList<InstanceData> instances;

    @Override
    public int getLayoutId() {
        return R.layout.share_operation_activity;
    }

    @Override
    public void initView() {
        smallValidTimeView = findViewById(R.id.dv_small_valid_time);
        validTimeTipView = findViewById(R.id.dv_valid_time_tip);
        validLayout = findViewById(R.id.ll_valid_layout);
        instanceCodeList = findViewById(R.id.rv_instance_code_list);
        instanceCodeAdapter = new InstanceTransferAdapter(this);
        instanceCodeList.setAdapter(instanceCodeAdapter);
        instanceCodesText = findViewById(R.id.tv_instance_codes);
        arrowIcon = findViewById(R.id.iv_arrow);
        dayCheckBox = findViewById(R.id.cb_day);
        hourCheckBox = findViewById(R.id.cb_hour);
        timeNumberInput = findViewById(R.id.et_time_number);
        phoneNumberInput = findViewById(R.id.et_phone_number);
    }

    @Override
    public void initData() {
        instances = (ArrayList<InstanceData>) getSerializable("instances");
        // With nothing to share, no text is filled in and no click or checkbox listeners are
        // registered, so the confirm button does nothing.
        if (instances == null || instances.isEmpty()) {
            return;
        }
        instanceCodesText.setText(String.format(getString(R.string.instance_group_select_instance_count), instances.size()));
        // Must run before the next line, which reads the validDays and validHours that
        // formatValidTime sets.
        smallValidTimeView.setText(formatValidTime());
        validTimeTipView.setText(String.format(getString(R.string.instance_share_time_tips), String.valueOf(validDays), String.valueOf(validHours)));
        instanceCodeAdapter.setData(instances);
        setOnClickListener(R.id.iv_close_valid, R.id.ll_instance_codes, R.id.btn_confirm);
        // Each checkbox sets the other to the opposite state. setChecked with an unchanged value
        // fires no listener, so the bounce stops after one step.
        dayCheckBox.setOnCheckedChangeListener((v, isChecked) -> syncHourCheck(v, isChecked));
        hourCheckBox.setOnCheckedChangeListener((v, isChecked) -> syncDayCheck(v, isChecked));
    }

    /**
     * 同步小时复选框
     *
     * @param buttonView 按钮实例
     * @param isChecked  是否选中
     */
    private void syncHourCheck(CompoundButton buttonView, boolean isChecked) {
        hourCheckBox.setChecked(!isChecked);
    }

    /**
     * 同步天数复选框
     *
     * @param buttonView 按钮实例
     * @param isChecked  是否选中
     */
    private void syncDayCheck(CompoundButton buttonView, boolean isChecked) {
        dayCheckBox.setChecked(!isChecked);
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_close_valid:
                validLayout.setVisibility(View.GONE);
                break;
            case R.id.ll_instance_codes:
                // isShown is true only when the list and all its ancestors are visible, so each
                // tap flips between collapsed and expanded.
                if (instanceCodeList.isShown()) {
                    instanceCodeList.setVisibility(View.GONE);
                    arrowIcon.setBackground(ContextCompat.getDrawable(this, R.drawable.arrows_top_ic));
                } else {
                    instanceCodeList.setVisibility(View.VISIBLE);
                    arrowIcon.setBackground(ContextCompat.getDrawable(this, R.drawable.arrows_bottom_ic));
                }
                break;
            case R.id.btn_confirm:
                submitShare();
                break;
            default:
                break;
        }
    }

    public static void onShareAuthorized(ShareOperationActivity activity) {
        activity.delayNavigateHome();
    }

    /**
     * 延迟跳转回首页
     */
    public final void delayNavigateHome() {
        // Navigation runs one second after the success toast has been posted.
        postDelayed(this::navigateToHome, 1000);
    }

    /**
     * 导航到首页
     */
    private void navigateToHome() {
        // The application context has no task of its own, so FLAG_ACTIVITY_NEW_TASK is required.
        // FLAG_ACTIVITY_CLEAR_TASK empties the existing task so home becomes its only activity,
        // and this activity is finished too.
        Context context = AppContext.getInstance().context;
        Intent homeIntent = new Intent(context, HomeActivity.class);
        homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(homeIntent);
        getActivity().finish();
    }

    /**
     * 提交共享
     */
    public final void submitShare() {
        String timeNumber = String.valueOf(timeNumberInput.getText());
        String phoneNumber = String.valueOf(phoneNumberInput.getText());
        // 验证共享时间
        if (TextUtils.isEmpty(timeNumber)) {
            toast("请输入共享时间");
            return;
        }
        // In day mode the number is capped at 90 and at the whole days left. In hour mode it is
        // capped at 2160 (90 × 24) and at the total hours left. With 2 days 5 hours left, 3 days
        // is refused, 53 hours passes and 54 hours is refused.
        if (dayCheckBox.isChecked()) {
            long timeNumberLong = Long.parseLong(timeNumber);
            if (timeNumberLong > 90 || timeNumberLong > validDays) {
                toast("请输入有效时间");
                return;
            }
        } else {
            long timeNumberLong = Long.parseLong(timeNumber);
            if (timeNumberLong > 90 * 24 || timeNumberLong > validDays * 24 + validHours) {
                toast("请输入有效时间");
                return;
            }
        }
        // 验证手机号是否合法
        if (TextUtils.isEmpty(phoneNumber) || !isValidPhone(phoneNumber)) {
            toast(R.string.common_phone_input_error);
            return;
        }
        // 执行授权逻辑
        InstanceUtil.shareInstances(this, collectInstanceChannels(), phoneNumber, dayCheckBox.isChecked() ? "3" : "2", timeNumber, new HttpCallback<HttpData<Void>>(this) {
            @Override
            public void onSucceed(HttpData<Void> data) {
                // A null body ends silently. Any code other than 200 shows the server message and
                // keeps the user on this page.
                if (data == null) {
                    return;
                }
                if (data.getCode() != 200) {
                    toast(data.getMessage());
                    return;
                }
                toast("云手机授权成功");
                onShareAuthorized(ShareOperationActivity.this);
            }
        });
    }

    /**
     * 格式化有效时间
     *
     * @return 格式化后的时间字符串
     */
    public final String formatValidTime() {
        // A value of 0 means no instance has been read yet; after that, the loop keeps the
        // smallest result of expire time minus now. Timestamp.valueOf needs the yyyy-mm-dd
        // hh:mm:ss form and throws IllegalArgumentException otherwise.
        long validTime = 0;
        for (InstanceData instance : instances) {
            if (validTime == 0) {
                validTime = Timestamp.valueOf(instance.getExpireTime()).getTime() - System.currentTimeMillis();
            } else {
                long instanceExpireTime = Timestamp.valueOf(instance.getExpireTime()).getTime() - System.currentTimeMillis();
                if (instanceExpireTime < validTime) {
                    validTime = instanceExpireTime;
                }
            }
        }
        String validTimeString = "未获取到正确数据";
        // Example: 192,600,000 ms (2 days 5.5 hours) gives validDays 2 and validHours 53 − 48 = 5,
        // dropping the half hour. A non-positive minimum leaves both fields at 0 and returns the
        // fallback text.
        if (validTime > 0) {
            validDays = validTime / (1000 * 60 * 60 * 24);
            validHours = validTime / (1000 * 60 * 60) - validDays * 24;
            validTimeString = String.format(getString(R.string.instance_share_valid_time), String.valueOf(validDays), String.valueOf(validHours));
        }
        return validTimeString;
    }

    /**
     * 收集实例通道数据
     *
     * @return 实例通道数据列表
     */
    public final ArrayList<InstanceChannelData> collectInstanceChannels() {
        // Makes one entry per instance, in list order, pairing its source with its JzyCode.
        ArrayList<InstanceChannelData> codes = new ArrayList<>();
        for (InstanceData data : instances) {
            codes.add(new InstanceChannelData(data.getSource(), data.getJzyCode()));
        }
        return codes;
    }

    /**
     * 判断是否为合法的手机号
     *
     * @param phoneNumber 输入的手机号
     * @return 是否符合规则
     */
    public final boolean isValidPhone(String phoneNumber) {
        // Accepts exactly 11 digits: a 1, then a digit from 3 to 9, then nine more digits. Spaces,
        // separators or a country prefix make it fail.
        String regex = "^(1[3-9]\\d{9})$";
        return Pattern.matches(regex, phoneNumber);
    }
}
