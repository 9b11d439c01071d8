/*
 * Shows the speed-dial tiles stored in the database in a five-column grid backed by a
 * WebsiteAdapter. loadWebsites reads the rows, seeds the defaults when the table is empty, moves
 * the add tile to the end and gives the list to the adapter. It runs when the view is built and
 * again on each onResume. The click listeners branch on the adapter's edit mode. Drags are started
 * by hand from the long-click listener; DragCallback reorders the adapter's list in place and
 * saves the sort order when the tile is dropped. Deleting a tile also saves the order.
 */
package com.vs.browser.ui.homeview.website;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.AttributeSet;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.pure.browser.res.R;
import com.vs.browser.bookmark.bookmarkhistory.BookmarkHelper;
import com.vs.browser.database.Website;
import com.vs.browser.dataprovider.DataManager;
import com.vs.browser.ui.homeview.BrowserDelegate;
import com.vs.common.util.LinkOpener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Speed-dial grid of the home page. A tap opens the tile's URL in the current tab (the add tile
 * opens the bookmarks, where sites are added to speed dial). A long press enters edit mode: tiles
 * can then be dragged to a new place, deleted with their badge, or tapped to edit them.
 */
public class WebsiteView extends RecyclerView {

    /**
     * Five tiles per row: the nine defaults plus the add tile fill exactly two rows.
     */
    private static final int SPAN_COUNT = 5;

    /**
     * The add tile is recognised by this icon path, both when loading and when handling taps.
     */
    private static final String ADD_ICON = "website/add.png";

    /**
     * Tiles of a new install, followed by the add tile: {title, url, icon asset, colour}.
     */
    private static final String[][] DEFAULT_WEBSITES = {
            {"Google", "https://www.google.com/", "website/google.png", "#4285F4"},
            {"YouTube", "https://m.youtube.com/", "website/youtube.png", "#FF0000"},
            {"Facebook", "https://m.facebook.com/", "website/facebook.png", "#3B5998"},
            {"Wikipedia", "https://www.wikipedia.org/", "website/wikipedia.png", "#636466"},
            {"Amazon", "https://www.amazon.com/", "website/amazon.png", "#FF9900"},
            {"Twitter", "https://mobile.twitter.com/", "website/twitter.png", "#1DA1F2"},
            {"Yahoo", "https://www.yahoo.com/", "website/yahoo.png", "#6001D2"},
            {"Instagram", "https://www.instagram.com/", "website/instagram.png", "#C13584"},
            {"Reddit", "https://www.reddit.com/", "website/reddit.png", "#FF4500"},
    };

    /**
     * The adapter owns the tile list. DragCallback and the delete handler change adapter.getData()
     * in place.
     */
    private WebsiteAdapter adapter;
    private ItemTouchHelper itemTouchHelper;
    private BrowserDelegate delegate;

