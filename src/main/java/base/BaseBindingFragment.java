/*
 * Adds a title bar and status bar handling to BaseFragment, driven by the fragment's own view and
 * lifecycle. After each new view the title bar is searched in that view and registered for clicks,
 * and, when enabled (off by default), a per-fragment ImmersionBar config is applied then and again
 * on every resume. HTTP callbacks use the host's counted wait dialog and toast through
 * BaseFragment.
 */
package base;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.gyf.immersionbar.ImmersionBar;
import com.hjq.bar.TitleBar;

import callback.OnHttpListener;
import listener.TitleBarListener;
import okhttp3.Call;

/**
 * Fragment of the app with a title bar, its own status-bar settings and the default handling of
 * HTTP requests (wait dialog of the host, toast on failure).
 */
public abstract class BaseBindingFragment<A extends BaseActivity> extends BaseFragment<A>
        implements TitleBarListener, OnHttpListener<Object> {

    private TitleBar titleBar;
    private ImmersionBar statusBarConfig;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Each new view needs its own title bar, because a cached one would belong to a destroyed
        // view.
        titleBar = null;
        // The super call runs initView, so views added there are included in the search below.
        super.onViewCreated(view, savedInstanceState);
        TitleBar bar = getTitleBar();
        if (isStatusBarEnabled()) {
            getStatusBarConfig().init();
            if (bar != null) {
                ImmersionBar.setTitleBar(this, bar);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Applied again on resume, so this fragment's status bar settings return after another
        // screen has changed them.
        if (isStatusBarEnabled()) {
            getStatusBarConfig().init();
        }
    }

    /** The title bar in this fragment's view, which reports its clicks to this fragment. */
    @Nullable
    public TitleBar getTitleBar() {
        // Before the view exists or after it is destroyed, this returns null without caching
        // anything.
        if (titleBar == null && getView() != null) {
            titleBar = BaseActivity.findTitleBar(getView());
            if (titleBar != null) {
                titleBar.setOnTitleBarListener(this);
            }
        }
        return titleBar;
    }

    public boolean isStatusBarEnabled() {
        // Off by default, which leaves the host activity's status bar settings in place.
        return false;
    }

    public boolean isStatusBarDarkFont() {
        return true;
    }

    @NonNull
    public ImmersionBar createStatusBarConfig() {
        return ImmersionBar.with(this).statusBarDarkFont(isStatusBarDarkFont());
    }

    @NonNull
    public ImmersionBar getStatusBarConfig() {
        if (statusBarConfig == null) {
            statusBarConfig = createStatusBarConfig();
        }
        return statusBarConfig;
    }

    @Override
    public void onStart(Call call) {
        showDialog();
    }

    @Override
    public void onSucceed(Object result) {
    }

    @Override
    public void onFail(Exception e) {
        toast(e.getMessage());
    }

    @Override
    public void onEnd(Call call) {
        hideDialog();
    }
}
