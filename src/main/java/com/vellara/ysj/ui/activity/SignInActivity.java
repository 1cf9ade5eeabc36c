/*
 * Shows the user's total sign-in days, remaining points and a calendar of signed days, and lets
 * them sign in once per day. initData sends two GET requests: one fills in the day total and the
 * points, the other passes the deduplicated days of month of past sign-ins to the date adapter.
 * After a successful sign-in, today's date is cached in the MMKV store "account_cache" under
 * "account_sign_in_time", the button is disabled and initData runs again to reload both panels.
 * refreshSignInButton reads that cached date on later visits.
 */
package com.vellara.ysj.ui.activity;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.RecyclerView;

import adapter.SignInAdapter;
import adapter.SignInCalendarAdapter;

import com.vellara.ysj.R;
import com.vellara.ysj.http.api.PointCountApi;
import com.vellara.ysj.http.api.SignInApi;
import com.vellara.ysj.http.api.SignInHistoryApi;
import com.vellara.ysj.http.model.HttpData;
import com.vellara.ysj.http.model.SignInHistoryData;
import com.tencent.mmkv.MMKV;

import util.DateUtil;

import callback.HttpCallback;

import request.HttpGetRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import okhttp3.Call;

import log.Logger;

import base.BaseActivity;

/**
 * 签到页面
 *
 */
public class SignInActivity extends BaseActivity {

    /** 当前日期视图 */
    public TextView currentDateView;

    /** 累计签到天数视图 */
    public TextView totalDayView;

    /** 当前积分视图 */
    public TextView currentPointView;

    /** 签到按钮 */
    public AppCompatButton signInButton;

    /** 星期视图 */
    public RecyclerView weekRecyclerView;

    /** 日期列表视图 */
    public RecyclerView dateRecyclerView;

    /**
     * Receives the signed days of month from buildSignedDays through populateDays.
     */
    public SignInAdapter dateAdapter;

    /** 累计签到天数 */
    public int totalDay;

    /** 当前积分 */
    public int currentPoint;

    @Override
    public int getLayoutId() {
        return R.layout.sign_in_activity;
    }

    @Override
    public void initView() {
        currentDateView = findViewById(R.id.tv_current_date);
        totalDayView = findViewById(R.id.tv_total_day);
        currentPointView = findViewById(R.id.tv_current_point);
        signInButton = findViewById(R.id.btn_sign_in);
        weekRecyclerView = findViewById(R.id.rv_week);
        dateRecyclerView = findViewById(R.id.rv_date);
        // With no item animator, repopulating the grid after a reload does not animate each
        // changed cell.
        dateRecyclerView.setItemAnimator(null);
        weekRecyclerView.setAdapter(new SignInCalendarAdapter(getContext()));
        dateAdapter = new SignInAdapter(getContext());
        dateRecyclerView.setAdapter(dateAdapter);
        setOnClickListener(signInButton);
        refreshSignInButton();
    }

    /**
     * 刷新签到按钮
     */
    public final void refreshSignInButton() {
        // The button is disabled only when the cached string equals today's, and both come from
        // DateUtil.getCurrentDate. A missing entry leaves the button enabled.
        String signInDate = MMKV.mmkvWithID("account_cache").decodeString("account_sign_in_time");
        if (DateUtil.getCurrentDate().equals(signInDate)) {
            signInButton.setText("今日已签到");
            signInButton.setEnabled(false);
        }
    }

    @Override
    public void initData() {
        currentDateView.setText(DateUtil.getCurrentDate());
        ((HttpGetRequest) new HttpGetRequest(this).api(new PointCountApi())).
                request(new HttpCallback<HttpData<PointCountApi.Bean>>(this) {
                    @SuppressLint({"StringFormatInvalid", "StringFormatMatches"})
                    @Override
                    public void onSucceed(HttpData<PointCountApi.Bean> result) {
                        // Without point data no totals can be shown, so the page shows a toast and
                        // closes itself one second later.
                        if (result.getData() == null) {
                            toast("网络异常，请稍后重试");
                            postDelayed(this::finishActivity, 1000);
                            return;
                        }
                        PointCountApi.Bean data = result.getData();
                        totalDay = data.getSignNumber();
                        currentPoint = data.getRemainingPoints();
                        totalDayView.setText(String.format(getString(R.string.sign_in_total_day, totalDay)));
                        currentPointView.setText(String.valueOf(currentPoint));
                    }

                    private void finishActivity() {
                        SignInActivity.this.finish();
                    }
                });
        ((HttpGetRequest) new HttpGetRequest(this).api(new SignInHistoryApi())).
                request(new HttpCallback<SignInHistoryApi.Bean>(this) {
                    // This empty override skips whatever the base callback does when this request
                    // starts.
                    @Override
                    public void onStart(Call call) {
                    }

                    @Override
                    public void onSucceed(SignInHistoryApi.Bean result) {
                        List<SignInHistoryData> signInHistoryList = result.getRows();
                        dateAdapter.populateDays(buildSignedDays(signInHistoryList));
                    }
                });
    }

    /**
     * 构建签到日期列表
     *
     * @param signInHistoryList 签到历史列表
     * @return 签到日期列表
     */
    public final ArrayList<Integer> buildSignedDays(List<SignInHistoryData> signInHistoryList) {
        ArrayList<Integer> signedDates = new ArrayList<>();
        // getDate returns only the day of month (1–31), so records from different months that fall
        // on the same day collapse into one. For example, sign-ins on the 5th, the 5th and the
        // 12th give [5, 12].
        for (SignInHistoryData data : signInHistoryList) {
            int date = parseSignDate(data.getSignTime()).getDate();
            if (signedDates.contains(date)) {
                continue;
            }
            signedDates.add(date);
        }
        return signedDates;
    }

    /**
     * 解析签到日期
     *
     * @param signDate 签到日期
     * @return 签到日期
     */
    public static Date parseSignDate(String signDate) {
        Date result = null;
        // A new formatter is made on each call because SimpleDateFormat holds mutable state. Times
        // are read as UTC+8, and a string that fails to parse is logged and yields null.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINESE);
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
        try {
            result = simpleDateFormat.parse(signDate);
        } catch (Exception e) {
            Logger.error(e);
        }
        return result;
    }

    @Override
    public void onClick(View view) {
        if (view == signInButton) {
            ((HttpGetRequest) new HttpGetRequest(this).api(new SignInApi())).
                    request(new HttpCallback<HttpData<Void>>(this) {
                        @Override
                        public void onSucceed(HttpData<Void> result) {
                            super.onSucceed(result);
                            // A refusal (such as already signed in today) shows the server's message.
                            if (result.getCode() != 200) {
                                toast(result.getMessage());
                                return;
                            }
                            toast("签到成功");
                            // refreshSignInButton checks this cached date on the next visit.
                            MMKV.mmkvWithID("account_cache").encode("account_sign_in_time", DateUtil.getCurrentDate());
                            runOnUiThread(new Runnable() {
                                @SuppressLint("StringFormatMatches")
                                @Override
                                public void run() {
                                    signInButton.setText("今日已签到");
                                    signInButton.setEnabled(false);
                                    // Reloads the totals, the points and the calendar so the new
                                    // sign-in shows up.
                                    initData();
                                }
                            });
                        }
                    });
        }
    }

    @Override
    public void onRightClick(View view) {
        toast("功能开发中...");
    }
}
