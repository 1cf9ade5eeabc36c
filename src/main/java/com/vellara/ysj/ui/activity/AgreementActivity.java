/*
 * Shows either the user agreement or the privacy agreement, picking title and body text from
 * string resources by the "type" extra. initData writes to the two text views looked up in
 * initView, so initView must run before initData.
 */
package com.vellara.ysj.ui.activity;

import android.text.TextUtils;
import android.widget.TextView;

import com.vellara.ysj.R;

import base.BaseActivity;

/**
 *    desc   : 协议
 */
public class AgreementActivity extends BaseActivity {

    public TextView titleView;
    public TextView contentView;

    @Override
    public int getLayoutId() {
        return R.layout.agreenment_activity;
    }

    @Override
    public void initData() {
        String type = getString("type");
        // Only "1" selects the user agreement; any other value, including a missing extra, shows
        // the privacy agreement.
        if (TextUtils.equals(type, "1")){
            titleView.setText(R.string.user_agreement_title);
            contentView.setText(R.string.user_agreement_content);
        }else{
            titleView.setText(R.string.privacy_agreement_title);
            contentView.setText(R.string.privacy_agreement_content);
        }
    }

    @Override
    public void initView() {
        titleView = findViewById(R.id.tv_title);
        contentView = findViewById(R.id.tv_content);
    }
}
