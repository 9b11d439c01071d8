package com.vs.common.analytics;

import android.util.Log;

import java.util.Map;

/**
 * Usage events. No analytics service is reachable, so an event is only written to the log.
 */
public class Analytics {

    private static final String TAG = "Analytics";

    public static void logEvent(String event, Map<String, String> params) {
        // Without params only the name is logged; with them, e.g. "open {src=menu}".
        Log.i(TAG, params == null ? event : event + " " + params);
    }

    public static void logEvent(String event) { logEvent(event, null); }
}
