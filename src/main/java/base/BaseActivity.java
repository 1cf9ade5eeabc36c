/*
 * Drives each screen's start-up: onCreate calls initActivity, which runs initLayout, initView and
 * initData in that order. initLayout sets the content view, then finds the first title bar in the
 * content and, when the status bar is enabled, applies a lazily built ImmersionBar config.
 * Runnables go through the main-thread handler shared with BaseDialog, with this activity as
 * token, so onDestroy can drop them together. The wait dialog is counted: each request's onStart
 * calls showDialog and each onEnd calls hideDialog, and fragments forward their calls here.
 */
package base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcelable;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatActivity;

import com.gyf.immersionbar.ImmersionBar;
import com.hjq.bar.TitleBar;

import java.io.Serializable;

import app.dialog.WaitDialogs;
import callback.OnHttpListener;
import listener.TitleBarListener;
import okhttp3.Call;

/**
 * Base of the app's screens: layout, views and data in that order, status bar, title bar, click,
 * handler, extras, toast and wait-dialog helpers, and the default handling of HTTP requests.
 */
public abstract class BaseActivity extends AppCompatActivity
        implements View.OnClickListener, TitleBarListener, OnHttpListener<Object> {

    /**
     * Built once by getStatusBarConfig, so overrides of createStatusBarConfig or
     * isStatusBarDarkFont only count if they are in place before the first call.
     */
    private ImmersionBar statusBarConfig;
    /**
     * Stays null when the content has no title bar, so each getTitleBar call searches again.
     */
    private TitleBar titleBar;
    /**
     * Created on the first delayed show, reused for later requests, and cleared in onDestroy.
     */
    private BaseDialog waitDialog;
    /** Requests that want the wait dialog; it closes when this drops to 0. */
    private int dialogCount;

    /**
     * A value of 0 or less makes initLayout skip setContentView.
     */
    @LayoutRes
    public abstract int getLayoutId();

    public abstract void initView();

    public abstract void initData();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, so the window and theme exist before the layout is set.
        initActivity();
    }

    public void initActivity() {
        initLayout();
        initView();
        initData();
    }

    public void initLayout() {
        // getLayoutId is read twice here, so it must return the same value each time.
        if (getLayoutId() > 0) {
            setContentView(getLayoutId());
        }
        // Looked up before the status bar is set up, so the title bar gets this screen as its
        // listener even when the status bar is disabled.
        TitleBar bar = getTitleBar();
        if (isStatusBarEnabled()) {
            getStatusBarConfig().init();
            if (bar != null) {
                ImmersionBar.setTitleBar(this, bar);
            }
        }
    }

    public boolean isStatusBarEnabled() {
        return true;
    }

    public boolean isStatusBarDarkFont() {
        return true;
    }

    @NonNull
    public ImmersionBar createStatusBarConfig() {
        // With dark font the status bar icons are dark, which suits a light bar.
        return ImmersionBar.with(this).statusBarDarkFont(isStatusBarDarkFont());
    }

    @NonNull
    public ImmersionBar getStatusBarConfig() {
        // The first call fixes the config for the life of the activity.
        if (statusBarConfig == null) {
            statusBarConfig = createStatusBarConfig();
        }
        return statusBarConfig;
    }

    /** The title bar in the content, which reports its clicks to this screen. */
    @Nullable
    public TitleBar getTitleBar() {
        // The search starts at the content frame, so only views set with setContentView or added
        // under it are found.
        if (titleBar == null) {
            titleBar = findTitleBar(findViewById(android.R.id.content));
            if (titleBar != null) {
                titleBar.setOnTitleBarListener(this);
            }
        }
        return titleBar;
    }

    /** The first title bar in the view tree, depth first. */
    static TitleBar findTitleBar(View view) {
        // For content > LinearLayout > [Toolbar, TitleBar], the first child's subtree is searched
        // completely before its siblings, so the TitleBar inside the LinearLayout is returned.
        if (view instanceof TitleBar) {
            return (TitleBar) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TitleBar bar = findTitleBar(group.getChildAt(i));
                if (bar != null) {
                    return bar;
                }
            }
        }
        return null;
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        // The activity title is always updated; the title bar only when one exists.
        if (getTitleBar() != null) {
            getTitleBar().setTitle(title);
        }
    }

    public void setRightIcon(Drawable drawable) {
        if (getTitleBar() != null) {
            getTitleBar().setRightIcon(drawable);
        }
    }

    @Override
    public void onLeftClick(View view) {
        // The title bar's left button acts like the back key.
        onBackPressed();
    }

    public Context getContext() {
        return this;
    }

    public Activity getActivity() {
        return this;
    }

    public void startActivity(Class<? extends Activity> clazz) {
        startActivity(new Intent(this, clazz));
    }

    /**
     * Each id must be present in the content view, because a missing view comes back null and the
     * call then throws.
     */
    public void setOnClickListener(@IdRes int... ids) {
        setOnClickListener(this, ids);
    }

    public void setOnClickListener(View.OnClickListener listener, @IdRes int... ids) {
        for (int id : ids) {
            findViewById(id).setOnClickListener(listener);
        }
    }

    public void setOnClickListener(View... views) {
        setOnClickListener(this, views);
    }

    public void setOnClickListener(View.OnClickListener listener, View... views) {
        for (View view : views) {
            view.setOnClickListener(listener);
        }
    }

    /**
     * Does nothing by default; subclasses override it for the views passed to setOnClickListener
     * without a listener.
     */
    @Override
    public void onClick(View view) {
    }

    /** Runs on the main thread; callable from any thread. Removed when the screen is destroyed. */
    public boolean post(Runnable r) {
        // A delay of 0 still queues the runnable, so it runs after the current main-thread work
        // even when called on the main thread.
        return postDelayed(r, 0);
    }

    public boolean postDelayed(Runnable r, long delayMillis) {
        // A negative delay is raised to 0; for example, -50 ms is scheduled at the current uptime.
        // The token this lets onDestroy remove every runnable posted here.
        return BaseDialog.HANDLER.postAtTime(r, this, SystemClock.uptimeMillis() + Math.max(delayMillis, 0));
    }

    public void hideKeyboard(View view) {
        if (view == null) {
            return;
        }
        // The view only provides the window token, so it does not need to have focus.
        InputMethodManager manager = getSystemService(InputMethodManager.class);
        if (manager != null) {
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public void toast(CharSequence text) {
        // Toasts are made on the main thread, so HTTP callbacks on other threads can call this
        // directly.
        runOnUiThread(() -> Toast.makeText(this, text, Toast.LENGTH_SHORT).show());
    }

    public void toast(@StringRes int id) {
        toast(getText(id));
    }

    public boolean isShowDialog() {
        return waitDialog != null && waitDialog.isShowing();
    }

    /** Shows the wait dialog after a short delay, unless hideDialog comes first. Any thread. */
    public void showDialog() {
        // Calls from other threads are posted back, so dialogCount is only ever changed on the
        // main thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            post(this::showDialog);
            return;
        }
        if (isFinishing() || isDestroyed()) {
            return;
        }
        // The count rises at once but the dialog waits 300 ms. If a request ends within that time,
        // for example show at 0 ms and hide at 120 ms, the count is back to 0 when the runnable
        // runs and no dialog appears.
        dialogCount++;
        postDelayed(() -> {
            if (dialogCount <= 0 || isFinishing() || isDestroyed()) {
                return;
            }
            if (waitDialog == null) {
                // Not cancelable, so the back key cannot close it while requests are still
                // counted.
                waitDialog = new WaitDialogs.Builder(this).setCancelable(false).create();
            }
            // Overlapping calls each post a runnable; this check stops the later ones from showing
            // the dialog again.
            if (!waitDialog.isShowing()) {
                waitDialog.show();
            }
        }, 300);
    }

    /** Closes the wait dialog once every showDialog has its hideDialog. Any thread. */
    public void hideDialog() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            post(this::hideDialog);
            return;
        }
        // Keeps the count from going below 0 when hideDialog is called more often than showDialog.
        if (dialogCount > 0) {
            dialogCount--;
        }
        // With two requests running, the count is 2; the first onEnd leaves 1 and keeps the
        // dialog, and the second leaves 0 and dismisses it.
        if (dialogCount == 0 && isShowDialog() && !isDestroyed()) {
            waitDialog.dismiss();
        }
    }

    @Nullable
    public String getString(String name) {
        // When there are no extras, getString and the other extras helpers return null, 0 or
        // false, the same values a missing key gives.
        Bundle extras = getIntent().getExtras();
        return extras == null ? null : extras.getString(name);
    }

    public int getInt(String name) {
        Bundle extras = getIntent().getExtras();
        return extras == null ? 0 : extras.getInt(name);
    }

    public boolean getBoolean(String name) {
        Bundle extras = getIntent().getExtras();
        return extras != null && extras.getBoolean(name);
    }

    @SuppressWarnings("unchecked")
    @Nullable
    public <S extends Serializable> S getSerializable(String name) {
        Bundle extras = getIntent().getExtras();
        // The cast is unchecked, so a value of another type throws a ClassCastException where the
        // caller assigns it.
        return extras == null ? null : (S) extras.getSerializable(name);
    }

    @Nullable
    public <P extends Parcelable> P getParcelable(String name) {
        Bundle extras = getIntent().getExtras();
        return extras == null ? null : extras.getParcelable(name);
    }

    @Override
    public void onStart(Call call) {
        // Each request with this screen as its listener adds to the wait dialog count, so every
        // onStart must be matched by an onEnd.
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This also removes a pending delayed show from showDialog, so no dialog opens after the
        // screen is gone.
        BaseDialog.HANDLER.removeCallbacksAndMessages(this);
        if (isShowDialog()) {
            waitDialog.dismiss();
        }
        // Dropped so the destroyed screen's dialog is not kept, and a later isShowDialog returns
        // false.
        waitDialog = null;
    }
}
