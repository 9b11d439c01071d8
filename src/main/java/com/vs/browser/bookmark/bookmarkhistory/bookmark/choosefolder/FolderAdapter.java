/*
 * Shows a bookmark folder tree as an indented list in which folders can be opened and closed. The
 * constructor flattens the bookmarks with FolderTree.buildFlatTree into allNodes, in pre-order,
 * and keeps the rows to display in visibleNodes via FolderTree.filterSelected. A row click flips a
 * non-leaf node's checked flag, rebuilds visibleNodes from allNodes, refreshes the list, and then
 * passes the node to the optional ItemClickListener. Subclasses build each row in createItemView,
 * and getView indents that row by the node's depth.
 */
package com.vs.browser.bookmark.bookmarkhistory.bookmark.choosefolder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.vs.browser.bookmark.bookmarkhistory.bookmark.BookmarkNode;
import com.vs.browser.core.db.Bookmark;

import java.util.List;

public abstract class FolderAdapter extends BaseAdapter {

  private List<BookmarkNode> allNodes;
  private List<BookmarkNode> visibleNodes;
  protected LayoutInflater inflater;
  private ItemClickListener itemClickListener;
  private int selectedPosition = -1;

  public interface ItemClickListener {

    public void onItemClick(BookmarkNode node, int position, View convertView);
  }

  public FolderAdapter(ListView listView, Context context, List<Bookmark> items,
      int expandedLevel) {
    this.allNodes = FolderTree.buildFlatTree(items, expandedLevel);
    this.visibleNodes = FolderTree.filterSelected(allNodes);
    this.inflater = LayoutInflater.from(context);
    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View convertView, int position, long id) {
        // The toggle runs before the listener, so the listener reads the node from the re-filtered
        // visibleNodes list at the same position.
        toggleExpand(position);
        if (itemClickListener != null) {
          itemClickListener.onItemClick(visibleNodes.get(position), position, convertView);
        }
      }
    });
  }

  /**
   * Leaf nodes are ignored, so clicking a bookmark rather than a folder changes nothing in the
   * visible list.
   */
  private void toggleExpand(int position) {
    BookmarkNode node = visibleNodes.get(position);
    if (node != null) {
      if (!node.isLeaf()) {
        node.setChecked(!node.isChecked());
        visibleNodes = FolderTree.filterSelected(allNodes);
        notifyDataSetChanged();
      }
    }
  }

  public abstract View createItemView(BookmarkNode node, int position, View convertView,
      ViewGroup parent);

  public void setItemClickListener(ItemClickListener itemClickListener) {
    this.itemClickListener = itemClickListener;
  }

  @Override
  public int getCount() {
    return visibleNodes.size();
  }

  @Override
  public Object getItem(int position) {
    return visibleNodes.get(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    BookmarkNode node = null;
    // A position past the end of the list is clamped to the last visible node instead of throwing.
    if (position >= visibleNodes.size()) {
      node = visibleNodes.get(visibleNodes.size() - 1);
    } else {
      node = visibleNodes.get(position);
    }

    convertView = createItemView(node, position, convertView, parent);
    // The left padding grows 36 pixels per depth level, so a node at depth 2 is indented by 72
    // pixels.
    convertView.setPadding(node.getDepth() * 36, 3, 3, 3);

    return convertView;
  }
}
