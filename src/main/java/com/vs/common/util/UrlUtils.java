package com.vs.common.util;

import android.text.TextUtils;
import android.util.Patterns;
import android.webkit.URLUtil;

import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Tells URLs from search words and completes typed addresses.
 */
public class UrlUtils {

    /** Schemes the browser takes as an address; "v:" is its own internal pages (v://newtab/). */
    private static final Pattern KNOWN_SCHEME =
            Pattern.compile("^(https?|ftp|file|about|data|javascript|content|v):", Pattern.CASE_INSENSITIVE);

    /**
     * Whether the text is a complete web address: a URL with a scheme the WebView loads, or a
     * host name with a domain (e.g. "example.com/page").
     */
    public static boolean isValidUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String trimmed = url.trim();
        // "example.com/page" has no scheme and passes only through WEB_URL.
        return URLUtil.isValidUrl(trimmed) || Patterns.WEB_URL.matcher(trimmed).matches();
    }

    public static boolean isHttpsUrl(String url) {
        return url != null && url.trim().toLowerCase(Locale.ROOT).startsWith("https://");
    }

    /**
     * Whether typed text is meant as an address rather than search words: no spaces, and either a
     * known scheme or a host name with a domain.
     */
    public static boolean isUrl(String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        String trimmed = text.trim();
        // Text with a space, e.g. "a b.com", is search words.
        if (trimmed.isEmpty() || trimmed.contains(" ")) {
            return false;
        }
        return KNOWN_SCHEME.matcher(trimmed).find() || Patterns.WEB_URL.matcher(trimmed).matches();
    }

    /**
     * The address ready to load: trimmed, with "http://" added when it has no known scheme.
     */
    public static String fixUrl(String url) {
        if (url == null) {
            return null;
        }
        String trimmed = url.trim();
        if (KNOWN_SCHEME.matcher(trimmed).find()) {
            return trimmed;
        }
        return "http://" + trimmed;
    }
}
