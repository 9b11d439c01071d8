/*
 * Answers package-manager and region questions for the running app. Both version getters share one
 * private lookup of this app's own package info. When that lookup fails they fall back to empty
 * text or zero. The region check prefers the SIM's country code over the system locale.
 */
package com.vs.base.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Locale;

/**
 * Installed packages, this app's version and the user's region.
 */
public class RegionUtils {

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // Flags 0 are enough here because only existence matters; a missing package throws
            // NameNotFoundException, which becomes false.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? "" : info.versionName;
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    /**
     * Whether the user is in mainland China: by the SIM's country, else by the system locale.
     */
    public static boolean isChinaRegion(Context context) {
        String country = null;
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephony != null) {
            country = telephony.getSimCountryIso();
        }
        // With no SIM or no telephony service the country stays empty, so the locale decides; for
        // example, an empty SIM country and locale CN give true.
        if (TextUtils.isEmpty(country)) {
            country = Locale.getDefault().getCountry();
        }
        // The comparison ignores case, so "cn" from the SIM and "CN" from the locale both match.
        return "cn".equalsIgnoreCase(country);
    }

    public static boolean isOverseas(Context context) { return !isChinaRegion(context); }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
