/*
 * Reads bundled images and text. Asset and raw-resource streams are decoded into bitmaps and
 * wrapped as drawables, or copied into UTF-8 strings and files through one shared copy loop. A
 * lookup by name tries the assets first and falls back to a drawable resource with the same base
 * name. The public methods return null or false on failure instead of throwing, and each stream
 * one of them opens is closed through IoUtils.closeQuietly.
 */
package com.vs.common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.content.ContextCompat;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Loads bitmaps and drawables from assets, resources and URIs, and reads bundled text files.
 */
public class BitmapUtils {

    public static String readAssetText(Context context, String path) {
        try {
            // readText closes the asset stream itself; a missing path makes open throw
            // IOException, and the method returns null.
            return readText(context.getAssets().open(path));
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String readResourceText(Context context, int rawResId) {
        try {
            // Catches any Exception, so an unknown resource id, which makes openRawResource throw,
            // also gives null.
            return readText(context.getResources().openRawResource(rawResId));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Copies a raw resource to the file at path, replacing it; returns whether it was written.
     */
    public static boolean copyRawToFile(Context context, int rawResId, String path) {
        InputStream in = null;
        OutputStream out = null;
        try {
            File file = new File(path);
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                // The mkdirs result is not checked; if the folder still can't be made, the
                // FileOutputStream below throws and the method returns false.
                parent.mkdirs();
            }
            in = context.getResources().openRawResource(rawResId);
            out = new FileOutputStream(file);
            copy(in, out);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            IoUtils.closeQuietly(in);
            IoUtils.closeQuietly(out);
        }
    }

    public static Bitmap loadAssetBitmap(Context context, String path) {
        return decodeAsset(context, path, null);
    }

    public static Drawable loadAssetDrawable(Context context, String path) {
        return toDrawable(context, loadAssetBitmap(context, path));
    }

    /**
     * A bundled image by name: an asset path (e.g. "theme/bg1.jpg") or else a drawable resource
     * name (e.g. "theme_bg1"); null when neither exists.
     */
    public static Drawable getDrawableByName(Context context, String name) {
        return getSampledDrawableByName(context, name, null);
    }

    public static Drawable getSampledDrawableByName(Context context, String name, BitmapFactory.Options options) {
        Bitmap bitmap = decodeAsset(context, name, options);
        if (bitmap != null) {
            return toDrawable(context, bitmap);
        }
        // Strips the extension so an asset-style name maps to a resource name, e.g.
        // "theme_bg1.png" becomes "theme_bg1"; because the test is dot > 0, a name like ".png" is
        // kept whole.
        int dot = name.lastIndexOf('.');
        String resName = dot > 0 ? name.substring(0, dot) : name;
        int resId = context.getResources().getIdentifier(resName, "drawable", context.getPackageName());
        // getIdentifier returns 0 when the app's package has no drawable of that name.
        if (resId == 0) {
            return null;
        }
        // Without options the resource is loaded as-is; with options it is decoded as a bitmap so
        // that the sampling applies.
        if (options == null) {
            return ContextCompat.getDrawable(context, resId);
        }
        return toDrawable(context, BitmapFactory.decodeResource(context.getResources(), resId, options));
    }

    /**
     * An image from a content or file URI; a URI without a scheme is taken as a plain file path.
     */
    public static Drawable getDrawableFromUri(Context context, Uri uri) {
        return getSampledDrawableFromUri(context, uri, null);
    }

    public static Drawable getSampledDrawableFromUri(Context context, Uri uri, BitmapFactory.Options options) {
        InputStream in = null;
        try {
            String scheme = uri.getScheme();
            // A URI with no scheme, or with "file", is read straight from its path; other schemes,
            // such as content, go through the ContentResolver.
            if (scheme == null || "file".equals(scheme)) {
                in = new FileInputStream(uri.getPath());
            } else {
                in = context.getContentResolver().openInputStream(uri);
            }
            // decodeStream returns null for data it can't decode, and toDrawable passes that on as
            // null.
            return toDrawable(context, BitmapFactory.decodeStream(in, null, options));
        } catch (Exception | OutOfMemoryError e) {
            // OutOfMemoryError is caught too, so an image too large to decode gives null.
            e.printStackTrace();
            return null;
        } finally {
            IoUtils.closeQuietly(in);
        }
    }

    private static Bitmap decodeAsset(Context context, String path, BitmapFactory.Options options) {
        InputStream in = null;
        try {
            in = context.getAssets().open(path);
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException | OutOfMemoryError e) {
            // Fails without a stack trace: a missing asset is the case that sends
            // getSampledDrawableByName on to the resources.
            return null;
        } finally {
            IoUtils.closeQuietly(in);
        }
    }

    private static Drawable toDrawable(Context context, Bitmap bitmap) {
        return bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap);
    }

    private static String readText(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out);
            // The bytes are decoded only after the whole stream is read, so a multi-byte character
            // split across two reads stays intact.
            return out.toString("UTF-8");
        } finally {
            IoUtils.closeQuietly(in);
        }
    }

    /**
     * Copies until read returns -1, then flushes; it closes neither stream, and the caller stays
     * responsible for both.
     */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        out.flush();
    }
}
