package com.vs.common.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.net.URISyntaxException;
import java.util.regex.Pattern;

/**
 * Hands typed links that other apps handle (e.g. "tel:…", "mailto:…", "market://…",
 * "intent://…") to those apps.
 */
public class IntentUtils {

    /**
     * A scheme followed by at least one non-space character: "tel:123" matches, "tel:" and "a b:c"
     * don't.
     */
    private static final Pattern SCHEME = Pattern.compile("^[a-zA-Z][a-zA-Z0-9+.-]*:\\S+$");

    /**
     * Starts the app that handles the text's scheme. Returns false (and starts nothing) for text
     * without a scheme, for web schemes and when no app handles it.
     */
    public static boolean tryOpenExternal(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String trimmed = url.trim();
        // Addresses the browser loads itself stay in the browser.
        if (!SCHEME.matcher(trimmed).matches() || UrlUtils.isUrl(trimmed)) {
            return false;
        }
        try {
            Intent intent = Intent.parseUri(trimmed, Intent.URI_INTENT_SCHEME);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            // Component and selector are cleared so the link reaches only apps found by normal
            // resolution with the browsable category.
            intent.setComponent(null);
            intent.setSelector(null);
            if (intent.resolveActivity(context.getPackageManager()) == null) {
                return false;
            }
            if (!(context instanceof Activity)) {
                // A non-Activity context can only start an activity in a new task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            return true;
        } catch (URISyntaxException | ActivityNotFoundException | SecurityException e) {
            return false;
        }
    }
}
