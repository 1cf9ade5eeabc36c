/*
 * Hosts an in-app web page for a URL passed as an extra, with a status layout, a load progress bar
 * and pull-to-refresh. start launches it, initView wires the views, and initData shows the loading
 * state, installs the page and chrome clients and loads the URL. The page client drives the
 * progress bar, ends a running refresh and switches the status layout to normal or to an error
 * view whose retry reloads the page. The chrome client feeds load progress, the page icon and the
 * page title into the bar and title. Back presses walk the web history before closing the screen.
 */
package com.vellara.ysj.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.vellara.ysj.R;
import com.vellara.ysj.widget.BrowserView;
import com.vellara.ysj.widget.StatusLayout;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import listener.TitleBarListener;

import marker.CheckNet;
import aop.DebugLog;

import action.StatusLayoutOwner;

import base.BaseActivity;

import androidx.annotation.NonNull;

/**
 *    desc   : 浏览器
 */
public final class BrowserActivity extends BaseActivity implements StatusLayoutOwner, TitleBarListener, OnRefreshListener {

    public static final String URL_EXTRA = "url";

    public StatusLayout statusLayout;
    public ProgressBar progressBar;
    public SmartRefreshLayout refreshLayout;
    public BrowserView browserView;

    @CheckNet
    @DebugLog
    public static void start(Context context, String url) {
        // An empty or null URL starts nothing.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(context, BrowserActivity.class);
        intent.putExtra(URL_EXTRA, url);
        // A non-activity context has no task of its own, so the intent needs
        // FLAG_ACTIVITY_NEW_TASK to start from it.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.browser_activity;
    }

    @Override
    public void initView() {
        statusLayout = findViewById(R.id.hl_browser_hint);
        progressBar = findViewById(R.id.pb_browser_progress);
        refreshLayout = findViewById(R.id.sl_browser_refresh);
        browserView = findViewById(R.id.wv_browser_view);
        // Attached before initData sets the clients and loads the URL.
        browserView.attachActivity(this);
        refreshLayout.setOnRefreshListener(this);
    }

    @Override
    public void initData() {
        // The loading state stays until onPageFinished calls showComplete or an error swaps in the
        // error layout.
        showLoading();
        browserView.setBrowserViewClient(new PageListener());
        browserView.setBrowserChromeClient(new ChromeListener(browserView));
        browserView.loadUrl(getString(URL_EXTRA));
    }

    /**
     * 刷新页面
     */
    @CheckNet
    public final void reloadPage() {
        browserView.reload();
    }

    @Override
    public StatusLayout getStatusLayout() {
        return statusLayout;
    }

    @Override
    public void onLeftClick(View view) {
        finish();
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // Pull-to-refresh reloads the current page; the spinner is stopped in onPageFinished.
        reloadPage();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back returns to the previous web page while history allows; only when there is none does
        // the key fall through and close the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && browserView.canGoBack()) {
            // 如果当前显示的不是主页，则返回上一页，而不是退出浏览器
            browserView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public class PageListener extends BrowserView.PageClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Hides the bar, ends any pull-to-refresh in progress and swaps the loading or error
            // layout for the page.
            progressBar.setVisibility(View.GONE);
            refreshLayout.finishRefresh();
            // 显示正常状态布局
            showComplete();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // The error layout is shown through post rather than directly inside the callback.
            post(this::retryAfterError);
        }

        /**
         * 加载错误之后显示错误布局
         */
        private void retryAfterError() {
            // The retry handler passed to the error layout reloads the page.
            showError(this::retryLoad);
        }

        /**
         * 加载错误点击重试
         */
        private void retryLoad(StatusLayout layout) {
            reloadPage();
        }
    }

    public class ChromeListener extends BrowserView.ChromeClient {

        public ChromeListener(BrowserView view) {
            super(view);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // newProgress is fed straight into the progress bar.
            progressBar.setProgress(newProgress);
        }

        @Override
        public void onReceivedIcon(WebView view, Bitmap icon) {
            if (icon == null) {
                return;
            }
            // A received page icon becomes the title bar's right icon; a null icon leaves it
            // unchanged.
            setRightIcon(new BitmapDrawable(getResources(), icon));
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            // A null title leaves the current title in place.
            if (title == null) {
                return;
            }
            // 设置页面标题
            setTitle(title);
        }
    }
}
