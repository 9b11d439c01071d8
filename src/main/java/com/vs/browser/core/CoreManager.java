package com.vs.browser.core;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.GeolocationPermissions;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewDatabase;

import com.vs.browser.core.androidwebview.AndroidEngineFactory;
import com.vs.browser.core.apis.EngineFactory;
import com.vs.browser.core.apis.BrowsingDataCleaner;
import com.vs.browser.core.db.DataManager;
import com.vs.browser.core.impl.adblock.AdblockManager;
import com.vs.browser.core.impl.settings.BrowserWebSettings;
import com.vs.browser.core.impl.settings.IWebSettings;
import com.vs.browser.core.impl.tabmodel.TabManager;
import com.vs.browser.core.impl.tabmodel.TabModelSelector;

/**
 * Entry point of the browser core: creates the settings, the ad blocker and the engine factory
 * once, and the tab model of the activity that shows the tabs.
 */
public class CoreManager {

    private static CoreManager instance;

    private Context context;

    private EngineFactory webEngineFactory;

    private BrowsingDataCleaner dataCleaner;

    private DataStore dataStore;

    private BrowserSettings browserSettings;

    private TabModelSelector tabModelSelector;

    private CoreManager() {
    }

    /**
     * Created lazily. Synchronized so concurrent first calls still share one instance.
     */
    public static synchronized CoreManager getInstance() {
        if (instance == null) {
            instance = new CoreManager();
        }
        return instance;
    }

    /**
     * The first call for an Application sets up the settings, the ad blocker and the engine
     * factory. A call with an Activity also makes a new tab model for it (replacing an older one).
     * flags is unused.
     */
    public void init(Context context, int flags) {
        // Comparing application contexts runs the setup once per process. Later calls from
        // activities skip it.
        if (this.context != context.getApplicationContext()) {
            this.context = context.getApplicationContext();
            // Must be created here, because getWebSettings only peeks and returns whatever exists.
            BrowserWebSettings.getInstance(this.context);
            AdblockManager.getInstance().init(this.context);
            webEngineFactory = new AndroidEngineFactory();
            dataCleaner = new WebDataCleaner(this.context);
            dataStore = new DataStore();
            browserSettings = new BrowserSettings();
        }
        if (context instanceof Activity) {
            // The previous activity's tab model is destroyed before the new one replaces it.
            if (tabModelSelector != null) {
                tabModelSelector.destroy();
            }
            tabModelSelector = new TabModelSelector((Activity) context);
        }
    }

    /** Destroys the tab model and its tabs. */
    public void destroy() {
        if (tabModelSelector != null) {
            tabModelSelector.destroy();
            // After destroy, getTabModelSelector and getTabManager return null until an Activity
            // calls init again.
            tabModelSelector = null;
        }
    }

    public TabModelSelector getTabModelSelector() {
        return tabModelSelector;
    }

    public TabManager getTabManager() {
        // The same object as getTabModelSelector, seen through its TabManager type.
        return tabModelSelector;
    }

    public IWebSettings getWebSettings() {
        return BrowserWebSettings.peekInstance();
    }

    public BrowserSettings getBrowserSettings() {
        return browserSettings;
    }

    public EngineFactory getWebEngineFactory() {
        return webEngineFactory;
    }

    /**
     * The steps of "clear browsing data" (SettingsActivity.showClearDataDialog).
     */
    public BrowsingDataCleaner getDataCleaner() {
        return dataCleaner;
    }

    public DataStore getDataStore() {
        return dataStore;
    }

    public CookieManager getCookieManager() {
        return CookieManager.getInstance();
    }

    /**
     * Browser-wide flags read by the search screens.
     */
    public class BrowserSettings {

        public boolean isIncognito() {
            IWebSettings settings = getWebSettings();
            // false when the web settings have not been created yet.
            return settings != null && settings.isIncognitoMode();
        }
    }

    /**
     * The pages' stored site data: web storage (local storage, databases) and the location
     * permissions given to sites.
     */
    public static class DataStore {

        public void clear() {
            // Removes web storage for every origin, then every site's stored location permission.
            WebStorage.getInstance().deleteAllData();
            GeolocationPermissions.getInstance().clearAll();
        }
    }

    /**
     * The clear-data steps over the WebView stores. Dialog item 0 clears history; 1 the cache;
     * 2 form data and saved passwords; 3 session cookies, all cookies, then writes the cookie
     * store out.
     */
    private static class WebDataCleaner implements BrowsingDataCleaner {

        private final Context context;

        WebDataCleaner(Context context) {
            this.context = context;
        }

        @Override
        public void clearHistory() {
            DataManager.getInstance().clearHistory();
        }

        @Override
        public void clearCache() {
            // The cache is shared by every WebView of the app, so any WebView can clear it.
            WebView webView = new WebView(context);
            // true also deletes the disk cache, not only the in-memory one.
            webView.clearCache(true);
            webView.destroy();
        }

        @Override
        public void clearFormDataAndPasswords() {
            WebViewDatabase database = WebViewDatabase.getInstance(context);
            database.clearFormData();
            database.clearHttpAuthUsernamePassword();
            database.clearUsernamePassword();
        }

        @Override
        public void clearSessionCookies() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // A null callback leaves the removal asynchronous, with no notice of when it ends.
                CookieManager.getInstance().removeSessionCookies(null);
            } else {
                CookieManager.getInstance().removeSessionCookie();
            }
        }

        @Override
        public void clearAllCookies() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // A null callback leaves the removal asynchronous, with no notice of when it ends.
                CookieManager.getInstance().removeAllCookies(null);
            } else {
                CookieManager.getInstance().removeAllCookie();
            }
        }

        @Override
        public void flushCookies() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Writes the in-memory cookies to disk. Older versions need CookieSyncManager
                // created before sync.
                CookieManager.getInstance().flush();
            } else {
                CookieSyncManager.createInstance(context).sync();
            }
        }
    }
}
