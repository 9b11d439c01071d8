package com.pure.browser.res;

/**
 * Resource ids of the home page under their plain names, forwarding to the generated R.
 */
public final class AppResources {

    public static final class layout {
        public static final int view_home = R.layout.view_home;
        public static final int item_most_visit = R.layout.item_most_visit;
        public static final int activity_manage_cards = R.layout.activity_manage_cards;
    }

    public static final class id {
        public static final int search_bar = R.id.search_bar;
        public static final int website_view = R.id.website_view;
        public static final int mostvisit_view_stub = R.id.mostvisit_view_stub;
        public static final int delete_most_visit = R.id.delete_most_visit;
        public static final int title = R.id.title;
        public static final int root_layout = R.id.root_layout;
        public static final int toolbar = R.id.toolbar;
        public static final int cardview_general = R.id.cardview_general;
        public static final int most_visit_layout = R.id.most_visit_layout;
        public static final int toggle = R.id.toggle;
    }

    public static final class string {
        public static final int home_manage_cards = R.string.home_manage_cards;
        public static final int home_most_visit = R.string.home_most_visit;
        public static final int history_delete_all_title = R.string.history_delete_all_title;
        public static final int history_delete_all_mostvisit_message = R.string.history_delete_all_mostvisit_message;
        public static final int cancel = R.string.cancel;
        public static final int confirm = R.string.confirm;
        public static final int contextmenu_open_in_new_tab = R.string.contextmenu_open_in_new_tab;
        public static final int contextmenu_open_in_background = R.string.contextmenu_open_in_background;
        public static final int bookmark_menu_addto_speeddial = R.string.bookmark_menu_addto_speeddial;
        public static final int delete = R.string.delete;
    }

    public static final class color {
        public static final int content_bg = R.color.content_bg;
        public static final int content_bg_night = R.color.content_bg_night;
        public static final int black_1d252d = R.color.black_1d252d;
        public static final int transparent = R.color.transparent;
        public static final int white = R.color.white;
    }

    public static final class drawable {
        public static final int toolbar_bg = R.drawable.toolbar_bg;
        public static final int toolbar_bg_night = R.drawable.toolbar_bg_night;
    }

    public static final class mipmap {
        public static final int ic_default_favicon = R.mipmap.ic_default_favicon;
    }
}
