package com.vs.browser.core.impl.tab;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcel;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import com.vs.browser.core.apis.FindListener;
import com.vs.browser.core.apis.IKWebSettings;
import com.vs.browser.core.apis.ResultCallback;
import com.vs.browser.core.apis.WebEngine;
import com.vs.browser.core.impl.tabmodel.TabManager;

import java.nio.ByteBuffer;

/**
 * Holds the one TabContent of a tab (the new tab page or a web page, made by TabFactory) and
 * replaces it when a URL needs the other kind.
 */
public class TabController {

    public interface TabControllerListener {
        void onContentChanged(TabContent content);
    }

    private final Activity activity;

    private final Tab tab;

    private final TabControllerListener listener;

    /**
     * Null before the first load and after destroy. Every method below treats null as no page.
     */
    private TabContent content;

    /** Set by setTitle; shown while the content has no title of its own. */
    private String title;

    /**
     * The tab model is read from the tab when needed, since it is attached after construction.
     */
    public TabController(Activity activity, Tab tab, TabManager tabModel, TabControllerListener listener) {
        this.activity = activity;
        this.tab = tab;
        this.listener = listener;
    }

    /** Observers swap the views first; the old content is destroyed once it is detached. */
    private void setContent(TabContent newContent) {
        TabContent old = content;
        content = newContent;
        // Observers are told before the old content is destroyed, so they never hold a destroyed
        // current content.
        listener.onContentChanged(newContent);
        if (old != null) {
            old.destroy();
        }
    }

    /** The WebView behind a web page content, or null for the new tab page. */
    private WebView getWebView() {
        View view = content != null ? content.getProviderView() : null;
        // The new tab page's provider view is not a WebView, so it gives null.
        return view instanceof WebView ? (WebView) view : null;
    }

    /**
     * The page state is the WebView's saved back/forward list; null for a page without one.
     */
    public ByteBuffer getSerializedState() {
        WebView webView = getWebView();
        if (webView == null) {
            return null;
        }
        Bundle bundle = new Bundle();
        webView.saveState(bundle);
        // An empty bundle means no history was saved. Null avoids storing an empty state.
        if (bundle.isEmpty()) {
            return null;
        }
        Parcel parcel = Parcel.obtain();
        try {
            parcel.writeBundle(bundle);
            // The marshalled array outlives the parcel, which is recycled in any case.
            return ByteBuffer.wrap(parcel.marshall());
        } finally {
            parcel.recycle();
        }
    }

    /**
     * Makes a blank web page and restores the saved back/forward list into its WebView, which
     * then loads the current entry.
     */
    public void restoreState(ByteBuffer buffer) {
        if (buffer == null) {
            return;
        }
        // Reading from a duplicate leaves the caller's buffer position alone, so the same buffer
        // can be restored again.
        byte[] bytes = new byte[buffer.remaining()];
        buffer.duplicate().get(bytes);
        Bundle bundle;
        Parcel parcel = Parcel.obtain();
        try {
            parcel.unmarshall(bytes, 0, bytes.length);
            // unmarshall leaves the position at the end. It must be rewound before reading.
            parcel.setDataPosition(0);
            bundle = parcel.readBundle(getClass().getClassLoader());
        } catch (RuntimeException e) {
            // Bytes that do not parse as a bundle leave the tab as it was.
            return;
        } finally {
            parcel.recycle();
        }
        if (bundle == null) {
            return;
        }
        // The content is created first, so a WebView exists to restore into.
        TabContent page = TabFactory.createTab(new LoadUrlParams("v://newwindow/"), tab, tab.getTabModel(), activity);
        setContent(page);
        WebView webView = getWebView();
        if (webView != null) {
            webView.restoreState(bundle);
        }
    }

    public boolean isLoaded() {
        return content != null;
    }

    public void onPause() {
        if (content != null) {
            content.onPause();
        }
    }

    public void onResume() {
        if (content != null) {
            content.onResume();
        }
    }

    public void pauseTimers() {
        if (content != null) {
            content.pauseTimers();
        }
    }

    public void resumeTimers() {
        if (content != null) {
            content.resumeTimers();
        }
    }

    /** Hides and pauses the content when its tab leaves the foreground. */
    public void hide() {
        if (content != null) {
            // Paused before it is hidden, and in show made visible before it resumes, so it never
            // runs while hidden.
            content.onPause();
            View view = content.getView();
            if (view != null) {
                view.setVisibility(View.GONE);
            }
        }
    }

    /** Shows and resumes the content when its tab comes to the foreground. */
    public void show() {
        if (content != null) {
            View view = content.getView();
            if (view != null) {
                view.setVisibility(View.VISIBLE);
            }
            content.onResume();
        }
    }

