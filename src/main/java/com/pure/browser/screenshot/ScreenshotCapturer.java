package com.pure.browser.screenshot;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.webkit.WebView;

/**
 * Draws a web view into a bitmap as tall as the page's whole content.
 */
public class ScreenshotCapturer {

    /**
     * @throws OutOfMemoryError when the page is too long for one bitmap
     */
    public static Bitmap capture(Context context, WebView webView) {
        float density = context.getResources().getDisplayMetrics().density;
        int width = webView.getWidth();
        // Content height is in CSS pixels, so it is scaled to view pixels: 2000 × density 2.0 =
        // 4000 px. It is never shorter than the view itself.
        int height = Math.max(webView.getHeight(), (int) (webView.getContentHeight() * density));
        // ARGB_8888 takes 4 bytes per pixel: 1080 × 4000 × 4 ≈ 17 MB for the example above.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        webView.draw(canvas);
        return bitmap;
    }
}
