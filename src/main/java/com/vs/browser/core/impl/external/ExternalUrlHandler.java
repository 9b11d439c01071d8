package com.vs.browser.core.impl.external;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import java.net.URISyntaxException;

/**
 * Opens a URL that the browser does not load itself (e.g. "tel:", "mailto:", "market:" or an
 * "intent:" URL) in the app that handles it.
 */
public class ExternalUrlHandler {
    private final Activity activity;
    private final String url;

    public ExternalUrlHandler(Activity activity, String url) {
        this.activity = activity;
        this.url = url;
    }

    /**
     * Returns true when an app was started for the URL, false when none handles it.
     */
    public boolean handle() {
        Intent intent;
        try {
            if (url.startsWith("intent:")) {
                intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                // A page may only open what any link could: no explicit component or selector.
                intent.setComponent(null);
                intent.setSelector(null);
            } else {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            }
        } catch (URISyntaxException e) {
            return false;
        }
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        try {
            activity.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException | SecurityException e) {
            return false;
        }
    }
}
