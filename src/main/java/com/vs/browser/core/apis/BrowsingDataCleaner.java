package com.vs.browser.core.apis;

/**
 * 清除浏览数据接口
 */
public interface BrowsingDataCleaner {

    /**
     * The steps of clearing browsing data; no ordering is defined here.
     */
    void clearCache();
    /**
     * Each kind of data has its own call, so a caller may clear only some of them.
     */
    void flushCookies();
    void clearAllCookies();
    void clearSessionCookies();
    void clearFormDataAndPasswords();
    void clearHistory();

}
