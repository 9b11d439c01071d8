/*
 * Represents the new-tab page as a tab whose title, favicon, thumbnail and provider view are
 * static, so every instance shares them. Callers set the title and view through static setters and
 * free the shared resources with releaseResources. Only the URL and the private flag belong to
 * each instance.
 */
package com.vs.browser.core.impl.newtab;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

public class NewTabPage extends EmptyTab {

    private static String title;
    private static Bitmap favicon;
    private static View providerView;
    private static Bitmap thumbnail;
    private String url;
    private boolean privateMode;

    public NewTabPage(Context context, boolean privateMode) {
        this.privateMode = privateMode;
        url = "v://newtab/";
    }

    public static void releaseResources() {
        // Each bitmap is recycled only if it is set and not yet recycled, and then its reference
        // is dropped; the title is kept.
        if (thumbnail != null && !thumbnail.isRecycled()) {
            thumbnail.recycle();
            thumbnail = null;
        }
        if (favicon != null && !favicon.isRecycled()) {
            favicon.recycle();
            favicon = null;
        }
        providerView = null;
    }

    public static void setProviderView(View view) {
        providerView = view;
    }

    public static void setTitle(String value) {
        title = value;
    }

    @Override
    public View getProviderView() {
        return providerView;
    }

    @Override
    public View getView() {
        // Both view getters return the same shared provider view.
        return providerView;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public int getType() {
        return 1;
    }

    /**
     * Destroying one tab leaves the shared statics untouched; only releaseResources frees them.
     */
    @Override
    public void destroy() {

    }

}
