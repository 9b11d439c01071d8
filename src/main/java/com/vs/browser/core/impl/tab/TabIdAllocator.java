package com.vs.browser.core.impl.tab;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Hands out tab ids that are unique across runs; the next free id is kept in preferences.
 */
public class TabIdAllocator {

    private static TabIdAllocator instance;

    private final SharedPreferences preferences;

    private int nextId;

    private TabIdAllocator(Context context) {
        preferences = context.getSharedPreferences("tab_ids", Context.MODE_PRIVATE);
        // 0 on the first run. Later runs continue where the last one stopped.
        nextId = preferences.getInt("next_id", 0);
    }

    public static synchronized TabIdAllocator getInstance(Context context) {
        if (instance == null) {
            // The application context keeps the singleton from holding an activity.
            instance = new TabIdAllocator(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Returns a fresh id for -1; otherwise reserves the given id so it is never handed out again.
     */
    public synchronized int reserveId(int id) {
        if (id == -1) {
            id = nextId;
        }
        // An id below nextId is returned as is and not recorded. Example: with nextId 5,
        // reserveId(9) returns 9 and sets nextId to 10, and reserveId(-1) then gives 10.
        if (id >= nextId) {
            nextId = id + 1;
            // apply writes in the background. Later calls read the in-memory nextId.
            preferences.edit().putInt("next_id", nextId).apply();
        }
        return id;
    }
}
