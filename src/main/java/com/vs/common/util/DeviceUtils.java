package com.vs.common.util;

import android.content.Context;
import android.provider.Settings;

/**
 * Device facts that need a Context.
 */
public class DeviceUtils {

    /**
     * The system screen brightness, 0-255 (a middle value when it can't be read).
     */
    public static int getSystemBrightness(Context context) {
        // 128 is about half of 255, used when the setting is absent.
        return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 128);
    }
}
