package com.vs.browser.dataprovider.storage;

import com.vs.browser.database.WebsiteRes;

/**
 * Looks up locally stored data about sites.
 */
public interface LocalStorage {

    /**
     * The stored icon and color for the site of url, or null when none is known.
     */
    WebsiteRes findWebsiteRes(String url);
}
