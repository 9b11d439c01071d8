package com.vs.browser.downloadprovider.helper;

import android.content.Context;

import com.vs.browser.downloadprovider.util.DownloadHelper;

/**
 * Plays a sniffed media URL in an installed player.
 */
public class MediaPlayHelper {

    /**
     * Every MIME type goes to DownloadHelper.playVideo unchanged.
     */
    public static void play(Context context, String url, String mimeType) {
        DownloadHelper.playVideo(context, url, mimeType);
    }
}
