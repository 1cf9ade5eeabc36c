/*
 * Entry screen that hides the system bars and ignores the back key. On first launch it shows a
 * dialog that cannot be dismissed without a choice. Declining finishes the activity; agreeing
 * stores first_in = false in the MMKV store "phone_cache". Routing then starts on a ThreadPool
 * thread. With no cached token it opens AdvertisementActivity after two seconds with msg
 * "notLogin". Otherwise it fetches the account info, caches the profile fields in "account_cache"
 * and opens that screen after two seconds with "success". Any failure opens it at once, with an
 * error text as msg.
 */
package com.vellara.ysj.ui.activity;

import base.BaseDialog;
import app.dialog.CommonDialog;
import app.dialog.MessageDialogs;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;

import com.vellara.ysj.R;
import com.vellara.ysj.http.api.GetAccountInfoApi;
import com.vellara.ysj.http.model.HttpData;
import com.tencent.mmkv.MMKV;

import callback.HttpCallback;

import request.HttpGetRequest;

import okhttp3.Call;

import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;

import base.BaseActivity;

import manager.ThreadPool;

import androidx.annotation.NonNull;

/**
 * 启动页
 *
 */
@SuppressLint("CustomSplashScreen")
public final class SplashActivity extends BaseActivity {

    /**
     * Builds the dialog body with two tappable spans, drawn in the accent colour and without
     * underline, that open the agreement pages in BrowserActivity.
     */
    public final SpannableString createPrivacySpan() {
        String text = "欢迎您使用示例盒APP，根据《个人信息安全规范》的要求，尊重并保护用户个人隐私安全，请您在使用前仔细阅读《用户协议》与《隐私政策》条款，同意后开启我们的服务。";
        SpannableString spannableString = new SpannableString(text);
        ClickableSpan userAgreementSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                BrowserActivity.start(SplashActivity.this, "https://agreement.example/user_agreement.html");
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.setColor(getColor(R.color.common_accent_color));
            }
        };
        ClickableSpan privacySpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                BrowserActivity.start(SplashActivity.this, "https://agreement.example/privacy_agreement.html");
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.setColor(getColor(R.color.common_accent_color));
            }
        };
        // These offsets are character indices into the literal text. They cover the two bracketed
        // agreement titles, so any change to the text requires recounting them.
        spannableString.setSpan(userAgreementSpan, 52, 58, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(privacySpan, 59, 65, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    public static void startRouting(SplashActivity activity) {
        activity.routeByLoginState();
    }

    /**
     * 启动跳转逻辑
     */
    public final void routeByLoginState() {
        // An empty or missing token skips the account request; the advertisement screen opens
        // after two seconds with "notLogin".
        String token = MMKV.mmkvWithID("account_cache").decodeString("account_token");
        if (TextUtils.isEmpty(token)) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    openAdvertisementFrom(SplashActivity.this, "notLogin");
                }
            }, 2000);
        } else {
            fetchAccountInfo();
        }
    }

    /**
     * 获取账号信息
     */
    public final void fetchAccountInfo() {
        ((HttpGetRequest) new HttpGetRequest(this).api(new GetAccountInfoApi())).
                request(new HttpCallback<HttpData<GetAccountInfoApi.Bean>>(this) {
                    @Override
                    public void onSucceed(HttpData<GetAccountInfoApi.Bean> result) {
                        // A null reply, a non-200 code or missing data each open the advertisement
                        // screen at once with a re-login message instead of "success".
                        if (result == null) {
                            openAdvertisementFrom(SplashActivity.this, "信息异常，请重新登录");
                            return;
                        }
                        GetAccountInfoApi.Bean data = result.getData();
                        if (result.getCode() != 200 || data == null) {
                            openAdvertisementFrom(SplashActivity.this, "登录信息已过期，请重新登录");
                            return;
                        }
                        // The profile fields are cached before the delayed hand-off, so later
                        // screens can read them from "account_cache".
                        MMKV mmkv = MMKV.mmkvWithID("account_cache");
                        mmkv.encode("account_user_id", data.getUserId());
                        mmkv.encode("account_username", data.getUserName());
                        mmkv.encode("account_user_nickName", data.getNickName());
                        mmkv.encode("account_user_phone_number", data.getPhoneNumber());
                        mmkv.encode("account_user_avatar", data.getAvatar());
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                openAdvertisementFrom(SplashActivity.this, "success");
                            }
                        }, 2000);
                    }

                    @Override
                    public void onFail(Exception e) {
                        // Request errors arrive here, and the exception message is put in front of
                        // the re-login text.
                        openAdvertisementFrom(SplashActivity.this, e.getMessage() + "，请重新登录");
                    }
                });
    }

    public static void openAdvertisementFrom(SplashActivity activity, String msg) {
        activity.openAdvertisement(msg);
    }

    public final void openAdvertisement(String msg) {
        // The splash activity is not finished here, and overridePendingTransition(0, 0) removes
        // the switch animation.
        Intent intent = new Intent();
        intent.setClass(SplashActivity.this, AdvertisementActivity.class);
        intent.putExtra("msg", msg);
        startActivity(intent);
        overridePendingTransition(0, 0);
    }

    @Override
    public int getLayoutId() {
        return R.layout.splash_activity;
    }

    @Override
    public void initView() {
    }

    @Override
    public void initActivity() {
        // 如果当前 Activity 不是任务栈的根 Activity
        if (!isTaskRoot()) {
            // 检查当前 Intent 是否是 main Action，并且包含 LAUNCHER Category
            Intent intent = getIntent();
            // When the launcher starts this activity while the app's task already holds other
            // activities, only this new copy is finished. The existing screens stay in place and
            // the splash flow does not rerun.
            if (intent != null && intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(intent.getAction())) {
                // 结束当前的新 Activity
                // 只结束当前的这个 Activity，而不影响其他页面
                finish();
                return;
            }
        }
        super.initActivity();
    }

    @Override
    public void initData() {
        // first_in defaults to true, so the dialog appears on every launch until the user agrees
        // once.
        if (MMKV.mmkvWithID("phone_cache").decodeBool("first_in", true)) {
            MessageDialogs.MessageDialogBuilder builder = new MessageDialogs.MessageDialogBuilder(this);
            builder.titleView.setText("用户协议和隐私政策");
            CommonDialog.Builder commonBuilder = builder.setMessageLinkable(createPrivacySpan(), true);
            commonBuilder.confirmView.setText("同意");
            MessageDialogs.MessageDialogBuilder dialogBuilder = ((MessageDialogs.MessageDialogBuilder) commonBuilder.setCancel("不同意")).setCancelable(false);
            dialogBuilder.listener = new MessageDialogs.MessageListener() {
                @Override
                public void onConfirm(BaseDialog dialog) {
                    MMKV.mmkvWithID("phone_cache").encode("first_in", false);
                    // Routing is started on a ThreadPool worker, not on the thread that runs the
                    // dialog callback.
                    ThreadPool.getExecutor().execute(new Runnable() {
                        @Override
                        public void run() {
                            startRouting(SplashActivity.this);
                        }
                    });
                }

                @Override
                public void onCancel(BaseDialog dialog) {
                    SplashActivity.this.finish();
                }
            };
            dialogBuilder.show();
        } else {
            ThreadPool.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    startRouting(SplashActivity.this);
                }
            });
        }
    }

    @Deprecated
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // 屏蔽返回键
    }

    /**
     * This empty override skips the base behaviour at request start for requests tied to this
     * activity.
     */
    @Override
    public void onStart(Call call) {
    }

    @NonNull
    @Override
    public ImmersionBar getStatusBarConfig() {
        // FLAG_HIDE_BAR hides both the status bar and the navigation bar while the splash is
        // shown.
        return super.getStatusBarConfig().hideBar(BarHide.FLAG_HIDE_BAR);
    }
}
