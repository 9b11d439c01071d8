package com.vs.browser.core.impl.tabmodel;

import com.vs.browser.core.impl.tab.Tab;

/**
 * What the screens outside the tab model need of it.
 */
public interface TabManager {

    /**
     * The selected tab of the selected model, or null when that model has no selected tab.
     */
    Tab getCurrentTab();

    /**
     * Opens url in a new tab of the normal or incognito model. FROM_LINK and
     * FROM_LONGPRESS_BACKGROUND open it in the background; the other launch types select it.
     */
    Tab openNewTab(String url, TabModel.TabLaunchType type, Tab parent, boolean incognito);

    /** Whether the incognito model is the selected one. */
    boolean isIncognito();
}
