package com.vs.common.util;

import android.content.Context;
import android.provider.Settings;

import com.vs.base.util.DeviceUtil;

/**
 * Device facts that need a Context; the tablet test itself lives in {@link DeviceUtil}.
 */
public class DeviceUtils {

    public static int getScreenWidth(Context context) { return DisplayUtils.getScreenWidth(context); }

    public static boolean isTablet(Context context) { return DeviceUtil.isTablet(); }

    /**
     * The system screen brightness, 0-255 (a middle value when it can't be read).
     */
    public static int getSystemBrightness(Context context) {
        return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 128);
    }
}
