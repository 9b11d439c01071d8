/*
 * Shows and hides two overlay menus, a main menu and a tools menu, inside container views supplied
 * by the host, and carries out the actions chosen in them. Each menu view is created on its first
 * show, refreshed from the current tab and the shared settings each time it opens, and animated in
 * and out. Item taps reach the inner listeners, which act on the current tab, the web settings,
 * the UI preferences or the host callback, then hide the menu and log an analytics event.
 * showToolsMenu and both hide methods reuse the four animations that showMainMenu loads on its
 * first call. A tap on a container outside its menu hides that menu.
 */
package com.vs.browser.ui.popupmenu;

import android.app.Activity;
import android.content.Context;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.litepure.browser.gp.R;
import com.pure.browser.screenshot.ScreenshotUtils;
import com.vs.common.analytics.Analytics;
import com.vs.base.event.EventMessage;
import com.vs.common.util.ShareUtils;
import com.vs.common.util.StorageUtils;
import com.vs.browser.BrowserActivity;
import com.vs.browser.bookmark.bookmarkhistory.BookmarkHelper;
import com.vs.browser.core.CoreManager;
import com.vs.browser.core.apis.ResultCallback;
import com.vs.browser.core.impl.settings.IWebSettings;
import com.vs.browser.core.impl.tab.Tab;
import com.vs.browser.core.impl.tabmodel.TabManager;
import com.vs.browser.database.OfflinePage;
import com.vs.browser.dataprovider.DataManager;
import com.vs.browser.dataprovider.settings.UiSettings;
import com.vs.browser.downloadprovider.util.DownloadConfig;
import com.vs.browser.downloadprovider.util.DownloadHelper;
import com.vs.browser.qrcode.QrCodeScanner;
import com.vs.browser.settings.SettingsActivity;
import com.vs.browser.settings.adblock.AdblockSettingsActivity;
import com.vs.browser.settings.theme.ThemeActivity;
import com.vs.browser.settings.useragent.UserAgentView;
import com.vs.commonview.permission.PermissionHelper;

import java.io.File;

public class PopupMenuController {

    /**
     * Lets the host react to menu actions that reach beyond the menu. The night-mode and
     * full-screen hooks receive the new value only after it has been saved to the preferences.
     */
    public interface PopupMenuCallback {

        void onFindInPage();

        void onNightModeChanged(boolean nightMode);

        void onExit();

        void onFullScreenChanged(boolean isFullScreen);
    }

    /**
     * Used for toasts, dialogs and starting screens. It is cast to Activity for the screenshot and
     * QR items, and checked for BrowserActivity when incognito mode is toggled.
     */
    private Context context;
    private final PopupMenuCallback callback;

    private final TabManager tabManager;
    /**
     * Overlay that holds the main menu. Taps that land on the overlay itself rather than on the
     * menu hide the menu.
     */
    private final ViewGroup mainMenuContainer;
    private final ViewGroup toolsMenuContainer;

    private final UiSettings preferences;
    private final IWebSettings webSettings;

    /**
     * Both menu views stay null until their first show creates them and adds them to their
     * containers.
     */
    private PopupMenu popupMenu;
    private ToolsMenu toolsMenu;
    /**
     * Loaded once by showMainMenu and shared by both menus, so the two open and close the same
     * way.
     */
    private Animation containerShowAnimation;
    private Animation menuShowAnimation;
    private Animation containerHideAnimation;
    private Animation menuHideAnimation;

