package com.vs.browser.bookmark.bookmarkhistory.history;

import com.chad.library.adapter.base.entity.AbstractExpandableItem;
import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * A collapsible day section of the history list (type 0); its rows are the HistoryItems of that
 * day.
 */
public class HistorySection extends AbstractExpandableItem<HistoryItem> implements MultiItemEntity {

  public String title;

  public HistorySection(String title) {
    this.title = title;
  }

  @Override
  public int getItemType() {
    // Must differ from HistoryItem's 1 so the multi-type adapter picks the header layout.
    return 0;
  }
}
