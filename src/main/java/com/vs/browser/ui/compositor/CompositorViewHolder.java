package com.vs.browser.ui.compositor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.vs.browser.core.impl.tab.Tab;
import com.vs.browser.core.impl.tab.TabObserver;
import com.vs.browser.core.impl.tabmodel.TabModelSelector;
import com.vs.browser.core.impl.tabmodel.TabModelSelectorObserver;
import com.vs.browser.ui.gesture.SwipeBarController;

/**
 * The page area: holds the current tab's content view, swaps it when another tab is selected or
 * the tab's content changes, keeps it clear of the bars as the swipe controller lays them out, and
 * hands touches to the swipe controller.
 */
public class CompositorViewHolder extends FrameLayout implements SwipeBarController.OffsetListener {
    private TabModelSelector tabModelSelector;
    private SwipeBarController fullscreenManager;
    private int topBarHeight;

    /** Space kept free above and below the page for the bars. */
    private int topOffset;
    private int bottomOffset;

    /** The tab whose content is shown; null when there is none. */
    private Tab currentTab;

    /**
     * Any change to the tab list re-checks which tab is current.
     */
    private final TabModelSelectorObserver selectorObserver = new TabModelSelectorObserver() {
        @Override
        public void onTabsChanged() {
            showCurrentTab();
        }
    };

    private final TabObserver tabObserver = new TabObserver() {
        @Override
        public void onContentChanged(Tab tab) {
            // Only the current tab is observed, and this check also skips events from any other
            // tab.
            if (tab == currentTab) {
                showContentView(tab.getContentView());
            }
        }

        @Override
        public void onDestroyed(Tab tab) {
            if (tab == currentTab) {
                // Stops observing a destroyed tab and clears the page area until another tab is
                // shown.
                tab.removeObserver(this);
                currentTab = null;
                removeAllViews();
            }
        }

    };

    public CompositorViewHolder(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(TabModelSelector tabModelSelector, int toolbarHeightRes) {
        this.tabModelSelector = tabModelSelector;
        this.topBarHeight = getResources().getDimensionPixelSize(toolbarHeightRes);
        // Until the swipe controller reports a layout, the page sits below a fully shown top bar,
        // with no bottom space.
        this.topOffset = topBarHeight;
        tabModelSelector.addObserver(selectorObserver);
        // Shows whatever tab is current right away, without waiting for a change.
        showCurrentTab();
    }

    public void setFullscreenManager(SwipeBarController fullscreenManager) {
        this.fullscreenManager = fullscreenManager;
        // Bar layout and offset changes from the controller move the page margins.
        fullscreenManager.setOffsetListener(this);
    }

    /**
     * Runs after the tab model has been destroyed, so it only lets go of the tab and its view.
     */
    public void destroy() {
        if (currentTab != null) {
            currentTab.removeObserver(tabObserver);
            currentTab = null;
        }
        removeAllViews();
        tabModelSelector = null;
        fullscreenManager = null;
    }

    private void showCurrentTab() {
        if (tabModelSelector == null) {
            return;
        }
        Tab tab = tabModelSelector.getCurrentTab();
        // The observer moves only when the tab changes, so one tab is never observed twice.
        if (tab != currentTab) {
            if (currentTab != null) {
                currentTab.removeObserver(tabObserver);
            }
            currentTab = tab;
            if (tab != null) {
                tab.addObserver(tabObserver);
            }
        }
        // Runs even for the same tab, since its content view may have been replaced.
        showContentView(tab != null ? tab.getContentView() : null);
    }

    private void showContentView(View view) {
        // Already attached here, so there is nothing to do.
        if (view != null && view.getParent() == this) {
            return;
        }
        // Holds at most one content view; applyOffsets takes child 0 to be it.
        removeAllViews();
        if (view != null) {
            // The home page view is shared by every home tab, so it may still sit in an old parent.
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            addView(view, createContentParams());
        }
    }

    private LayoutParams createContentParams() {
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.topMargin = topOffset;
        params.bottomMargin = bottomOffset;
        return params;
    }

    private void applyOffsets() {
        if (getChildCount() > 0) {
            // New params each time so the new margins take effect on the next layout.
            getChildAt(0).setLayoutParams(createContentParams());
        }
    }

    @Override
    public void onToolbarLayoutChanged(int tabBarOffset, int topOffset, int bottomOffset) {
        this.topOffset = topOffset;
        this.bottomOffset = bottomOffset;
        applyOffsets();
    }

    /**
     * The top bar moved by topOffset (0 shown, -height hidden): the page follows its lower edge.
     */
    @Override
    public void onTopOffsetChanged(int topOffset) {
        // e.g. a height of 56 and an offset of -20 leave 36 px above the page; -56 leaves 0.
        this.topOffset = topBarHeight + topOffset;
        applyOffsets();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Once the controller claims a gesture, the rest of it goes to onTouchEvent instead of the
        // page.
        if (fullscreenManager != null && fullscreenManager.onInterceptTouch(ev)) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (fullscreenManager != null) {
            fullscreenManager.onTouch(event);
            // Consumes every event that reaches this view while a controller is set.
            return true;
        }
        return super.onTouchEvent(event);
    }
}
