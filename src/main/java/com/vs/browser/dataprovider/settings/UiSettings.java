/*
 * Declares the UI preferences the browser reads and writes: feature toggles, layout, rotation,
 * search engine, theme, translation language and which data to clear.
 */
package com.vs.browser.dataprovider.settings;

public interface UiSettings {

    /**
     * True only on the first run after the app's data was empty, not after an upgrade.
     */
    boolean isFirstLaunch();
    boolean isDefaultLayout();
    boolean isAutoHideToolbar();
    boolean isRestoreTabOnStart();
    boolean isMostVisitEnabled();
    boolean isSlideBack();
    boolean isFullScreen();
    boolean isClearHistoryOnExit();
    boolean isNightMode();

    /**
     * The implementation returns values 0 to 2 only.
     */
    int getRotation();

    String getSearchEngineName();
    String getTheme();
    String getTranslateLanguage();

    /**
     * The implementation returns {0,1} when nothing valid is stored.
     */
    Integer[] getClearDataSelection();

    void setLayoutMode(int layoutMode);
    void setSearchEngineName(String searchEngine);
    void setClearHistoryOnExit(boolean clearHistoryOnExit);
    void setClearDataSelection(Integer[] clearDataSelects);
    void setRotation(int rotation);
    void setTranslateLanguage(String language);
    void setRestoreTabOnStart(boolean restoreTabOnStart);
    void setTheme(String theme);
    void setNightMode(boolean nightMode);
    void setAutoHideToolbar(boolean set);
    void setSlideBack(boolean set);
    void setMostVisitEnabled(boolean set);
    void setFullScreen(boolean set);

    void clearAll();

    /**
     * Whether a page download first shows the download sheet; true when nothing is stored.
     */
    boolean isAskBeforeDownload();

}
