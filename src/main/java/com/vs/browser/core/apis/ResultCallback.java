package com.vs.browser.core.apis;

/**
 * Receives one result of an asynchronous call.
 */
public interface ResultCallback<T> {

    /**
     * Called with the result after the asynchronous call has finished.
     */
    void onResult(T value);
}
