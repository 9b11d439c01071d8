package com.pure.browser.screenshot;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.vs.base.event.EventBus;
import com.vs.base.event.EventMessage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Takes screenshots of the browser window.
 */
public class ScreenshotUtils {
    /** Event that asks the browser to share the screenshot file given as its data. */
    private static final int EVENT_SHARE_SCREENSHOT = 773;

    /**
     * Draws the window content, the bottom bar of the given height included, into the
     * ScreenshotCache.
     */
    public static void captureWithBottomBar(Activity activity, int bottombarHeight) {
        View content = activity.findViewById(android.R.id.content);
        Bitmap bitmap = Bitmap.createBitmap(content.getWidth(), content.getHeight(), Bitmap.Config.ARGB_8888);
        content.draw(new Canvas(bitmap));
        // The old bitmap is recycled only after the new one is drawn, so a failed create or draw
        // leaves the cache as it was.
        ScreenshotCache.getInstance().clear();
        ScreenshotCache.getInstance().bitmap = bitmap;
    }

    /**
     * Captures the window once the menu that asked for it has closed, saves it as a PNG in the app
     * files folder "screenshots" and asks the browser to share it (event 773).
     */
    public static void takeScreenshot(final Activity activity) {
        // Posting to the decor view runs the capture after the main thread's current work, such as
        // closing the menu, has finished.
        activity.getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                captureWithBottomBar(activity, 0);
                File dir = new File(activity.getFilesDir(), "screenshots");
                File file = new File(dir, "screenshot_" + System.currentTimeMillis() + ".png");
                // mkdirs does nothing when the folder exists. If it cannot be made, the stream
                // below throws FileNotFoundException, which is an IOException.
                dir.mkdirs();
                try {
                    FileOutputStream out = new FileOutputStream(file);
                    // PNG is lossless, so the quality argument of 100 has no effect.
                    ScreenshotCache.getInstance().bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    // Nothing is posted when the file could not be written.
                    return;
                }
                EventBus.getInstance().post(new EventMessage(EVENT_SHARE_SCREENSHOT, file.getAbsolutePath()));
            }
        });
    }
}
