/*
 * Shows an about screen with a fixed version label, and opens the user agreement or privacy policy
 * page in BrowserActivity when the matching row is tapped.
 */
package com.vellara.ysj.ui.activity;

import android.annotation.SuppressLint;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.vellara.ysj.R;

import base.BaseActivity;

/**
 *  关于页面
 */
public final class AboutActivity extends BaseActivity {

    public AppCompatTextView versionText;

    @Override
    public int getLayoutId() {
        return R.layout.about_activity;
    }

    @Override
    public void initView() {
        versionText = findViewById(R.id.tv_version_code);
        // Only the two agreement rows are registered; their taps arrive in onClick below.
        setOnClickListener(this, R.id.lv_user_agreement, R.id.lv_privacy_agreement);
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void initData() {
        // The version label is a literal string and is not read from package info, so it must be
        // edited by hand.
        versionText.setText("版本号:1.1.30");
    }

    @Override
    public void onClick(View view) {
        // Any other view id falls to default and does nothing.
        switch (view.getId()) {
            case R.id.lv_user_agreement:
                BrowserActivity.start(this, "https://docs.example/user_agreement.html");
                break;
            case R.id.lv_privacy_agreement:
                BrowserActivity.start(this, "https://docs.example/privacy_agreement.html");
                break;
            default:
                break;
        }
    }
}
