/*
 * Injects JavaScript into a WebEngine page to control zooming. One method appends a viewport meta
 * tag. The other loads a raw resource script once, caches it in a static field, and calls that
 * script's removeViewPort function.
 */
package com.vs.browser.core.impl.forceroom;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.ValueCallback;

import com.vs.common.util.BitmapUtils;
import com.vs.browser.core.apis.WebEngine;
import com.vs.browser.core.R;

public class ViewportHelper {

    private static String forceZoomScript = null;

    public static void setInitialViewport(Context context, final WebEngine webView) {
        // The meta tag is added only when document exists and the page has at least one head
        // element; nothing checks for an earlier tag with the same id.
        String js = "if(document){var meta=document.createElement(\"meta\");meta.id=\"pure_custom_meta\";" +
                "meta.setAttribute('name','viewport');" +
                "meta.setAttribute('content','minimum-scale=0.1, initial-scale=0.1, maximum-scale=10, user-scalable=yes');" +
                "var o=document.getElementsByTagName(\"head\");if(o.length>0&&o[0].appendChild(meta)){}}";
        webView.evaluateJavascript(js, false, null);
    }


    public static void setForceZoom(Context context, final WebEngine webView, boolean enabled) {
        if (enabled) {
            // The resource is read on the first enable and reused afterwards; an empty read result
            // is retried on the next call.
            if (TextUtils.isEmpty(forceZoomScript)) {
                forceZoomScript = BitmapUtils.readResourceText(context, R.raw.force_zoom_in);
            }
            // removeViewPort(true) runs only from the callback, after the resource script has been
            // evaluated and has had the chance to define it.
            webView.evaluateJavascript(forceZoomScript, true, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    webView.evaluateJavascript("removeViewPort(true);", true);
                }
            });
        } else {
            // Disabling loads no script, so removeViewPort(false) depends on the page having
            // received the resource script from an earlier enable.
            webView.evaluateJavascript("removeViewPort(false);", true);
        }
    }

}
