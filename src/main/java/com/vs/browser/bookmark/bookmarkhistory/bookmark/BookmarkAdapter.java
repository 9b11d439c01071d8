/*
 * Binds each Bookmark to a list row, switching the row's widgets between edit and normal layouts,
 * day and night colors, and folder versus link appearance. Colors are resolved once in the
 * constructor. The two mode flags are read on every bind, so setEditMode forces a full rebind,
 * while setNightMode only affects rows bound after it is called. A decoded favicon is cached on
 * the Bookmark itself, so later binds of the same item skip decoding. The edit button and checkbox
 * are registered as child-click targets on each bind, so taps on them reach the adapter's
 * item-child listener.
 */
package com.vs.browser.bookmark.bookmarkhistory.bookmark;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatCheckBox;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseItemDraggableAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.litepure.browser.gp.R;
import com.vs.browser.core.db.Bookmark;

/**
 * Row binding for the bookmark list: Bookmark items bound to BookmarkViewHolder rows.
 */
public class BookmarkAdapter extends BaseItemDraggableAdapter<Bookmark, BookmarkAdapter.BookmarkViewHolder> {

    /**
     * When true, every row shows its checkbox, edit button and drag handle, and the checkbox
     * mirrors bookmark.isChecked().
     */
    private boolean editMode;

    private boolean nightMode;

    private int nightTitleColor;
    private int titleColor;
    private int grayColor;
    private int nightUrlColor;

    public BookmarkAdapter(Context context, int layoutResId) {
        // Starts with no data; the list is supplied later through setNewData.
        super(layoutResId, null);
        titleColor = ContextCompat.getColor(context, R.color.black75);
        nightTitleColor = ContextCompat.getColor(context, R.color.black_596067);
        grayColor = ContextCompat.getColor(context, R.color.gray_B9B9B9);
        nightUrlColor = ContextCompat.getColor(context, R.color.default_text_color);
    }

    @Override
    protected void convert(BookmarkViewHolder helper, Bookmark item) {
        bindBookmark(helper, item);
    }

    /**
     * Every visibility is set in both branches because rows are recycled: a title hidden for a
     * folder row must be shown again when the same row is rebound to a link.
     */
    protected void bindBookmark(BookmarkViewHolder holder, Bookmark bookmark) {
        if (editMode) {
            holder.checkbox.setVisibility(View.VISIBLE);
            holder.editButton.setVisibility(View.VISIBLE);
            holder.dragHandle.setVisibility(View.VISIBLE);
            // The checked state is only applied while the box is visible; in normal mode the box
            // is gone, so a stale state never shows.
            holder.checkbox.setChecked(bookmark.isChecked());
        }
        else {
            holder.checkbox.setVisibility(View.GONE);
            holder.editButton.setVisibility(View.GONE);
            holder.dragHandle.setVisibility(View.GONE);
        }

        if (nightMode) {
            holder.title.setTextColor(nightTitleColor);
            holder.folderTitle.setTextColor(nightTitleColor);
            holder.url.setTextColor(nightUrlColor);
        }
        else {
            holder.title.setTextColor(titleColor);
            holder.folderTitle.setTextColor(titleColor);
            holder.url.setTextColor(grayColor);
        }

        // type 1 is a folder
        if (bookmark.getType() == 1) {
            holder.title.setVisibility(View.GONE);
            holder.url.setVisibility(View.GONE);
            holder.folderTitle.setVisibility(View.VISIBLE);
            holder.folderTitle.setText(bookmark.getTitle());
            holder.favicon.setImageResource(R.drawable.ic_bookmark_folder);
        }
        else {
            holder.folderTitle.setVisibility(View.GONE);
            holder.title.setVisibility(View.VISIBLE);
            holder.url.setVisibility(View.VISIBLE);
            holder.title.setText(bookmark.getTitle());
            holder.url.setText(bookmark.getUrl());

            // Reset to the default icon first, so a recycled row never keeps the previous item's
            // favicon.
            holder.favicon.setImageResource(R.drawable.ic_default_favicon);
            byte[] bytes = bookmark.getFavicon();
            if (bytes == null) {
                holder.favicon.setImageResource(R.drawable.ic_default_favicon);
            }
            else {
                // Decoding happens at most once per successful result, and the result is cached on
                // the Bookmark. If decoding throws, or BitmapFactory returns null for bytes it
                // cannot read, the cache stays null, the default icon is shown below, and decoding
                // is tried again on the next bind.
                if (bookmark.getFaviconBitmap() == null) {
                    try {
                        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                        bookmark.setFaviconBitmap(bitmap);
                    }
                    catch (OutOfMemoryError ex) {

                    }
                    catch (Exception ex) {

                    }
                }

                try {
                    if (bookmark.getFaviconBitmap() == null) {
                        holder.favicon.setImageResource(R.drawable.ic_default_favicon);
                    }
                    else {
                        holder.favicon.setImageBitmap(bookmark.getFaviconBitmap());
                    }
                }
                catch (Exception ex) {

                }
            }
        }

        // Routes taps on the edit button and checkbox to the fragment's OnItemChildClickListener,
        // which receives the adapter position.
        holder.addOnClickListener(R.id.edit);
        holder.addOnClickListener(R.id.checkbox);
    }

    /**
     * Does not notify, so the caller must set this before rows are bound; the fragment does so
     * before bindToRecyclerView.
     */
    public void setNightMode(boolean nightMode) {
        this.nightMode = nightMode;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        // Rebinds all rows so the edit controls appear or disappear at once.
        notifyDataSetChanged();
    }

    /**
     * Looks up each child view once per inflated row, so bindBookmark can reuse them on every
     * rebind.
     */
    static class BookmarkViewHolder extends BaseViewHolder {
        AppCompatCheckBox checkbox;
        ImageView favicon;
        ImageView editButton;
        ImageView dragHandle;
        TextView title;
        TextView url;
        TextView folderTitle;

        public BookmarkViewHolder(View view) {
            super(view);

            checkbox = view.findViewById(R.id.checkbox);
            favicon = view.findViewById(R.id.favicon);
            editButton = view.findViewById(R.id.edit);
            dragHandle = view.findViewById(R.id.drag);
            title = view.findViewById(R.id.title);
            url = view.findViewById(R.id.url);
            folderTitle = view.findViewById(R.id.folder_title);
        }
    }
}
