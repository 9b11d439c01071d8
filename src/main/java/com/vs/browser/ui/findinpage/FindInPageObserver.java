package com.vs.browser.ui.findinpage;

/**
 * Told when the find-in-page bar opens and closes.
 */
public interface FindInPageObserver {
    /**
     * Called at the end of show, after the first search of the kept text has started.
     */
    void onShow();

    /**
     * Called on every hide, even when show found no tab to search.
     */
    void onHide();
}
