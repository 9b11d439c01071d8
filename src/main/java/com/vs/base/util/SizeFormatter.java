package com.vs.base.util;

import android.content.Context;
import android.text.format.Formatter;

/**
 * Byte counts as short text, e.g. "1.5 MB".
 */
public class SizeFormatter {

    public static String formatSize(Context context, long bytes) {
        // Units, rounding and decimal separator come from the platform and the context's locale.
        return Formatter.formatFileSize(context, bytes);
    }
}
