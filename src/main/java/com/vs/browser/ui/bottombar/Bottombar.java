/*
 * Draws the bottom bar and turns taps into browser actions. It finds its buttons after inflation.
 * The host must supply a BrowserDelegate and a TabModelSelector; without them, taps are ignored.
 * updateTab refreshes the enabled state of back and forward, the tab count and the title.
 * updateTheme and updateState store the theme and the night flag, and both recolour through
 * applyColors. In onClick, menu, tabs and title go to the delegate, while back, forward and home
 * act on the selector's current tab.
 */
package com.vs.browser.ui.bottombar;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.litepure.browser.gp.R;
import com.vs.browser.core.CoreManager;
import com.vs.browser.core.impl.tab.Tab;
import com.vs.browser.core.impl.tabmodel.TabModelSelector;
import com.vs.browser.database.ThemeInfo;
import com.vs.browser.ui.homeview.BrowserDelegate;

/**
 * The bottom bar: back, forward, menu, tab switcher (with the tab count) and home. A long press on
 * home opens a new tab. In the simple layout, where the top bar stays hidden, it also shows the
 * page title, which opens the search panel.
 */
public class Bottombar extends LinearLayout implements View.OnClickListener {
    /**
     * The new-tab page counts as having no page, so no title is shown for it.
     */
    private static final String HOME_URL = "v://newtab/";

    private TextView backButton;
    private TextView forwardButton;
    private TextView titleView;
    private TextView menuButton;
    private TextView tabsButton;
    private TextView homeButton;

    private BrowserDelegate delegate;
    private TabModelSelector tabModelSelector;
    private boolean nightMode;
    private ThemeInfo themeInfo;
    /**
     * The page URL behind the title, or null on the new-tab page. It is passed to the search panel
     * when the title is tapped.
     */
    private String url;

    public Bottombar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The children exist only once inflation has finished, so the lookups happen here and not
        // in the constructor.
        backButton = findViewById(R.id.bottombar_back);
        forwardButton = findViewById(R.id.bottombar_forward);
        titleView = findViewById(R.id.bottombar_title);
        menuButton = findViewById(R.id.bottombar_menu);
        tabsButton = findViewById(R.id.bottombar_tabs);
        homeButton = findViewById(R.id.bottombar_home);

        backButton.setOnClickListener(this);
        forwardButton.setOnClickListener(this);
        titleView.setOnClickListener(this);
        menuButton.setOnClickListener(this);
        tabsButton.setOnClickListener(this);
        homeButton.setOnClickListener(this);
        homeButton.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (delegate != null) {
                    delegate.onAddNewTab();
                }
                // Returning true consumes the long press, so the normal home click does not also
                // fire.
                return true;
            }
        });
    }

    public void setDelegate(BrowserDelegate delegate) {
        this.delegate = delegate;
    }

    public void setTabModelSelector(TabModelSelector tabModelSelector) {
        this.tabModelSelector = tabModelSelector;
    }

    /**
     * The tab switcher button is marked while incognito mode is on.
     */
    public void setIncognito(boolean incognito) {
        tabsButton.setSelected(incognito);
    }

    /**
     * Only the theme is kept. The colours are recomputed with the current night flag.
     */
    public void updateTheme(Tab tab, ThemeInfo themeInfo) {
        this.themeInfo = themeInfo;
        applyColors();
    }

    /**
     * Only the night flag is stored. applyColors runs at once so the change shows right away.
     */
    public void updateState(boolean isLoading, boolean nightMode) {
        this.nightMode = nightMode;
        applyColors();
    }

    /**
     * The title is shown only in the simple layout, where the top bar is hidden.
     */
    public void setDisplayMode(boolean isDefaultLayout) {
        titleView.setVisibility(isDefaultLayout ? GONE : VISIBLE);
    }

    /**
     * Shows the tab's back/forward state and title, and the number of tabs.
     */
    public void updateTab(Tab tab, int tabCount) {
        setButtonEnabled(backButton, tab != null && tab.canGoBack());
        setButtonEnabled(forwardButton, tab != null && tab.canGoForward());
        tabsButton.setText(String.valueOf(tabCount));

        url = tab == null || HOME_URL.equals(tab.getUrl()) ? null : tab.getUrl();
        if (url == null) {
            titleView.setText(null);
        } else {
            String title = tab.getTitle();
            // A page whose title is still empty shows its URL instead.
            titleView.setText(TextUtils.isEmpty(title) ? url : title);
        }
    }

    private void setButtonEnabled(View button, boolean enabled) {
        button.setEnabled(enabled);
        // Disabled buttons are dimmed to 40% opacity. Enabled buttons are drawn at full opacity.
        button.setAlpha(enabled ? 1f : 0.4f);
    }

    /**
     * Night mode wins over a custom theme; the default theme uses the day colours.
     */
    private void applyColors() {
        int textColor;
        if (nightMode) {
            setBackgroundColor(ContextCompat.getColor(getContext(), R.color.shell_bar_night));
            textColor = ContextCompat.getColor(getContext(), R.color.shell_text_night);
        } else if (themeInfo != null && !themeInfo.isDefault()) {
            setBackgroundColor(themeInfo.getBottomBarColor());
            // A text colour of 0 from the theme falls back to the day text colour, while the
            // background still takes the theme's bottom-bar colour.
            textColor = themeInfo.getDefaultTextColor() != 0 ? themeInfo.getDefaultTextColor()
                    : ContextCompat.getColor(getContext(), R.color.shell_text_day);
        } else {
            setBackgroundColor(ContextCompat.getColor(getContext(), R.color.shell_bar_day));
            textColor = ContextCompat.getColor(getContext(), R.color.shell_text_day);
        }
        backButton.setTextColor(textColor);
        forwardButton.setTextColor(textColor);
        titleView.setTextColor(textColor);
        menuButton.setTextColor(textColor);
        tabsButton.setTextColor(textColor);
        homeButton.setTextColor(textColor);
    }

    @Override
    public void onClick(View v) {
        if (v == menuButton) {
            if (delegate != null) {
                delegate.onShowPopupMenu();
            }
            return;
        }
        if (v == tabsButton) {
            if (delegate != null) {
                delegate.onShowMultiWindow();
            }
            return;
        }
        if (v == titleView) {
            if (delegate != null) {
                delegate.showSearchInputView(url);
            }
            return;
        }

        // Back, forward and home need a tab. With no selector or no current tab, the tap does
        // nothing.
        Tab tab = tabModelSelector != null ? tabModelSelector.getCurrentTab() : null;
        if (tab == null) {
            return;
        }
        if (v == backButton) {
            // Checked again at tap time, because the tab's history may have changed since
            // updateTab last ran.
            if (tab.canGoBack()) {
                tab.goBack();
            }
        } else if (v == forwardButton) {
            if (tab.canGoForward()) {
                tab.goForward();
            }
        } else if (v == homeButton) {
            // Home loads the configured homepage in the current tab rather than opening a new one.
            // A new tab comes from a long press.
            tab.loadUrl(CoreManager.getInstance().getWebSettings().getHomepageUrl());
        }
    }
}
