/*
 * Sends a saved PNG to another app through a share chooser. The file path is turned into a
 * FileProvider content URI, and the receiving app is given temporary read permission on it.
 * filePath must be set before share is called.
 */
package com.pure.browser.screenshot;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import com.litepure.browser.gp.R;
import com.vs.base.util.ProviderUtils;

import java.io.File;

/**
 * Shares a saved screenshot file with another app.
 */
public class ShareScreenshotTask {
    private final Activity activity;
    public String filePath;

    public ShareScreenshotTask(Activity activity) {
        this.activity = activity;
    }

    public void share() {
        File file = new File(filePath);
        // FileProvider throws if the file lies outside the paths the provider is configured to
        // serve.
        Uri uri = FileProvider.getUriForFile(activity, ProviderUtils.getFileProviderAuthority(activity), file);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/png");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.ig)));
    }
}
