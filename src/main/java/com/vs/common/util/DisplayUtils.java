/*
 * Gives the screen width and height in pixels and converts dp to pixels, all from the context's
 * display metrics.
 */
package com.vs.common.util;

import android.content.Context;

/**
 * Screen size and dp-to-pixel conversion.
 */
public class DisplayUtils {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int dpToPx(Context context, float dp) {
        // For example, 10dp at density 2.75 is 27.5, which rounds to 28.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