    public WebsiteView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new GridLayoutManager(context, SPAN_COUNT));
        adapter = new WebsiteAdapter(context, R.layout.item_website);
        adapter.bindToRecyclerView(this);
        itemTouchHelper = new ItemTouchHelper(new DragCallback());
        itemTouchHelper.attachToRecyclerView(this);
        bindListeners();
        // Loaded in the constructor, so the grid is filled as soon as the view is inflated.
        loadWebsites();
    }

    private void loadWebsites() {
        com.vs.browser.database.DataManager db = DataManager.getInstance().getDatabaseManager();
        ArrayList<Website> websites = db.getWebsites();
        // The add tile can't be deleted, so the table is empty only before the first start.
        if (websites.isEmpty()) {
            ArrayList<Website> defaults = new ArrayList<>();
            for (String[] site : DEFAULT_WEBSITES) {
                // The sort value is the list size plus one at insertion, so Google gets 1, Reddit
                // 9 and the add tile 10.
                defaults.add(new Website(null, site[0], site[1], site[2], defaults.size() + 1,
                        true, true, site[3], 0, true, false, ""));
            }
            String addTitle = getContext().getString(R.string.home_add_website);
            defaults.add(new Website(null, addTitle, "", ADD_ICON, defaults.size() + 1,
                    false, false, "", 0, true, false, ""));
            db.insertWebsites(defaults);
            // Read back rather than using the in-memory list, which was built with null ids.
            // Editing passes website.getId() on.
            websites = db.getWebsites();
        }
        // The add tile stays last, whatever sort a site added later was given.
        for (int i = 0; i < websites.size(); i++) {
            if (ADD_ICON.equals(websites.get(i).getIconUrl())) {
                // Removing the tile and appending it moves it to the end. Only the first match
                // moves.
                websites.add(websites.remove(i));
                break;
            }
        }
        adapter.setNewData(websites);
    }

    private void bindListeners() {
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter a, View view, int position) {
                List<Website> data = adapter.getData();
                // Guards against a stale position from a click that arrives after the list
                // changed.
                if (position < 0 || position >= data.size()) {
                    return;
                }
                Website website = data.get(position);
                // In edit mode a tap edits the tile, and only tiles whose getEditable() is true.
                // Outside edit mode a tap opens the tile.
                if (adapter.isEditMode()) {
                    if (website.getEditable()) {
                        WebsiteEditActivity.startActivity(getContext(), website.getId(), website.getTitle(),
                                website.getUrl(), website.getBgColor(), website.getIconUrl());
                    }
                } else if (ADD_ICON.equals(website.getIconUrl())) {
                    BookmarkHelper.openBookmarkHistory(getContext());
                } else {
                    LinkOpener.openUrl(getContext(), website.getUrl(), false);
                }
            }
        });
        adapter.setOnItemLongClickListener(new BaseQuickAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(BaseQuickAdapter a, View view, int position) {
                if (!adapter.isEditMode()) {
                    // The delegate is told only when edit mode actually starts, not on later long
                    // presses.
                    setEditMode(true);
                    if (delegate != null) {
                        delegate.onEditModeChanged(true);
                    }
                }
                List<Website> data = adapter.getData();
                // Only editable tiles are dragged. A long press on any other tile still enters
                // edit mode.
                if (position >= 0 && position < data.size() && data.get(position).getEditable()) {
                    ViewHolder holder = findContainingViewHolder(view);
                    if (holder != null) {
                        itemTouchHelper.startDrag(holder);
                    }
                }
                // Consuming the long press keeps it from also counting as a click.
                return true;
            }
        });
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter a, View view, int position) {
                List<Website> data = adapter.getData();
                if (position < 0 || position >= data.size()) {
                    return;
                }
                Website website = data.get(position);
                // A child click (the delete badge) acts only in edit mode and only on deletable
                // tiles. The row is deleted from the database, removed from the adapter, and the
                // new order is saved.
                if (adapter.isEditMode() && website.getDeleteable()) {
                    DataManager.getInstance().getDatabaseManager().deleteWebsite(website);
                    adapter.remove(position);
                    adapter.saveSortOrder();
                }
            }
        });
    }

    public void setDelegate(BrowserDelegate delegate) {
        this.delegate = delegate;
    }

    /**
     * Reloads the tiles from the database (after a website was added or edited, event 514).
     */
    public void onResume() {
        // Reloads the whole list, so tiles added or edited elsewhere appear, with the add tile
        // still last.
        loadWebsites();
    }

    public void destroy() {
        delegate = null;
        // Detaching the helper removes its touch handling from this view.
        itemTouchHelper.attachToRecyclerView(null);
    }

    public boolean isEditMode() {
        return adapter.isEditMode();
    }

    public void setEditMode(boolean editMode) {
        // Does nothing when the mode is unchanged, so the adapter is not refreshed needlessly.
        if (adapter.isEditMode() == editMode) {
            return;
        }
        adapter.setEditMode(editMode);
    }

    /**
     * Drags editable tiles in every direction over other editable tiles; the new order is saved
     * when the tile is dropped.
     */
    private class DragCallback extends ItemTouchHelper.Callback {

        private boolean moved;

        @Override
        public int getMovementFlags(RecyclerView recyclerView, ViewHolder viewHolder) {
            int position = viewHolder.getAdapterPosition();
            List<Website> data = adapter.getData();
            if (!adapter.isEditMode() || position < 0 || position >= data.size()
                    || !data.get(position).getEditable()) {
                // Zero flags mean no drag: outside edit mode, for a stale position, or for a tile
                // that is not editable.
                return 0;
            }
            int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN
                    | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            // The swipe flags are 0, so tiles cannot be swiped away and onSwiped is never called.
            return makeMovementFlags(dragFlags, 0);
        }

        @Override
        public boolean isLongPressDragEnabled() {
            // Dragging is started from the long-click listener.
            return false;
        }

        @Override
        public boolean canDropOver(RecyclerView recyclerView, ViewHolder current, ViewHolder target) {
            // The adapter decides which tiles may take the dragged one.
            return adapter.canSwap(current.getAdapterPosition(), target.getAdapterPosition());
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, ViewHolder source, ViewHolder target) {
            int from = source.getAdapterPosition();
            int to = target.getAdapterPosition();
            List<Website> data = adapter.getData();
            if (from < 0 || to < 0 || from >= data.size() || to >= data.size()) {
                return false;
            }
            // Adjacent swaps shift the tiles in between by one place and keep their order. Moving
            // from 1 to 3 turns A B C D into A C D B.
            if (from < to) {
                for (int i = from; i < to; i++) {
                    Collections.swap(data, i, i + 1);
                }
            } else {
                for (int i = from; i > to; i--) {
                    Collections.swap(data, i, i - 1);
                }
            }
            // Reports the single move that matches the change to the list, so the grid animates
            // it.
            adapter.notifyItemMoved(from, to);
            // Records that a move happened, so the drop saves the order once rather than after
            // every step.
            moved = true;
            return true;
        }

        @Override
        public void onSwiped(ViewHolder viewHolder, int direction) {
        }

        @Override
        public void clearView(RecyclerView recyclerView, ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);
            if (moved) {
                moved = false;
                // The order is saved only if the tile actually moved. The flag is reset for the
                // next drag.
                adapter.saveSortOrder();
            }
        }
    }
}
