package com.vs.browser.dataprovider.theme;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;

/**
 * Colors given as text that Color.parseColor accepts, such as "#RRGGBB" or "#AARRGGBB".
 */
public class ThemeColorUtils {

    /**
     * It must itself parse, because createBackground uses it without a check.
     */
    private static final String DEFAULT_COLOR = "#4A90E2";

    public static boolean isValidColor(String color) {
        // Null and empty are rejected first, because parseColor fails on them with exceptions
        // other than IllegalArgumentException.
        if (TextUtils.isEmpty(color)) {
            return false;
        }
        try {
            Color.parseColor(color);
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /**
     * The tile color for a site with no known color.
     */
    public static String getDefaultColor(Context context) {
        // The context is not used, so every theme gets this same color.
        return DEFAULT_COLOR;
    }

    /**
     * Throws IllegalArgumentException for text that is not a color.
     */
    public static Drawable createColorDrawable(String color) {
        return new ColorDrawable(Color.parseColor(color));
    }

    /**
     * A round tile background; an empty or invalid color gets the default color.
     */
    public static Drawable createBackground(String bgColor) {
        GradientDrawable drawable = new GradientDrawable();
        // An oval shape gives the round tile.
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(Color.parseColor(isValidColor(bgColor) ? bgColor : DEFAULT_COLOR));
        return drawable;
    }
}
