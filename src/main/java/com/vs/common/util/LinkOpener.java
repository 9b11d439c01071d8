package com.vs.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens a URL in the browser itself. The intent goes to the main screen (BrowserActivity), whose
 * IntentHandler loads its data URL in the current tab, or in a new tab when the "new_tab" extra is
 * true.
 */
public class LinkOpener {

    public static final String EXTRA_NEW_TAB = "new_tab";

    private static final String BROWSER_ACTIVITY = "com.vs.browser.BrowserActivity";

    public static void openUrl(Context context, String url, boolean newTab) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Named by string, so renaming or moving BrowserActivity breaks this only at run time.
        intent.setClassName(context, BROWSER_ACTIVITY);
        intent.putExtra(EXTRA_NEW_TAB, newTab);
        if (!(context instanceof Activity)) {
            // A non-Activity context can only start an activity in a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
