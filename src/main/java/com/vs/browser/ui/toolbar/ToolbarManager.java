package com.vs.browser.ui.toolbar;

import com.vs.browser.core.impl.tab.Tab;
import com.vs.browser.core.impl.tab.TabObserver;
import com.vs.browser.core.impl.tabmodel.TabModelSelector;
import com.vs.browser.core.impl.tabmodel.TabModelSelectorObserver;
import com.vs.browser.ui.bottombar.Bottombar;
import com.vs.browser.ui.gesture.SwipeBarController;

/**
 * Follows the current tab and keeps the toolbar and the bottombar in step with it: title, URL,
 * progress, back/forward and the tab count. It also lets the swipe controller lay the bars out
 * for the tab, and tells the listener when the current tab changes.
 */
public class ToolbarManager {
    private Toolbar toolbar;
    private Bottombar bottombar;
    private TabModelSelector tabModelSelector;
    private ToolbarStateListener listener;
    /**
     * Set later through setFullScreenManager and null until then, so every use checks it.
     */
    private SwipeBarController fullScreenManager;

    /** The tab whose events are followed; null when there is none. */
    private Tab currentTab;

    private final TabModelSelectorObserver selectorObserver = new TabModelSelectorObserver() {
        @Override
        public void onTabsChanged() {
            // Any change to the tab list may mean another current tab or a new tab count.
            onCurrentTabChanged();
        }
    };

    private final TabObserver tabObserver = new TabObserver() {
        @Override
        public void onContentChanged(Tab tab) {
            // The tab moved between the home page and a web page: the bars are laid out again.
            updateBars();
            // The swipe controller lays the bars out for the new content.
            applyTabState();
            if (listener != null) {
                listener.onTabChanged(tab);
            }
        }

        @Override
        public void onUrlChanged(Tab tab, String url) {
            updateBars();
        }

        @Override
        public void onNavigationStarted(Tab tab) {
            updateBars();
        }

        @Override
        public void onPageStopped(Tab tab) {
            updateBars();
            // The bars were laid out while the tab still loaded; now they follow the settings again.
            applyTabState();
        }

        @Override
        public void onDestroyed(Tab tab) {
            // A destroyed current tab is let go so it isn't kept alive or observed.
            if (tab == currentTab) {
                tab.removeObserver(this);
                currentTab = null;
            }
        }

        @Override
        public void onLoadUrl(Tab tab, String url) {
            updateBars();
        }

        @Override
        public void onLoadProgress(Tab tab, int progress) {
            // toolbar is null after destroy().
            if (toolbar != null) {
                toolbar.setProgress(progress);
            }
            updateBars();
            // At 100 the load is done, so the bars follow the settings again, as in onPageStopped.
            if (progress >= 100) {
                applyTabState();
            }
        }

    };

    public ToolbarManager(Toolbar toolbar, Bottombar bottombar, TabModelSelector tabModelSelector,
                          ToolbarStateListener listener) {
        this.toolbar = toolbar;
        this.bottombar = bottombar;
        this.tabModelSelector = tabModelSelector;
        this.listener = listener;

        // The bottombar gets the selector before onCurrentTabChanged first updates it.
        bottombar.setTabModelSelector(tabModelSelector);
        tabModelSelector.addObserver(selectorObserver);
        onCurrentTabChanged();
    }

    public void setFullScreenManager(SwipeBarController fullScreenManager) {
        this.fullScreenManager = fullScreenManager;
        // Applied at once for the tab that is already current.
        applyTabState();
    }

    /**
     * Runs after the tab model has been destroyed, so it only lets go of the views and the tab.
     */
    public void destroy() {
        if (currentTab != null) {
            currentTab.removeObserver(tabObserver);
            currentTab = null;
        }
        // After this bottombar is null, so destroy() runs once.
        bottombar.setTabModelSelector(null);
        toolbar = null;
        bottombar = null;
        listener = null;
        fullScreenManager = null;
        tabModelSelector = null;
    }

    private void onCurrentTabChanged() {
        // After destroy() tab notices change nothing.
        if (tabModelSelector == null) {
            return;
        }
        Tab tab = tabModelSelector.getCurrentTab();
        if (tab != currentTab) {
            if (currentTab != null) {
                currentTab.removeObserver(tabObserver);
            }
            currentTab = tab;
            if (tab != null) {
                tab.addObserver(tabObserver);
            }
            if (toolbar != null) {
                // The new tab starts with the bar hidden; its own progress events show it again.
                toolbar.setProgress(100);
            }
            if (fullScreenManager != null) {
                // Reset before applyTabState lays the bars out for the new tab.
                fullScreenManager.resetBottomBar();
            }
            applyTabState();
            if (listener != null) {
                listener.onTabChanged(tab);
            }
        }
        // Runs even without a switch, so the tab count follows tabs being added or closed.
        updateBars();
    }

    private void updateBars() {
        // toolbar is null only after destroy(), when bottombar and the selector are null too.
        if (toolbar == null) {
            return;
        }
        toolbar.updateTab(currentTab);
        bottombar.updateTab(currentTab, tabModelSelector.getCurrentModel().getCount());
    }

    private void applyTabState() {
        if (fullScreenManager != null) {
            fullScreenManager.applyTabState(currentTab);
        }
    }
}
