package com.vs.browser.ui.searchinput.suggestion;

import com.vs.browser.ui.searchinput.SuggestionItem;

import java.util.ArrayList;

/**
 * Receives the suggestions a SuggestionLoader fetched; always called on the main thread.
 */
public interface SuggestionView {
    /**
     * The server's keywords in their order; the list may be empty.
     */
    void showSuggestions(ArrayList<SuggestionItem> entries);
}
