/*
 * Keeps the download preferences in a private SharedPreferences file called "download_settings",
 * behind one shared instance. init must run before any setter, because the setters use prefs
 * directly. The getters fall back to defaults while prefs is null: the public Downloads folder
 * plus "/", 3 threads, external downloader off and records on. restoreDefaults clears the file and
 * pushes the resulting defaults into OkDownload's folder and thread pool.
 */
package com.vs.browser.downloadprovider.settings;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.lzy.okserver.OkDownload;

/**
 * Download preferences: the save folder (always ending with "/"), the number of parallel
 * downloads, the external-downloader switch and whether download records are kept.
 */
public class Settings {
    private static final Settings INSTANCE = new Settings();

    private SharedPreferences prefs;

    public static Settings getInstance() {
        return INSTANCE;
    }

    public void init(Application application) {
        prefs = application.getSharedPreferences("download_settings", Context.MODE_PRIVATE);
    }

    public String getDownloadPath() {
        String path = prefs == null ? null : prefs.getString("download_path", null);
        // The fallback also ends with "/", matching what setDownloadPath stores.
        return path != null ? path : Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/";
    }

    public void setDownloadPath(String path) {
        // A path ending in "Download" is stored as "Download/". apply() writes in the background.
        prefs.edit().putString("download_path", path.endsWith("/") ? path : path + "/").apply();
    }

    public int getThreadCount() {
        return prefs == null ? 3 : prefs.getInt("thread_count", 3);
    }

    public void setThreadCount(int count) {
        prefs.edit().putInt("thread_count", count).apply();
    }

    public boolean useExternalDownloader() {
        return prefs != null && prefs.getBoolean("external_downloader", false);
    }

    public void setUseExternalDownloader(boolean use) {
        prefs.edit().putBoolean("external_downloader", use).apply();
    }

    public boolean isRecordEnabled() {
        return prefs == null || prefs.getBoolean("record", true);
    }

    public void restoreDefaults() {
        if (prefs != null) {
            prefs.edit().clear().apply();
        }
        // After the clear, the getters return their defaults, so OkDownload gets the public
        // Downloads folder and a core pool size of 3.
        OkDownload.getInstance().setFolder(getDownloadPath());
        OkDownload.getInstance().getThreadPool().setCorePoolSize(getThreadCount());
    }
}
