/*
 * RecyclerView adapter that renders each history Bookmark as a title with its favicon drawn beside
 * the text. convert hands every row to bindBookmark, which decodes the stored favicon bytes on
 * each bind. When there are no bytes, it falls back to one shared default icon created on first
 * need. Both icons use the same square size, computed once in the constructor.
 */
package com.vs.browser.ui.homeview.mostvisit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.litepure.browser.gp.R;
import com.vs.base.util.DeviceUtil;
import com.vs.common.util.DisplayUtils;
import com.vs.browser.core.db.Bookmark;

public class MostVisitAdapter extends BaseQuickAdapter<Bookmark, MostVisitAdapter.MostVisitViewHolder> {

    /**
     * Created lazily by bindBookmark and reused for every row without a favicon, so its bounds are
     * set only once.
     */
    private Drawable defaultFavicon;

    static class MostVisitViewHolder extends BaseViewHolder {
        TextView titleView;

        MostVisitViewHolder(View itemView) {
            super(itemView);

            this.titleView = itemView.findViewById(R.id.title);
        }
    }

    private final Context context;
    private final int iconSize;
    /**
     * Equal to iconSize, which gives square bounds of 22 dp converted to pixels.
     */
    private final int iconWidth;

    public MostVisitAdapter(Context context, int layoutResId) {
        super(layoutResId);

        this.context = context;
        iconSize = DisplayUtils.dpToPx(context, 22f);
        iconWidth = iconSize;
    }

    @Override
    protected void convert(MostVisitViewHolder helper, Bookmark item) {
        bindBookmark(helper, item);
    }

    /**
     * Bind the bookmark data to the most visit title view
     */
    protected void bindBookmark(MostVisitViewHolder holder, Bookmark bookmark) {
        holder.titleView.setText(bookmark.getTitle());

        byte[] blob = bookmark.getFavicon();
        // A favicon that fails to decode leaves the row without an icon.
        if (blob != null) {
            try {
                Bitmap bitmap = BitmapFactory.decodeByteArray(blob, 0, blob.length);
                BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);
                drawable.setBounds(0, 0, iconWidth, iconSize);
                // In right-to-left layouts the icon goes in the right slot instead of the left, so
                // it always sits before the text in reading order.
                if (DeviceUtil.isRtl()) {
                    holder.titleView.setCompoundDrawables(null, null, drawable, null);
                } else {
                    holder.titleView.setCompoundDrawables(drawable, null, null, null);
                }
            } catch (Exception | OutOfMemoryError e) {
                // Rows are recycled, so the drawables are cleared explicitly here; otherwise the
                // icon from a row bound earlier could remain.
                holder.titleView.setCompoundDrawables(null, null, null, null);
            }
        } else {
            if (defaultFavicon == null) {
                defaultFavicon = ContextCompat.getDrawable(context, R.mipmap.ic_default_favicon);
                defaultFavicon.setBounds(0, 0, iconWidth, iconSize);
            }
            if (DeviceUtil.isRtl()) {
                holder.titleView.setCompoundDrawables(null, null, defaultFavicon, null);
            } else {
                holder.titleView.setCompoundDrawables(defaultFavicon, null, null, null);
            }
        }
    }
}
