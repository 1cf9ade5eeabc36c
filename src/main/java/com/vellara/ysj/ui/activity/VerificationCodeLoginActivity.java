/*
 * Runs the SMS-code login screen. It checks the phone number, requests an SMS code, starts a
 * countdown, and then submits the phone number and code to log in. The phone number used to
 * request the code is kept in phoneNumber, and submitting is refused unless the field still holds
 * that number, so a code must be requested before login can succeed. A successful login stores a
 * Bearer token as a request header and in the account_cache MMKV store, starts the SDKs, fetches
 * the profile into the same store, and opens HomeActivity. The screen also loads an image captcha
 * on tap and shows a consent sentence with tappable agreement links.
 */
package com.vellara.ysj.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import aop.DebugLog;
import aop.SingleClick;

import base.BaseActivity;

import callback.HttpCallback;

import com.vellara.widget.view.CountdownView;
import com.vellara.widget.view.SubmitButton;
import com.vellara.ysj.R;
import com.vellara.ysj.http.api.GetAccountInfoApi;
import com.vellara.ysj.http.api.GetCodeApi;
import com.vellara.ysj.http.api.GetImgCodeApi;
import com.vellara.ysj.http.api.VerificationCodeLoginApi;
import com.vellara.ysj.http.model.HttpData;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.mmkv.MMKV;
import com.vc.videosdk.VcOperateManager;

import config.HttpConfig;

import app.fragment.InstanceListFragment;


import com.bumptech.glide.load.MultiTransformation;

import com.bumptech.glide.Glide;

import manager.AppContext;
import manager.InputTextManager;

import okhttp3.Call;

import request.HttpPostRequest;
import request.HttpRequest;

import com.gyf.immersionbar.ImmersionBar;

import toast.ToastUtil;

import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;

import java.util.regex.Pattern;

/**
 * 登录界面
 */
