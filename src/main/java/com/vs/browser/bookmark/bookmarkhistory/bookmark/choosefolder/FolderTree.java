/*
 * Turns flat Bookmark records into a tree of BookmarkNode and flattens it for list display.
 * buildNodes makes one node per record and links parents and children by id. collectRoots keeps
 * the nodes that report isRoot. appendWithChildren then walks each root depth-first, marking
 * shallow levels checked. filterSelected chooses the subset to show from that flat list, and
 * FolderAdapter calls it again after each toggle.
 */
package com.vs.browser.bookmark.bookmarkhistory.bookmark.choosefolder;

import com.vs.browser.bookmark.bookmarkhistory.bookmark.BookmarkNode;
import com.vs.browser.core.db.Bookmark;

import java.util.ArrayList;
import java.util.List;

public class FolderTree {

  private static void resetNode(BookmarkNode node) {
  }

  /**
   * Adds the node, then its subtree in pre-order, so each child follows its parent in the result.
   * Nodes at currentLevel <= expandedLevel are marked checked; roots start at level 1.
   */
  private static void appendWithChildren(List<BookmarkNode> result, BookmarkNode node,
      int expandedLevel, int currentLevel) {
    result.add(node);
    if (expandedLevel >= currentLevel) {
      node.setChecked(true);
    }
    if (!node.isLeaf()) {
      for (int i = 0; i < node.getChildren().size(); i++) {
        appendWithChildren(result, node.getChildren().get(i), expandedLevel,
            currentLevel + 1);
      }
    }
  }

  public static List<BookmarkNode> buildFlatTree(List<Bookmark> bookmarks, int expandedLevel) {
    List<BookmarkNode> result = new ArrayList<>();
    List<BookmarkNode> list = buildNodes(bookmarks);
    list = collectRoots(list);
    for (BookmarkNode node : list) {
      // Roots are passed as level 1, so expandedLevel 0 checks no node and expandedLevel 2 checks
      // roots and their direct children.
      appendWithChildren(result, node, expandedLevel, 1);
    }
    return result;
  }

  public static List<BookmarkNode> filterSelected(List<BookmarkNode> nodeList) {
    List<BookmarkNode> result = new ArrayList<>();
    for (BookmarkNode node : nodeList) {
      // A node is kept only if it is a root or its parent reports checked, so unchecking a folder
      // drops its children from the result.
      if (node.isRoot() || node.isParentChecked()) {
        resetNode(node);
        result.add(node);
      }
    }
    return result;
  }

  private static List<BookmarkNode> collectRoots(List<BookmarkNode> nodes) {
    List<BookmarkNode> result = new ArrayList<>();
    for (BookmarkNode node : nodes) {
      if (node.isRoot()) {
        result.add(node);
      }
    }
    return result;
  }

  private static List<BookmarkNode> buildNodes(List<Bookmark> records) {
    List<BookmarkNode> items = new ArrayList<BookmarkNode>();

    for (Bookmark record : records) {
      long nodeID = record.getId();
      long parentID = record.getFolderId();
      String title = record.getTitle();
      BookmarkNode node = new BookmarkNode(nodeID, parentID, title);
      items.add(node);
    }
    // link every pair of nodes that are parent and child
    for (int i = 0; i < items.size(); i++) {
      BookmarkNode node = items.get(i);
      // Because j starts at i + 1, each pair is compared once, and both directions are tested so
      // record order does not matter. For example, A(id 5) and B(folder 5) are linked as parent A
      // and child B whether B comes before or after A. Children are appended in record order.
      for (int j = i + 1; j < items.size(); j++) {
        BookmarkNode other = items.get(j);
        if (other.getParentId() == node.getId()) {
          node.getChildren().add(other);
          other.setParent(node);
        } else if (other.getId() == node.getParentId()) {
          other.getChildren().add(node);
          node.setParent(other);
        }
      }
    }
    for (BookmarkNode node : items) {
      resetNode(node);
    }
    return items;
  }
}
