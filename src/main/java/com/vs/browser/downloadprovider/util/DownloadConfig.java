/*
 * Static glue between the app and the OkGo/OkDownload engine. init() sets up Settings and the
 * engine on a background task. The setters update the live engine and the stored Settings
 * together, isDownloading() queries the engine's download table, and the remaining methods open
 * the download manager or settings screens with the night-mode flag.
 */
package com.vs.browser.downloadprovider.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.db.DownloadManager;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.utils.OkLogger;
import com.lzy.okserver.OkDownload;
import com.vs.base.http.HttpClientProvider;
import com.vs.base.thread.TaskExecutor;
import com.vs.base.util.FileUtils;
import com.vs.browser.downloadprovider.DownloadManagerActivity;
import com.vs.browser.downloadprovider.settings.DownloadSettingActivity;
import com.vs.browser.downloadprovider.settings.Settings;

import java.util.List;

public class DownloadConfig {

    public static void init(final Application application){
        // Runs on TaskExecutor, so init() returns before Settings and the engine are configured.
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                //settings
                Settings mSettings = Settings.getInstance();
                // Settings is initialized first, because the thread count and folder below are
                // read from it.
                mSettings.init(application);

                //okgo
                OkGo.getInstance().init(application)
                        .setOkHttpClient(HttpClientProvider.getInstance().getClient());

                OkDownload.getInstance().getThreadPool().setCorePoolSize(mSettings.getThreadCount());
                String downloadPath = mSettings.getDownloadPath();
                // An invalid stored folder is not applied, and OkDownload keeps its own folder.
                if(FileUtils.isValidFolder(downloadPath))
                {
                    OkDownload.getInstance().setFolder(downloadPath);
                }

                // Sets OkGo's progress refresh interval to 1000 milliseconds.
                OkGo.REFRESH_TIME = 1000;

                OkLogger.debug(false);
            }
        });
    }

    public static void setThreadCount(int threadCount){
        // Accepts 0 to 6; any other value becomes 3. Example: 8 gives 3, and 3 is stored in
        // Settings too.
        if(threadCount < 0 || threadCount > 6){
            threadCount = 3;
        }

        OkDownload.getInstance().getThreadPool().setCorePoolSize(threadCount);

        Settings.getInstance().setThreadCount(threadCount);
    }

    public static boolean isDownloading() {
        try {
            // Reads every row whose status is not "5", newest first; the loop returns true on the
            // first WAITING or LOADING row, and any exception returns false.
            List<Progress> data = DownloadManager.getInstance().query(null, "status not in(?)", new String[]{"5"}, null, null, "date DESC", null);
            if (data == null || data.isEmpty()) {
                return false;
            }

            for (Progress progress : data) {
                if (progress.status == Progress.WAITING || progress.status == Progress.LOADING) {
                    return true;
                }
            }
        } catch (Exception e) {
        }

        return false;
    }

    public static void openDownloadManager(Context context, Intent intent, boolean nightMode) {
        // Reuses the caller's intent, so its extras reach the download manager with nightMode
        // added.
        intent.setClass(context, DownloadManagerActivity.class);
        intent.putExtra("nightMode", nightMode);

        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void showDownloads(Context context, int selectedPage, boolean nightMode) {
        Intent intent = new Intent(context, DownloadManagerActivity.class);
        intent.putExtra("nightMode", nightMode);
        // selectedPage picks the page the download manager opens on; DownloadDialog passes 0.
        intent.putExtra("selectedPage", selectedPage);

        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void openDownloadSettings(Context context, boolean nightMode) {
        // Unlike the two methods above, no NEW_TASK flag is added here.
        Intent intent = new Intent(context, DownloadSettingActivity.class);
        intent.putExtra("nightMode", nightMode);
        context.startActivity(intent);
    }

    /**
     * Updates the live engine and the persisted setting together, without the folder check used in
     * init.
     */
    public static void setDownloadFolder(String savePath) {
        OkDownload.getInstance().setFolder(savePath);
        Settings.getInstance().setDownloadPath(savePath);
    }

}
