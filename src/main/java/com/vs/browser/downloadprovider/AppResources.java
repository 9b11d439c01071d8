package com.vs.browser.downloadprovider;

import com.litepure.browser.gp.R;

/**
 * Names of the resources used by the download sheet and the download manager, pointing at the
 * generated R.
 */
public class AppResources {

    public static class LayoutRes {
        public static final int view_web_download = R.layout.view_web_download;
        public static final int fragment_downloaded = R.layout.fragment_downloaded;
        public static final int item_file_download = R.layout.item_file_download;
        public static final int empty_file_download = R.layout.empty_file_download;
    }

    public static class IdRes {
        public static final int filename = R.id.filename;
        public static final int savepath = R.id.savepath;
        public static final int size_info = R.id.size_info;
        public static final int download = R.id.download;
        public static final int download_copy_link = R.id.download_copy_link;
        public static final int snack_bar_anchor_stub = R.id.snack_bar_anchor_stub;
        public static final int icon_file_type = R.id.icon_file_type;
        public static final int title = R.id.title;
        public static final int progress = R.id.progress;
        public static final int info = R.id.info;
        public static final int state = R.id.state;
        public static final int icon_download_state = R.id.icon_download_state;
        public static final int download_menu_delete = R.id.download_menu_delete;
        public static final int download_menu_redownload = R.id.download_menu_redownload;
        public static final int download_menu_delete_all = R.id.download_menu_delete_all;
    }

    public static class StringRes {
        public static final int download_size = R.string.download_size;
        public static final int download_hint_add_task = R.string.download_hint_add_task;
        public static final int download_hint_click_view = R.string.download_hint_click_view;
        public static final int download_paused = R.string.download_paused;
        public static final int download_queued = R.string.download_queued;
        public static final int download_error = R.string.download_error;
        public static final int download_delete_all_title = R.string.download_delete_all_title;
        public static final int download_delete_all_message = R.string.download_delete_all_message;
        public static final int download_delete_source_file = R.string.download_delete_source_file;
        public static final int cancel = R.string.download_cancel;
        public static final int confirm = R.string.download_confirm;
        public static final int delete = R.string.download_delete;
    }

    public static class DrawableRes {
        public static final int download_start = R.drawable.download_start;
        public static final int download_pause = R.drawable.download_pause;
        public static final int ic_file_apk = R.drawable.ic_file_apk;
        public static final int ic_file_video = R.drawable.ic_file_video;
        public static final int ic_file_music = R.drawable.ic_file_music;
        public static final int ic_file_pic = R.drawable.ic_file_pic;
        public static final int ic_file_doc = R.drawable.ic_file_doc;
        public static final int ic_file_zip = R.drawable.ic_file_zip;
        public static final int ic_file_unkown = R.drawable.ic_file_unkown;
        public static final int ic_toolbar_more_normal = R.drawable.ic_toolbar_more_normal;
    }

    public static class BackgroundRes {
        public static final int bg_bottom_dialog_shape_night = R.drawable.bg_bottom_dialog_shape_night;
    }

    public static class StyleRes {
        public static final int BottomViewTheme_Default = R.style.BottomViewTheme_Default;
    }

    public static class MenuRes {
        public static final int download_edit_menu = R.menu.download_edit_menu;
    }
}