    public PopupMenuController(Context context, TabManager tabManager,
                               ViewGroup mainMenuView, ViewGroup toolsMenuView, PopupMenuCallback callback) {
        this.context = context;
        this.tabManager = tabManager;
        this.mainMenuContainer = mainMenuView;
        this.toolsMenuContainer = toolsMenuView;
        this.callback = callback;

        // Fetched once from the singletons. preferences holds UI state such as night mode and full
        // screen; webSettings holds engine state such as incognito mode and image blocking.
        preferences = DataManager.getInstance().getSettings();
        webSettings = CoreManager.getInstance().getWebSettings();

        // One listener serves both containers and tells them apart by comparing view identity, so
        // each tap hides only the menu whose overlay was touched.
        View.OnClickListener containerClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view == mainMenuContainer) {
                    hideMainMenu(true);
                } else if (view == toolsMenuContainer) {
                    hideToolsMenu(true);
                }
            }
        };
        mainMenuView.setOnClickListener(containerClickListener);
        toolsMenuView.setOnClickListener(containerClickListener);
    }

    // Replaces characters that are not allowed in file names and appends the archive extension
    private static String toSafeFileName(String originFileName) {
        // If originFileName is null, replace throws, the exception is caught and fileName stays
        // null, so the fallback name below is used. For example, the title "a/b:c?" becomes
        // "a_b_c_.mht".
        String fileName = null;
        try {
            fileName = originFileName.replace("\\", "_").replace("/", "_")
                    .replace(":", "_").replace("?", "_").
                            replace("*", "_").replace("\"", "_")
                    .replace("<", "_").replace(">", "_").replace("|", "_");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (fileName != null) {
            fileName += ".mht";
        } else {
            // With no usable title, the current time in milliseconds plus ".mht" serves as the
            // name.
            fileName = System.currentTimeMillis() + ".mht";
        }
        return fileName;
    }

    /**
     * Flips incognito mode in the web settings and shows one of two toasts for the new state. It
     * then tells the browser screen about the change through an event message.
     */
    private void toggleIncognitoMode() {
        boolean incognitoMode = !webSettings.isIncognitoMode();
        webSettings.setIncognitoMode(incognitoMode);
        if (incognitoMode) {
            Toast.makeText(context, R.string.e2, Toast.LENGTH_LONG)
                    .show();
        } else {
            Toast.makeText(context, R.string.e3, Toast.LENGTH_LONG).show();
        }

        // The instanceof check means a host that is not a BrowserActivity still toggles the mode,
        // just without the notification and without a ClassCastException.
        if (context instanceof BrowserActivity) {
            ((BrowserActivity) context).onSettingsChanged(new EventMessage(261));
        }
    }

    /**
     * Saves the current page as a web archive in the offline-page directory, records it in the
     * database once writing finishes, and offers a shortcut to the downloads screen. It does
     * nothing when there is no current tab or the storage permission check fails.
     */
    private void savePage() {
        final Tab tab = tabManager.getCurrentTab();
        if (tab == null) {
            return;
        }

        if (!PermissionHelper.checkStoragePermission(context)) {
            return;
        }

        // The title is sanitized first and then made unique within the directory, so saving the
        // same page twice does not overwrite the earlier file. The path is plain concatenation, so
        // the directory string must end with a separator.
        final String qualifiedFileName = DownloadHelper.getUniqueFileName(StorageUtils.getOfflinePageDir(), toSafeFileName(tab.getTitle()));
        final String fullPathFileName = StorageUtils.getOfflinePageDir() + qualifiedFileName;
        tab.saveWebArchive(fullPathFileName, false, new ResultCallback<String>() {
            @Override
            public void onResult(String s) {
                // Runs after the archive is written. The callback's string is ignored, and the
                // size is read back from the file on disk.
                File file = new File(fullPathFileName);
                long size = file.length();
                // The URL is read from the tab when this callback runs, not when the save started.
                OfflinePage offlinePage = new OfflinePage(null, qualifiedFileName, fullPathFileName, size, System.currentTimeMillis(), tab.getUrl());
                DataManager.getInstance().getDatabaseManager().addOfflinePage(offlinePage);

                // The snackbar is anchored to the main menu container, because the menu is hidden
                // right after savePage is called.
                Snackbar snackbar = Snackbar.make(mainMenuContainer, R.string.cs,
                        Snackbar.LENGTH_SHORT);
                snackbar.setAction(R.string.cr, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        DownloadConfig.showDownloads(context, 2, preferences.isNightMode());
                    }
                });
                snackbar.show();
            }
        });
    }

    private void toggleFullScreen() {
        // The new value is stored before the callback runs, so the host can read the saved value
        // when it relays out the screen.
        boolean newValue = !preferences.isFullScreen();
        preferences.setFullScreen(newValue);
        callback.onFullScreenChanged(newValue);
    }

    /**
     * Asks which image-blocking mode to enable. Only the menu's toggle calls it, and only while
     * blocking is at Default.
     */
    private void showBlockImageDialog() {
        String texts[] = context.getResources().getStringArray(R.array.f);
        IWebSettings.BlockImageMode mode =  webSettings.getBlockImageMode();
        int selectedIndex;
        // The preselected index follows the item order that onSelection uses: 0 is mobile-network
        // blocking and 1 is full blocking.
        if (mode == IWebSettings.BlockImageMode.BlockImageMobileNet) {
            selectedIndex = 0;
        } else if (mode == IWebSettings.BlockImageMode.BlockImage) {
            selectedIndex = 1;
        } else {
            selectedIndex = 10;
        }

        // Failures while building or showing the dialog are printed and swallowed, so the menu
        // action that follows still runs.
        try {
            new MaterialDialog.Builder(context)
                    .theme(preferences.isNightMode() ? Theme.DARK : Theme.LIGHT)
                    .negativeText(R.string.bd).items(texts)
                    .itemsCallbackSingleChoice(selectedIndex, new MaterialDialog.ListCallbackSingleChoice() {
                        @Override
                        public boolean onSelection(MaterialDialog materialDialog, View view, int index, CharSequence charSequence) {
                            // Any index other than 0 or 1 leaves the current mode unchanged.
                            if (index == 0) {
                                webSettings.setBlockImageMode(IWebSettings.BlockImageMode.BlockImageMobileNet);
                            } else if (index == 1) {
                                webSettings.setBlockImageMode(IWebSettings.BlockImageMode.BlockImage);
                            }
                            return false;
                        }
                    })
                    .build().show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hosts a UserAgentView in a dialog. When the view reports a change, the dialog is dismissed
     * and the current tab, if any, reloads.
     */
    private void showUserAgentDialog() {
        try {
            final UserAgentView view = new UserAgentView(context);
            final MaterialDialog dialog = new MaterialDialog.Builder(context)
                    .theme(preferences.isNightMode() ? Theme.DARK : Theme.LIGHT)
                    .customView(view, true).build();
            view.setListener(new UserAgentView.UserAgentChangeListener() {
                @Override
                public void onUserAgentChanged() {
                    // Errors during dismissal or reload are dropped silently.
                    try {
                        dialog.dismiss();
                        Tab tab = tabManager.getCurrentTab();
                        if (tab != null) {
                            // The new agent takes effect once the page loads again.
                            tab.reload();
                        }
                    } catch (Exception e) {
                    }
                }
            });
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showClearDataDialog() {
        SettingsActivity.showClearDataDialog(context, preferences);
    }

    /**
     * On the first call it creates the menu, wires its item listener, adds it to the container and
     * loads the shared animations. On every call it pushes the current state into the menu before
     * animating it in.
     */
    public void showMainMenu() {
        if (popupMenu == null) {
            popupMenu = new PopupMenu(context);
            popupMenu.setOnItemClickListener(new MainMenuItemListener());
            mainMenuContainer.addView(popupMenu);

            containerShowAnimation = AnimationUtils.loadAnimation(context, R.anim.r);
            menuShowAnimation = AnimationUtils.loadAnimation(context, R.anim.a6);
            containerHideAnimation = AnimationUtils.loadAnimation(context, R.anim.s);
            menuHideAnimation = AnimationUtils.loadAnimation(context, R.anim.a7);
        }

        // Both flags stay false when there is no current tab, so the menu still opens with default
        // state.
        boolean loading = false;
        boolean userDesktopUA = false;
        Tab tab = tabManager.getCurrentTab();
        if (tab != null) {
            loading = tab.isLoading();
            userDesktopUA = tab.isDesktopUserAgent();
        }
        popupMenu.updateState(loading, preferences.isNightMode(),
                webSettings.getBlockImageMode() != IWebSettings.BlockImageMode.Default,
                userDesktopUA,
                webSettings.isIncognitoMode(),
                preferences.isFullScreen());
        mainMenuContainer.startAnimation(containerShowAnimation);
        popupMenu.startAnimation(menuShowAnimation);
        mainMenuContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Acts only while the container is shown, so repeated calls do nothing. Callers pass false
     * when another screen or menu takes over at once, and true for an animated close.
     */
    public void hideMainMenu(boolean animation) {
        if (mainMenuContainer.isShown()) {
            if (animation) {
                popupMenu.startAnimation(menuHideAnimation);
                mainMenuContainer.startAnimation(containerHideAnimation);
                mainMenuContainer.setVisibility(View.GONE);
            } else {
                mainMenuContainer.setVisibility(View.GONE);
            }
        }
    }

    public void hideToolsMenu(boolean animation) {
        if (toolsMenuContainer.isShown()) {
            if (animation) {
                toolsMenu.startAnimation(menuHideAnimation);
                toolsMenuContainer.startAnimation(containerHideAnimation);
                toolsMenuContainer.setVisibility(View.GONE);
            } else {
                toolsMenuContainer.setVisibility(View.GONE);
            }
        }
    }

    /**
     * isShown also needs every ancestor to be visible and the view to be attached, not just the
     * container's own visibility.
     */
    public boolean isMainMenuShown() {
        return mainMenuContainer.isShown();
    }

    public boolean isToolsMenuShown() {
        return toolsMenuContainer.isShown();
    }


    /**
     * Same flow as showMainMenu, except that it loads no animations. Within this class it is
     * called only from the main-menu handler, after showMainMenu has loaded them.
     */
    public void showToolsMenu() {
        if (toolsMenu == null) {
            toolsMenu = new ToolsMenu(context);
            toolsMenu.setOnItemClickListener(new ToolsMenuItemListener());
            toolsMenuContainer.addView(toolsMenu);
        }

        boolean loading = false;
        boolean userDesktopUA = false;
        Tab tab = tabManager.getCurrentTab();
        if (tab != null) {
            loading = tab.isLoading();
            userDesktopUA = tab.isDesktopUserAgent();
        }
        toolsMenu.updateState(loading, preferences.isNightMode(),
                webSettings.getBlockImageMode() != IWebSettings.BlockImageMode.Default,
                userDesktopUA,
                webSettings.isIncognitoMode(),
                preferences.isFullScreen());
        toolsMenuContainer.startAnimation(containerShowAnimation);
        toolsMenu.startAnimation(menuShowAnimation);
        toolsMenuContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Dispatches main-menu taps by item id. With no current tab it returns at once and leaves the
     * menu open. Every handled case hides the menu, which is animated unless a new screen or the
     * tools menu takes over.
     */
    private class MainMenuItemListener implements MenuItemClickListener {

        @Override
        public void onItemClick(int id) {
            Tab tab = tabManager.getCurrentTab();
            if (tab == null) {
                return;
            }

            switch (id) {
                case R.id.jc:
                    // While the page is loading the share item does nothing, and the menu stays
                    // open.
                    if (!tab.isLoading()) {
                        ShareUtils.shareUrl(context, tab.getTitle(), tab.getUrl(), context.getString(R.string.ig));
                        hideMainMenu(true);
                        Analytics.logEvent("popupmenu_share");
                    }

                    break;
                case R.id.jb:
                    SettingsActivity.startActivity(context);
                    hideMainMenu(false);
                    Analytics.logEvent("popupmenu_settings");
                    break;
                case R.id.j1:
                    callback.onExit();
                    hideMainMenu(true);
                    Analytics.logEvent("popupmenu_exit");
                    break;
                case R.id.ir:
                    BookmarkHelper.openBookmarkHistory(context);
                    hideMainMenu(false);
                    Analytics.logEvent("popupmenu_bookmark_history");
                    break;
                case R.id.ip:
                    BookmarkHelper.showQuickAddBookmark(context, tab.getTitle(), tab.getUrl(), tab.getFavicon());
                    hideMainMenu(true);
                    Analytics.logEvent("popupmenu_add_bookmark");
                    break;
                case R.id.j4:
                    // The tools menu is shown first, and the main menu is then hidden without
                    // animation, so the switch between the two looks immediate.
                    showToolsMenu();
                    hideMainMenu(false);
                    Analytics.logEvent("popupmenu_more_tools");
                    break;
                case R.id.j0:
                    DownloadConfig.showDownloads(context, 0, preferences.isNightMode());
                    hideMainMenu(false);
                    Analytics.logEvent("popupmenu_download");
                    break;
                case R.id.j5:
                    // Night mode is written to both the UI preferences and the web settings before
                    // the host is told, so the page and the chrome stay in sync.
                    boolean newValue = !preferences.isNightMode();
                    preferences.setNightMode(newValue);
                    webSettings.setNightMode(newValue);
                    callback.onNightModeChanged(newValue);
                    hideMainMenu(true);
                    Analytics.logEvent("popupmenu_night_mode");
                    break;
                case R.id.io:
                    AdblockSettingsActivity.startActivity(context, preferences.isNightMode());
                    hideMainMenu(true);
                    Analytics.logEvent("popupmenu_adblock");
                    break;
                case R.id.j6:
                    // Acts as a toggle. From Default it opens the dialog to choose a blocking
                    // mode; from either blocking mode it goes straight back to Default.
                    if (webSettings.getBlockImageMode() == IWebSettings.BlockImageMode.Default) {
                        showBlockImageDialog();
                    } else {
                        webSettings.setBlockImageMode(IWebSettings.BlockImageMode.Default);
                    }
                    hideMainMenu(true);
                    Analytics.logEvent("popupmenu_no_picture");
                    break;
                case R.id.j9:
                    tab.reload();
                    hideMainMenu(true);
                    Analytics.logEvent("popupmenu_refresh");
                    break;
                case R.id.j_:
                    // The save finishes in the background, and its snackbar appears after the menu
                    // has closed.
                    savePage();
                    hideMainMenu(true);
                    Analytics.logEvent("popupmenu_save_webpage");
                    break;
                default:
                    hideMainMenu(true);
                    break;
            }
        }
    }

    /**
     * Dispatches tools-menu taps the same way. A missing tab returns without hiding the menu, and
     * each handled case logs its own event.
     */
    private class ToolsMenuItemListener implements MenuItemClickListener {

        @Override
        public void onItemClick(int id) {
            Tab tab = tabManager.getCurrentTab();
            if (tab == null) {
                return;
            }

            switch (id) {
                case R.id.j3:
                    toggleIncognitoMode();
                    hideToolsMenu(true);
                    Analytics.logEvent("popupmenu_incognito_mode");
                    break;
                case R.id.is:
                    showClearDataDialog();
                    hideToolsMenu(true);
                    Analytics.logEvent("popupmenu_clear_data");
                    break;
                case R.id.ja:
                    // Both the screenshot and QR branches cast the context, so they need an
                    // Activity host; any other context throws ClassCastException.
                    ScreenshotUtils.takeScreenshot((Activity)context);
                    hideToolsMenu(false);
                    Analytics.logEvent("popupmenu_screen_shot");
                    break;
                case R.id.jd:
                    ThemeActivity.startActivity(context, preferences.isNightMode());
                    hideToolsMenu(true);
                    Analytics.logEvent("popupmenu_theme");
                    break;
                case R.id.j8:
                    QrCodeScanner.startScan((Activity) context);
                    hideToolsMenu(true);
                    Analytics.logEvent("popupmenu_qrcode");
                    break;
                case R.id.je:
                    // Replaces the current page with a translation URL built from the preferred
                    // language and the page's current URL.
                    tab.loadUrl(TranslateUtils.getTranslateUrl(preferences.getTranslateLanguage(), tab.getUrl()));
                    hideToolsMenu(true);
                    Analytics.logEvent("popupmenu_translate");
                    break;
                case R.id.iz:
                    // Flips the tab's desktop user-agent flag from its current value. The second
                    // argument is true only when the tab is idle.
                    tab.setUseDesktopUserAgent(!tab.isDesktopUserAgent(), !tab.isLoading());
                    hideToolsMenu(true);
                    Analytics.logEvent("popupmenu_desktop_site");
                    break;
                case R.id.j2:
                    toggleFullScreen();
                    hideToolsMenu(true);
                    Analytics.logEvent("popupmenu_full_screen");
                    break;
                case R.id.j7:
                    callback.onFindInPage();
                    hideToolsMenu(true);
                    Analytics.logEvent("popupmenu_find_page");
                    break;
                case R.id.jf:
                    // The dialog is shown before the tools menu hides, and it stays up on its own
                    // until the user-agent view reports a change.
                    showUserAgentDialog();
                    hideToolsMenu(true);
                    Analytics.logEvent("popupmenu_switch_ua");
                    break;
                default:
                    hideToolsMenu(true);
                    break;
            }
        }
    }
}
