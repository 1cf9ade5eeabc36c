/*
 * Menu screen with two entries: one opens ActivationCodeAddActivity to redeem codes, the other
 * ActivationCodeRenewalActivity to renew an instance with codes.
 */
package com.vellara.ysj.ui.activity;

import android.view.View;

import com.vellara.ysj.R;

import base.BaseActivity;

/**
 *  激活码页面
 */
public class ActivationCodeActivity extends BaseActivity {

    @Override
    public int getLayoutId() {
        return R.layout.activation_code_activity;
    }

    @Override
    public void initView() {
        // Both rows route their taps to onClick, which picks the screen by view id.
        setOnClickListener(R.id.ll_add, R.id.ll_renew);
    }

    @Override
    public void initData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_add:
                startActivity(ActivationCodeAddActivity.class);
                break;
            case R.id.ll_renew:
                startActivity(ActivationCodeRenewalActivity.class);
                break;
        }
    }

}
