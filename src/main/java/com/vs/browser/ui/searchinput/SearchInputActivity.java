package com.vs.browser.ui.searchinput;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.litepure.browser.gp.R;
import com.vs.browser.core.CoreManager;
import com.vs.browser.dataprovider.DataManager;
import com.vs.common.analytics.Analytics;
import com.vs.common.util.LinkOpener;
import com.vs.common.util.UrlUtils;
import com.vs.commonview.base.BaseSwipeBackActivity;

public class SearchInputActivity extends BaseSwipeBackActivity
        implements SearchInputView.SearchInputCallback {

    private SearchInputView mSearchInputView;

    /**
     * 启动输入窗口
     */
    public static void startActivity(Context context, String url) {
        Intent intent = new Intent(context, SearchInputActivity.class);
        if (UrlUtils.isUrl(url) && !url.startsWith("v://")) {
            intent.setData(Uri.parse(url));
        }
        context.startActivity(intent);
        // 去掉切换动画
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(0, 0);
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.am;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSearchInputView = findViewById(R.id.ks);
        // When no data was set this is null, so setup leaves the box empty and hides the clear
        // button.
        String url = getIntent().getData() != null ? getIntent().getDataString() : null;
        mSearchInputView.setup(this, url);

        boolean nightMode = DataManager.getInstance().getSettings().isNightMode();
        mSearchInputView.setNightMode(nightMode);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releasing clears the callback and cancels pending suggestion work, so the view never
        // calls back into a destroyed activity.
        mSearchInputView.release();
    }

    @Override
    public void cancelSearch() {
        hideSoftInput();
        finish();
    }

    @Override
    public void startSearch(String url) {
        // Empty input does nothing, and the activity stays open.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        String urlFixed;
        if (UrlUtils.isUrl(url)) {
            // 输入的是网址
            urlFixed = UrlUtils.fixUrl(url);
        } else {
            // 输入的是搜索关键字
            urlFixed = DataManager.getInstance().getSearchEngine().getSearchUrl(DataManager.getInstance().getSettings().getSearchEngineName(), url);

            // Only keyword searches are saved to history here, and only outside incognito mode.
            // Typed addresses are never saved on this path.
            if (!CoreManager.getInstance().getBrowserSettings().isIncognito()) {
                DataManager.getInstance().getDatabaseManager().addSearchHistory(url); // 存储历史搜索
            }
            // 统计
            Analytics.logEvent("search_engine_" + DataManager.getInstance().getSettings().getSearchEngineName());
        }
        hideSoftInput();

        LinkOpener.openUrl(this, urlFixed, false);
        finish();
    }

    @Override
    public void finish() {
        // Both cancelSearch and startSearch end here. Calling overridePendingTransition right
        // after super.finish suppresses the exit animation on either path.
        super.finish();
        // 去掉切换动画
        overridePendingTransition(0, 0);
    }

}
