package com.vs.browser.dataprovider.searchengine;

import java.util.List;

/**
 * The search engines the user can choose from.
 */
public interface SearchEngineManager {

    /**
     * Order matters: the first entry is the fallback in getSearchUrl.
     */
    List<SearchEngine> getSearchEngines();

    /**
     * Null when no engine has that name.
     */
    SearchEngine findByName(String name);

    /**
     * The URL that searches keyword with the named engine, or with the first engine when the name
     * is unknown.
     */
    String getSearchUrl(String engineName, String keyword);
}
