/*
 * Turns a page's night mode on or off by evaluating JavaScript. Enabling runs a script read from a
 * raw resource. Disabling runs a built-in script that removes the element with id
 * vs_night_mode_style. Both scripts are built on first use and kept in static fields.
 */
package com.vs.browser.core.impl.nightmode;

import android.content.Context;
import android.text.TextUtils;

import com.vs.common.util.BitmapUtils;
import com.vs.browser.core.apis.WebEngine;
import com.vs.browser.core.R;

public class NightModeHelper {

    private static String nightModeScript = null;
    private static String nightModeOffScript = null;

    private static String getNightModeScript(Context context) {
        // Reads the resource on every call; setNightMode caches the result, so the read repeats
        // only while the cached text is empty.
        return BitmapUtils.readResourceText(context, R.raw.nightmode);
    }

    public static void setNightMode(Context context, final WebEngine webView, boolean enabled) {
        if (enabled) {
            if (TextUtils.isEmpty(nightModeScript)) {
                nightModeScript = getNightModeScript(context);
            }
            webView.evaluateJavascript(nightModeScript, false);
        } else {
            if (TextUtils.isEmpty(nightModeOffScript)) {
                // The off script is an immediately invoked function, so its variable stays local,
                // and it does nothing when the style element is absent.
                StringBuilder script = new StringBuilder("javascript:");
                script.append("(function(){");
                script.append("var css=document.getElementById('vs_night_mode_style');");
                script.append("if(css){");
                script.append("css.parentNode.removeChild(css);");
                script.append("}");
                script.append("})();");
                nightModeOffScript = script.toString();
            }
            webView.evaluateJavascript(nightModeOffScript, false);
        }
    }
}
