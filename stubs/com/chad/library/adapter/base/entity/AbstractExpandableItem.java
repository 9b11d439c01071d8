/*
 * Stand-in for AbstractExpandableItem of the list-adapter library BaseRecyclerViewAdapterHelper
 * 2.x, written from its callers in this tree: an IExpandable that keeps its sub items in a list,
 * starting collapsed.
 */
package com.chad.library.adapter.base.entity;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractExpandableItem<T> implements IExpandable<T> {

    private boolean expanded;
    /**
     * Starts empty and is never null, unlike the library's.
     */
    private final List<T> subItems = new ArrayList<>();

    @Override
    public boolean isExpanded() {
        return expanded;
    }

    @Override
    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    @Override
    public List<T> getSubItems() {
        return subItems;
    }

    public void addSubItem(T subItem) {
        subItems.add(subItem);
    }
}
