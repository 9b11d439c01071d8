/*
 * Stand-in for IExpandable of the list-adapter library BaseRecyclerViewAdapterHelper 2.x, written
 * from its callers in this tree: a row whose sub items BaseQuickAdapter.expand/collapse show and
 * hide below it.
 */
package com.chad.library.adapter.base.entity;

import java.util.List;

/**
 * Lacks the library's getLevel.
 */
public interface IExpandable<T> {

    boolean isExpanded();

    void setExpanded(boolean expanded);

    List<T> getSubItems();
}
