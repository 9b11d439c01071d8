/*
 * Holds one bookmark's id, title and url, and decodes the favicon bytes into a Bitmap once, at
 * construction. The favicon stays null when no bytes are given.
 */
package com.vs.browser.bookmark.bookmarkhistory.bookmark;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BookmarkData {

    public long id;

    public Bitmap favicon;

    public String title;

    public String url;

    public BookmarkData(long id, String title, String url, byte[] faviconBytes) {
        this.id = id;
        this.title = title;
        this.url = url;
        if (faviconBytes != null) {
            this.favicon = BitmapFactory.decodeByteArray(faviconBytes, 0, faviconBytes.length);
        }
    }
}
