package com.vs.browser.core.impl.tabmodel;

import com.vs.browser.core.impl.settings.BrowserWebSettings;
import com.vs.browser.core.impl.tab.Tab;

import java.util.ArrayList;
import java.util.List;

/**
 * The ordered tabs of one kind (normal or incognito) and which of them is selected.
 */
public class TabModel {

    /**
     * Only FROM_LINK and FROM_LONGPRESS_BACKGROUND leave a new tab unselected. Every other type
     * selects it.
     */
    public enum TabLaunchType {
        FROM_LINK,
        FROM_EXTERNAL_APP,
        FROM_MENU_OR_OVERVIEW,
        FROM_LONGPRESS_FOREGROUND,
        FROM_LONGPRESS_BACKGROUND,
        FROM_RESTORE
    }

    public enum TabSelectionType {
        FROM_CLOSE,
        FROM_NEW,
        FROM_USER
    }

    private final TabModelSelector selector;

    private final boolean incognito;

    private final List<Tab> tabs = new ArrayList<Tab>();

    /** Index of the selected tab, -1 when there is none. */
    private int index = -1;

    TabModel(TabModelSelector selector, boolean incognito) {
        this.selector = selector;
        this.incognito = incognito;
    }

    public boolean isIncognito() {
        return incognito;
    }

    public int getCount() {
        return tabs.size();
    }

    /** The tab at position i, or null when i is out of range. */
    public Tab getTabAt(int i) {
        return i >= 0 && i < tabs.size() ? tabs.get(i) : null;
    }

    public int indexOf(Tab tab) {
        return tabs.indexOf(tab);
    }

    /** Index of the selected tab, -1 when there is none. */
    public int index() {
        return index;
    }

    /** Selects the tab at position i, which makes this model the current one. */
    public void setIndex(int i) {
        Tab tab = getTabAt(i);
        if (tab != null) {
            // Goes through the selector, so the previous tab is hidden and the selected model
            // follows this one. Out-of-range positions do nothing.
            selector.selectTab(tab, TabSelectionType.FROM_USER);
        }
    }

    /**
     * Opens the home page in a new, selected tab of this model.
     */
    public Tab createTab() {
        String url = BrowserWebSettings.peekInstance().getHomepageUrl();
        return selector.openNewTab(url, TabLaunchType.FROM_MENU_OR_OVERVIEW, null, incognito);
    }

    /**
     * Removes and destroys the tab. When it was the selected one, its parent is selected if it is
     * in this model, else the tab before it (or the new first one).
     */
    public void closeTab(Tab tab) {
        int i = tabs.indexOf(tab);
        if (i < 0) {
            return;
        }
        // The tab is removed before the index is adjusted, so i - 1 below is a position in the
        // shortened list.
        tabs.remove(i);
        boolean wasSelected = i == index;
        // Closing a tab before the selected one shifts the selection down. For example, with [A,
        // B, C] and C selected, closing A leaves index 1, which is still C.
        if (i < index) {
            index--;
        } else if (wasSelected) {
            int next = indexOfId(tab.getParentId());
            if (next < 0) {
                // Closing the selected first tab of [A, B] gives max(0, -1) = 0, which is now B.
                // Closing the last tab gives -1.
                next = tabs.isEmpty() ? -1 : Math.max(0, i - 1);
            }
            index = next;
        }
        // The selector destroys the tab. It shows the new selected tab only if the closed one was
        // the current tab.
        selector.onTabRemoved(this, tab, wasSelected);
    }

    /**
     * Adds without selecting and without telling observers. The callers in TabModelSelector do
     * both.
     */
    void addTab(Tab tab) {
        tabs.add(tab);
    }

    /**
     * Only records the index. The tab is not shown and observers are not told.
     */
    void setSelectedIndex(int i) {
        index = i;
    }

    List<Tab> getTabs() {
        return tabs;
    }

    private int indexOfId(int id) {
        // -1 is the parent id of a tab opened without a parent.
        if (id == -1) {
            return -1;
        }
        for (int i = 0; i < tabs.size(); i++) {
            if (tabs.get(i).getTabId() == id) {
                return i;
            }
        }
        return -1;
    }
}
