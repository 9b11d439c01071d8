/*
 * Stand-in for BaseItemDraggableAdapter of the list-adapter library BaseRecyclerViewAdapterHelper
 * 2.x, written from its callers in this tree: rows that can be dragged to a new place by a handle
 * view, through an ItemTouchHelper built on ItemDragAndSwipeCallback.
 */
package com.chad.library.adapter.base;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.MotionEvent;
import android.view.View;

import com.chad.library.adapter.base.listener.OnItemDragListener;

import java.util.Collections;
import java.util.List;

public abstract class BaseItemDraggableAdapter<T, K extends BaseViewHolder> extends BaseQuickAdapter<T, K> {

    private ItemTouchHelper itemTouchHelper;
    private int toggleViewId;
    private OnItemDragListener onItemDragListener;

    public BaseItemDraggableAdapter(int layoutResId, List<T> data) {
        super(layoutResId, data);
    }

    /**
     * Lets rows be dragged by touching the view with toggleViewId; dragOnLongPress is not
     * supported (every caller passes false).
     */
    public void enableDragItem(ItemTouchHelper itemTouchHelper, int toggleViewId, boolean dragOnLongPress) {
        // dragOnLongPress is ignored in this stub; in the library, true makes a long press start
        // the drag instead of a touch on the toggle view.
        this.itemTouchHelper = itemTouchHelper;
        this.toggleViewId = toggleViewId;
    }

    public void setOnItemDragListener(OnItemDragListener listener) {
        this.onItemDragListener = listener;
    }

    @Override
    public void onBindViewHolder(final K holder, int position) {
        super.onBindViewHolder(holder, position);
        int viewType = holder.getItemViewType();
        if (itemTouchHelper == null || toggleViewId == 0 || viewType == EMPTY_VIEW || viewType == FOOTER_VIEW) {
            return;
        }
        View toggleView = holder.itemView.findViewById(toggleViewId);
        if (toggleView == null) {
            return;
        }
        toggleView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    itemTouchHelper.startDrag(holder);
                    return true;
                }
                return false;
            }
        });
    }

    private int dataPosition(RecyclerView.ViewHolder holder) {
        return holder.getAdapterPosition() - getHeaderLayoutCount();
    }

    public void onItemDragStart(RecyclerView.ViewHolder holder) {
        if (onItemDragListener != null) {
            onItemDragListener.onItemDragStart(holder, dataPosition(holder));
        }
    }

    /**
     * Moves the dragged row's item to the target row's place in the data.
     */
    public void onItemDragMoving(RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        int from = dataPosition(source);
        int to = dataPosition(target);
        if (from < 0 || to < 0 || from >= mData.size() || to >= mData.size()) {
            return;
        }
        if (from < to) {
            for (int i = from; i < to; i++) {
                Collections.swap(mData, i, i + 1);
            }
        } else {
            for (int i = from; i > to; i--) {
                Collections.swap(mData, i, i - 1);
            }
        }
        notifyItemMoved(source.getAdapterPosition(), target.getAdapterPosition());
        if (onItemDragListener != null) {
            onItemDragListener.onItemDragMoving(source, from, target, to);
        }
    }

    public void onItemDragEnd(RecyclerView.ViewHolder holder) {
        if (onItemDragListener != null) {
            onItemDragListener.onItemDragEnd(holder, dataPosition(holder));
        }
    }
}