public final class VerificationCodeLoginActivity extends BaseActivity
        implements TextView.OnEditorActionListener {
    /**
     * 手机号
     */
    public EditText phoneView;
    /**
     * 倒计时
     */
    public CountdownView countdownView;
    /**
     * 验证码
     */
    public EditText codeView;
    /**
     * 图片验证码
     */
    public ImageView imgCodeView;
    /**
     * 提交按钮
     */
    public SubmitButton commitView;
    /**
     * Holds the message from the last SMS-code response that returned code 200. The shown code
     * only writes it.
     */
    public String codeMessage;
    /**
     * Set from the uuid of the most recent image captcha loaded by loadImgCode.
     */
    public String imgCodeKey;
    /**
     * 臨時記錄手機號
     */
    public String phoneNumber;
    /**
     * Must be checked, or the commit branch of onClick stops before sending the login request.
     */
    public CheckBox agreementView;
    /**
     * 协议
     */
    public TextView agreementContentView;

    /**
     * 加载图片验证码
     */
    public final void loadImgCode() {
        ((HttpRequest) new HttpRequest(this).api(new GetImgCodeApi()))
                .request(new HttpCallback<GetImgCodeApi.Bean>(this) {
                    @Override
                    public void onFail(Exception e) {
                        super.onFail(e);
                    }

                    @Override
                    public void onSucceed(GetImgCodeApi.Bean data) {
                        // A null body or a non-200 code returns early, so the previous captcha
                        // image and key stay as they were.
                        if (data == null || data.getCode() != 200) {
                            return;
                        }
                        setImgCodeKey(data.getUuid());
                        // Glide applies CenterCrop and then FitCenter to the server image before
                        // showing it in imgCodeView.
                        Glide.with(getActivity())
                                .load(data.getImg())
                                .transform(new MultiTransformation<>(new CenterCrop(), new FitCenter()))
                                .into(imgCodeView);
                    }
                });
    }

    /**
     * Builds the consent sentence with two tappable ranges, each opening its agreement page in
     * BrowserActivity.
     */
    public final SpannableString createAgreementText() {
        SpannableString agreementStr = new SpannableString("我已阅读并同意《用户协议》及《隐私协议》");

        ClickableSpan userAgreement = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                String url = "https://agreement.example/user_agreement.html"; //用户协议
                BrowserActivity.start(VerificationCodeLoginActivity.this, url);
            }

            // Removes the default link underline and paints the span in the accent colour. The
            // privacy span repeats this styling.
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.setColor(getColor(R.color.common_accent_color));
            }
        };

        ClickableSpan privateAgreement = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                String url = "https://agreement.example/privacy_agreement.html";//隐私协议
                BrowserActivity.start(VerificationCodeLoginActivity.this, url);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.setColor(getColor(R.color.common_accent_color));
            }
        };
        // In the 20-character sentence, 《 sits at index 7 and the first 》 at index 12, so [7,13)
        // covers 《用户协议》. The range [14,20) covers 《隐私协议》 through the last character.
        agreementStr.setSpan(userAgreement, 7, 13, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        agreementStr.setSpan(privateAgreement, 14, 20, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        return agreementStr;
    }

    /**
     * Accepts exactly 11 digits: a 1, then a digit from 3 to 9, then nine more digits. For
     * example, 13812345678 matches, while 12812345678 fails on its second digit and a 10-digit
     * number fails on length.
     */
    public final boolean isPhoneValid(String phone) {
        return Pattern.matches("^(1[3-9]\\d{9})$", phone);
    }

    /**
     * Switches to LoginActivity and hands AppContext the LoginActivity class to finish the other
     * activities.
     */
    @Override
    public void onRightClick(View view) {
        Context context = AppContext.getInstance().application;
        Intent intent = new Intent(context, LoginActivity.class);
        // NEW_TASK is required because the intent is started from the application context rather
        // than from an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        AppContext.getInstance().finishAllActivities(LoginActivity.class);
    }

    @Override
    public int getLayoutId() {
        return R.layout.code_login_activity;
    }

    @Override
    public void initData() {
        // LinkMovementMethod is what delivers taps on the text to the ClickableSpans. Without it
        // the agreement links would not respond.
        agreementContentView.setMovementMethod(LinkMovementMethod.getInstance());
        agreementContentView.setText(createAgreementText());
        // 去掉 TextView 选中时的背景色（避免选中文本有背景）
        agreementContentView.setHighlightColor(getColor(R.color.transparent));
    }

    @Override
    public void initView() {
        phoneView = findViewById(R.id.et_register_phone);
        countdownView = findViewById(R.id.cv_register_countdown);
        codeView = findViewById(R.id.et_register_code);
        imgCodeView = findViewById(R.id.av_img_code);
        commitView = findViewById(R.id.btn_register_commit);
        agreementView = findViewById(R.id.cb_agreement);
        agreementContentView = findViewById(R.id.tv_agreement_content);
        // Sends clicks on the countdown, the submit button and the captcha image to onClick below.
        setOnClickListener(this, countdownView, commitView, imgCodeView);
        // 设置顶部栏距离顶部的距离为状态栏高度
        ImmersionBar.setTitleBar(this, findViewById(R.id.tv_register_title));
        // Registers both input fields with commitView as the main view. onEditorAction later
        // checks whether commitView is enabled.
        InputTextManager.Builder builder = new InputTextManager.Builder(this);
        builder.textViews.add(phoneView);
        builder.textViews.add(codeView);
        builder.mainView = commitView;
        builder.build();
    }

    /**
     * Chooses between three actions by which view was clicked: request an SMS code, submit the
     * login, or reload the image captcha.
     */
    @SingleClick
    @Override
    public void onClick(View v) {
        if (v == countdownView) {
            // Records the number the code is requested for. The commit branch later rejects any
            // other number in the field.
            phoneNumber = phoneView.getText().toString();
            // 获取手机号码并判断是否合法
            if (TextUtils.isEmpty(phoneNumber) || !isPhoneValid(phoneNumber)) {
                phoneView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake_anim));
                ToastUtil.show(R.string.common_phone_input_error);
                return;
            }
            //获取验证码接口
            ((HttpPostRequest) new HttpPostRequest(this).api(new GetCodeApi().setPhone(phoneNumber).setType(0)))
                    .request(new HttpCallback<HttpData<Void>>(this) {
                        @Override
                        public void onFail(Exception e) {
                            super.onFail(e);
                        }

                        @Override
                        public void onSucceed(HttpData<Void> data) {
                            if (data == null || data.getCode() != 200) {
                                return;
                            }
                            setCodeMessage(data.getMessage());
                        }

                        // Starts the countdown from onEnd rather than onSucceed, so it does not
                        // depend on the code check in onSucceed.
                        @Override
                        public void onEnd(Call call) {
                            getCountdownView().start();
                        }
                    });
        } else if (v == commitView) {
            // 获取手机号码并判断是否合法
            String phone = phoneView.getText().toString();
            // Each validation failure shakes the offending field, shows the button error state for
            // 3000 and a toast, then returns without a request.
            if (TextUtils.isEmpty(phone) || !isPhoneValid(phone)) {
                phoneView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake_anim));
                commitView.showError(3000);
                ToastUtil.show(R.string.common_phone_input_error);
                return;
            }
            // 判断两次手机号是否一致
            if (!TextUtils.equals(phoneNumber, phone)) {
                phoneView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake_anim));
                commitView.showError(3000);
                ToastUtil.show(R.string.common_phone_input_mismatch_error);
                return;
            }
            // 判断验证码是否合法
            if (codeView.getText().toString().length() != getResources().getInteger(R.integer.sms_code_length)) {
                codeView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake_anim));
                commitView.showError(3000);
                ToastUtil.show(R.string.common_code_error_hint);
                return;
            }

            // 判断协议是否同意
            if (!agreementView.isChecked()) {
                commitView.showError(3000);
                ToastUtil.show(R.string.common_agreement_error);
                return;
            }

            // 隐藏软键盘
            hideKeyboard(getCurrentFocus());

            ((HttpPostRequest) new HttpPostRequest(this)
                    .api(new VerificationCodeLoginApi()
                            .setPhone(phoneView.getText().toString())
                            .setCode(codeView.getText().toString())))
                    .request(new HttpCallback<HttpData<VerificationCodeLoginApi.Bean>>(this) {
                        // Waits 1000 ms after a failure before switching the button to its error
                        // state for 3000.
                        @Override
                        public void onFail(Exception e) {
                            super.onFail(e);
                            // 延迟执行
                            postDelayed(() -> {
                                commitView.showError(3000);
                            }, 1000);
                        }

                        @Override
                        public void onSucceed(HttpData<VerificationCodeLoginApi.Bean> data) {
                            // A null body, a non-200 code or missing data each end in the error
                            // state, and no token is stored.
                            if (data == null || data.getCode() != 200) {
                                commitView.showError(3000);
                                return;
                            }
                            if (data.getData() == null) {
                                commitView.showError(3000);
                                return;
                            }

                            // 获取token
                            String token = "Bearer " + data.getData().getToken();
                            // 添加新的token
                            HttpConfig.getInstance().addHeader("Authorization", token);
                            // 保存 token
                            MMKV account = MMKV.mmkvWithID("account_cache");
                            // The same Bearer string used for the header is persisted under
                            // account_token, so the token is kept beyond this screen.
                            account.encode("account_token", token);
                            // 保存同意
                            MMKV account1 = MMKV.mmkvWithID("account_cache");
                            account1.encode("account_agreement", true);
                            // Crash reporting and the video SDK are started here, only after a
                            // successful login, with the application context.
                            CrashReport.initCrashReport(getApplication(), "YOUR_BUGLY_APP_ID", false);
                            VcOperateManager.Companion.getInstance().init(getApplication());
                            // 获取账号基本信息
                            fetchAccountInfo();
                            // Shows success 2000 ms after the response, then opens the home screen
                            // and finishes 1000 ms later, about 3 s in all. fetchAccountInfo runs
                            // alongside this and is not awaited.
                            postDelayed(() -> {
                                commitView.showSucceed(true);
                                postDelayed(() -> {
                                    // 跳转到首页
                                    HomeActivity.start(VerificationCodeLoginActivity.this, InstanceListFragment.class);
                                    finish();
                                }, 1000);
                            }, 2000);
                        }

                        // Puts the button into its progress state when the login request starts.
                        // The success and failure paths above replace that state.
                        @Override
                        public void onStart(Call call) {
                            commitView.showProgress();
                        }

                        @Override
                        public void onEnd(Call call) {
                            // Progress is shown when the request starts; the result callbacks
                            // set the final button state.
                        }
                    });
        } else if (v == imgCodeView) {
            // 加载图片验证码
            loadImgCode();
        }
    }

    /**
     * The IME Done action submits only when commitView is enabled. Otherwise it returns false so
     * the editor handles the action itself.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            if (commitView.isEnabled()) {
                onClick(commitView);
                return true;
            }
        }
        return false;
    }

    @NonNull
    @Override
    public ImmersionBar getStatusBarConfig() {
        // White status bar with dark icons, on top of the base configuration.
        return super.getStatusBarConfig()
                .statusBarColor(R.color.white)
                .statusBarDarkFont(true);
    }

    /**
     * 启动登录
     */
    @DebugLog
    public static void start(BaseActivity host) {
        // Launches this screen from another BaseActivity with no extras.
        host.startActivity(new Intent(host, VerificationCodeLoginActivity.class));
    }

    private void setCodeMessage(String message) {
        this.codeMessage = message;
    }

    private void setImgCodeKey(String uuid) {
        this.imgCodeKey = uuid;
    }

    private ImageView getImgCodeView() {
        return imgCodeView;
    }

    private SubmitButton getSubmitButton() {
        return commitView;
    }

    /**
     * Used by the SMS-code callback to start the countdown once the request ends.
     */
    private CountdownView getCountdownView() {
        return countdownView;
    }

    /**
     * 获取个人基本信息
     */
    public final void fetchAccountInfo() {
        ((HttpRequest) new HttpRequest(this).api(new GetAccountInfoApi()))
                .request(new HttpCallback<HttpData<GetAccountInfoApi.Bean>>(this) {
                    // Writes user id, user name, nickname, phone number and avatar into the same
                    // account_cache store as the token. A null body, a non-200 code or missing
                    // data skips all five writes.
                    @Override
                    public void onSucceed(HttpData<GetAccountInfoApi.Bean> data) {
                        if (data == null) {
                            return;
                        }
                        GetAccountInfoApi.Bean bean = data.getData();
                        if (data.getCode() != 200 || bean == null) {
                            return;
                        }
                        // 创建id 为 account_cache 的 MMKV 实例
                        MMKV account = MMKV.mmkvWithID("account_cache");
                        account.encode("account_user_id", bean.getUserId());
                        account.encode("account_username", bean.getUserName());
                        account.encode("account_user_nickName", bean.getNickName());
                        account.encode("account_user_phone_number", bean.getPhoneNumber());
                        account.encode("account_user_avatar", bean.getAvatar());
                    }
                });
    }
}
