package com.vs.browser;

import android.app.Application;

import com.vs.browser.dataprovider.DataManager;
import com.vs.browser.downloadprovider.util.DownloadConfig;

/**
 * Sets up the process-wide data before any screen starts.
 */
public class BrowserApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Two different DataManager classes, the app's and the core's. Both are set up before any
        // activity starts.
        DataManager.init(this);
        com.vs.browser.core.db.DataManager.init(this);
        DownloadConfig.init(this);
    }
}
