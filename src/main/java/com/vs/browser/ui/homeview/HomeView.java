/*
 * Builds the vertical home screen from a layout holding a search bar, a website grid and a stub
 * for an optional most-visited section, and forwards lifecycle calls to those children. The
 * most-visited view exists only once the setting has been seen enabled, so the delegate and
 * night-mode flag are kept in fields and applied to it when it appears.
 */
package com.vs.browser.ui.homeview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.LinearLayout;

import com.litepure.browser.gp.R;
import com.vs.browser.database.ThemeInfo;
import com.vs.browser.dataprovider.DataManager;
import com.vs.browser.ui.homeview.mostvisit.MostVisitView;
import com.vs.browser.ui.homeview.searchbar.SearchBar;
import com.vs.browser.ui.homeview.website.WebsiteView;

public class HomeView extends LinearLayout implements HomeViewContract {

    /**
     * Kept so a most-visited view inflated later gets the same delegate; null until
     * setBrowserDelegate and again after onDestroy.
     */
    private BrowserDelegate delegate;

    private SearchBar searchBar;
    private WebsiteView websiteView;
    private ViewStub mostVisitStub;
    private MostVisitView mostVisitView;

    /**
     * Last value passed to setNightMode, reused when the most-visited view is first inflated.
     */
    private boolean nightMode;

    public HomeView(Context context) {
        this(context, null);
    }

    public HomeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HomeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(LinearLayout.VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_home, this);
        bindViews();
        // Runs before any delegate is set, so a view inflated here holds null until
        // setBrowserDelegate passes the delegate on.
        updateMostVisitView();
        initListeners();
    }

    private void bindViews() {
        searchBar = findViewById(R.id.search_bar);
        websiteView = findViewById(R.id.website_view);
        mostVisitStub = findViewById(R.id.mostvisit_view_stub);
    }

    private void initListeners() {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onEvent(int eventId) {
        switch (eventId) {
            // Event 262 re-reads the most-visited setting and inflates, shows or hides that
            // section; other ids are ignored.
            case 262:
                updateMostVisitView();
                break;
            default:
                break;
        }
    }

    @Override
    public void onPause() {
        searchBar.refreshSearchEngine();
    }

    @Override
    public void onResume() {
        websiteView.onResume();
    }

    @Override
    public void onDestroy() {
        websiteView.destroy();
        searchBar.clearDelegate();
        // Null if the section was never inflated.
        if (mostVisitView != null) {
            mostVisitView.clearDelegate();
        }
        delegate = null;
    }

    @Override
    public boolean canHandleBack() {
        // True exactly while the website grid is in edit mode.
        return websiteView.isEditMode();
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void setBrowserDelegate(BrowserDelegate delegate) {
        this.delegate = delegate;
        searchBar.setDelegate(delegate);
        websiteView.setDelegate(delegate);
        if (mostVisitView != null) {
            mostVisitView.setDelegate(delegate);
        }
    }

    @Override
    public void setEditMode(boolean editMode) {
        websiteView.setEditMode(editMode);
    }

    @Override
    public void setNightMode(boolean nightMode) {
        this.nightMode = nightMode;

        // The second applyTheme argument is true only with night mode off and a non-default
        // current theme; night mode on with a custom theme still gives (true, false), and a null
        // theme counts as default.
        if (nightMode) {
            searchBar.applyTheme(true, false);
        } else {
            ThemeInfo themeInfo = DataManager.getInstance().getThemeStore().getCurrentTheme();
            if (themeInfo == null || themeInfo.isDefault()) {
                searchBar.applyTheme(false, false);
            } else {
                searchBar.applyTheme(false, true);
            }
        }

        if (mostVisitView != null) {
            mostVisitView.setNightMode(nightMode);
        }

    }

    /**
     * 最多访问入口显示/隐藏
     */
    private void updateMostVisitView() {
        // A ViewStub inflates only once, so the section is inflated on the first enabled check and
        // afterwards only toggled between VISIBLE and GONE; disabling never removes it.
        if (DataManager.getInstance().getSettings().isMostVisitEnabled()) {
            if (mostVisitView == null) {
                mostVisitView = (MostVisitView) mostVisitStub.inflate();
                mostVisitView.setDelegate(delegate);
                mostVisitView.setNightMode(nightMode);
            } else {
                mostVisitView.setVisibility(View.VISIBLE);
            }
        } else {
            if (mostVisitView != null) {
                mostVisitView.setVisibility(View.GONE);
            }
        }
    }
}
