package com.vs.browser.ui.searchinput.suggestion;

/**
 * Fetches search suggestions for a keyword and hands them to a SuggestionView on the main thread.
 */
public interface SuggestionLoader {

    /**
     * Starts loading suggestions for the keyword; a newer load replaces the earlier one.
     */
    void load(String keyword, SuggestionView view);

    /**
     * Drops the running request, if any, so its results never reach the view. Safe when idle.
     */
    void cancel();
}
