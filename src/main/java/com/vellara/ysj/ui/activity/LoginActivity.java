/*
 * Handles username and password login for the cloud phone app. It checks the inputs and the
 * agreement box, posts the credentials, and on success stores the bearer token as a global request
 * header and in the local key-value cache. It then starts crash reporting and the video SDK,
 * fetches the account profile in the background and, after two one-second delays, opens the home
 * screen. A keyboard listener, attached half a second after initData, slides the form and shrinks
 * the logo while the soft keyboard is visible. The agreement line is built as styled text with two
 * tappable spans.
 */
package com.vellara.ysj.ui.activity;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import aop.DebugLog;
import aop.SingleClick;

import base.BaseActivity;

import callback.HttpCallback;

import com.vellara.widget.view.SubmitButton;
import com.vellara.ysj.R;
import com.vellara.ysj.http.api.GetAccountInfoApi;
import com.vellara.ysj.http.api.LoginApi;
import com.vellara.ysj.http.model.AccountTokenData;
import com.vellara.ysj.http.model.HttpData;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.mmkv.MMKV;
import com.vc.videosdk.VcOperateManager;

import config.HttpConfig;

import app.fragment.InstanceListFragment;

import helper.KeyboardHelper;

import okhttp3.Call;

import request.HttpGetRequest;
import request.HttpPostRequest;

import com.gyf.immersionbar.ImmersionBar;

import toast.ToastUtil;

import manager.InputTextManager;

