package com.vs.browser.bookmark.bookmarkhistory.history;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * One visited page in the history list (type 1); the favicon is decoded once and stays null when
 * there are no bytes.
 */
public class HistoryItem implements MultiItemEntity {

  public long id;

  public String title;

  public String url;

  public Bitmap favicon;

  public int position;

  public HistoryItem(long id, String title, String url, byte[] faviconBytes) {
    this.id = id;
    this.title = title;
    this.url = url;
    if (faviconBytes != null) {
      // decodeByteArray returns null for bytes it cannot decode, so favicon may stay null even
      // with bytes.
      this.favicon = BitmapFactory.decodeByteArray(faviconBytes, 0, faviconBytes.length);
    }
  }

  @Override
  public int getItemType() {
    // Must differ from HistorySection's 0 so the multi-type adapter picks the row layout.
    return 1;
  }
}