    public void stopLoading() {
        if (content != null) {
            content.stopLoading();
        }
    }

    public void reload() {
        if (content != null) {
            content.reload();
        }
    }

    public void refresh() {
        reload();
    }

    public boolean canGoBack() {
        return content != null && content.canGoBack();
    }

    public void goBack() {
        if (content != null) {
            content.goBack();
        }
    }

    public boolean canGoForward() {
        return content != null && content.canGoForward();
    }

    public void goForward() {
        if (content != null) {
            content.goForward();
        }
    }

    public String getUserAgentString() {
        // Without content this is an empty string, not null.
        return content != null ? content.getUserAgentString() : "";
    }

    public boolean isDesktopUserAgent() {
        return content != null && content.isDesktopUserAgent();
    }

    public void setUseDesktopUserAgent(boolean useDesktop, boolean reloadOnChange) {
        if (content != null) {
            content.setUseDesktopUserAgent(useDesktop, reloadOnChange);
        }
    }

    /**
     * The content's URL; until the page reports one (e.g. right after a restore), the URL its
     * WebView shows.
     */
    public String getUrl() {
        String url = content != null ? content.getUrl() : "";
        WebView webView = getWebView();
        if (TextUtils.isEmpty(url) && webView != null && webView.getUrl() != null) {
            url = webView.getUrl();
        }
        return url;
    }

    public String getTitle() {
        String contentTitle = content != null ? content.getTitle() : null;
        // An empty content title falls back to the one from setTitle, which may be null.
        return TextUtils.isEmpty(contentTitle) ? title : contentTitle;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Bitmap getFavicon() {
        return content != null ? content.getFavicon() : null;
    }

    public int getSecurityLevel() {
        return content != null ? content.getSecurityLevel() : 0;
    }

    public boolean isLoading() {
        return content != null && content.isLoading();
    }

    public void destroy() {
        if (content != null) {
            // Clearing content makes later calls see no page and keeps destroy from running twice.
            content.destroy();
            content = null;
        }
    }

    /**
     * Loads in the current content when the URL is of its kind; otherwise makes content of the
     * URL's kind (which starts the load itself) in place of the old one. An empty URL is ignored.
     */
    public void loadUrl(LoadUrlParams params) {
        int type = TabFactory.getTabType(params.getUrl());
        // -1 means the URL maps to no content. The tab keeps what it has.
        if (type == -1) {
            return;
        }
        // Same kind: the existing content is reused instead of replaced.
        if (content != null && content.getType() == type) {
            content.loadUrl(params);
            return;
        }
        TabContent newContent = TabFactory.createTab(params, tab, tab.getTabModel(), activity);
        // If the factory makes nothing, the old content stays.
        if (newContent != null) {
            setContent(newContent);
        }
    }

    public void saveWebArchive(String filename, boolean autoName, ResultCallback<String> callback) {
        if (content != null) {
            content.saveWebArchive(filename, autoName, callback);
        } else if (callback != null) {
            // Without content the callback is still answered, with null.
            callback.onResult(null);
        }
    }

    public void setFindListener(FindListener listener) {
        if (content != null) {
            content.setFindListener(listener);
        }
    }

    public void findString(String searchString) {
        if (content != null) {
            content.findString(searchString);
        }
    }

    public void findNext(boolean forward) {
        if (content != null) {
            content.findNext(forward);
        }
    }

    public void clearFindMatches() {
        if (content != null) {
            content.clearFindMatches();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (content != null) {
            content.onUploadResult(requestCode, resultCode, data);
        }
    }

    public void setForceZoom(boolean enabled) {
        if (content != null) {
            content.setForceZoom(enabled);
        }
    }

    public void setSwipeRefresh(boolean enable) {
        if (content != null) {
            content.setSwipeRefresh(enable);
        }
    }

    public void showResourceView(boolean show) {
        if (content != null) {
            content.showResourceView(show);
        }
    }

    public void setImagesBlocked(boolean blocked) {
        // Only content that is also a WebEngine has settings. For any other content this does
        // nothing.
        if (content instanceof WebEngine) {
            IKWebSettings settings = ((WebEngine) content).getSettings();
            if (settings != null) {
                settings.setBlockNetworkImage(blocked);
            }
        }
    }

    public View getContentView() {
        return content != null ? content.getView() : null;
    }

    /** The engine's WebView, or null when the content is not a web page. */
    public View getSecondaryView() {
        return getWebView();
    }

    public boolean canScroll() {
        return content != null && content.canScroll();
    }

    public void clearFormData() {
        if (content != null) {
            content.clearFormData();
        }
    }
}
