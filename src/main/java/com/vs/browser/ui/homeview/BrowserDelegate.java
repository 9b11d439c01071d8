/*
 * Callbacks from home screen widgets to the hosting browser: search engine and input, tab opening,
 * edit mode, menu and multi-window.
 */
package com.vs.browser.ui.homeview;

public interface BrowserDelegate {
    void onSearchEngineChanged();
    void showSearchInputView(String content);
    void onAddNewTab();
    void onOpenInBackground(String url);
    void onOpenInNewTab(String url);
    void onEditModeChanged(boolean editMode);
    void onShowPopupMenu();
    void onShowMultiWindow();
    void onHideMultiWindow();
}
