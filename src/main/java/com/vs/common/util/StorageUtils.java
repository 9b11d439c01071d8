package com.vs.common.util;

import android.content.Context;

import com.vs.base.util.PathUtils;

import java.io.File;

/**
 * Folders the app writes files to; each path ends with a separator and the folder is created when
 * missing.
 */
public class StorageUtils {

    /**
     * Saved web pages, on shared storage: PureBrowser/offline/.
     */
    public static String getOfflinePageDir() {
        // Shared storage, so the folder outlives the app's own data.
        return ensureDir(PathUtils.getBaseDir() + "PureBrowser" + File.separator + "offline" + File.separator);
    }

    /**
     * Images the user picked (e.g. theme backgrounds), in the app's private files.
     */
    public static String getImageDir(Context context) {
        return ensureDir(context.getFilesDir().getAbsolutePath() + File.separator + "images" + File.separator);
    }

    private static String ensureDir(String path) {
        File dir = new File(path);
        if (!dir.exists()) {
            // The result of mkdirs isn't checked; the path is returned either way.
            dir.mkdirs();
        }
        return path;
    }
}
