package com.vs.base.util;

import android.text.TextUtils;

import java.io.File;

/**
 * File name and path helpers.
 */
public class FileUtils {

    /**
     * The name without its directories and without the text after the last dot, e.g. "a.tar" for
     * "dir/a.tar.gz".
     */
    public static String getBaseName(String fileName) {
        // The folder part is dropped first, so a dot in a folder name never counts: "a.b/c" gives
        // "c".
        String name = new File(fileName).getName();
        int dot = name.lastIndexOf('.');
        // A name starting with its only dot has an empty base name: ".nomedia" gives "".
        return dot < 0 ? name : name.substring(0, dot);
    }

    /**
     * The text after the last dot of the name, without the dot; "" when there is none.
     */
    public static String getExtension(String fileName) {
        String name = new File(fileName).getName();
        int dot = name.lastIndexOf('.');
        // A trailing dot gives "": "a." has extension "".
        return dot < 0 ? "" : name.substring(dot + 1);
    }

    public static boolean exists(String path) {
        // null and "" count as missing.
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    /**
     * Whether files can be saved in the folder: it exists (or can be made) and is writable.
     */
    public static boolean isValidFolder(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File folder = new File(path);
        // mkdirs also creates missing parent folders. A plain file at the path fails the
        // isDirectory check below.
        if (!folder.exists() && !folder.mkdirs()) {
            return false;
        }
        return folder.isDirectory() && folder.canWrite();
    }
}
