package com.vs.browser.core.impl.tabmodel;

/**
 * Told when a tab is selected, added (before it may be selected) or closed (before it is destroyed)
 * in either model of a TabModelSelector.
 */
public interface TabModelSelectorObserver {
    /**
     * Carries no details. Observers read the selector's state again.
     */
    void onTabsChanged();
}
