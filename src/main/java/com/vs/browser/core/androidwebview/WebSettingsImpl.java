/*
 * Adapts IKWebSettings onto one view's WebSettings, mostly passing each value straight through.
 * Three settings do more than that. The layout enum is mapped by name. Zoom toggles pinch zoom
 * while keeping the on-screen controls hidden. Cookie acceptance goes to the process-wide
 * CookieManager rather than to the view's settings. The incognito flag is held only in this
 * object, and nothing here applies it to the WebView.
 */
package com.vs.browser.core.androidwebview;

import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.WebSettings;

import com.vs.browser.core.apis.IKWebSettings;

/**
 * IKWebSettings over the platform WebSettings of one AWebView.
 */
public class WebSettingsImpl implements IKWebSettings {

    /**
     * Kept for third-party cookie acceptance, which CookieManager sets per WebView.
     */
    private final AWebView webView;

    private final WebSettings settings;

    /**
     * Starts from the constructor value; setIncognito changes only this field.
     */
    private boolean incognito;

    public WebSettingsImpl(AWebView view, WebSettings settings, boolean incognito) {
        this.webView = view;
        this.settings = settings;
        this.incognito = incognito;
    }

    @Override
    public String getUserAgentString() {
        return settings.getUserAgentString();
    }

    @Override
    public void setUserAgentString(String ua) {
        settings.setUserAgentString(ua);
    }

    @Override
    public void setJavaScriptEnabled(boolean flag) {
        settings.setJavaScriptEnabled(flag);
    }

    @Override
    public void setJavaScriptCanOpenWindowsAutomatically(boolean flag) {
        settings.setJavaScriptCanOpenWindowsAutomatically(flag);
    }

    @Override
    public void setLayoutAlgorithm(LayoutAlgorithm l) {
        // Maps by constant name, so each IKWebSettings.LayoutAlgorithm constant needs a
        // WebSettings.LayoutAlgorithm of the same name; otherwise valueOf throws
        // IllegalArgumentException. For example, NARROW_COLUMNS maps to the platform's
        // NARROW_COLUMNS.
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.valueOf(l.name()));
    }

    @Override
    public void setUseWideViewPort(boolean use) {
        settings.setUseWideViewPort(use);
    }

    @Override
    public void setLoadWithOverviewMode(boolean overview) {
        settings.setLoadWithOverviewMode(overview);
    }

    @Override
    public void setSupportMultipleWindows(boolean support) {
        settings.setSupportMultipleWindows(support);
    }

    @Override
    public void setDefaultTextEncodingName(String encoding) {
        settings.setDefaultTextEncodingName(encoding);
    }

    @Override
    public void setMinimumFontSize(int size) {
        settings.setMinimumFontSize(size);
    }

    @Override
    public void setMinimumLogicalFontSize(int size) {
        settings.setMinimumLogicalFontSize(size);
    }

    @Override
    public void setSupportZoom(boolean support) {
        settings.setSupportZoom(support);
        // Built-in zoom controls enable pinch gestures. Display is turned off on every call, so
        // the on-screen zoom buttons never show, even with zoom on.
        settings.setBuiltInZoomControls(support);
        settings.setDisplayZoomControls(false);
    }

    @Override
    public void setTextZoom(int textZoom) {
        settings.setTextZoom(textZoom);
    }

    @Override
    public void setAcceptCookies(boolean accept) {
        // CookieManager is a process-wide singleton, so accepting or refusing cookies here affects
        // every WebView in the app, not just this one.
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(accept);
        // setAcceptThirdPartyCookies exists from Lollipop (API 21). Before that, the per-view call
        // is skipped and only the global flag applies.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.setAcceptThirdPartyCookies(webView, accept);
        }
    }

    @Override
    public void setBlockNetworkImage(boolean flag) {
        settings.setBlockNetworkImage(flag);
    }

    @Override
    public boolean isIncognito() {
        // Read from this field only; the WebView is not queried.
        return incognito;
    }

    @Override
    public void setIncognito(boolean incognito) {
        this.incognito = incognito;
    }

    @Override
    public void setSaveFormData(boolean save) {
        settings.setSaveFormData(save);
    }

    @Override
    public void setSavePassword(boolean save) {
        settings.setSavePassword(save);
    }

    @Override
    public void setAppCacheEnabled(boolean flag) {
        settings.setAppCacheEnabled(flag);
    }

    @Override
    public void setDatabaseEnabled(boolean flag) {
        settings.setDatabaseEnabled(flag);
    }

    @Override
    public void setDomStorageEnabled(boolean flag) {
        settings.setDomStorageEnabled(flag);
    }

    @Override
    public void setAppCachePath(String appCachePath) {
        settings.setAppCachePath(appCachePath);
    }

    @Override
    public void setDatabasePath(String databasePath) {
        settings.setDatabasePath(databasePath);
    }

    @Override
    public void setGeolocationDatabasePath(String databasePath) {
        settings.setGeolocationDatabasePath(databasePath);
    }

    @Override
    public void setGeolocationEnabled(boolean flag) {
        settings.setGeolocationEnabled(flag);
    }
}
