package com.vs.base.util;

import android.content.res.Resources;
import android.support.v4.text.TextUtilsCompat;
import android.support.v4.view.ViewCompat;

import java.util.Locale;

/**
 * Device facts that need no Context.
 */
public class DeviceUtil {

    /**
     * A tablet is a screen whose shorter side is at least 600dp.
     */
    public static boolean isTablet() {
        // The system resources report the device's own configuration, independent of any app
        // context. Exactly 600dp counts as a tablet.
        return Resources.getSystem().getConfiguration().smallestScreenWidthDp >= 600;
    }

    /**
     * The edge-swipe "slide back" option is not offered on tablets.
     */
    public static boolean shouldHideSlideBack() { return isTablet(); }

    public static boolean isRtl() {
        // Follows the default locale, not any view's layout direction, so it changes after
        // Locale.setDefault.
        return TextUtilsCompat.getLayoutDirectionFromLocale(Locale.getDefault()) == ViewCompat.LAYOUT_DIRECTION_RTL;
    }
}
