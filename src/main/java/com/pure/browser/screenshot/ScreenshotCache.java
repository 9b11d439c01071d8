/*
 * Holds one shared screenshot bitmap; clear recycles it, then drops it.
 */
package com.pure.browser.screenshot;

import android.graphics.Bitmap;

/**
 * Holds the last screenshot taken.
 */
public class ScreenshotCache {
    private static final ScreenshotCache INSTANCE = new ScreenshotCache();

    public Bitmap bitmap;

    public static ScreenshotCache getInstance() {
        return INSTANCE;
    }

    /**
     * Frees the held bitmap.
     */
    public void clear() {
        // The null check lets clear run before any bitmap is set, and an already recycled bitmap
        // is skipped.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        bitmap = null;
    }
}
