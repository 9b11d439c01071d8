/*
 * A plain frame that builds a non-incognito web engine in its constructor. It wires a client that
 * has no tab, registers the engine's settings with the shared settings object, and fills itself
 * with the engine's view. loadUrl forwards the URL to that engine.
 */
package com.vs.browser.core.impl.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.vs.browser.core.CoreManager;
import com.vs.browser.core.androidwebview.AWebView;
import com.vs.browser.core.apis.WebEngine;
import com.vs.browser.core.impl.settings.BrowserWebSettings;
import com.vs.browser.core.impl.tab.LoadUrlParams;
import com.vs.browser.core.impl.web.WebViewClientImpl;

/**
 * 承载浏览器内核视图的简单容器
 */

public class KWebView extends FrameLayout {

    private Context context;
    private WebEngine provider;
    private WebViewClientImpl clientImpl;
    private AWebView webView;

    public KWebView(Context context) {
        this(context, null);
    }

    public KWebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KWebView(final Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initWebView();
    }

    private void initWebView() {
        provider = CoreManager
                .getInstance().getWebEngineFactory().createWebEngine(context, false);

        // The context is cast to Activity, so this view must be created with an Activity context
        // or a ClassCastException is thrown.
        clientImpl = new WebViewClientImpl((Activity) context, null, provider);
        BrowserWebSettings.peekInstance().registerPage(provider.getSettings(), clientImpl);
        provider.setWebViewClient(clientImpl);
        provider.setWebViewChromeClient(clientImpl);
        addView(provider.getView(), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }


    /**
     * provider is assigned in the constructor, so loads go through the engine wrapped in
     * LoadUrlParams.
     */
    public void loadUrl(String url) {
        if (provider != null) {
            provider.loadUrl(new LoadUrlParams(url));
        } else if(webView != null) {
            webView.loadUrl(url);
        }
    }
}
