/*
 * Tree node for bookmark folders, holding an id, a parent id, a title, a checked flag and links to
 * its parent and child nodes. isRoot, isParentChecked and getDepth use the parent link, not
 * parentId, so setParent must be called for them to be correct. Unchecking cascades down through
 * the children; checking does not.
 */
package com.vs.browser.bookmark.bookmarkhistory.bookmark;

import java.util.ArrayList;
import java.util.List;

public class BookmarkNode {

    private long id;
    /**
     * Defaults to 0, the id used for the top bookmark level.
     */
    private long parentId = 0;
    private String title;
    private boolean checked = false;
    private BookmarkNode parent;

    private List<BookmarkNode> children = new ArrayList<>();

    public BookmarkNode() {

    }

    public BookmarkNode(long id, long parentId, String title) {
        this.id = id;
        this.parentId = parentId;
        this.title = title;
    }

    public long getId() {
        return id;
    }

    public void setParent(BookmarkNode parent) {
        this.parent = parent;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;

        // unchecking a node also unchecks its whole subtree
        if (!checked) {
            for (BookmarkNode node : children) {
                node.setChecked(checked);
            }
        }
    }

    public long getParentId() {
        return parentId;
    }

    public String getTitle() {
        return title;
    }

    public boolean isChecked() {
        return checked;
    }

    public List<BookmarkNode> getChildren() {
        return children;
    }

    public boolean isRoot() {
        return (parent == null);
    }

    public boolean isParentChecked() { return (parent == null ? false : parent.isChecked()); }

    /**
     * A folder with no child nodes also counts as a leaf.
     */
    public boolean isLeaf() { return (children.size() == 0); }

    /**
     * Counts parent links up to the root. For example, root gives 0, its child 1 and a grandchild
     * 2.
     */
    public int getDepth() {
        return (parent == null ? 0 : parent.getDepth() + 1);
    }
}
