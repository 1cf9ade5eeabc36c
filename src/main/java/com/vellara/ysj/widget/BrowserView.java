/*
 * A WebView that turns on JavaScript and DOM storage when constructed and registers itself with a
 * host's lifecycle. Resume and pause events are passed on to the WebView's own onResume and
 * onPause, and destroy unregisters it and destroys it. The client setters come in alias pairs that
 * accept only the nested PageClient and ChromeClient types.
 */
package com.vellara.ysj.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

/**
 * A web view with JavaScript and DOM storage on, which follows its host's lifecycle: paused and
 * resumed with it, destroyed with it.
 */
public class BrowserView extends WebView implements LifecycleEventObserver {

    @SuppressLint("SetJavaScriptEnabled")
    public BrowserView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
    }

    public void setLifecycleOwner(LifecycleOwner owner) {
        // An androidx observer added to an owner that is already resumed is brought up to date
        // straight away, so it gets ON_RESUME at once.
        owner.getLifecycle().addObserver(this);
    }

    /**
     * The activity's name for setLifecycleOwner.
     */
    public void attachActivity(LifecycleOwner owner) {
        setLifecycleOwner(owner);
    }

    /**
     * The fragment's name for setLifecycleOwner.
     */
    public void setStatusLayoutOwner(LifecycleOwner owner) {
        setLifecycleOwner(owner);
    }

    public void setBrowserViewClient(PageClient client) {
        setWebViewClient(client);
    }

    public void setPageClient(PageClient client) {
        setBrowserViewClient(client);
    }

    public void setBrowserChromeClient(ChromeClient client) {
        setWebChromeClient(client);
    }

    public void setChromeClient(ChromeClient client) {
        setBrowserChromeClient(client);
    }

    @Override
    public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        switch (event) {
            case ON_RESUME:
                onResume();
                break;
            case ON_PAUSE:
                onPause();
                break;
            case ON_DESTROY:
                // Unregistering before destroy means no later event reaches the destroyed view.
                source.getLifecycle().removeObserver(this);
                // After destroy the WebView must not be used again.
                destroy();
                break;
            default:
                break;
        }
    }

    /**
     * No overrides here, so the WebViewClient defaults apply.
     */
    public static class PageClient extends WebViewClient {}

    public static class ChromeClient extends WebChromeClient {

        public ChromeClient(BrowserView view) {
        }
    }
}
