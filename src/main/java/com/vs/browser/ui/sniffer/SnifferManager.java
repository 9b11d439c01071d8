package com.vs.browser.ui.sniffer;

import android.app.Activity;
import android.view.View;

import com.vs.browser.core.impl.sniffer.SniffedMedia;
import com.vs.browser.core.impl.tab.Tab;
import com.vs.browser.core.impl.tab.TabObserver;
import com.vs.browser.core.impl.tabmodel.TabModelSelector;
import com.vs.browser.core.impl.tabmodel.TabModelSelectorObserver;

/**
 * Shows the sniffer button once the page has media; a tap opens the tab's resource view, which
 * lists the media with play and download on each row. The button hides again when the tab
 * starts another page or another tab becomes current.
 */
public class SnifferManager {
    private TabModelSelector tabModelSelector;
    private View snifferButton;
    /**
     * The only tab tabObserver is registered on; null when no tab is current.
     */
    private Tab currentTab;

    private final TabModelSelectorObserver selectorObserver = new TabModelSelectorObserver() {
        @Override
        public void onTabsChanged() {
            // Any change to the tab list may mean another tab is current.
            followCurrentTab();
        }
    };

    private final TabObserver tabObserver = new TabObserver() {
        @Override
        public void onContentChanged(Tab tab) {
            hideButton();
        }

        @Override
        public void onNavigationStarted(Tab tab) {
            hideButton();
        }

        @Override
        public void onDestroyed(Tab tab) {
            if (tab == currentTab) {
                // A destroyed current tab is let go so it isn't kept alive or observed; the button
                // is left as it is.
                tab.removeObserver(this);
                currentTab = null;
            }
        }

        @Override
        public void onLoadUrl(Tab tab, String url) {
            hideButton();
        }

    };

    public SnifferManager(Activity activity, TabModelSelector tabModelSelector, View snifferButton) {
        this.tabModelSelector = tabModelSelector;
        this.snifferButton = snifferButton;

        // Hidden until handleSniffed reports media.
        snifferButton.setVisibility(View.GONE);
        snifferButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no current tab the tap does nothing.
                if (currentTab != null) {
                    currentTab.showResourceView(true);
                }
            }
        });
        tabModelSelector.addObserver(selectorObserver);
        followCurrentTab();
    }

    public void handleSniffed(SniffedMedia media) {
        // Any media shows the button; null media, or a call after release(), does nothing.
        if (media != null && snifferButton != null) {
            snifferButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs after the tab model has been destroyed, so it only lets go of the tab and the button.
     */
    public void release() {
        if (currentTab != null) {
            currentTab.removeObserver(tabObserver);
            currentTab = null;
        }
        if (snifferButton != null) {
            snifferButton.setOnClickListener(null);
            snifferButton = null;
        }
        // With the selector gone, followCurrentTab does nothing on later tab-list notices.
        tabModelSelector = null;
    }

    private void followCurrentTab() {
        if (tabModelSelector == null) {
            return;
        }
        Tab tab = tabModelSelector.getCurrentTab();
        // Only a real switch moves the observer and hides the button; the same tab again changes
        // nothing.
        if (tab != currentTab) {
            // The old tab is dropped before the new one is added, so at most one tab is observed.
            if (currentTab != null) {
                currentTab.removeObserver(tabObserver);
            }
            currentTab = tab;
            if (tab != null) {
                tab.addObserver(tabObserver);
            }
            hideButton();
        }
    }

    private void hideButton() {
        if (snifferButton != null) {
            snifferButton.setVisibility(View.GONE);
        }
    }
}
