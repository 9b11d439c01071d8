package com.vs.browser.bookmark;

/**
 * Names of the resources used by the bookmark and history screens, pointing at the generated R.
 */
public class BookmarkResource {

    public static class IdRes {
        public static final int bookmark_addto_bookmark_layout = R.id.bookmark_addto_bookmark_layout;
        public static final int bookmark_addto_bookmark_selected = R.id.bookmark_addto_bookmark_selected;
        public static final int bookmark_addto_home_layout = R.id.bookmark_addto_home_layout;
        public static final int bookmark_addto_home_selected = R.id.bookmark_addto_home_selected;
        public static final int bookmark_addto_speeddial_layout = R.id.bookmark_addto_speeddial_layout;
        public static final int bookmark_addto_speeddial_selected = R.id.bookmark_addto_speeddial_selected;
        public static final int bookmark_edit_layout = R.id.bookmark_edit_layout;
        public static final int bookmark_location_info = R.id.bookmark_location_info;
        public static final int bookmark_menu_addto_bookmark = R.id.bookmark_menu_addto_bookmark;
        public static final int bookmark_menu_addto_home = R.id.bookmark_menu_addto_home;
        public static final int bookmark_menu_addto_speeddial = R.id.bookmark_menu_addto_speeddial;
        public static final int bookmark_menu_delete = R.id.bookmark_menu_delete;
        public static final int bookmark_menu_edit = R.id.bookmark_menu_edit;
        public static final int bookmark_menu_open_background = R.id.bookmark_menu_open_background;
        public static final int bookmark_normal_layout = R.id.bookmark_normal_layout;
        public static final int bottombar = R.id.bottombar;
        public static final int cancel = R.id.cancel;
        public static final int checkbox = R.id.checkbox;
        public static final int clear = R.id.clear;
        public static final int control = R.id.control;
        public static final int delete = R.id.delete;
        public static final int divider = R.id.divider;
        public static final int done = R.id.done;
        public static final int drag = R.id.drag;
        public static final int edit = R.id.edit;
        public static final int edit_bookmark = R.id.edit_bookmark;
        public static final int edittext_name = R.id.edittext_name;
        public static final int edittext_url = R.id.edittext_url;
        public static final int export_bookmarks = R.id.export_bookmarks;
        public static final int favicon = R.id.favicon;
        public static final int folder_title = R.id.folder_title;
        public static final int history_normal_layout = R.id.history_normal_layout;
        public static final int import_bookmarks = R.id.import_bookmarks;
        public static final int left_button = R.id.left_button;
        public static final int new_folder_layout = R.id.new_folder_layout;
        public static final int root_layout = R.id.root_layout;
        public static final int tablayout = R.id.tablayout;
        public static final int title = R.id.title;
        public static final int toolbar = R.id.toolbar;
        public static final int url = R.id.url;
        public static final int value = R.id.value;
        public static final int viewpager = R.id.viewpager;
    }

    public static class ColorRes {
        public static final int black75 = R.color.black75;
        public static final int black_1d252d = R.color.black_1d252d;
        public static final int black_262a2e = R.color.black_262a2e;
        public static final int black_596067 = R.color.black_596067;
        public static final int content_bg = R.color.content_bg;
        public static final int content_bg_night = R.color.content_bg_night;
        public static final int default_text_color = R.color.default_text_color;
        public static final int gray_B9B9B9 = R.color.gray_B9B9B9;
        public static final int white = R.color.white;
        public static final int white_efefef = R.color.white_efefef;
    }

