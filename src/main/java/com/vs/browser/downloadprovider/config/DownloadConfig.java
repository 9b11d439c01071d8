/*
 * Forwards to the util package's DownloadConfig to open the download settings screen with the
 * given theme.
 */
package com.vs.browser.downloadprovider.config;

import android.app.Activity;

/**
 * Opens the download settings screen.
 */
public class DownloadConfig {

    public static void show(Activity activity, boolean nightMode) {
        com.vs.browser.downloadprovider.util.DownloadConfig.openDownloadSettings(activity, nightMode);
    }
}
