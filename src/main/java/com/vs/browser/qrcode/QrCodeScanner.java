// Stand-in for the camera QR scanner, written from its callers: the camera is a device and is not
// rebuilt here, so the scan is asked of an installed scanner app (the ZXing scan intent), whose
// result comes back to ActivityResultHandler.
package com.vs.browser.qrcode;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.widget.Toast;

import com.litepure.browser.gp.R;

public class QrCodeScanner {
    /**
     * Callers match onActivityResult against this code.
     */
    public static final int REQUEST_CODE = 0x51;
    /** Extra of the result intent that holds the scanned text. */
    public static final String EXTRA_RESULT = "SCAN_RESULT";
    private static final String ACTION_SCAN = "com.google.zxing.client.android.SCAN";

    public static void startScan(Activity activity) {
        Intent intent = new Intent(ACTION_SCAN);
        // Asks the scanner to read QR codes only.
        intent.putExtra("SCAN_MODE", "QR_CODE_MODE");
        try {
            activity.startActivityForResult(intent, REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, R.string.shell_no_scanner, Toast.LENGTH_SHORT).show();
        }
    }
}
