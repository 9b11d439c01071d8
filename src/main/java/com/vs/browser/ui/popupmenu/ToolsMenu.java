package com.vs.browser.ui.popupmenu;

import android.content.Context;

import com.litepure.browser.gp.R;

/**
 * The tools menu, opened from the main menu's "tools" item; it works like the main menu.
 */
public class ToolsMenu extends PopupMenu {
    public ToolsMenu(Context context) {
        // Only the layout differs; item binding and state handling are inherited.
        super(context, R.layout.shell_tools_menu);
    }
}
