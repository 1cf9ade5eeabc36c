/*
 * Verifies a phone number by SMS, then passes it and the code to the password reset screen.
 * Tapping the countdown view checks the number format, starts the countdown and requests a code; a
 * 200 reply stores the number in sentPhone. Tapping commit, or the keyboard's done action while
 * commit is enabled, checks the format again. It then requires the number to equal sentPhone and
 * the code to have the configured length before opening PasswordResetActivity with both values.
 */
package com.vellara.ysj.ui.activity;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.vellara.widget.view.CountdownView;
import com.vellara.ysj.R;
import com.vellara.ysj.http.api.GetCodeApi;
import com.vellara.ysj.http.model.HttpData;

import callback.HttpCallback;
import toast.ToastUtil;
import request.HttpPostRequest;
import aop.SingleClick;
import base.BaseActivity;
import manager.InputTextManager;

import java.util.regex.Pattern;

import okhttp3.Call;

/**
 *    desc   : 忘记密码界面
 */
public final class PasswordForgetActivity extends BaseActivity
        implements TextView.OnEditorActionListener {

    public EditText phoneEditText;
    public EditText codeEditText;
    public CountdownView countdownView;
    public Button commitButton;
    /**
     * Number whose last code request returned 200. It stays null until then, which makes commit
     * fail the match check.
     */
    public String sentPhone;

    @Override
    public int getLayoutId() {
        return R.layout.password_forget_activity;
    }

    @Override
    public void initData() {

    }

    @Override
    public void initView() {
        phoneEditText = findViewById(R.id.et_password_forget_phone);
        codeEditText = findViewById(R.id.et_password_forget_code);
        countdownView = findViewById(R.id.cv_password_forget_countdown);
        commitButton = findViewById(R.id.btn_password_forget_commit);

        setOnClickListener(this, countdownView, commitButton);

        codeEditText.setOnEditorActionListener(this);

        InputTextManager.Builder builder = new InputTextManager.Builder(this);
        builder.textViews.add(phoneEditText);
        builder.textViews.add(codeEditText);
        builder.mainView = commitButton;
        builder.build();
    }

    @SingleClick
    @Override
    public void onClick(View view) {
        if (view == countdownView) {

            // The number is validated before any request, so a malformed entry shakes the field
            // and sends nothing.
            if (!isValidPhone(phoneEditText.getText().toString())) {
                // 输入手机号码错误
                phoneEditText.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake_anim));
                ToastUtil.show(R.string.common_phone_input_error);
                return;
            }

            hideKeyboard(getCurrentFocus());

            new HttpPostRequest(this)
                    .api(new GetCodeApi().setPhone(phoneEditText.getText().toString()).setType(2))
                    .request(new HttpCallback<HttpData<Void>>(this) {

                        @Override
                        public void onStart(Call call) {
                            ToastUtil.show(R.string.common_code_send_hint);
                            // The countdown starts as soon as the request starts, before any
                            // reply, so it runs even when the code request does not succeed.
                            countdownView.start();
                        }

                        @Override
                        public void onSucceed(HttpData<Void> result) {
                            if(result!=null && result.getCode() == 200){
                                // Recorded only on code 200; a failed or null reply leaves any
                                // earlier sentPhone in place.
                                sentPhone = String.valueOf(  phoneEditText.getText() ) ;
                            }
                        }
                    });
        } else if (view == commitButton) {
            if (!isValidPhone(phoneEditText.getText().toString())) {
                // 输入手机号码错误
                phoneEditText.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake_anim));
                ToastUtil.show(R.string.common_phone_input_error);
                return;
            }
            // TextUtils.equals treats null as unequal to any string, so committing before a
            // successful code request, or after changing the number, is rejected with the phone
            // error.
            if (!TextUtils.equals(sentPhone, String.valueOf(  phoneEditText.getText() ))) {
                // 输入手机号码和发送验证码的手机号不一致
                phoneEditText.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake_anim));
                ToastUtil.show(R.string.common_phone_input_error);
                return;
            }
            // Only the code's length is checked here, against the sms_code_length resource; the
            // code's value is sent on from the reset screen.
            if (codeEditText.getText().toString().length() != getResources().getInteger(R.integer.sms_code_length)) {
                // 请输入正确格式的验证码
                codeEditText.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake_anim));
                ToastUtil.show(R.string.common_code_error_hint);
                return;
            }

            PasswordResetActivity.start(getActivity(), phoneEditText.getText().toString(), codeEditText.getText().toString());
        }
    }
    /**
     * Requires eleven digits: a leading 1, a second digit from 3 to 9, then nine more. For
     * example, 13900000000 passes, while 12900000000 (second digit 2) and 1390000000 (ten digits)
     * fail.
     */
    public final boolean isValidPhone(String phone) {

        String regex = "^(1[3-9]\\d{9})$"; // 正则表达式匹配大陆手机号码
        return Pattern.matches(regex, phone);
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

    @Override
    public void onResume() {
        super.onResume();

        // Clears the code each time the screen resumes, for example on return from the reset
        // screen, so a code must be typed again; sentPhone is kept.
        codeEditText.setText("");
    }
}
