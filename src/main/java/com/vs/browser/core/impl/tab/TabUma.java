package com.vs.browser.core.impl.tab;

/**
 * How a tab came to life.
 */
public class TabUma {

    /**
     * Whether the tab started in the foreground, in the background, or from saved state.
     */
    public enum TabCreationState {
        LIVE_IN_FOREGROUND,
        LIVE_IN_BACKGROUND,
        FROZEN_ON_RESTORE
    }
}
