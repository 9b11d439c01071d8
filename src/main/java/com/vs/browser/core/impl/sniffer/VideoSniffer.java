/*
 * Injects a video-detecting script into pages and filters the URLs it reports. A URL that passes
 * isVideoStream and is not on the excluded host is wrapped in a SniffedMedia and handed to the
 * fetcher, unless the list already holds it.
 */
package com.vs.browser.core.impl.sniffer;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.vs.common.util.BitmapUtils;
import com.vs.browser.core.R;
import com.vs.browser.core.apis.WebEngine;

public class VideoSniffer {

    private static String snifferScript = null;

    public static void injectSniffer(Context context, final WebEngine webView) {
        if (TextUtils.isEmpty(snifferScript)) {
            // The script is read once and cached; an empty read result is retried on the next
            // call.
            snifferScript = BitmapUtils.readResourceText(context, R.raw.video_sniffer);
        }
        webView.evaluateJavascript(snifferScript, true);
    }

    public static void sniffUrl(String pageUrl, String pageTitle, String videoUrl) {
        try {
            // The extension and MIME type come from the corrected URL, but the media keeps the
            // original videoUrl.
            String correctedUrl = VideoUrlUtils.fixBravoTubeUrl(videoUrl);
            String extension = VideoUrlUtils.getFileExtension(correctedUrl);
            String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            // The extension, not the URL, is passed as isVideoStream's second argument; for
            // ".../list.m3u8" it is "m3u8", which passes even when no MIME type is found.
            if (VideoUrlUtils.isVideoStream(mime, extension) && !VideoUrlUtils.isYoutubeUrl(videoUrl)) {
                SniffedMedia media = new SniffedMedia(pageUrl, pageTitle, 0, videoUrl, mime);
                // This is only a quick skip; the fetcher's add checks again under the lock.
                if (!SniffedMediaList.contains(videoUrl)) {
                    SniffedMediaFetcher.fetchFileInfo(media);
                }
            }
        } catch (Exception e) {
            // Any exception is printed and the URL is dropped.
            e.printStackTrace();
        }
    }

}
