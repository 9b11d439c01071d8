package com.vs.commonview.util;

import android.app.Activity;

import com.vs.commonview.permission.PermissionHelper;

/**
 * Checks made before starting work that writes files from a screen.
 */
public class CheckUtils {

    /**
     * True when the activity is still alive and storage may be written; otherwise false (and the
     * storage permission is asked for when missing).
     */
    public static boolean canProceed(Activity activity) {
        // A null or finishing activity gets false, and no permission prompt is shown.
        if (activity == null || activity.isFinishing()) {
            return false;
        }
        // False is also returned when the prompt was just shown. The answer comes later through
        // the activity's result callback.
        return PermissionHelper.checkStoragePermission(activity);
    }
}
