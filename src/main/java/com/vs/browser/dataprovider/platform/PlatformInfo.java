package com.vs.browser.dataprovider.platform;

import com.vs.browser.database.Website;

import java.util.List;

/**
 * The speed-dial websites of the home page.
 */
public interface PlatformInfo {

    /**
     * True when a speed-dial website with this url is already stored.
     */
    boolean isWebsiteExist(String url);

    int getWebsiteCount();

    void insertWebsite(Website website);

    /**
     * Writes back changed websites, e.g. their new sort order.
     */
    void saveWebsites(List<Website> websites);
}
