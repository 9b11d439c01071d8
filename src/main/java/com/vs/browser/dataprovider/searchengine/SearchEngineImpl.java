/*
 * Holds a fixed list of two engines built in the constructor and turns an engine name plus a
 * keyword into a search URL. List order matters, because the first entry is the fallback for
 * unknown names.
 */
package com.vs.browser.dataprovider.searchengine;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * The built-in engines. Their names are the values UiSettings stores under "search".
 */
public class SearchEngineImpl implements SearchEngineManager {

    private final List<SearchEngine> engines = new ArrayList<>();

    public SearchEngineImpl(Context context) {
        engines.add(new SearchEngine("Google", "https://www.google.com/search?q=%s",
                "assets://searchengine/google_logo.png", "assets://searchengine/google_icon.png"));
        engines.add(new SearchEngine("Baidu", "https://www.baidu.com/s?wd=%s",
                "assets://searchengine/baidu_logo.png", "assets://searchengine/baidu_icon.png"));
    }

    @Override
    public List<SearchEngine> getSearchEngines() {
        return engines;
    }

    @Override
    public SearchEngine findByName(String name) {
        // Exact, case-sensitive match; a null name equals no engine name, so the method returns
        // null.
        for (SearchEngine engine : engines) {
            if (engine.getName().equals(name)) {
                return engine;
            }
        }
        return null;
    }

    @Override
    public String getSearchUrl(String engineName, String keyword) {
        SearchEngine engine = findByName(engineName);
        if (engine == null) {
            // An unknown or null name falls back to the first engine, Google.
            engine = engines.get(0);
        }
        try {
            return engine.getSearchUrl().replace("%s", URLEncoder.encode(keyword, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            // Every Java runtime must support UTF-8, so this branch is not expected to run.
            throw new IllegalStateException(e);
        }
    }
}
