/*
 * Fills grid cells from SuggestionItem entries through BaseQuickAdapter, which calls convert for
 * each cell it binds. SuggestionViewHolder finds the title, subtitle and icon views once per cell.
 * bindItem then chooses between the keyword style and the subtitled style based on the item type.
 */
package com.vs.browser.ui.searchinput;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.litepure.browser.gp.R;

public class UrlSuggestionAdapter extends BaseQuickAdapter<SuggestionItem, UrlSuggestionAdapter.SuggestionViewHolder> {

    /**
     * The three views are looked up when the holder is created and reused each time the cell is
     * bound again.
     */
    static class SuggestionViewHolder extends BaseViewHolder {
        TextView titleView;
        TextView subtitleView;
        ImageView iconView;

        public SuggestionViewHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.o9);
            subtitleView = view.findViewById(R.id.o_);
            iconView = view.findViewById(R.id.g_);
        }
    }

    UrlSuggestionAdapter(int layoutResId) {
        super(layoutResId);
    }

    protected void bindItem(SuggestionViewHolder holder, SuggestionItem item) {
        holder.titleView.setText(item.getTitle());
        int type = item.getType();
        // Types 3 and 4 show only a title with one icon; SearchInputView's history entries use
        // type 3. Any other type shows its subtitle and a different icon.
        if (type == 3
                || type == 4) {
            // Subtitle visibility is set on every bind because holders are reused, so a hidden
            // subtitle would otherwise carry over to the next item.
            holder.subtitleView.setVisibility(View.GONE);
            holder.iconView.setImageResource(R.mipmap.cn);
        } else {
            holder.subtitleView.setVisibility(View.VISIBLE);
            holder.subtitleView.setText(item.getSubtitle());
            holder.iconView.setImageResource(R.mipmap.cm);
        }
    }

    @Override
    protected void convert(SuggestionViewHolder holder, SuggestionItem item) {
        bindItem(holder, item);
    }
}
