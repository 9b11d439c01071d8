/*
 * Builds launcher icons and asks the launcher to pin shortcuts that open a URL in the browser.
 * createIcon draws a rounded coloured square, then puts either an asset image or the title's
 * capitalised first character on it. addShortcut wraps the URL in a VIEW intent aimed at the
 * browser activity and pins it with the given bitmap.
 */
package com.vs.base.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.support.v4.content.pm.ShortcutInfoCompat;
import android.support.v4.content.pm.ShortcutManagerCompat;
import android.support.v4.graphics.drawable.IconCompat;
import android.text.TextUtils;

import com.vs.common.util.BitmapUtils;

/**
 * Home-screen shortcuts that open a page in the browser.
 */
public class ShortcutHelper {

    /**
     * A launcher-sized icon: a rounded square in the colour ("#RRGGBB"), with the bundled icon at
     * iconUrl (an asset path) or else the first letter of the title.
     */
    public static Bitmap createIcon(Context context, String color, String iconUrl, String title) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Uses the launcher's large icon size; without the service it falls back to 48dp, for
        // example 144 px at density 3.
        int size = am != null ? am.getLauncherLargeIconSize()
                : Math.round(48 * context.getResources().getDisplayMetrics().density);
        Bitmap icon = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(icon);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        int background = Color.GRAY;
        // A null or unparsable colour string leaves the background grey instead of failing.
        try {
            background = Color.parseColor(color);
        } catch (RuntimeException ignored) {
        }
        paint.setColor(background);
        // The corner radius and the image inset are each a sixth of the side; at 144 px that gives
        // 24 px corners and a 96 px image box.
        float radius = size / 6f;
        canvas.drawRoundRect(new RectF(0, 0, size, size), radius, radius, paint);

        Bitmap image = TextUtils.isEmpty(iconUrl) ? null : BitmapUtils.loadAssetBitmap(context, iconUrl);
        if (image != null) {
            int inset = size / 6;
            canvas.drawBitmap(image, null, new Rect(inset, inset, size - inset, size - inset), paint);
        } else if (!TextUtils.isEmpty(title)) {
            String letter = title.substring(0, 1).toUpperCase();
            paint.setColor(Color.WHITE);
            paint.setTextSize(size / 2f);
            paint.setTextAlign(Paint.Align.CENTER);
            Paint.FontMetrics metrics = paint.getFontMetrics();
            // Moving the baseline down by half of (ascent + descent) centres the glyph box
            // vertically, since ascent is negative.
            canvas.drawText(letter, size / 2f, size / 2f - (metrics.ascent + metrics.descent) / 2f, paint);
        }
        return icon;
    }

    /**
     * Asks the launcher to pin a shortcut that opens the URL in this browser.
     */
    public static void addShortcut(Context context, String title, String url, Bitmap icon) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.setClassName(context, "com.vs.browser.BrowserActivity");
        // The id comes from the URL's hash, so pinning the same URL again gives the same id.
        ShortcutInfoCompat shortcut = new ShortcutInfoCompat.Builder(context, "url_" + url.hashCode())
                .setShortLabel(TextUtils.isEmpty(title) ? url : title)
                .setIcon(IconCompat.createWithBitmap(icon))
                .setIntent(intent)
                .build();
        // No callback is passed, so no notice arrives when the shortcut gets pinned.
        ShortcutManagerCompat.requestPinShortcut(context, shortcut, null);
    }
}
