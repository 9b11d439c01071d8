package com.vs.commonview.permission;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.litepure.browser.gp.R;

/**
 * Runtime permissions. Storage is asked for with request code 2 (the code the screens' result
 * handlers act on); location with code 1.
 */
public class PermissionHelper {

    /**
     * The result handlers tell storage answers from location answers by these codes, so they must
     * stay distinct.
     */
    public static final int REQUEST_STORAGE = 2;
    public static final int REQUEST_LOCATION = 1;

    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Asks for the permissions the browser needs that are not granted yet; the answer arrives in
     * the activity's onRequestPermissionsResult with request code 2.
     */
    public static void checkPermissions(Activity activity) {
        // Only storage is asked for here. Location is asked separately, through
        // showLocationRationale, when a page wants it.
        checkStoragePermission(activity);
    }

    /**
     * True when every result is granted (and there is at least one).
     */
    public static boolean isGranted(int[] grantResults) {
        // Null or empty results count as refused. An interrupted request delivers empty arrays.
        if (grantResults == null || grantResults.length == 0) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Same result as isGranted.
     */
    public static boolean isAllGranted(int[] grantResults) { return isGranted(grantResults); }

    /**
     * True when storage may be written; otherwise asks for it (from an activity) and returns false.
     */
    public static boolean checkStoragePermission(Context context) {
        // Only the first entry is checked, which is enough because STORAGE holds a single
        // permission.
        if (ContextCompat.checkSelfPermission(context, STORAGE[0]) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        // A context that is not an activity cannot show the system prompt, so it just gets false
        // and nothing is asked.
        if (context instanceof Activity) {
            ActivityCompat.requestPermissions((Activity) context, STORAGE, REQUEST_STORAGE);
        }
        return false;
    }

    /**
     * Tells the user that storage access was refused and offers the app's system settings page.
     */
    public static void showPermissionDialog(final Activity activity, boolean night) {
        // Nothing is shown once the activity is finishing, because its window may already be gone.
        if (activity.isFinishing()) {
            return;
        }
        new MaterialDialog.Builder(activity)
                .title(R.string.base_permission_title)
                .content(R.string.base_permission_storage)
                .positiveText(R.string.base_permission_settings)
                .negativeText(R.string.base_permission_cancel)
                .theme(night ? Theme.DARK : Theme.LIGHT)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Opens this app's own details page in system settings, where the user can
                        // grant storage by hand.
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null));
                        try {
                            activity.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                })
                .show();
    }

    /**
     * Explains why the page at origin needs the location and asks for it when the user agrees.
     */
    public static void showLocationRationale(final Activity activity, String origin) {
        if (activity.isFinishing()) {
            return;
        }
        new MaterialDialog.Builder(activity)
                .title(R.string.base_location_title)
                .content(activity.getString(R.string.base_location_rationale, origin))
                .positiveText(R.string.base_location_allow)
                .negativeText(R.string.base_location_deny)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // The answer arrives in onRequestPermissionsResult with code 1. The deny
                        // button asks for nothing.
                        ActivityCompat.requestPermissions(activity,
                                new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION);
                    }
                })
                .show();
    }
}
