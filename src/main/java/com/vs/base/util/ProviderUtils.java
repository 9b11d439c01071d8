package com.vs.base.util;

import android.content.Context;

/**
 * Names of the app's content providers.
 */
public class ProviderUtils {

    /**
     * The authority of the app's FileProvider, as declared in the manifest:
     * "${applicationId}.fileprovider".
     */
    public static String getFileProviderAuthority(Context context) {
        // getPackageName is the applicationId, so each build variant gets its own authority.
        return context.getPackageName() + ".fileprovider";
    }
}
