/*
 * Runnable that compresses a page's favicon to PNG bytes and stores them against the page URL
 * through DataManager.
 */
package com.vs.browser.core.impl.web;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.vs.browser.core.db.DataManager;

import java.io.ByteArrayOutputStream;

class FaviconSaveTask implements java.lang.Runnable {

	private Context context; 
	private String url;
	private Bitmap bitmap;
	
	public FaviconSaveTask(Context context,String url,Bitmap bitmap) {
		this.context = context;
		this.url = url;
		this.bitmap = bitmap;
	}

	@Override
	public void run() {
		try {
			// A null bitmap is skipped, so nothing is stored.
			if (bitmap != null) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				BitmapDrawable d = new BitmapDrawable(context.getResources(),bitmap);
				// PNG is lossless, so the quality value of 80 has no effect on the output.
				d.getBitmap().compress(Bitmap.CompressFormat.PNG, 80, out);
                DataManager.getInstance().updateFavicon(url, out.toByteArray());
			}
		} catch (Exception ex) {
			// Any failure is only printed, so the task ends without rethrowing.
			ex.printStackTrace();
		}
	}
	
}
