/*
 * Sends debug and error lines to the Android log under one tag, and formats the message only when
 * arguments are passed.
 */
package com.vs.base.log;

import android.util.Log;

/**
 * Log lines with String.format-style arguments.
 */
public class Logger {

    private static final String TAG = "PureBrowser";

    public static void log(String format, Object... args) {
        Log.d(TAG, format(format, args));
    }

    public static void error(String format, Object... args) {
        Log.e(TAG, format(format, args));
    }

    private static String format(String format, Object... args) {
        try {
            return args == null || args.length == 0 ? format : String.format(format, args);
        } catch (RuntimeException e) {
            // A bad pattern or arguments that don't match it log the raw format instead of
            // throwing.
            return format;
        }
    }
}
