package com.vs.browser.core.apis;

/**
 * Told when the engine view scrolls.
 */
public interface ScrollChangedListener {

    /**
     * The new offsets l and t, then the old ones, all in pixels.
     */
    void onScrollChanged(int l, int t, int oldl, int oldt);
}
