/*
 * Callbacks BrowserWebSettings sends to registered listeners when the page color or night mode
 * changes.
 */
package com.vs.browser.core.impl.settings;

public interface WebSettingsListener {
    public void onWebPageColorChanged(String color);

    public void onNightModeChanged(boolean value);
}
