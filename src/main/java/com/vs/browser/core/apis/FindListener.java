package com.vs.browser.core.apis;

/**
 * Receives the results of find in page.
 */
public interface FindListener {

    /**
     * Asynchronous result, activeMatchOrdinal counts from 0.
     */
    void onFindResultReceived(int activeMatchOrdinal, int numberOfMatches, boolean isDoneCounting);

    /**
     * Synchronous match count, used where the asynchronous find does not exist.
     */
    void onFindAllResult(int count);
}
