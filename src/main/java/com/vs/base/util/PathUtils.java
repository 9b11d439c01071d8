package com.vs.base.util;

import android.os.Environment;

import java.io.File;

/**
 * Shared storage paths.
 */
public class PathUtils {

    /**
     * The root of the shared (external) storage, ending with a separator.
     */
    public static String getBaseDir() {
        // Ending with the separator lets a name be appended directly.
        return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
    }
}
