package com.vs.base.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens the app's page in the app store.
 */
public class MarketUtils {

    /**
     * Opens the store app on this app's page, or the store's web page when no store app is
     * installed.
     */
    public static void rateApp(Activity activity) {
        String pkg = activity.getPackageName();
        try {
            // The market: scheme is handled only by a store app. Without one, startActivity throws
            // ActivityNotFoundException.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg)));
        } catch (ActivityNotFoundException e) {
            try {
                // Falls back to the store's web page. Without any app for https either, nothing
                // happens.
                activity.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + pkg)));
            } catch (ActivityNotFoundException ignored) {
            }
        }
    }
}
