/*
 * Defines what a tab can display: navigation, loading state, user agent choice, find-on-page,
 * views, archiving and lifecycle hooks. TabFactory returns either a NewTabPage or a KWebPage as
 * this type, depending on the URL.
 */
package com.vs.browser.core.impl.tab;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

import com.vs.browser.core.apis.FindListener;
import com.vs.browser.core.apis.ResultCallback;

public abstract interface TabContent {

    public abstract boolean canGoBack();

    public abstract void goBack();

    public abstract boolean canGoForward();

    public abstract void goForward();

    public abstract boolean isLoading();

    public abstract void onPause();

    public abstract void onResume();

    public abstract void pauseTimers();

    public abstract void resumeTimers();

    public abstract void stopLoading();

    public abstract String getUserAgentString();

    public abstract boolean isDesktopUserAgent();

    public abstract void setUseDesktopUserAgent(boolean useDesktop,
                                                boolean reloadOnChange);

    /**
     * Takes the whole params object, so headers such as the DNT entry added by Tab travel with the
     * URL.
     */
    public abstract void loadUrl(LoadUrlParams loadUrlParams);

    public abstract void reload();

    public abstract int getSecurityLevel();

    public abstract Bitmap getFavicon();

    public abstract String getTitle();

    public abstract String getUrl();

    public abstract void setSwipeRefresh(boolean enable);

    public abstract void setForceZoom(boolean enabled);

    public abstract boolean canScroll();

    public abstract void clearFormData();

    // Find On Page
    public abstract void setFindListener(FindListener listener);

    public abstract void findNext(boolean forward);

    public abstract void clearFindMatches();

    public abstract void findString(String searchString);

    public abstract View getView();

    public abstract View getProviderView();

    public abstract void destroy();

    /**
     * The result is delivered through the callback rather than returned.
     */
    public abstract void saveWebArchive(String filename, boolean autoName,
                                        ResultCallback<String> callback);

    public abstract void showResourceView(boolean show);

    public abstract void onUploadResult(int requestCode, int resultCode, Intent data);

    public abstract int getType();
}
