/*
 * Static image helpers for the theme screen: launching a gallery pick, launching a crop shaped
 * like the screen, and copying an image URI into the app's image directory as a JPEG. The request
 * codes here are the ones ThemeActivity.onActivityResult checks.
 */
package com.vs.browser.settings.theme;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.theartofdev.edmodo.cropper.CropImage;
import com.vs.common.util.DisplayUtils;
import com.vs.common.util.IoUtils;
import com.vs.common.util.StorageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class ThemeImageHelper {

    /**
     * The target file name is the URI's hashCode appended to the image directory, e.g. a hash of
     * 42 gives image-dir plus "42". An existing file of that name is deleted, the image is decoded
     * and rewritten as JPEG at quality 100, and the path is returned. A null URI, an
     * OutOfMemoryError or any exception returns null, and both streams are closed in finally.
     */
    public static String saveUriToFile(Context context, Uri uri) {
        FileOutputStream os = null;
        InputStream is = null;
        if (uri != null) {
            try {
                String path = StorageUtils.getImageDir(context) + uri.hashCode();
                File file = new File(path);
                if (file.exists()) {
                    file.delete();
                }
                is = context.getContentResolver().openInputStream(uri);
                Bitmap bitmap = BitmapFactory.decodeStream(is);

                os = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
                os.flush();
                return path;
            } catch (OutOfMemoryError e) {

            }catch (Exception e) {
                e.printStackTrace();
            } finally {
                IoUtils.closeQuietly(is);
                IoUtils.closeQuietly(os);
            }
        } else {
            IoUtils.closeQuietly(is);
            IoUtils.closeQuietly(os);
        }
        return null;
    }

    /**
     * Passed to startActivityForResult and matched again in the activity's onActivityResult.
     */
    public static final int REQUEST_PICK_IMAGE = 1;
    public static final int REQUEST_SELECT_IMAGE = 2;

    /**
     * Failures, such as having no activity that handles ACTION_PICK, are silently ignored, and
     * nothing is returned to the caller.
     */
    public static void pickImage(Activity activity) {
        try {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");
            activity.startActivityForResult(intent, REQUEST_PICK_IMAGE);
        } catch (Exception e) {
        }
    }

    /**
     * The crop aspect ratio equals the screen's width to height, e.g. a 1080x1920 screen gives a
     * 9:16 crop frame. The cropped result returns to the activity's onActivityResult under
     * CropImage's request code.
     */
    public static void cropImage(Activity activity, Uri uri) {
        try {
            int width = DisplayUtils.getScreenWidth(activity);
            int height = DisplayUtils.getScreenHeight(activity);
            CropImage.activity(uri).setAspectRatio(width, height).start(activity);
        } catch (Exception e) {
        }
    }
}
