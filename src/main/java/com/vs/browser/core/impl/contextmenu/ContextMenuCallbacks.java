package com.vs.browser.core.impl.contextmenu;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.Toast;

import com.vs.browser.core.R;
import com.vs.browser.core.apis.WebEngine;
import com.vs.browser.core.impl.adblock.AdblockManager;
import com.vs.browser.core.impl.download.DownloadHelper;
import com.vs.browser.core.impl.tab.Tab;
import com.vs.browser.core.impl.tabmodel.TabModel;
import com.vs.common.util.ShareUtils;

/**
 * The actions of the long-press menu, run on the page's tab and engine.
 */
public class ContextMenuCallbacks {
    private final Tab tab;
    private final WebEngine engine;
    private final Activity activity;

    public ContextMenuCallbacks(Tab tab, WebEngine engine, Activity activity) {
        this.tab = tab;
        this.engine = engine;
        this.activity = activity;
    }

    public void openInNewTab(String url) {
        openTab(url, TabModel.TabLaunchType.FROM_LONGPRESS_FOREGROUND);
    }

    public void openInBackground(String url) {
        openTab(url, TabModel.TabLaunchType.FROM_LONGPRESS_BACKGROUND);
    }

    private void openTab(String url, TabModel.TabLaunchType type) {
        // A tab not yet attached to a model opens nothing.
        if (tab != null && tab.getTabModel() != null) {
            // The new tab is opened in the same incognito mode as this one.
            tab.getTabModel().openNewTab(url, type, tab, tab.isIncognito());
        }
    }

    public void copyLink(String url) {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The URL serves as both the clip's label and its text.
        clipboard.setPrimaryClip(ClipData.newPlainText(url, url));
        Toast.makeText(activity, R.string.ctx_link_copied, Toast.LENGTH_SHORT).show();
    }

    public void share(String title, String url) {
        ShareUtils.shareUrl(activity, title, url, activity.getString(R.string.ctx_share));
    }

    /**
     * Saves the image through the download sheet, with the page as the referer.
     */
    public void saveImage(String imageUrl, String pageUrl) {
        // The request carries the engine's current user agent string.
        DownloadHelper.startDownload(activity, imageUrl, engine.getSettings().getUserAgentString(),
                null, null, 0, pageUrl);
    }

    /**
     * Removes the pressed element (found by its link and image URLs) and keeps it hidden on later
     * visits to the site.
     */
    public void markAd(String linkUrl, String imageUrl) {
        // The current time is passed along with the element's URLs.
        AdblockManager.getInstance().removeAd(engine, linkUrl, imageUrl, System.currentTimeMillis());
    }
}
