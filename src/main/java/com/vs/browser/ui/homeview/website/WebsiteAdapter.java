/*
 * Draggable grid adapter for home-screen website tiles. Each tile shows an asset icon when it has
 * an icon URL, otherwise the first letter of its title, over a background built from the tile's
 * colour. A delete badge appears only for deletable tiles in edit mode. canSwap allows a drag only
 * between editable tiles, and saveSortOrder writes the list order back through DataManager as
 * 1-based sort values. setEditMode records the flag for later binds and also updates the badges of
 * rows already on screen.
 */
package com.vs.browser.ui.homeview.website;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseItemDraggableAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.pure.browser.res.R;
import com.vs.common.util.BitmapUtils;
import com.vs.browser.database.Website;
import com.vs.browser.dataprovider.DataManager;
import com.vs.browser.dataprovider.theme.ThemeColorUtils;

public class WebsiteAdapter extends BaseItemDraggableAdapter<Website, WebsiteAdapter.WebsiteViewHolder>
{
    /**
     * Read in bindView for rows bound later; setEditMode updates the visible rows directly.
     */
    private boolean editMode;

    private Context context;

    public WebsiteAdapter(Context context, int layoutResId)
    {
        // Starts with null data; the tile list is supplied later through the base adapter.
        super(layoutResId, null);
        this.context = context;
    }

    protected void bindView(final WebsiteViewHolder holder, Website website)
    {
        String title = website.getTitle();
        holder.titleView.setText(title);

        String iconUrl = website.getIconUrl();
        // With an icon URL, the image view is shown and the letter view is cleared. The reset
        // matters because holders are recycled between tiles.
        if (!TextUtils.isEmpty(iconUrl))
        {
            holder.iconForegroundText.setVisibility(View.GONE);
            holder.iconForegroundIcon.setVisibility(View.VISIBLE);
            holder.iconForegroundText.setText("");
            holder.iconForegroundText.setBackground(null);
            // The add tile's icon is centred at its own size; other icons are stretched to fill
            // the tile.
            if ("website/add.png".equals(iconUrl))
            {
                holder.iconForegroundIcon.setScaleType(ImageView.ScaleType.CENTER);
            }
            else
            {
                holder.iconForegroundIcon.setScaleType(ImageView.ScaleType.FIT_XY);
            }

            // Only asset paths starting with "website" are loaded here; other non-empty URLs set
            // no drawable.
            if (iconUrl.startsWith("website"))
            {
                holder.iconForegroundIcon.setImageDrawable(BitmapUtils.loadAssetDrawable(context, iconUrl));
            }
        }
        else
        {
            holder.iconForegroundText.setVisibility(View.VISIBLE);
            holder.iconForegroundIcon.setVisibility(View.GONE);
            holder.iconForegroundIcon.setImageDrawable(null);
            if (!TextUtils.isEmpty(title))
            {
                // Shows the first character, e.g. a title "News" shows "N"; with an empty title no
                // letter is set.
                holder.iconForegroundText.setText("" + title.charAt(0));
            }
            holder.iconForegroundText.setBackground(null);
        }

        holder.iconBackground.setBackground(ThemeColorUtils.createBackground(website.getBgColor()));

        // The badge needs both conditions: edit mode on and a deletable site.
        if (editMode && website.getDeleteable())
        {
            holder.deleteView.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.deleteView.setVisibility(View.GONE);
        }

        // Registers the delete badge as a child click, so taps on it reach the adapter's
        // child-click listener rather than the item click.
        holder.addOnClickListener(R.id.delete);
        if (website.getEditable())
        {
            // Editable tiles clear any touch listener left by a non-editable tile that used this
            // holder before.
            holder.itemView.setOnTouchListener(null);
        }
        else
        {
            // Tiles that are not editable take move events, so they act as plain buttons rather
            // than drag handles; the release is left to the row's own click (one item click).
            holder.itemView.setOnTouchListener(new View.OnTouchListener()
            {
                @Override
                public boolean onTouch(View v, MotionEvent event)
                {
                    switch (event.getActionMasked())
                    {
                        case MotionEvent.ACTION_MOVE:
                            return true;
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Touches only the rows between the first and last visible positions; off-screen rows pick up
     * the flag in bindView when next bound. The RecyclerView must use a GridLayoutManager because
     * of the cast.
     */
    public void setEditMode(boolean mode)
    {
        editMode = mode;
        GridLayoutManager layoutManager = (GridLayoutManager) getRecyclerView().getLayoutManager();
        int first = layoutManager.findFirstVisibleItemPosition();
        int last = layoutManager.findLastVisibleItemPosition();
        int size = mData.size();
        // Returns if either bound is out of range, e.g. -1 when nothing is laid out, without
        // updating any badge.
        if (first < 0 || first >= size || last < 0 || last >= size)
        {
            return;
        }

        for (int i = first; i <= last; i++)
        {
            if (!mData.get(i).getDeleteable())
            {
                continue;
            }

            // Null for a position with no attached holder; such rows are skipped.
            View deleteView = getViewByPosition(i, R.id.delete);
            if (deleteView != null)
            {
                deleteView.setVisibility(mode ? View.VISIBLE : View.GONE);
            }
        }
    }

    public boolean isEditMode()
    {
        return editMode;
    }

    /**
     * Positions outside the list count as allowed, so only an in-range non-editable tile blocks
     * the swap; e.g. canSwap(2, 5) with four items checks only item 2.
     */
    boolean canSwap(int source, int target)
    {
        boolean sourceItemOK = true;
        if (source >= 0 && source < mData.size())
        {
            sourceItemOK = mData.get(source).getEditable();
        }
        boolean targetItemOK = true;
        if (target >= 0 && target < mData.size())
        {
            targetItemOK = mData.get(target).getEditable();
        }
        return sourceItemOK && targetItemOK;
    }

    /**
     * Renumbers every item by its current position, with the first getting 1, then saves the whole
     * list; e.g. three items end with sorts 1, 2 and 3.
     */
    public void saveSortOrder()
    {
        int size = mData.size();
        for (int i = 0; i < size; i++)
        {
            Website website = mData.get(i);
            website.setSort(i + 1);
        }

        DataManager.getInstance().getPlatformInfo().saveWebsites(mData);
    }

    @Override
    protected void convert(WebsiteViewHolder helper, Website item)
    {
        bindView(helper, item);
    }

    /**
     * Holds the tile's views so binding does not look them up on every call.
     */
    static class WebsiteViewHolder extends BaseViewHolder
    {
        View iconBackground;
        TextView iconForegroundText;
        ImageView iconForegroundIcon;
        TextView titleView;
        ImageView deleteView;

        public WebsiteViewHolder(View view)
        {
            super(view);
            titleView = view.findViewById(R.id.title);
            deleteView = view.findViewById(R.id.delete);

            iconBackground = view.findViewById(R.id.icon_background);
            iconForegroundText = view.findViewById(R.id.icon_foreground_text);
            iconForegroundIcon = view.findViewById(R.id.icon_foreground_icon);
        }
    }
}
