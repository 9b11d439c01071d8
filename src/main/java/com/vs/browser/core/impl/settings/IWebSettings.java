/*
 * Contract for persisted browser preferences, implemented by BrowserWebSettings: getters read a
 * stored value or its default, and setters store a value and may push it to open pages.
 */
package com.vs.browser.core.impl.settings;

public interface IWebSettings {
    /**
     * The implementation saves a mode as its ordinal and reads it back by position, so reordering
     * or inserting constants changes what already-saved values mean.
     */
    enum BlockImageMode {
        Default,
        BlockImage,
        BlockImageMobileNet
    }

    void setFontSize(int value);

    void setAdBlockCount(long value);

    void setBlockImageMode(BlockImageMode mode);

    void setWebPageColor(String color);

    void setJavaScriptEnabled(boolean flag);

    boolean isJavaScriptEnabled();

    int getFontSize();

    void setUserAgentMode(int value);

    void setAcceptCookies(boolean flag);

    int getUserAgentMode();

    void setOpenLinkMode(int value);

    void setRememberPasswords(boolean flag);

    String getUserAgent();

    void setDoNotTrack(boolean flag);

    String getDesktopUserAgent();

    void setNightMode(boolean flag);

    void setAdBlock(boolean flag);

    boolean isAcceptCookies();

    void setAdBlockHint(boolean flag);

    boolean isRememberPasswords();

    void setIncognitoMode(boolean flag);

    boolean isSaveFormData();

    void setSaveFormData(boolean flag);

    void setForceZoom(boolean flag);

    boolean isDoNotTrack();

    void setPullRefresh(boolean flag);

    boolean isNightMode();

    boolean isAdBlock();

    boolean isAdBlockHint();

    long getAdBlockCount();

    BlockImageMode getBlockImageMode();

    boolean isIncognitoMode();

    String getHomepageUrl();

    String getWebPageColor();

    int getOpenLinkMode();

    boolean isForceZoom();

    boolean isPullRefresh();

    void resetPreferences();
}
