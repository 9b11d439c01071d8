/*
 * Inflates a menu resource into the Menu of a PopupMenu that is never shown, keeps the visible
 * items in order, and lists them in a ListPopupWindow anchored to a view. The adapter is rebuilt
 * on each show, so theme and icon settings take effect the next time the menu opens. A click finds
 * the item by its row position, reports it to both listeners and, unless turned off, dismisses the
 * popup.
 */
package com.vs.commonview.popupmenu;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.ListPopupWindow;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A drop-down list of a menu resource's items shown at an anchor view. The click listener gets
 * the item's view, its position and, as id, the menu item's resource id (R.id...).
 */
public class ListPopupMenu {

    public enum Theme {
        LIGHT, DARK
    }

    public interface OnMenuItemClickListener {
        void onMenuItemClick(View itemView, int position, long id);
    }

    public interface OnItemClickListener {
        void onItemClick(View itemView, int position, long id);
    }

    private final Activity activity;
    private final View anchor;
    private final List<MenuItem> items = new ArrayList<>();
    private final ListPopupWindow popup;
    private boolean showIcon = true;
    private boolean autoDismiss = true;
    private Theme theme = Theme.LIGHT;
    private OnMenuItemClickListener menuItemClickListener;
    private OnItemClickListener itemClickListener;

    public ListPopupMenu(Activity activity, View anchor, int menuRes) {
        this.activity = activity;
        this.anchor = anchor;
        Menu menu = new PopupMenu(activity, anchor).getMenu();
        activity.getMenuInflater().inflate(menuRes, menu);
        // Hidden items are left out, so a row's position equals its index in items.
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).isVisible()) {
                items.add(menu.getItem(i));
            }
        }
        popup = new ListPopupWindow(activity);
        popup.setModal(true);
        popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The id passed on is the menu item's own id, read from items; the adapter's
                // getItemId returns the same value.
                long itemId = items.get(position).getItemId();
                if (menuItemClickListener != null) {
                    menuItemClickListener.onMenuItemClick(view, position, itemId);
                }
                // When both listeners are set, both are called, the menu-item listener first.
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(view, position, itemId);
                }
                // With autoDismiss off, the popup stays open until dismiss is called.
                if (autoDismiss) {
                    dismiss();
                }
            }
        });
    }

    public void setShowIcon(boolean showIcon) {
        this.showIcon = showIcon;
    }

    /**
     * Whether a click closes the menu by itself (the default); otherwise the listener dismisses it.
     */
    public void setAutoDismiss(boolean autoDismiss) {
        this.autoDismiss = autoDismiss;
    }

    public void setTheme(Theme theme) {
        this.theme = theme;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.menuItemClickListener = listener;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void show() {
        // Nothing is shown once the activity is finishing, since its window may already be going
        // away.
        if (activity.isFinishing()) {
            return;
        }
        boolean dark = theme == Theme.DARK;
        // Text and background colours are picked by theme each time the menu is shown.
        MenuAdapter adapter = new MenuAdapter(dark ? 0xFFB0B4BA : 0xDE000000);
        popup.setAdapter(adapter);
        popup.setBackgroundDrawable(new ColorDrawable(dark ? 0xFF2B2E33 : 0xFFFFFFFF));
        popup.setAnchorView(anchor);
        popup.setContentWidth(measureWidth(adapter));
        popup.show();
    }

    public void dismiss() {
        popup.dismiss();
    }

    private int measureWidth(MenuAdapter adapter) {
        // Starts at 160dp (320px at density 2) and widens to the widest row, measured with no size
        // limit, so a long title is not cut off.
        int width = dp(160);
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row is built fresh without a parent, only to be measured, and is then dropped.
            View view = adapter.getView(i, null, null);
            view.measure(unspecified, unspecified);
            width = Math.max(width, view.getMeasuredWidth());
        }
        return width;
    }

    private int dp(int value) {
        return Math.round(value * activity.getResources().getDisplayMetrics().density);
    }

    private class MenuAdapter extends BaseAdapter {

        private final int textColor;

        MenuAdapter(int textColor) {
            this.textColor = textColor;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return items.get(position).getItemId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused only when it is a TextView, the only kind of view this
            // adapter makes.
            TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(activity);
            MenuItem item = items.get(position);
            view.setText(item.getTitle());
            view.setTextColor(textColor);
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            view.setGravity(Gravity.CENTER_VERTICAL);
            view.setMinHeight(dp(48));
            view.setPadding(dp(16), 0, dp(16), 0);
            view.setEnabled(item.isEnabled());
            // With icons off, the start drawable is set to null, which also clears any icon a
            // recycled row still carries.
            Drawable icon = showIcon ? item.getIcon() : null;
            view.setCompoundDrawablePadding(dp(12));
            // A relative drawable places the icon at the start edge, which is the right side in
            // right-to-left layouts.
            view.setCompoundDrawablesRelativeWithIntrinsicBounds(icon, null, null, null);
            return view;
        }

        @Override
        public boolean isEnabled(int position) {
            return items.get(position).isEnabled();
        }
    }
}
