package com.vs.browser.dataprovider.settings;

/**
 * Reads and writes user interface preferences; each getter returns a fixed default when nothing is
 * stored.
 */
public interface UiSettings {

    boolean isFirstLaunch();
    boolean isDefaultLayout();
    boolean isAutoHideToolbar();
    boolean isRestoreTabOnStart();
    boolean isCardMostVisit();
    boolean isSlideBack();
    boolean isFullscreen();
    boolean isClearHistoryOnExit();
    boolean isNightMode();

    /**
     * Always in the range 0 to 2.
     */
    int getRotation();

    String getSearchEngine();
    String getTheme();
    String getTransLanguage();

    /**
     * Falls back to {0, 1} when nothing valid is stored.
     */
    Integer[] getClearDataSelects();

    void setLayoutMode(int layoutMode);
    void setSearchEngine(String searchEngine);
    void setClearHistoryOnExit(boolean clearHistoryOnExit);
    void setClearDataSelects(Integer[] clearDataSelects);
    void setRotation(int rotation);
    void setTransLanguage(String language);
    void setRestoreTabOnStart(boolean restoreTabOnStart);
    void setTheme(String theme);
    void setNightMode(boolean nightMode);
    void setAutoHideToolbar(boolean set);
    void setSlideBack(boolean set);
    void setCardMostVisit(boolean set);
    void setFullscreen(boolean set);

    /**
     * Removes every stored preference, not just the ones listed here.
     */
    void clearAll();

}
