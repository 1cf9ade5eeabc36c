/*
 * Sets a new password and then signs the user out to the login screen. When started with a phone
 * and SMS code, it sends them with the new password to the forgot-password endpoint; when either
 * is missing, it uses the change-password endpoint with only the new password. Both paths first
 * require the two entries to match. On a 200 reply, both show a success tip for 2000 ms whose
 * dismissal calls logout. logout ends in navigateToLogin whether its request succeeds or fails.
 */
package com.vellara.ysj.ui.activity;

import app.dialog.TipsDialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.vellara.ysj.R;
import com.vellara.ysj.http.api.ChangePasswordApi;
import com.vellara.ysj.http.api.ForgetPasswordApi;
import com.vellara.ysj.http.api.LogoutApi;
import com.vellara.ysj.http.model.HttpData;

import callback.HttpCallback;
import toast.ToastUtil;
import request.HttpPostRequest;
import aop.SingleClick;
import aop.DebugLog;
import base.BaseActivity;
import manager.AppContext;
import manager.InputTextManager;

/**
 *    desc   : 重置密码界面
 */
public final class PasswordResetActivity extends BaseActivity
        implements TextView.OnEditorActionListener {

    /**
     * Intent extra keys shared by the three-argument start, which writes them, and initData, which
     * reads them by name.
     */
    public static final String PHONE_KEY = "phone";
    public static final String CODE_KEY = "code";

    public EditText newPasswordEditText;
    public EditText confirmPasswordEditText;
    public Button commitButton;

    /**
     * Null or empty when the screen is opened through start(Context), which makes onClick take the
     * change-password path.
     */
    public String phone;
    public String code;

    @Override
    public int getLayoutId() {
        return R.layout.password_reset_activity;
    }

    @Override
    public void initData() {
        phone = getString(PHONE_KEY);
        code = getString(CODE_KEY);
    }

    @Override
    public void initView() {
        newPasswordEditText = findViewById(R.id.et_password_reset_password1);
        confirmPasswordEditText = findViewById(R.id.et_password_reset_password2);
        commitButton = findViewById(R.id.btn_password_reset_commit);
        setOnClickListener(this, commitButton);

        confirmPasswordEditText.setOnEditorActionListener(this);

        InputTextManager.Builder builder = new InputTextManager.Builder(this);
        builder.textViews.add(newPasswordEditText);
        builder.textViews.add(confirmPasswordEditText);
        builder.mainView = commitButton;
        builder.build();
    }

    @SingleClick
    @Override
    public void onClick(View view) {
        if (view == commitButton) {

            // String.equals makes the match exact and case-sensitive; two empty fields also count
            // as matching.
            if (!newPasswordEditText.getText().toString().equals(confirmPasswordEditText.getText().toString())) {
                // 两次密码输入不一致
                newPasswordEditText.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake_anim));
                confirmPasswordEditText.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake_anim));
                ToastUtil.show(R.string.common_password_input_unlike);
                return;
            }

            hideKeyboard(getCurrentFocus());
            // Chooses the endpoint: a missing phone or code means a plain password change, while
            // both present means the SMS-verified reset.
            if(TextUtils.isEmpty(phone)|| TextUtils.isEmpty(code)){
                new HttpPostRequest(this)
                        .api(new ChangePasswordApi().setNewPassword(newPasswordEditText.getText().toString()))
                        .request(new HttpCallback<HttpData<Void>>(this) {

                            @Override
                            public void onSucceed(HttpData<Void> result) {
                                // A null result is treated as a network problem, and the screen
                                // stays open for another attempt.
                                if(result== null){
                                    ToastUtil.show("网络异常，请稍后重试");
                                    return;
                                }
                                if(result.getCode()==200){
                                    TipsDialog.Builder builder = new TipsDialog.Builder(getActivity());
                                    builder.setIcon(R.drawable.tips_finish_ic);
                                    TipsDialog.Builder messageBuilder = builder.setMessage(R.string.password_reset_success);
                                    // The tip is shown for 2000 ms, and logout runs only when it
                                    // is dismissed, so the user sees the success message before
                                    // being sent to login.
                                    messageBuilder.setDuration(2000);
                                    messageBuilder.addOnDismissListener(
                                            dialog -> logout()
                                    );
                                    messageBuilder.show();
                                }else {
                                    // The server message is appended to the network-error prefix,
                                    // and the screen stays open.
                                    ToastUtil.show("网络异常，"+result.getMessage());
                                }
                            }
                        });
            }else {
                new HttpPostRequest(this)
                        .api(new ForgetPasswordApi().setPhone(phone).setCode(code).setPassword(newPasswordEditText.getText().toString()))
                        .request(new HttpCallback<HttpData<Void>>(this) {

                            @Override
                            public void onSucceed(HttpData<Void> result) {
                                if(result== null){
                                    ToastUtil.show("网络异常，请稍后重试");
                                    return;
                                }
                                if(result.getCode()==200){
                                    TipsDialog.Builder builder = new TipsDialog.Builder(getActivity());
                                    builder.setIcon(R.drawable.tips_finish_ic);
                                    TipsDialog.Builder messageBuilder = builder.setMessage(R.string.password_reset_success);
                                    messageBuilder.setDuration(2000);
                                    messageBuilder.addOnDismissListener(
                                            dialog -> logout()
                                    );
                                    messageBuilder.show();
                                }else {
                                    ToastUtil.show("网络异常，"+result.getMessage());
                                }
                            }

                            // Only the forgot-password path closes itself on failure: after the
                            // base handling runs, the screen finishes 1000 ms later.
                            @Override
                            public void onFail(Exception e) {
                                super.onFail(e);
                                postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        finish();
                                    }
                                }, 1000);
                            }

                        });
            }
        }
    }

    /**
     * Starts login from the application context, which needs FLAG_ACTIVITY_NEW_TASK because it is
     * not an Activity. It then asks AppContext to finish activities, passing LoginActivity's
     * class.
     */
    public final void navigateToLogin(){
        Context context = AppContext.getInstance().context;
        Intent intent = new Intent(context, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        AppContext.getInstance().finishAllActivities(LoginActivity.class);
    }
    /**
     * Both callbacks call navigateToLogin, so a failed logout request still reaches the login
     * screen.
     */
    public final void logout(){
        new HttpPostRequest(this)
                .api(new LogoutApi())
                .request(new HttpCallback<HttpData<Void>>(this) {
                    @Override
                    public void onSucceed(HttpData<Void> result) {
                        navigateToLogin();
                    }

                    @Override
                    public void onFail(Exception e) {
                        navigateToLogin();
                    }
                });
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Acts only while commit is enabled, so the keyboard's done key follows the same enabled
        // state as the button.
        if (actionId == EditorInfo.IME_ACTION_DONE && commitButton.isEnabled()) {
            onClick(commitButton);
            return true;
        }
        return false;
    }
    /**
     * Opens the screen without a phone or code, so onClick takes the change-password path.
     * FLAG_ACTIVITY_NEW_TASK is added when the context is not an Activity, because starting an
     * activity from such a context requires it.
     */
    @DebugLog
    public static void start(Context context) {
        Intent intent = new Intent(context, PasswordResetActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
    /**
     * Supplies the phone and code under the shared keys, which selects the forgot-password path;
     * the same new-task rule applies for a non-Activity context.
     */
    @DebugLog
    public static void start(Context context, String phone, String code) {

        Intent intent = new Intent(context, PasswordResetActivity.class);
        intent.putExtra(PHONE_KEY, phone);
        intent.putExtra(CODE_KEY, code);

        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
