package com.vs.browser.ui.toolbar;

import com.vs.browser.core.impl.tab.Tab;

/**
 * Told by the ToolbarManager whenever another tab becomes current or the current tab's content
 * changes.
 */
public interface ToolbarStateListener {
    /**
     * tab is null when no tab is current.
     */
    void onTabChanged(Tab tab);
}
