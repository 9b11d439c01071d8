/*
 * Stand-in for BaseQuickAdapter of the list-adapter library BaseRecyclerViewAdapterHelper
 * (com.github.CymChad:BaseRecyclerViewAdapterHelper 2.x), which no reachable registry serves.
 * Written from its callers in this tree, with only the members they use: a RecyclerView.Adapter
 * over a data list, with an optional empty view and footer row, item / child / long click
 * listeners and expandable (IExpandable) rows.
 */
package com.chad.library.adapter.base;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.chad.library.adapter.base.entity.IExpandable;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public abstract class BaseQuickAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {

    public static final int EMPTY_VIEW = 0x00000555;
    public static final int FOOTER_VIEW = 0x00000819;

    public interface OnItemClickListener {
        void onItemClick(BaseQuickAdapter adapter, View view, int position);
    }

    public interface OnItemLongClickListener {
        boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position);
    }

    public interface OnItemChildClickListener {
        void onItemChildClick(BaseQuickAdapter adapter, View view, int position);
    }

    protected Context mContext;
    protected int mLayoutResId;
    protected LayoutInflater mLayoutInflater;
    protected List<T> mData;

    private RecyclerView mRecyclerView;
    private FrameLayout mEmptyLayout;
    private LinearLayout mFooterLayout;
    private OnItemClickListener mOnItemClickListener;
    private OnItemLongClickListener mOnItemLongClickListener;
    private OnItemChildClickListener mOnItemChildClickListener;
    private Class<?> mHolderClass;

    public BaseQuickAdapter(int layoutResId, List<T> data) {
        this.mData = data == null ? new ArrayList<T>() : data;
        if (layoutResId != 0) {
            this.mLayoutResId = layoutResId;
        }
    }

    public BaseQuickAdapter(List<T> data) {
        this(0, data);
    }

    public BaseQuickAdapter(int layoutResId) {
        this(layoutResId, null);
    }

    /**
     * Binds one data row; the holder is of the type createBaseViewHolder made.
     */
    protected abstract void convert(K helper, T item);

    // ---- data ----

    /**
     * The live list the adapter shows (the one given to setNewData, never null).
     */
    public List<T> getData() {
        return mData;
    }

    public T getItem(int position) {
        return position >= 0 && position < mData.size() ? mData.get(position) : null;
    }

    public void setNewData(List<T> data) {
        this.mData = data == null ? new ArrayList<T>() : data;
        notifyDataSetChanged();
    }

    public void addData(T item) {
        mData.add(item);
        notifyInserted(mData.size() - 1, 1);
    }

    public void addData(int position, T item) {
        mData.add(position, item);
        notifyInserted(position, 1);
    }

    public void remove(int position) {
        mData.remove(position);
        int adapterPosition = position + getHeaderLayoutCount();
        notifyItemRemoved(adapterPosition);
        if (mData.isEmpty()) {
            // the empty view (if any) takes the list's place
            notifyDataSetChanged();
        } else {
            notifyItemRangeChanged(adapterPosition, mData.size() - position);
        }
    }

    private void notifyInserted(int position, int count) {
        if (mData.size() == count) {
            // the first rows replace the empty view
            notifyDataSetChanged();
        } else {
            notifyItemRangeInserted(position + getHeaderLayoutCount(), count);
        }
    }

    // ---- expandable rows ----

    /**
     * Shows the sub items of the IExpandable row at position below it; returns how many rows were
     * added (0 when the row is not expandable, already expanded or out of range).
     */
    @SuppressWarnings("unchecked")
    public int expand(int position) {
        T item = getItem(position - getHeaderLayoutCount());
        if (!(item instanceof IExpandable)) {
            return 0;
        }
        IExpandable expandable = (IExpandable) item;
        if (expandable.isExpanded()) {
            return 0;
        }
        expandable.setExpanded(true);
        List subItems = expandable.getSubItems();
        int count = subItems == null ? 0 : subItems.size();
        int dataPosition = position - getHeaderLayoutCount();
        if (count > 0) {
            mData.addAll(dataPosition + 1, (List<T>) subItems);
        }
        notifyItemChanged(position);
        if (count > 0) {
            notifyItemRangeInserted(position + 1, count);
        }
        return count;
    }

    /**
     * Hides the sub items of the expanded IExpandable row at position; returns how many rows were
     * removed.
     */
    public int collapse(int position) {
        int dataPosition = position - getHeaderLayoutCount();
        T item = getItem(dataPosition);
        if (!(item instanceof IExpandable)) {
            return 0;
        }
        IExpandable expandable = (IExpandable) item;
        if (!expandable.isExpanded()) {
            return 0;
        }
        int count = removeSubItems(expandable, dataPosition);
        expandable.setExpanded(false);
        notifyItemChanged(position);
        if (count > 0) {
            notifyItemRangeRemoved(position + 1, count);
        }
        return count;
    }

    /**
     * Removes the shown sub items of the row at dataPosition from the list; returns their number.
     */
    int removeSubItems(IExpandable expandable, int dataPosition) {
        List subItems = expandable.getSubItems();
        if (!expandable.isExpanded() || subItems == null) {
            return 0;
        }
        int count = 0;
        for (Object subItem : subItems) {
            int index = mData.indexOf(subItem);
            if (index > dataPosition) {
                mData.remove(index);
                count++;
            }
        }
        return count;
    }

    // ---- empty view and footer ----

    /**
     * A view shown full size in place of the rows while the list is empty.
     */
    public void setEmptyView(View emptyView) {
        if (mEmptyLayout == null) {
            mEmptyLayout = new FrameLayout(emptyView.getContext());
            mEmptyLayout.setLayoutParams(new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        mEmptyLayout.removeAllViews();
        detach(emptyView);
        mEmptyLayout.addView(emptyView);
        notifyDataSetChanged();
    }

    /**
     * Sets the view as the footer row shown after the data (replacing an earlier footer view);
     * returns its index in the footer.
     */
    public int setFooterView(View footer) {
        if (mFooterLayout == null) {
            mFooterLayout = new LinearLayout(footer.getContext());
            mFooterLayout.setOrientation(LinearLayout.VERTICAL);
            mFooterLayout.setLayoutParams(new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        boolean hadFooter = getFooterLayoutCount() == 1;
        if (mFooterLayout.getChildCount() > 0) {
            mFooterLayout.removeViewAt(0);
        }
        detach(footer);
        mFooterLayout.addView(footer, 0);
        if (!hadFooter) {
            notifyDataSetChanged();
        }
        return 0;
    }

    public void removeAllFooterView() {
        if (getFooterLayoutCount() == 0) {
            return;
        }
        mFooterLayout.removeAllViews();
        notifyDataSetChanged();
    }

    public int getHeaderLayoutCount() {
        // Always 0 in this stub, which has no header views; in the library it is 1 while a header
        // view has been added, and every data position is then shifted by one.
        return 0;
    }

    private int getFooterLayoutCount() {
        return mFooterLayout != null && mFooterLayout.getChildCount() > 0 ? 1 : 0;
    }

    private boolean isEmptyViewShown() {
        return mEmptyLayout != null && mEmptyLayout.getChildCount() > 0 && mData.isEmpty();
    }

    private static void detach(View view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    // ---- RecyclerView.Adapter ----

    @Override
    public int getItemCount() {
        if (isEmptyViewShown()) {
            return 1;
        }
        return getHeaderLayoutCount() + mData.size() + getFooterLayoutCount();
    }

    @Override
    public int getItemViewType(int position) {
        if (isEmptyViewShown()) {
            return EMPTY_VIEW;
        }
        int dataPosition = position - getHeaderLayoutCount();
        if (dataPosition >= mData.size()) {
            return FOOTER_VIEW;
        }
        return getDefItemViewType(dataPosition);
    }

    protected int getDefItemViewType(int position) {
        return 0;
    }

    @Override
    @SuppressWarnings("unchecked")
    public K onCreateViewHolder(ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        mLayoutInflater = LayoutInflater.from(mContext);
        if (viewType == EMPTY_VIEW) {
            return (K) new BaseViewHolder(mEmptyLayout);
        }
        if (viewType == FOOTER_VIEW) {
            return (K) new BaseViewHolder(mFooterLayout);
        }
        final K holder = onCreateDefViewHolder(parent, viewType);
        holder.setAdapter(this);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    setOnItemClick(v, position - getHeaderLayoutCount());
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int position = holder.getAdapterPosition();
                return mOnItemLongClickListener != null && position != RecyclerView.NO_POSITION
                        && mOnItemLongClickListener.onItemLongClick(BaseQuickAdapter.this, v,
                        position - getHeaderLayoutCount());
            }
        });
        return holder;
    }

    protected K onCreateDefViewHolder(ViewGroup parent, int viewType) {
        return createBaseViewHolder(parent, mLayoutResId);
    }

    protected K createBaseViewHolder(ViewGroup parent, int layoutResId) {
        return createBaseViewHolder(mLayoutInflater.inflate(layoutResId, parent, false));
    }

    /**
     * Makes the holder for a row view: of the holder type named by the adapter's generic argument
     * where there is one, otherwise (a raw adapter) a plain BaseViewHolder. Adapters may override
     * this to make their own holder.
     */
    @SuppressWarnings("unchecked")
    protected K createBaseViewHolder(View view) {
        if (mHolderClass == null) {
            mHolderClass = findHolderClass();
        }
        if (mHolderClass == BaseViewHolder.class) {
            return (K) new BaseViewHolder(view);
        }
        try {
            if (mHolderClass.isMemberClass() && !Modifier.isStatic(mHolderClass.getModifiers())) {
                Constructor<?> constructor =
                        mHolderClass.getDeclaredConstructor(mHolderClass.getEnclosingClass(), View.class);
                constructor.setAccessible(true);
                return (K) constructor.newInstance(this, view);
            }
            Constructor<?> constructor = mHolderClass.getDeclaredConstructor(View.class);
            constructor.setAccessible(true);
            return (K) constructor.newInstance(view);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            throw cause instanceof RuntimeException ? (RuntimeException) cause : new RuntimeException(cause);
        } catch (ReflectiveOperationException | IllegalArgumentException e) {
            // A holder class that cannot be built throws here; the library instead logs the
            // failure and falls back to a plain BaseViewHolder.
            throw new IllegalStateException("cannot create " + mHolderClass.getName(), e);
        }
    }

    private Class<?> findHolderClass() {
        for (Class<?> z = getClass(); z != null && z != BaseQuickAdapter.class; z = z.getSuperclass()) {
            Type type = z.getGenericSuperclass();
            if (type instanceof ParameterizedType) {
                for (Type argument : ((ParameterizedType) type).getActualTypeArguments()) {
                    if (argument instanceof Class && BaseViewHolder.class.isAssignableFrom((Class<?>) argument)) {
                        return (Class<?>) argument;
                    }
                }
            }
        }
        return BaseViewHolder.class;
    }

    @Override
    public void onBindViewHolder(K holder, int position) {
        int viewType = holder.getItemViewType();
        if (viewType == EMPTY_VIEW || viewType == FOOTER_VIEW) {
            return;
        }
        convert(holder, getItem(position - getHeaderLayoutCount()));
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        mRecyclerView = recyclerView;
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridManager = (GridLayoutManager) manager;
            final GridLayoutManager.SpanSizeLookup rowLookup = gridManager.getSpanSizeLookup();
            // the empty view and the footer take a whole row
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    int type = getItemViewType(position);
                    if (type == EMPTY_VIEW || type == FOOTER_VIEW) {
                        return gridManager.getSpanCount();
                    }
                    return rowLookup.getSpanSize(position);
                }
            });
        }
    }

    public void bindToRecyclerView(RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
        recyclerView.setAdapter(this);
    }

    protected RecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    /**
     * The view with viewId in the shown row at position; null when the row is not on screen.
     */
    public View getViewByPosition(int position, int viewId) {
        if (mRecyclerView == null) {
            return null;
        }
        RecyclerView.ViewHolder holder =
                mRecyclerView.findViewHolderForLayoutPosition(position + getHeaderLayoutCount());
        return holder == null ? null : holder.itemView.findViewById(viewId);
    }

    // ---- listeners ----

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        mOnItemLongClickListener = listener;
    }

    public void setOnItemChildClickListener(OnItemChildClickListener listener) {
        mOnItemChildClickListener = listener;
    }

    OnItemChildClickListener getOnItemChildClickListener() {
        return mOnItemChildClickListener;
    }

    /**
     * Reports a click on the row at the data position to the item click listener.
     */
    public void setOnItemClick(View v, int position) {
        if (mOnItemClickListener != null) {
            mOnItemClickListener.onItemClick(this, v, position);
        }
    }
}
