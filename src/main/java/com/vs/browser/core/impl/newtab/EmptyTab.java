/*
 * Gives a TabContent that does nothing: every getter returns an empty string, zero, false or null,
 * and every other method has an empty body, so a subclass overrides only what it needs. The class
 * is package-private, so only classes in this package can extend it.
 */
package com.vs.browser.core.impl.newtab;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

import com.vs.browser.core.apis.FindListener;
import com.vs.browser.core.apis.ResultCallback;
import com.vs.browser.core.impl.tab.LoadUrlParams;
import com.vs.browser.core.impl.tab.TabContent;

class EmptyTab implements TabContent {

    @Override
    public String getUrl() {
        return "";
    }

    @Override
    public String getTitle() {
        return "";
    }

    @Override
    public int getType() {
        // Returns type 0 here; a subclass that overrides getType reports its own value.
        return 0;
    }

    @Override
    public Bitmap getFavicon() {
        // Callers of getFavicon, getProviderView and getView get null from this class and must
        // handle it.
        return null;
    }

    @Override
    public View getProviderView() {
        return null;
    }

    @Override
    public View getView() {
        return null;
    }

    @Override
    public boolean canGoBack() {
        // Both navigation checks report false, and goBack and goForward below do nothing.
        return false;
    }

    @Override
    public boolean canGoForward() {
        return false;
    }

    @Override
    public void goBack() {

    }

    @Override
    public void goForward() {

    }

    @Override
    public void reload() {

    }

    @Override
    public void pauseTimers() {

    }

    @Override
    public void resumeTimers() {

    }

    @Override
    public void showResourceView(boolean show) {

    }

    @Override
    public String getUserAgentString() {
        return "";
    }

    @Override
    public boolean isDesktopUserAgent() {
        return false;
    }

    @Override
    public void setUseDesktopUserAgent(boolean enabled, boolean reload) {

    }

    @Override
    public boolean canScroll() {
        return false;
    }

    /**
     * The params are ignored, so a load request on this tab has no effect.
     */
    @Override
    public void loadUrl(LoadUrlParams params) {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void destroy() {

    }

    @Override
    public void stopLoading() {

    }

    @Override
    public boolean isLoading() {
        return false;
    }

    @Override
    public void setSwipeRefresh(boolean enabled) {

    }

    @Override
    public void setForceZoom(boolean enabled) {

    }

    @Override
    public void saveWebArchive(String filePath, boolean autoName, ResultCallback<String> callback) {

    }

    @Override
    public int getSecurityLevel() {
        // Reports security level 0.
        return 0;
    }

    @Override
    public void clearFormData() {

    }

    @Override
    public void onUploadResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void clearFindMatches() {
    }

    @Override
    public void setFindListener(FindListener findListener) {
    }

    @Override
    public void findString(String query) {
    }

    @Override
    public void findNext(boolean forward) {
    }

}
