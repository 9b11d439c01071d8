package com.vs.browser.core.impl.tabmodel;

import com.vs.browser.core.impl.tab.Tab;

/**
 * Told of tab selection, addition and closing in either model of a TabModelSelector.
 */
public interface TabModelSelectorObserver {

    /** The given tab became the current tab. */
    void onTabSelected(Tab tab);

    /** A tab was added to a model (opened or restored), before it may be selected. */
    void onTabAdded(Tab tab);

    /** A tab was removed from its model; it is destroyed right after this call. */
    void onTabClosed(Tab tab);
}
