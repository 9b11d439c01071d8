/*
 * Keeps one process-wide list of sniffed media, unique by media URL, with every access to it
 * guarded by one static lock.
 */
package com.vs.browser.core.impl.sniffer;

import java.util.ArrayList;

public class SniffedMediaList {

    private static final Object lock = new Object();
    private static ArrayList<SniffedMedia> sniffedList = new ArrayList<>();

    public static ArrayList<SniffedMedia> getAll() {
        synchronized (lock) {
            // Returns the list itself, not a copy, so later adds and clears show through it.
            return sniffedList;
        }
    }

    public static boolean add(SniffedMedia media) {
        if (media == null) {
            return false;
        }
        synchronized (lock) {
            // contains takes the same lock again, and Java monitors are reentrant, so the check
            // and the add happen as one step and two threads cannot both add the same URL.
            if (!contains(media.getVideoUrl())) {
                sniffedList.add(media);
                return true;
            }
        }
        return false;
    }

    public static boolean contains(String videoUrl) {
        // A null URL is never reported as present.
        if (videoUrl != null) {
            synchronized (lock) {
                for (SniffedMedia media : sniffedList) {
                    if (videoUrl.equals(media.getVideoUrl())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public static void clear() {
        synchronized (lock) {
            sniffedList.clear();
        }
    }

}
