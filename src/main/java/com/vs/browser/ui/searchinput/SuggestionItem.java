package com.vs.browser.ui.searchinput;

/**
 * One row of the search panel's list: a search history keyword (type 3), a suggested keyword from
 * the search engine (type 4), or a title with a subtitle (other types).
 */
public class SuggestionItem {

    private final String title;
    private final String subtitle;
    /**
     * The type is fixed at construction. The adapter checks only for 3 and 4, and any other value
     * shows a subtitle.
     */
    private final int type;

    public SuggestionItem(String title, String subtitle, int type) {
        this.title = title;
        this.subtitle = subtitle;
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public int getType() {
        return type;
    }
}
