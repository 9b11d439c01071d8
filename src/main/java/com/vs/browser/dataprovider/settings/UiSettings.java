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

    /**
     * Whether a page download first shows the download sheet; true when nothing is stored.
     */
    boolean isAskBeforeDownload();

    default boolean isMostVisitEnabled() { return isCardMostVisit(); }
    default void setMostVisitEnabled(boolean set) { setCardMostVisit(set); }
    default boolean isShowMostVisit() { return isCardMostVisit(); }
    default void setShowMostVisit(boolean set) { setCardMostVisit(set); }
    default String getSearchEngineName() { return getSearchEngine(); }
    default void setSearchEngineName(String name) { setSearchEngine(name); }
    default String getThemeName() { return getTheme(); }
    default void setThemeName(String theme) { setTheme(theme); }
    default Integer[] getClearDataSelection() { return getClearDataSelects(); }
    default void setClearDataSelection(Integer[] selection) { setClearDataSelects(selection); }
    default String getTranslateLanguage() { return getTransLanguage(); }
    default void setTranslateLanguage(String language) { setTransLanguage(language); }
    default boolean isDefaultLayoutMode() { return isDefaultLayout(); }
    default boolean isExitClear() { return isClearHistoryOnExit(); }
    default void setExitClear(boolean set) { setClearHistoryOnExit(set); }
    default boolean isRestoreTabs() { return isRestoreTabOnStart(); }
    default void setRestoreTabs(boolean set) { setRestoreTabOnStart(set); }
    default boolean isFullScreen() { return isFullscreen(); }
    default void setFullScreen(boolean set) { setFullscreen(set); }
    default void restoreDefaults() { clearAll(); }

}
