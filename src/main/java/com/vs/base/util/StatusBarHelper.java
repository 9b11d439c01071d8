package com.vs.base.util;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.graphics.ColorUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Colours the status bar: a dark bar in night mode, otherwise the light day bar or a theme's
 * colour. The boolean every caller passes means "night mode". Icons turn dark on light colours
 * (Android 6 and later; earlier versions get a grey day bar so the white icons stay readable).
 */
public class StatusBarHelper {

    /**
     * Nearly black, so its luminance is far below 0.5 and the icons stay white.
     */
    private static final int NIGHT_COLOR = 0xFF1C1F24;
    private static final int DAY_COLOR = Color.WHITE;
    /**
     * Grey with luminance about 0.34, dark enough for the white icons of versions before Android
     * 6.
     */
    private static final int DAY_COLOR_WHITE_ICONS = 0xFF9E9E9E;

    public static void setStatusBarNightMode(Activity activity, boolean night) {
        // Before Android 6 icons cannot turn dark, so white icons on a white bar would be
        // unreadable.
        setStatusBarColor(activity, night, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? DAY_COLOR : DAY_COLOR_WHITE_ICONS);
    }

    public static void setStatusBarColor(Activity activity, boolean night, int color) {
        // Status bar colours need Android 5, so older versions keep the theme's bar.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        int barColor = night ? NIGHT_COLOR : color;
        Window window = activity.getWindow();
        // A translucent status bar ignores the colour, and the colour is drawn only with
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(barColor);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = window.getDecorView();
            int flags = decor.getSystemUiVisibility();
            // Luminance runs from 0 to 1. White (1.0) gets dark icons, the night colour gets light
            // ones.
            if (ColorUtils.calculateLuminance(barColor) > 0.5) {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                // Cleared explicitly because the decor view keeps the flag set by an earlier call.
                flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            decor.setSystemUiVisibility(flags);
        }
    }

    /** The main screen's forms; the bar looks the same while a page loads. */
    public static void apply(Activity activity, boolean isLoading, boolean night) { setStatusBarNightMode(activity, night); }

    /**
     * isLoading is ignored, like in apply.
     */
    public static void applyColor(Activity activity, boolean isLoading, boolean night, int color) { setStatusBarColor(activity, night, color); }

    /**
     * Same as applyColor with the colour argument placed first.
     */
    public static void applyStatusBarColor(Activity activity, int color, boolean isLoading, boolean night) { setStatusBarColor(activity, night, color); }
}
