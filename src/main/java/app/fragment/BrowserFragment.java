/*
 * Shows a web page in a BrowserView inside a pull-to-refresh layout, with a status layout for the
 * loading, done and error states. newInstance stores the URL in the arguments under URL_KEY.
 * initData attaches the page and chrome clients, loads the string read with that key, and shows
 * loading. Pulling to refresh and retrying from the error view both call reload. When a page
 * finishes, the page client ends the refresh and shows the content.
 */
package app.fragment;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

import com.vellara.ysj.R;
import com.vellara.ysj.ui.activity.BrowserActivity;
import com.vellara.ysj.widget.BrowserView;
import com.vellara.ysj.widget.StatusLayout;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import base.BaseActivity;
import base.BaseFragment;

import action.StatusLayoutOwner;

import androidx.annotation.NonNull;

import aop.DebugLog;
import marker.CheckNet;

import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

/**
 *    desc   : 网页浏览器
 */
public final class BrowserFragment extends BaseFragment<BaseActivity>
        implements StatusLayoutOwner, OnRefreshListener {

    public static final String URL_KEY = "url";

    public StatusLayout hintLayout;
    public SmartRefreshLayout refreshLayout;
    public BrowserView webView;

    @DebugLog
    public static BrowserFragment newInstance(String url) {
        BrowserFragment fragment = new BrowserFragment();
        Bundle bundle = new Bundle();
        bundle.putString(URL_KEY, url);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.browser_fragment;
    }

    @Override
    public void initView() {
        hintLayout = findViewById(R.id.hl_browser_hint);
        refreshLayout = findViewById(R.id.sl_browser_refresh);
        webView = findViewById(R.id.wv_browser_view);

        // The view gets its loading, error and done states from this fragment's getStatusLayout.
        webView.setStatusLayoutOwner(this);

        // 设置刷新监听
        refreshLayout.setOnRefreshListener(this);
    }

    @Override
    public void initData() {
        // 设置 WebViewClient
        webView.setPageClient(new BrowserWebClient());

        // 设置 WebChromeClient
        webView.setChromeClient(new BrowserView.ChromeClient(webView));

        webView.loadUrl(getString(URL_KEY));
        showLoading();
    }

    @CheckNet
    public final void reload() {
        webView.reload();
    }

    @Override
    public StatusLayout getStatusLayout() {
        return hintLayout;
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout layout) {
        reload();
    }

    public class BrowserWebClient extends BrowserView.PageClient {

        // 在加载页面的时候回调
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {}

        // 在加载页面结束的时候回调
        @Override
        public void onPageFinished(WebView view, String url) {
            // 结束刷新
            refreshLayout.finishRefresh();
            // 显示已加载视图
            showComplete();
        }

        // 在访问错误的时候回调
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // 显示错误视图
            post(() -> showError(layout -> BrowserFragment.this.reload()));
        }

        // 在访问网页链接的时候回调
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A URL without a scheme is consumed with true, so nothing loads.
            String scheme = Uri.parse(url).getScheme();
            if (scheme == null) {
                return true;
            }
            // Lowercasing makes "HTTPS" match too; every path returns true, so this WebView never
            // navigates itself.
            switch (scheme.toLowerCase()) {
                case "http":
                case "https":
                    // Web links open in a new BrowserActivity, and other schemes are dropped.
                    BrowserActivity.start(getAttachActivity(), url);
                    break;
                default:
                    break;
            }
            return true;
        }
    }
}
