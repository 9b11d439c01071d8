/*
 * The engine-neutral settings an engine exposes for one view, so callers can set values without
 * touching platform types. Only getUserAgentString and isIncognito read state back; every other
 * method is a setter.
 */
package com.vs.browser.core.apis;

/**
 * Settings of one engine view.
 */
public interface IKWebSettings {

    /**
     * An engine maps each constant to its own layout setting; WebSettingsImpl does this by the
     * constant's name, so any added constant must match a platform name.
     */
    enum LayoutAlgorithm {
        NARROW_COLUMNS
    }

    String getUserAgentString();

    void setUserAgentString(String ua);

    void setJavaScriptEnabled(boolean flag);

    void setJavaScriptCanOpenWindowsAutomatically(boolean flag);

    void setLayoutAlgorithm(LayoutAlgorithm l);

    void setUseWideViewPort(boolean use);

    void setLoadWithOverviewMode(boolean overview);

    void setSupportMultipleWindows(boolean support);

    void setDefaultTextEncodingName(String encoding);

    void setMinimumFontSize(int size);

    void setMinimumLogicalFontSize(int size);

    void setSupportZoom(boolean support);

    void setTextZoom(int textZoom);

    void setAcceptCookies(boolean accept);

    void setBlockNetworkImage(boolean flag);

    boolean isIncognito();

    void setIncognito(boolean incognito);

    void setSaveFormData(boolean save);

    void setSavePassword(boolean save);

    void setAppCacheEnabled(boolean flag);

    void setDatabaseEnabled(boolean flag);

    void setDomStorageEnabled(boolean flag);

    void setAppCachePath(String appCachePath);

    void setDatabasePath(String databasePath);

    void setGeolocationDatabasePath(String databasePath);

    void setGeolocationEnabled(boolean flag);
}
