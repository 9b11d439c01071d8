package com.vs.browser.ui.popupmenu;

import android.net.Uri;

/**
 * Builds the address of the page translation service for a page.
 */
public class TranslateUtils {
    private static final String TRANSLATE_URL = "https://translate.google.com/translate";

    /**
     * @param language the target language code, e.g. "en" or "zh-CN"
     * @param url      the page to translate
     */
    public static String getTranslateUrl(String language, String url) {
        // sl=auto leaves the source language to the service. appendQueryParameter encodes the page
        // URL, so its own query and fragment stay inside the u parameter.
        return Uri.parse(TRANSLATE_URL).buildUpon()
                .appendQueryParameter("sl", "auto")
                .appendQueryParameter("tl", language)
                .appendQueryParameter("u", url)
                .build().toString();
    }
}
