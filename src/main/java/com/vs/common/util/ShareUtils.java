/*
 * Puts the title (as subject) and the URL (as text) in a plain-text send intent, wraps it in a
 * system chooser and starts that chooser.
 */
package com.vs.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Shares text through the system share sheet.
 */
public class ShareUtils {

    public static void shareUrl(Context context, String title, String url, String chooserTitle) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, title);
        send.putExtra(Intent.EXTRA_TEXT, url);
        Intent chooser = Intent.createChooser(send, chooserTitle);
        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }
}