public final class LoginActivity extends BaseActivity
        implements KeyboardHelper.KeyboardListener, TextView.OnEditorActionListener {

    /**
     * start stores the phone and password under these extra keys.
     */
    public static final String INTENT_KEY_PHONE = "phone";
    public static final String INTENT_KEY_PASSWORD = "password";

    public ImageView logoView;

    public ViewGroup bodyLayout;
    public EditText accountInput;
    public EditText passwordInput;
    public View forgetView;
    public SubmitButton commitButton;
    public CheckBox agreementCheck;
    public TextView agreementText;

    /**
     * The logo shrinks to this scale while the keyboard is up.
     */
    public final float scaleRatio = 0.8f; // 缩放动画比例
    /**
     * Length in milliseconds of every keyboard animation.
     */
    public final int animDuration = 300; // 动画持续时间

    /**
     * Registers this activity as the keyboard listener. Nothing else here keeps a reference to the
     * helper; it stays reachable only through whatever it registers internally.
     */
    private void initPresenter() {
        // 初始化键盘观察者
        new KeyboardHelper(this).listener = this;
    }

    @DebugLog
    public static void start(Context context, String phone, String password) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra(INTENT_KEY_PHONE, phone);
        intent.putExtra(INTENT_KEY_PASSWORD, password);
        // 如果不是从 Activity 跳转过去的话，需要加这个标记
        if (!(context instanceof Activity)) {
            // Without this flag, starting an activity from a context that is not an Activity
            // throws an exception.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.login_activity;
    }

    @Override
    public void initView() {
        logoView = findViewById(R.id.iv_login_logo);
        bodyLayout = findViewById(R.id.ll_login_body);
        accountInput = findViewById(R.id.et_login_account);
        passwordInput = findViewById(R.id.et_login_password);
        forgetView = findViewById(R.id.tv_login_forget);
        commitButton = findViewById(R.id.btn_login_commit);
        agreementCheck = findViewById(R.id.cb_agreement);
        agreementText = findViewById(R.id.tv_agreement_content);

        setOnClickListener(this, forgetView, commitButton);
        passwordInput.setOnEditorActionListener(this);

        // Links the commit button to both input fields through the text manager. onEditorAction
        // later checks the button's enabled state.
        InputTextManager.Builder watcherBuilder = new InputTextManager.Builder(this);
        watcherBuilder.textViews.add(accountInput);
        watcherBuilder.textViews.add(passwordInput);
        watcherBuilder.mainView = commitButton;
        watcherBuilder.build();

    }

    @Override
    public void initData() {
        // 延迟初始化软键盘监听
        postDelayed(this::initPresenter, 500);

        // LinkMovementMethod is needed for the clickable spans to receive taps. The transparent
        // highlight colour hides the tap highlight behind the links.
        agreementText.setMovementMethod(LinkMovementMethod.getInstance());
        agreementText.setText(createAgreementText());
        agreementText.setHighlightColor(getColor(R.color.transparent));
    }

    @Override
    @NonNull
    public ImmersionBar createStatusBarConfig() {
        // Keeps the base status bar settings and only changes the colour to white.
        return super.createStatusBarConfig()
                .statusBarColor(R.color.white);
    }

    public final SpannableString createAgreementText() {
        // The span offsets below are hard-coded character indices into this text, so any change to
        // the wording needs new offsets.
        String text = "我已阅读并同意《用户协议》及《隐私协议》";
        SpannableString spannable = new SpannableString(text);
        ClickableSpan span1 = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                BrowserActivity.start(LoginActivity.this,
                        "https://service.example/user_agreement.html");
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                // 不显示下划线
                ds.setUnderlineText(false);
                ds.setColor(getColor(R.color.common_accent_color));
            }
        };
        ClickableSpan span2 = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                BrowserActivity.start(LoginActivity.this,
                        "https://service.example/privacy_agreement.html");
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                // 不显示下划线
                ds.setUnderlineText(false);
                ds.setColor(getColor(R.color.common_accent_color));
            }
        };
        // Indices 7 to 13 (end excluded) cover the six characters of the first bracketed title,
        // the user agreement.
        spannable.setSpan(span1, 7, 13, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Indices 14 to 20 cover the second bracketed title, the privacy agreement, which runs to
        // the end of the 20-character string.
        spannable.setSpan(span2, 14, 20, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    @SingleClick
    public void onClick(View v) {
        if (v == forgetView) {
            startActivity(PasswordForgetActivity.class);
        } else if (v == commitButton) {
            // An empty account shakes the field and puts the button into its error state for 3000
            // ms. The password field is not checked here.
            if (accountInput.getText().toString().isEmpty()) {
                accountInput.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake_anim));
                commitButton.showError(3000);
                ToastUtil.show(R.string.common_username_input_error);
                return;
            }

            // The agreement box has to be ticked before any request is sent.
            if (!agreementCheck.isChecked()) {
                commitButton.showError(3000);
                ToastUtil.show(R.string.common_agreement_error);
                return;
            }

            // The keyboard is hidden before the request so that the hide animation runs while the
            // button shows progress.
            hideKeyboard(getCurrentFocus());
            new HttpPostRequest(this)
                    .api(new LoginApi()
                            .setUsername(accountInput.getText().toString())
                            .setPassword(passwordInput.getText().toString()))
                    .request(new HttpCallback<AccountTokenData>(this) {
                        @Override
                        public void onStart(Call call) {
                            commitButton.showProgress();
                        }

                        @Override
                        public void onFail(Exception e) {
                            super.onFail(e);
                            // After a failure the button waits one second and then shows its error
                            // state.
                            postDelayed(() -> enableCommitButton(), 1000);
                        }

                        @Override
                        public void onSucceed(AccountTokenData result) {
                            if (result == null) {
                                ToastUtil.show("登陆失败，请稍后重试");
                                commitButton.showError(3000);
                                return;
                            }

                            if (result.getCode() != 200) {
                                ToastUtil.show(result.getMessage());
                                commitButton.showError(3000);
                                return;
                            }
                            // The server token is stored with the "Bearer " prefix already
                            // attached. The same string is used for the global header and the
                            // cached value.
                            String token = "Bearer "+result.getToken();
                            // 设置请求头
                            HttpConfig.getInstance()
                                    .addHeader("Authorization", token);
                            // All three writes go to the "account_cache" store. The token and
                            // agreement flag are saved and any stored password is deleted.
                            MMKV.mmkvWithID("account_cache").encode("account_token", token);
                            MMKV.mmkvWithID("account_cache")
                                    .removeValueForKey("account_password");
                            MMKV.mmkvWithID("account_cache").encode("account_agreement", true);

                            // Crash reporting and the video SDK are started only after a
                            // successful login, with the application context.
                            CrashReport.initCrashReport(getApplication(), "YOUR_BUGLY_APP_ID", false);

                            VcOperateManager.Companion.getInstance().init(getApplication());

                            // The profile request runs in parallel and nothing waits for it. It is
                            // started after the Authorization header has been added.
                            fetchAccountInfo();

                            // Home opens about two seconds after success: one second before the
                            // success state shows, and another second after it.
                            postDelayed(() -> startHomeDelayed(), 1000);
                        }

                        private void startHomeDelayed() {
                            commitButton.showSucceed(true);
                            postDelayed(() -> goHome(), 1000);
                        }

                        private void goHome() {
                            HomeActivity.start(LoginActivity.this, InstanceListFragment.class);
                            finish();
                        }

                        private void enableCommitButton() {
                            commitButton.showError(3000);
                        }
                    });
        }
    }

    /**
     * Writes the user id, username, nickname, phone number and avatar into "account_cache". A null
     * response, a code other than 200 or null data all leave the cache untouched.
     */
    public final void fetchAccountInfo() {
        new HttpGetRequest(this)
                .api(new GetAccountInfoApi())
                .request(new HttpCallback<HttpData<GetAccountInfoApi.Bean>>(this) {
                    @Override
                    public void onSucceed(HttpData<GetAccountInfoApi.Bean> result) {
                        if (result == null) {
                            return;
                        }

                        GetAccountInfoApi.Bean data = result.getData();
                        if (result.getCode() != 200) {
                            return;
                        }
                        if (data == null) {
                            return;
                        }

                        MMKV mmkv = MMKV.mmkvWithID("account_cache");
                        mmkv.encode("account_user_id", data.getUserId());
                        mmkv.encode("account_username", data.getUserName());
                        mmkv.encode("account_user_nickName", data.getNickName());
                        mmkv.encode("account_user_phone_number", data.getPhoneNumber());
                        mmkv.encode("account_user_avatar", data.getAvatar());
                    }
                });
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the Done action triggers login, and only while the commit button is enabled.
        // Returning true consumes the action; otherwise the default IME handling runs.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            // 软键盘完成键触发登录
            if (commitButton.isEnabled()) {
                onClick(commitButton);
                return true;
            }
        }
        return false;
    }

    @Override
    public void onRightClick(View v) {
        // The right title bar button switches to the verification-code login screen.
        VerificationCodeLoginActivity.start(this);
    }

    @Override
    public void onKeyboardShown(int keyboardHeight) {
        // 一 动画
        ObjectAnimator translationAnim1 = ObjectAnimator.ofFloat(bodyLayout, "translationY", 0f,
                -commitButton.getHeight());
        translationAnim1.setDuration(animDuration);
        translationAnim1.setInterpolator(new AccelerateDecelerateInterpolator());
        translationAnim1.start();

        // 二 动画
        logoView.setPivotX(logoView.getWidth() / 2f);
        logoView.setPivotY(logoView.getHeight());
        AnimatorSet scaleAnim = new AnimatorSet();
        ObjectAnimator scaleAnimX = ObjectAnimator.ofFloat(logoView, "scaleX", 1f, scaleRatio);
        ObjectAnimator scaleAnimY = ObjectAnimator.ofFloat(logoView, "scaleY", 1f, scaleRatio);

        ObjectAnimator translationAnim2 = ObjectAnimator.ofFloat(logoView, "translationY",
                0f, -commitButton.getHeight());
        scaleAnim.play(translationAnim2).with(scaleAnimX).with(scaleAnimY);
        scaleAnim.setDuration(animDuration);
        scaleAnim.start();
    }

    @Override
    public void onKeyboardHidden() {
        // 一 动画
        ObjectAnimator translationAnim1 = ObjectAnimator.ofFloat(bodyLayout, "translationY", bodyLayout.getTranslationY(), 0f);
        translationAnim1.setDuration(animDuration);
        translationAnim1.setInterpolator(new AccelerateDecelerateInterpolator());
        translationAnim1.start();

        // A logo that has already returned to rest is not animated again, which avoids a scale
        // jump from 0.8 back to 1.
        if (logoView.getTranslationY() == 0f) {
            return;
        }

        // 二 动画
        logoView.setPivotX(logoView.getWidth() / 2f);
        logoView.setPivotY(logoView.getHeight());

        AnimatorSet scaleAnim = new AnimatorSet();
        ObjectAnimator scaleAnimX = ObjectAnimator.ofFloat(logoView, "scaleX", scaleRatio, 1f);
        ObjectAnimator scaleAnimY = ObjectAnimator.ofFloat(logoView, "scaleY", scaleRatio, 1f);
        ObjectAnimator translationAnim2 = ObjectAnimator.ofFloat(logoView, "translationY", logoView.getTranslationY(), 0f);
        scaleAnim.play(translationAnim2).with(scaleAnimX).with(scaleAnimY);
        scaleAnim.setDuration(animDuration);
        scaleAnim.start();

    }

    /**
     * Empty override of the request start callback; nothing happens here when a request begins.
     */
    @Override
    public void onStart(Call call) {
    }

}
