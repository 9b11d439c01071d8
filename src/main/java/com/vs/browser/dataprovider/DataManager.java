/*
 * Holds the app-wide singleton that owns the settings, database manager, search engine, platform
 * info, theme store and local storage. init builds everything except local storage eagerly, in
 * constructor order. Callers reach each part through getInstance().
 */
package com.vs.browser.dataprovider;

import android.content.Context;

import com.vs.browser.dataprovider.settings.UiSettings;
import com.vs.browser.dataprovider.settings.UiSettingsImpl;
import com.vs.browser.dataprovider.theme.ThemeStore;
import com.vs.browser.dataprovider.theme.ThemeStoreImpl;
import com.vs.browser.dataprovider.storage.LocalStorage;
import com.vs.browser.dataprovider.storage.LocalStorageImpl;
import com.vs.browser.dataprovider.platform.PlatformInfo;
import com.vs.browser.dataprovider.platform.PlatformInfoImpl;
import com.vs.browser.dataprovider.searchengine.SearchEngineImpl;
import com.vs.browser.dataprovider.searchengine.SearchEngineManager;

public class DataManager {

    private LocalStorage storage;
    private UiSettings settings;
    private com.vs.browser.database.DataManager databaseManager;
    private Context context;
    private SearchEngineManager searchEngine;
    private PlatformInfo platformInfo;
    private ThemeStore themeStore;

    /**
     * Null until init runs, so getInstance() returns null if it is called earlier.
     */
    private static DataManager instance = null;

    /**
     * The database manager must exist before ThemeStoreImpl, which reads and seeds themes through
     * it. Nothing built here may call getInstance(), because instance is assigned only after this
     * constructor returns.
     */
    private DataManager(Context context) {
        this.context = context;
        settings = new UiSettingsImpl(context);
        databaseManager = new com.vs.browser.database.DataManager(context);
        searchEngine = new SearchEngineImpl(this.context);
        platformInfo = new PlatformInfoImpl(this.context);

        themeStore = new ThemeStoreImpl(this.context,databaseManager);
    }

    public static DataManager getInstance() {
        return instance;
    }

    /**
     * Builds the hub for the given context (the Application's start); a later start replaces it.
     */
    public static void init(Context context) {
        // Objects from an earlier instance keep whatever parts they already obtained.
        instance = new DataManager(context);
    }

    public UiSettings getSettings() {
        return settings;
    }

    public com.vs.browser.database.DataManager getDatabaseManager() {
        return databaseManager;
    }

    public SearchEngineManager getSearchEngine() {
        return searchEngine;
    }

    public PlatformInfo getPlatformInfo() {
        return platformInfo;
    }

    /**
     * Created on first call and reused afterwards.
     */
    public LocalStorage getStorage() {
        if (storage == null)
            storage = new LocalStorageImpl(context);
        return storage;
    }

    public ThemeStore getThemeStore(){
        return themeStore;
    }

}
