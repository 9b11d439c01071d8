/*
 * Binds the history list for a RecyclerView with two row kinds: type 0 section headers
 * (HistorySection) and type 1 entries (HistoryItem). A header tap expands or collapses its
 * section. An entry row shows title, URL and favicon, colored for day or night mode. The entry
 * click and long-click listeners are created once and shared by all rows. Each reads the
 * HistoryItem from the row's tag, set in bindEntity, and forwards it to the HistoryActionListener.
 * Call setNightMode before rows are bound, because colors are applied only while binding.
 */
package com.vs.browser.bookmark.bookmarkhistory.history;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.litepure.browser.gp.R;

public class HistoryAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, HistoryAdapter.HistoryViewHolder> {

  private int dayTitleColor;
  private int nightTitleColor;
  private int dayUrlColor;
  private int nightUrlColor;
  private boolean nightMode;
  private View.OnClickListener clickListener;
  private View.OnLongClickListener longClickListener;
  private HistoryActionListener actionListener;

  public HistoryAdapter(Context context) {
    super(null);
    // item type 0: section header, 1: history entry
    addItemType(0,
        R.layout.item_history_section);
    addItemType(1,
        R.layout.item_history_data);

    // All four colors are resolved once from the constructor's context, so they do not follow
    // later theme or resource changes.
    dayTitleColor = ContextCompat
        .getColor(context, R.color.black75);
    nightTitleColor = ContextCompat
        .getColor(context, R.color.black_596067);
    dayUrlColor = ContextCompat
        .getColor(context, R.color.gray_B9B9B9);
    nightUrlColor = ContextCompat
        .getColor(context, R.color.default_text_color);
    // One listener instance serves every entry row, and it tells rows apart by the HistoryItem
    // stored in the view's tag. A tag that is not a HistoryItem is caught and only logged.
    clickListener = new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        try {
          HistoryItem item = (HistoryItem) view.getTag();
          if (actionListener != null) {
            actionListener.onItemClick(item, false);
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    };
    longClickListener = new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View view) {
        // Returning true consumes the long press only when a listener handled it. Otherwise the
        // press is not consumed, so a normal click can follow.
        try {
          HistoryItem item = (HistoryItem) view.getTag();
          if (actionListener != null) {
            actionListener.onItemLongClick(item, view);
            return true;
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
        return false;
      }
    };
  }

  protected void bindEntity(final HistoryViewHolder holder, MultiItemEntity entity) {
    int viewType = entity.getItemType();

    if (viewType == 0) {
      final HistorySection section = (HistorySection) entity;
      holder.setText(R.id.title, section.title);
      holder.setImageResource(R.id.value,
          section.isExpanded() ? R.drawable.history_expand_white
              : R.drawable.history_collapse_white);
      holder.itemView.setOnClickListener(
          new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              // The position is read at click time rather than at bind time, because expanding or
              // collapsing earlier sections shifts the rows below them.
              int pos = holder.getAdapterPosition();
              if (section.isExpanded()) {
                collapse(pos);
              } else {
                expand(pos);
              }
            }
          });
    } else if (viewType == 1) {
      HistoryItem subItem = (HistoryItem) entity;

      // Colors are set on every bind because holders are recycled between rows. A change to
      // nightMode therefore shows only on rows bound after it.
      if (nightMode) {
        holder.titleView.setTextColor(nightTitleColor);
        holder.urlView.setTextColor(nightUrlColor);
      } else {
        holder.titleView.setTextColor(dayTitleColor);
        holder.urlView.setTextColor(dayUrlColor);
      }
      holder.titleView.setText(subItem.title);
      holder.urlView.setText(subItem.url);
      // The default icon is set explicitly, so a recycled ImageView does not keep the previous
      // row's bitmap.
      if (subItem.favicon == null) {
        holder.faviconView
            .setImageResource(R.drawable.ic_default_favicon);
      } else {
        holder.faviconView.setImageBitmap(subItem.favicon);
      }

      subItem.position = holder.getAdapterPosition();
      // The tag is how the shared click listeners find the item for this row.
      holder.itemView.setTag(subItem);
      holder.itemView.setOnClickListener(this.clickListener);
      holder.itemView.setOnLongClickListener(this.longClickListener);
    }
  }

  interface HistoryActionListener {

    void onItemLongClick(HistoryItem item, View view);

    void onItemClick(HistoryItem item, boolean longClick);
  }

  public void setActionListener(HistoryActionListener actionListener) {
    this.actionListener = actionListener;
  }

  public void setNightMode(boolean nightMode) {
    this.nightMode = nightMode;
  }

  @Override
  protected void convert(HistoryViewHolder holder, MultiItemEntity item) {
    bindEntity(holder, item);
  }

  /**
   * Looks up the row's child views once per holder, so bindEntity reuses them on every bind
   * instead of searching the row again.
   */
  static class HistoryViewHolder extends BaseViewHolder {

    ImageView controlView;
    ImageView faviconView;
    TextView titleView;
    TextView urlView;

    public HistoryViewHolder(View view) {
      super(view);
      faviconView = view.findViewById(R.id.favicon);
      controlView = view.findViewById(R.id.control);
      titleView = view.findViewById(R.id.title);
      urlView = view.findViewById(R.id.url);
    }
  }
}
