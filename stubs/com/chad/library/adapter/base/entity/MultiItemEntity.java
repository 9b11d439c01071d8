/*
 * Stand-in for MultiItemEntity of the list-adapter library BaseRecyclerViewAdapterHelper 2.x,
 * written from its callers in this tree: an item of a BaseMultiItemQuickAdapter, telling its row
 * type.
 */
package com.chad.library.adapter.base.entity;

public interface MultiItemEntity {

    int getItemType();
}
