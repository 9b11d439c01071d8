/*
 * Starts a file download after checking the URL and storage permission. Without write-storage
 * permission on Android M and later, it stores the download parameters as extras on the calling
 * activity's own intent and asks for the permission instead of downloading. Otherwise it reads the
 * cookies for the URL and either shows a confirmation dialog or starts the download at once, based
 * on the ask-before-download setting.
 */
package com.vs.browser.core.impl.download;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;

import com.vs.browser.core.CoreManager;
import com.vs.browser.dataprovider.DataManager;
import com.vs.browser.downloadprovider.DownloadDialog;
import com.vs.browser.downloadprovider.util.DownloadChecker;
import com.vs.commonview.permission.PermissionHelper;

/**
 * 文件下载帮助类
 */
public class DownloadHelper {
    /**
     * 开始下载
     */
    public static void startDownload(final Context context, final String url, final String userAgent,
                                     final String contentDisposition, final String mimetype, final long contentLength, final String referer) {
        // Invalid URLs are ignored without any message, and every exception is only logged.
        try {
            //验证url
            if (DownloadChecker.isValidUrl(url)) {
                //检查权限
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    // A non-Activity context cannot request permission, so in that case nothing
                    // happens.
                    if (context instanceof Activity) {
                        Activity activity = (Activity)(context);
                        Intent intent = activity.getIntent();
                        // "action" 1 and the keys below keep the parameters on the activity's
                        // intent while the permission request is pending.
                        intent.putExtra("action", 1);
                        intent.putExtra("url", url);
                        intent.putExtra("userAgent", userAgent);
                        intent.putExtra("contentDisposition", contentDisposition);
                        intent.putExtra("mimeType", mimetype);
                        intent.putExtra("contentLength", contentLength);
                        intent.putExtra("Referer", referer);
                        ActivityCompat.requestPermissions(activity,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PermissionHelper.REQUEST_STORAGE);
                    }
                } else {
                    boolean askBeforeDownload = DataManager.getInstance().getSettings().isAskBeforeDownload();
                    // Cookies come from the core cookie manager, so the download is sent with the
                    // browser's session for that URL.
                    String cookies = CoreManager.getInstance().getCookieManager().getCookie(url);
                    DownloadDialog dialog = new DownloadDialog(context, DataManager.getInstance().getSettings().isNightMode());
                    // show asks the user first; start begins the download straight away with the
                    // same arguments.
                    if (askBeforeDownload) {
                        dialog.show(url, userAgent, cookies, contentDisposition, mimetype, contentLength, referer);
                    } else {
                        dialog.start(url, userAgent, cookies, contentDisposition, mimetype, contentLength, referer);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
