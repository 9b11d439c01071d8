/*
 * Shows the search input as an animated overlay inside a host container, instead of on a separate
 * screen. The constructor adds one SearchInputView to the container and loads the show and hide
 * animations. show fills the box and plays the show animation. hide plays the hide animation and
 * sets the container GONE only when that animation ends. As the view's callback, the panel turns
 * input into a URL, opens it with LinkOpener and saves history outside incognito mode. A keyword
 * may first be handed to an external app. Every non-empty search ends with hide.
 */
package com.vs.browser.ui.searchinput;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.litepure.browser.gp.R;
import com.vs.browser.core.CoreManager;
import com.vs.browser.database.ThemeInfo;
import com.vs.browser.dataprovider.DataManager;
import com.vs.browser.dataprovider.searchengine.SearchEngineManager;
import com.vs.common.analytics.Analytics;
import com.vs.common.util.IntentUtils;
import com.vs.common.util.LinkOpener;
import com.vs.common.util.UrlUtils;

/**
 * 主页搜索输入叠加页签
 */
public class SearchInputPanel
        implements SearchInputView.SearchInputCallback {

    private Context context;
    /**
     * The panel shows and hides this container, not the input view itself. Its shown state is what
     * isVisible reports.
     */
    private final ViewGroup container;
    private SearchInputView searchInputView;
    private Animation showAnimation;
    private Animation hideAnimation;

    public SearchInputPanel(Context context, ViewGroup container) {
        this.context = context;
        this.container = container;
        searchInputView = new SearchInputView(this.context);
        searchInputView.setCallback(this);
        this.container.addView(searchInputView);
        showAnimation = AnimationUtils.loadAnimation(this.context, R.anim.r);
        hideAnimation = AnimationUtils.loadAnimation(this.context, R.anim.s);
    }

    /**
     * 隐藏搜索输入布局
     */
    public void hide() {
        // Each hide call replaces the listener. GONE is applied only in onAnimationEnd; setting it
        // right away would cut the animation off before it plays.
        hideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                container.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        container.startAnimation(hideAnimation);
    }

    /**
     * 显示搜索输入布局
     * @param url 当前网址
     */
    public void show(String url) {
        // Rebuilds the view and both animations if the view is missing. The constructor normally
        // creates them already.
        if (searchInputView == null) {
            searchInputView = new SearchInputView(context);
            searchInputView.setCallback(this);
            container.addView(searchInputView);
            showAnimation = AnimationUtils.loadAnimation(context, R.anim.r);
            hideAnimation = AnimationUtils.loadAnimation(context, R.anim.s);
        }
        // setSearchUrl also focuses the box, opens the keyboard and updates the engine icon if the
        // setting has changed.
        searchInputView.setSearchUrl(url);
        container.startAnimation(showAnimation);
        // The container is made visible right after the show animation starts, so the animation
        // plays on a visible container.
        container.setVisibility(View.VISIBLE);
    }

    public void applyTheme(boolean isNightMode, ThemeInfo themeInfo) {
        searchInputView.applyTheme(isNightMode, themeInfo);
    }

    /**
     * 判断当前是否搜索输入界面显示状态
     * @return true 输入界面正在显示
     */
    public boolean isVisible() {
        // isShown is false if the container or any of its ancestors is not visible. So this also
        // returns false while the host itself is hidden.
        return container.isShown();
    }

    /**
     * 重置搜索输入视图
     */
    public void reset() {
        if (searchInputView != null) {
            // Picks the suggestion loader again from the current engine setting, so a changed
            // engine takes effect.
            searchInputView.initSuggestionLoader();
        }
    }

    @Override
    public void cancelSearch() {
        hide();
    }

    @Override
    public void startSearch(String url) {
        // Empty input is ignored, and the panel stays visible.
        if (!TextUtils.isEmpty(url)) {
            String urlFinal;
            if (UrlUtils.isUrl(url)) {
                // 输入的是url
                urlFinal = UrlUtils.fixUrl(url);
                // Unlike the activity, this path also saves typed addresses to search history.
                LinkOpener.openUrl(context, urlFinal, false);
                // 无痕模式下则不进行存储
                if (!CoreManager.getInstance().getBrowserSettings().isIncognito()) {
                    // 存储历史搜索
                    DataManager.getInstance().getDatabaseManager().addSearchHistory(url);
                }
            } else {
                // 判断是否可以外部跳转打开
                if (!IntentUtils.tryOpenExternal(context, url)) {
                    // 输入的是搜索关键字
                    SearchEngineManager searchEngineManager
                            = DataManager.getInstance().getSearchEngine();
                    String engineName = DataManager.getInstance().getSettings().getSearchEngineName();
                    urlFinal = searchEngineManager.getSearchUrl(engineName, url);
                    // 统计
                    Analytics.logEvent("search_engine_" + engineName);
                    LinkOpener.openUrl(context, urlFinal, false);
                    // 无痕模式下则不进行存储
                    if (!CoreManager.getInstance().getBrowserSettings().isIncognito()) {
                        // 存储历史搜索
                        DataManager.getInstance().getDatabaseManager().addSearchHistory(url);
                    }
                }
            }
            hide();
        }
    }

}
