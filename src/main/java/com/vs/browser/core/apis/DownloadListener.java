package com.vs.browser.core.apis;

/**
 * Told when a page asks to download a file instead of showing it.
 */
public interface DownloadListener {

    /**
     * Called instead of showing the response. The host decides whether to save it, and where.
     */
    void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength);
}
