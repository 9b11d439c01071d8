package com.vs.browser.dataprovider.searchengine;

/**
 * A web search engine: its name as stored in the settings, its search URL with "%s" where the
 * keyword goes, and two "assets://" images (the home bar logo and the search panel icon).
 */
public class SearchEngine {

    /**
     * SearchEngineImpl.findByName matches this with equals, so it must equal the stored setting
     * exactly, case included.
     */
    private final String name;
    /**
     * Every "%s" in it is replaced by the encoded keyword.
     */
    private final String searchUrl;
    private final String searchLogo;
    private final String searchIcon;

    public SearchEngine(String name, String searchUrl, String searchLogo, String searchIcon) {
        this.name = name;
        this.searchUrl = searchUrl;
        this.searchLogo = searchLogo;
        this.searchIcon = searchIcon;
    }

    public String getName() {
        return name;
    }

    public String getSearchUrl() {
        return searchUrl;
    }

    public String getSearchLogo() {
        return searchLogo;
    }

    public String getSearchIcon() {
        return searchIcon;
    }
}
