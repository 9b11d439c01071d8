/*
 * Helpers for video URLs. They test for the one excluded host and decide whether a MIME type or
 * string marks a video stream. They also pull a file extension from a URL path and rewrite one
 * host's URLs.
 */
package com.vs.browser.core.impl.sniffer;

import java.util.regex.Pattern;

import com.vs.browser.downloadprovider.util.DownloadChecker;

public class VideoUrlUtils {

    private static String cachedSnifferUrl = "";
    private static String cachedSnifferMime = "";
    private static final Object lock = new Object();

    private static final String[] videoHosts = {
            "youtube.com"
    };

    public static boolean isYoutubeUrl(String url) {
        return url != null && url.contains(videoHosts[0]);
    }

    public static boolean isVideoStream(String mime, String url) {
        // This test runs first, so any argument containing "ts" returns false even with a video
        // MIME type.
        if (url != null && url.contains("ts")) {
            return false;
        }
        return (mime != null && mime.startsWith("video/")) || (url != null && url.contains("m3u8"));
    }

    public static String getFileExtension(String url) {
        String extension = "";
        // A URL that is not downloadable returns "" without parsing.
        if (DownloadChecker.isDownloadable(url)) {
            int pos = url.lastIndexOf('#');
            if(pos > 0) {
                url = url.substring(0, pos);
            }
            pos = url.lastIndexOf('?');
            if (pos > 0) {
                url = url.substring(0, pos);
            }
            pos = url.lastIndexOf('/');
            String file;
            if (pos >= 0) {
                file = url.substring(pos + 1);
            } else {
                file = url;
            }
            // The name must consist only of allowed characters, so "my clip.mp4" with its space
            // yields "". A valid name without a dot also yields "".
            if (!file.isEmpty() && Pattern.matches(getFileNamePattern(url), file)) {
                pos = file.lastIndexOf('.');
                if (pos >= 0) {
                    extension = file.substring(pos + 1);
                }
            }
        }
        return extension;
    }

    public static String fixBravoTubeUrl(String url) {
        if (url.contains("bravotube.net")) {
            // Removes the slash before the query on that host, so "/video/?id=1" becomes
            // "/video?id=1".
            return url.replace("/?", "?");
        }
        return url;
    }

    private static String getFileNamePattern(String url) {
        if (url.contains("imdb.com")) {
            // file names on imdb.com may also contain '@'
            return "[a-zA-Z_0-9\\.\\-\\(\\)\\%\\@]+";
        } else {
            return "[a-zA-Z_0-9\\.\\-\\(\\)\\%]+";
        }
    }

}
