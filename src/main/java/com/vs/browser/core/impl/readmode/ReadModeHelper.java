/*
 * Switches a page to read mode by evaluating the cached read-mode resource script followed by a
 * call to its pure_readmode function with the given image string.
 */
package com.vs.browser.core.impl.readmode;

import android.content.Context;
import android.text.TextUtils;

import com.vs.common.util.BitmapUtils;
import com.vs.browser.core.apis.WebEngine;
import com.vs.browser.core.R;

public class ReadModeHelper {

    private static String readModeScript = null;

    public static void enableReadMode(Context context, final WebEngine webView, String image) {
        if (TextUtils.isEmpty(readModeScript)) {
            readModeScript = BitmapUtils.readResourceText(context, R.raw.readmode);
        }
        // Builds on a copy of the cached text, so the appended call never becomes part of the
        // cache.
        StringBuilder script = new StringBuilder(readModeScript);
        script.append("pure_readmode(\"").append(image).append("\");");
        webView.evaluateJavascript(script.toString(), true);
    }

}
