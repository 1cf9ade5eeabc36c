/*
 * Shows a full-screen splash with a circular countdown, then sends the user to the home screen or
 * to the login screen depending on whether the "msg" extra equals "success". The countdown
 * listener, the skip button and the advertisement tap all branch on the same msgSuccess flag. The
 * skip and advertisement paths set skipped so that the countdown listener does not open home a
 * second time when it completes. Tapping the advertisement also opens a web page after a short
 * delay, and that delayed step finishes this screen.
 */
package com.vellara.ysj.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;

import com.vellara.ysj.R;
import com.vellara.ysj.widget.CircleProgressbar;

import toast.ToastUtil;

import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;

import base.BaseActivity;

import manager.AppContext;

import androidx.annotation.NonNull;

/**
 *    desc   : 闪屏页
 */
public class AdvertisementActivity extends BaseActivity {

    /**
     * Set to true once the user has moved on to home by a tap; read by the progress listener.
     */
    public boolean skipped = false;

    public CircleProgressbar skipView;
    public String msg;
    public boolean msgSuccess;
    /**
     * 回调监听
     */
    public final CircleProgressbar.ProgressListener2 progressListener = new CircleProgressbar.ProgressListener2() {

        @Override
        public void onProgress(int event, int progress) {
            // Acts only on event 1 at progress 100; every earlier tick and any other event is
            // ignored.
            if (event != 1) {
                return;
            }
            if (progress != 100){
                return;
            }
            if (skipped) {
                return;
            }

            // Without a "success" message the countdown end goes to login instead of home and does
            // not finish this screen itself.
            if (!msgSuccess) {
                openLogin();
                return;
            }
            HomeActivity.start(getContext());
            finish();

        }
    };

    /**
     * 防止用户返回键退出此页面
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public int getLayoutId() {
        return R.layout.advertisement_activity;
    }

    @Override
    public void initData() {
        // msg is whatever string extra was passed and may be null; "success".equals(msg) keeps
        // msgSuccess false in that case instead of throwing.
        msg = getString("msg");
        msgSuccess = "success".equals(msg);

    }

    @Override
    public void initView() {
        skipView = findViewById(R.id.tv_skip);

        // 进行初始化
        skipView.setOutLineColor(0);
        skipView.setInCircleColor(getColor(R.color.transparent_half));
        skipView.setProgressColor(Color.parseColor("#0099FF"));
        skipView.setProgressLineWidth(4);
        skipView.setProgressType(CircleProgressbar.CountType.COUNT);
        skipView.setTimeMillis(5000L);
        skipView.start();
        // Registered under event code 1, which is the only event onProgress reacts to.
        skipView.setProgressListener(1, progressListener);
        skipView.setOnClickListener(view -> {
            if (!msgSuccess) {
                openLogin();
                return ;
            }
            // Marked before starting home so a later progress-100 callback returns early instead
            // of starting home again.
            skipped = true;
            HomeActivity.start(getContext());
            finish();
        });

        // 设置view的点击事件
        setOnClickListener(R.id.iv_advertisement);
    }
    public final void openQqGroup() {
        // Runs 500 ms later: the ACTION_VIEW intent hands the fixed address to whatever app
        // handles it, then this screen finishes.
        postDelayed(() -> {
            // 跳转到QQ群
            Uri uri = Uri.parse("https://qm.qq.com/q/ExampleGroup");
            Intent intent = new Intent(Intent.ACTION_VIEW,uri);
            startActivity(intent);
            finish();
        }, 500L);
    }
    public final void openLogin() {
        // The message is shown as a toast unless it is null or "notLogin".
        if (msg != null && !msg.equals("notLogin")) {
            ToastUtil.show(msg);
        }
        // The app-wide context is not an activity, so FLAG_ACTIVITY_NEW_TASK is needed to start
        // the login screen from it.
        Context context = AppContext.getInstance().context;
        Intent intent = new Intent(context, VerificationCodeLoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        // Asks AppContext to finish activities, passing the login screen's class.
        AppContext.getInstance().finishAllActivities(VerificationCodeLoginActivity.class);
    }
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.iv_advertisement) {
            if (!msgSuccess) {
                openLogin();
                // Both branches schedule the web page, which also finishes this screen after the
                // delay.
                openQqGroup();
                return;
            }
            skipped = true;
            HomeActivity.start(getContext());
            openQqGroup();
        }
    }

    @NonNull
    @Override
    public ImmersionBar createStatusBarConfig() {
        return super.createStatusBarConfig()
                // 隐藏状态栏和导航栏
                .hideBar(BarHide.FLAG_HIDE_BAR);
    }

}
