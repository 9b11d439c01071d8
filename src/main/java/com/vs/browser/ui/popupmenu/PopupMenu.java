package com.vs.browser.ui.popupmenu;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.litepure.browser.gp.R;

/**
 * The main menu: a panel at the bottom of its container with one item per action. A tap on an
 * item reports the item's view id; items that switch something on are shown selected.
 */
public class PopupMenu extends FrameLayout implements View.OnClickListener {
    private MenuItemClickListener listener;
    private final ViewGroup itemsView;

    public PopupMenu(Context context) {
        this(context, R.layout.shell_main_menu);
    }

    protected PopupMenu(Context context, int layoutResId) {
        super(context);
        // Full width, pinned to the bottom of a FrameLayout container, as tall as its items.
        setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        // Taps between the items must not reach the container, which closes the menu.
        setClickable(true);
        // attachToRoot is false, so inflate returns the layout itself; it is kept as itemsView and
        // then added by hand.
        itemsView = (ViewGroup) LayoutInflater.from(context).inflate(layoutResId, this, false);
        addView(itemsView);
        bindItems(itemsView);
    }

    /**
     * Every TextView at any depth becomes an item, buttons included; other groups are only
     * searched further.
     */
    private void bindItems(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof TextView) {
                child.setOnClickListener(this);
            } else if (child instanceof ViewGroup) {
                bindItems((ViewGroup) child);
            }
        }
    }

    public void setOnItemClickListener(MenuItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            // The listener gets whatever id the tapped view has; items are not filtered here.
            listener.onItemClick(v.getId());
        }
    }

    /**
     * Marks the switch items and colours the panel. Items a menu does not hold are skipped.
     */
    public void updateState(boolean loading, boolean nightMode, boolean imagesBlocked,
                            boolean desktopUserAgent, boolean incognito, boolean fullScreen) {
        setItemSelected(R.id.j5, nightMode);
        setItemSelected(R.id.j6, imagesBlocked);
        setItemSelected(R.id.j3, incognito);
        setItemSelected(R.id.iz, desktopUserAgent);
        setItemSelected(R.id.j2, fullScreen);
        // The page can be shared only when it has loaded.
        View share = findViewById(R.id.jc);
        if (share != null) {
            share.setEnabled(!loading);
            // The faded alpha of 0.4 shows the disabled state while the page loads.
            share.setAlpha(loading ? 0.4f : 1f);
        }

        itemsView.setBackgroundColor(ContextCompat.getColor(getContext(),
                nightMode ? R.color.shell_bar_night : R.color.shell_bar_day));
        // Every TextView at any depth takes the colour, so all items follow night mode.
        setTextColor(itemsView, ContextCompat.getColor(getContext(),
                nightMode ? R.color.shell_text_night : R.color.shell_text_day));
    }

    private void setItemSelected(int id, boolean selected) {
        View item = findViewById(id);
        if (item != null) {
            item.setSelected(selected);
        }
    }

    private void setTextColor(ViewGroup group, int color) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof TextView) {
                ((TextView) child).setTextColor(color);
            } else if (child instanceof ViewGroup) {
                setTextColor((ViewGroup) child, color);
            }
        }
    }
}
