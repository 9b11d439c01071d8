package com.vs.browser;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;

import com.vs.browser.core.CoreManager;
import com.vs.browser.core.impl.tab.Tab;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;

/**
 * The app's start, not a test: runs the launcher intent under Robolectric (the Android host here), or a VIEW
 * intent for -Durl=..., prints the current tab's URL and title and writes the window to -Dpng (browser.png).
 * mvn -B test -Dtest=BrowserStart [-Durl=http://...]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BrowserStart {

    @Test
    public void start() throws Exception {
        String url = System.getProperty("url");
        // An empty -Durl counts as absent and opens the launcher screen instead of a VIEW intent.
        Intent intent = url == null || url.isEmpty()
                ? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                : new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class, intent).setup().visible().get();
        // Runs the work posted during setup before the current tab's URL and title are read.
        ShadowLooper.idleMainLooper();
        Tab tab = CoreManager.getInstance().getTabModelSelector().getCurrentTab();
        System.out.println("URL: " + tab.getUrl());
        System.out.println("TITLE: " + tab.getTitle());
        View root = activity.getWindow().getDecorView();
        // The size comes from layout, which visible() enables; a zero width or height makes
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        String png = System.getProperty("png", "browser.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect here.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("PNG: " + png);
    }
}
