/*
 * Shows the copy_activity layout with no views bound and no data loaded.
 */
package com.vellara.ysj.ui.activity;

import com.vellara.ysj.R;

import base.BaseActivity;

/**
 * 签到历史记录页面
 *
 */
public class SignInHistoryActivity extends BaseActivity {

    @Override
    public int getLayoutId() {
        return R.layout.copy_activity;
    }

    @Override
    public void initView() {
    }

    @Override
    public void initData() {
    }
}
