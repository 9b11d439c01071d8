package com.vs.browser.ui.popupmenu;

/**
 * Told the view id of the menu item that was tapped.
 */
public interface MenuItemClickListener {
    /**
     * The id is that of the TextView tapped in the menu layout.
     */
    void onItemClick(int id);
}
