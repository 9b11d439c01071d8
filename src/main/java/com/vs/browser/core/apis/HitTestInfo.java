package com.vs.browser.core.apis;

/**
 * What lies under a touch, with the codes of WebView.HitTestResult.
 */
public interface HitTestInfo {

    int getType();

    /**
     * Extra data for the type, such as a link or image url; may be null.
     */
    String getExtra();
}
