/*
 * Answers the speed-dial website calls by forwarding each one to the database manager, which db()
 * looks up again on every call instead of keeping it.
 */
package com.vs.browser.dataprovider.platform;

import android.content.Context;

import com.vs.browser.database.Website;
import com.vs.browser.dataprovider.DataManager;

import java.util.List;

/**
 * Built inside the DataManager constructor, so the database is reached through
 * DataManager.getInstance() only when a method runs.
 */
public class PlatformInfoImpl implements PlatformInfo {

    public PlatformInfoImpl(Context context) {
    }

    /**
     * Fetched per call rather than in the constructor, so the lookup happens after the DataManager
     * constructor has finished.
     */
    private com.vs.browser.database.DataManager db() {
        return DataManager.getInstance().getDatabaseManager();
    }

    @Override
    public boolean isWebsiteExist(String url) {
        return db().hasWebsite(url);
    }

    @Override
    public int getWebsiteCount() {
        // Loads every website just to count them, so the cost grows with the list.
        return db().getWebsites().size();
    }

    @Override
    public void insertWebsite(Website website) {
        db().insertWebsite(website);
    }

    @Override
    public void saveWebsites(List<Website> websites) {
        db().updateWebsites(websites);
    }
}
