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
     * Does nothing when no app handles the URL.
     */
    public void handle() {
        Intent intent;
        try {
            // An intent: URL carries a whole intent. Any other scheme is viewed as a plain URI.
            if (url.startsWith("intent:")) {
                intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                // A page may only open what any link could: no explicit component or selector.
                intent.setComponent(null);
                intent.setSelector(null);
            } else {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            }
        } catch (URISyntaxException e) {
            // A malformed intent: URL opens nothing.
            return;
        }
        // BROWSABLE limits the target to activities that accept links from a browser.
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        // A handler the app may not start is ignored just like a missing one.
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException | SecurityException e) {
        }
    }
}