    public static class DrawableRes {
        public static final int bg_bottom_dialog_shape = R.drawable.bg_bottom_dialog_shape;
        public static final int bg_bottom_dialog_shape_night = R.drawable.bg_bottom_dialog_shape_night;
        public static final int bg_editbox_shape = R.drawable.bg_editbox_shape;
        public static final int bg_editbox_shape_night = R.drawable.bg_editbox_shape_night;
        public static final int bg_editbox_shape_theme = R.drawable.bg_editbox_shape_theme;
        public static final int edge_menu_bg = R.drawable.edge_menu_bg;
        public static final int history_collapse_white = R.drawable.history_collapse_white;
        public static final int history_expand_white = R.drawable.history_expand_white;
        public static final int ic_bookmark_folder = R.drawable.ic_bookmark_folder;
        public static final int ic_default_favicon = R.drawable.ic_default_favicon;
        public static final int toolbar_bg = R.drawable.toolbar_bg;
        public static final int toolbar_bg_night = R.drawable.toolbar_bg_night;
    }

    public static class BackgroundRes {
        public static final int bottombar_bg = R.drawable.bottombar_bg;
        public static final int bottombar_bg_night = R.drawable.bottombar_bg_night;
        public static final int toolbar_bg = R.drawable.toolbar_bg;
        public static final int toolbar_bg_night = R.drawable.toolbar_bg_night;
    }

    public static class LayoutRes {
        public static final int activity_bookmark_history = R.layout.activity_bookmark_history;
        public static final int activity_edit_bookmark = R.layout.activity_edit_bookmark;
        public static final int activity_edit_bookmark_folder = R.layout.activity_edit_bookmark_folder;
        public static final int empty_bookmark = R.layout.empty_bookmark;
        public static final int empty_history = R.layout.empty_history;
        public static final int fragment_bookmark = R.layout.fragment_bookmark;
        public static final int fragment_history = R.layout.fragment_history;
        public static final int item_bookmark_ex = R.layout.item_bookmark_ex;
        public static final int item_history_data = R.layout.item_history_data;
        public static final int item_history_section = R.layout.item_history_section;
        public static final int view_import_bookmarks = R.layout.view_import_bookmarks;
        public static final int view_quick_add_bookmark = R.layout.view_quick_add_bookmark;
    }

    public static class MenuRes {
        public static final int bookmark_edit_menu = R.menu.bookmark_edit_menu;
        public static final int bookmark_folder_edit_menu = R.menu.bookmark_folder_edit_menu;
        public static final int history_edit_menu = R.menu.history_edit_menu;
    }

    public static class StyleRes {
        public static final int BottomViewTheme_Default = R.style.BottomViewTheme_Default;
    }

    public static class StringRes {
        public static final int bookmark = R.string.bookmark;
        public static final int bookmark_delete = R.string.bookmark_delete;
        public static final int bookmark_export_bookmarks = R.string.bookmark_export_bookmarks;
        public static final int bookmark_export_completed = R.string.bookmark_export_completed;
        public static final int bookmark_folder_location = R.string.bookmark_folder_location;
        public static final int bookmark_history = R.string.bookmark_history;
        public static final int bookmark_import_completed = R.string.bookmark_import_completed;
        public static final int bookmark_import_failed = R.string.bookmark_import_failed;
        public static final int bookmark_import_select_file = R.string.bookmark_import_select_file;
        public static final int bookmark_root_folder = R.string.bookmark_root_folder;
        public static final int cancel = R.string.cancel;
        public static final int confirm = R.string.confirm;
        public static final int delete = R.string.delete;
        public static final int edit = R.string.edit;
        public static final int hint_bookmark_folder_empty = R.string.hint_bookmark_folder_empty;
        public static final int hint_bookmark_title_empty = R.string.hint_bookmark_title_empty;
        public static final int hint_bookmark_url_empty = R.string.hint_bookmark_url_empty;
        public static final int hint_bookmark_url_exist = R.string.hint_bookmark_url_exist;
        public static final int hint_invalid_url = R.string.hint_invalid_url;
        public static final int hint_speeddial_url_exist = R.string.hint_speeddial_url_exist;
        public static final int history = R.string.history;
        public static final int history_delete_all_message = R.string.history_delete_all_message;
        public static final int history_delete_all_title = R.string.history_delete_all_title;
        public static final int today = R.string.today;
        public static final int two_days_ago = R.string.two_days_ago;
        public static final int yesterday = R.string.yesterday;
    }
}
