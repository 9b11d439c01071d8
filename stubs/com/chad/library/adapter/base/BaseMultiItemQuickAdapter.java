/*
 * Stand-in for BaseMultiItemQuickAdapter of the list-adapter library BaseRecyclerViewAdapterHelper
 * 2.x, written from its callers in this tree: rows of several types, each type with its own
 * layout, the type being the item's MultiItemEntity.getItemType().
 */
package com.chad.library.adapter.base;

import android.util.SparseIntArray;
import android.view.ViewGroup;

import com.chad.library.adapter.base.entity.IExpandable;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

public abstract class BaseMultiItemQuickAdapter<T extends MultiItemEntity, K extends BaseViewHolder>
        extends BaseQuickAdapter<T, K> {

    private final SparseIntArray layouts = new SparseIntArray();

    public BaseMultiItemQuickAdapter(List<T> data) {
        super(data);
    }

    protected void addItemType(int type, int layoutResId) {
        layouts.put(type, layoutResId);
    }

    @Override
    protected int getDefItemViewType(int position) {
        return mData.get(position).getItemType();
    }

    @Override
    protected K onCreateDefViewHolder(ViewGroup parent, int viewType) {
        return createBaseViewHolder(parent, layouts.get(viewType));
    }

    /**
     * Also removes an expanded row's shown sub items, and a sub item from its parent's sub items
     * (so it does not come back when the parent is expanded again).
     */
    @Override
    public void remove(int position) {
        // An out-of-range position throws here. The library's remove returns without change for
        // one.
        T item = mData.get(position);
        if (item instanceof IExpandable) {
            int count = removeSubItems((IExpandable) item, position);
            if (count > 0) {
                notifyItemRangeRemoved(position + 1 + getHeaderLayoutCount(), count);
            }
        }
        for (int i = position - 1; i >= 0; i--) {
            T candidate = mData.get(i);
            if (candidate instanceof IExpandable) {
                List subItems = ((IExpandable) candidate).getSubItems();
                if (subItems != null && subItems.remove(item)) {
                    break;
                }
            }
        }
        super.remove(position);
    }
}
