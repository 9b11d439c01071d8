package com.vs.browser.core.impl.tab;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import com.vs.browser.core.impl.newtab.NewTabPage;
import com.vs.browser.core.impl.tabmodel.TabManager;
import com.vs.browser.core.impl.view.KWebPage;

public class TabFactory {

    // -1 for an empty url, 1 for the new tab page, 2 for a web page
    public static int getTabType(String url) {
        if (TextUtils.isEmpty(url)) {
            return -1;
        }

        String host = Uri.parse(url).getHost();
        if ("newtab".equals(host)) {
            return 1;
        } else {
            return 2;
        }
    }

    private static NewTabPage createStartPage(Activity activity, Tab tab) {
        return new NewTabPage(activity.getApplicationContext(),
                tab.isIncognito());
    }


    public static TabContent createTab(LoadUrlParams loadUrlParams, Tab tab, TabManager tabModel, Activity activity) {
        String url = loadUrlParams.getUrl();
        int type = getTabType(url);
        TabContent tabContent = null;
        // Type -1 matches no case, so null is returned.
        switch (type) {
            case 1:
                tabContent = createStartPage(activity, tab);
                break;
            case 2:
                if ("v://newwindow/".equals(url)) {
                    // This clears the URL on the caller's own params object.
                    loadUrlParams.setUrl("");
                }

                tabContent = createWebPage(null , loadUrlParams, activity, tab);
                break;

        }
        return tabContent;
    }

    public static TabContent createTabForUrl(String url, Tab tab, TabManager tabModel , Activity activity) {
        int type = getTabType(url);
        TabContent tabContent = null;
        switch (type) {
            case 1:
                tabContent = createStartPage(activity, tab);
                break;
            case 2:
                 if ("v://newwindow/".equals(url)) {
                     url = "";
                 }
                tabContent = createPlainWebPage(null, url, activity, tab);
                break;

        }

        return tabContent;
    }

    private static KWebPage createWebPage(String originalTitle, LoadUrlParams loadUrlParams, Activity activity, Tab tab) {
        KWebPage webPage = new KWebPage(activity);
        webPage.init(originalTitle, loadUrlParams, activity, tab, false);
        return webPage;
    }

    /**
     * Public variant whose init call passes true where the private builders pass false.
     */
    public static KWebPage createWebPageFromUrl(String originalTitle, String url, Activity activity, Tab tab) {
        KWebPage webPage = new KWebPage(activity);
        webPage.init(originalTitle, url, activity, tab, true);
        return webPage;
    }

    private static KWebPage createPlainWebPage(String originalTitle, String url, Activity activity, Tab tab) {
        KWebPage webPage = new KWebPage(activity);
        webPage.init(originalTitle, url, activity, tab, false);
        return webPage;
    }
}
