/*
 * Runs the main browser screen on top of the core that the base class creates. onCreate builds the
 * views and then a set of controllers (toolbar, swipe bars, popup menu, find-in-page, tab
 * switcher, search input, sniffer, home view), all sharing one tab model selector. It then
 * restores tabs, applies theme, rotation and fullscreen, registers on the event bus and handles
 * the launching intent. Back presses walk the open overlays from top to bottom before touching tab
 * history or exiting. Settings and screenshot requests arrive as EventMessage types on the bus and
 * are dispatched by type in two subscriber methods.
 */
package com.vs.browser;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.squareup.otto.Subscribe;
import com.litepure.browser.gp.R;
import com.pure.browser.screenshot.ScreenshotCache;
import com.pure.browser.screenshot.ScreenshotCapturer;
import com.pure.browser.screenshot.ScreenshotUtils;
import com.pure.browser.screenshot.ShareScreenshotTask;
import com.vs.common.analytics.Analytics;
import com.vs.base.event.EventBus;
import com.vs.base.event.EventMessage;
import com.vs.base.log.Logger;
import com.vs.base.util.DeviceUtil;
import com.vs.base.util.StatusBarHelper;
import com.vs.common.util.ThreadUtils;
import com.vs.browser.core.impl.newtab.NewTabPage;
import com.vs.browser.core.impl.sniffer.SniffedMedia;
import com.vs.browser.core.impl.tab.Tab;
import com.vs.browser.core.impl.tabmodel.TabModel;
import com.vs.browser.dataprovider.DataManager;
import com.vs.browser.database.ThemeInfo;
import com.vs.browser.downloadprovider.util.DownloadConfig;
import com.vs.browser.ui.gesture.SwipeBarController;
import com.vs.browser.ui.sniffer.SnifferManager;
import com.vs.browser.ui.bottombar.Bottombar;
import com.vs.browser.ui.compositor.CompositorViewHolder;
import com.vs.browser.ui.findinpage.FindInPageManager;
import com.vs.browser.ui.homeview.BrowserDelegate;
import com.vs.browser.ui.homeview.HomeViewController;
import com.vs.browser.ui.multiwindow.MultiWindowManager;
import com.vs.browser.ui.popupmenu.PopupMenuController;
import com.vs.browser.ui.searchinput.SearchInputPanel;
import com.vs.browser.ui.toolbar.Toolbar;
import com.vs.browser.ui.toolbar.ToolbarManager;
import com.vs.browser.ui.toolbar.ToolbarStateListener;

import java.util.HashMap;

/**
 * browser activity
 */

public class BrowserActivity extends BaseBrowserActivity implements BrowserDelegate {
    /**
     * Window in milliseconds within which a second exit request finishes the activity instead of
     * showing the hint toast again.
     */
    private static final long EXIT_WAIT_TIME = 2000;

    private FrameLayout mRootLayout;
    private CompositorViewHolder mCompositorView;
    private ToolbarManager mToolbarManager;
    private Toolbar mToolbar;
    private View mToolbarContainer;
    private Bottombar mBottombar;
    private SearchInputPanel mSearchInputManager;
    private HomeViewController mHomeViewManager;
    private PopupMenuController mPopupMenuManager;
    private MultiWindowManager mMultiWindowManager;
    private FindInPageManager mFindToolbarManager;
    private SwipeBarController mFullScreenManager;
    private SnifferManager mSnifferManager;
    private ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListener;
    /**
     * Last recorded visible window height in pixels. A value of 0 means no layout has been
     * measured yet.
     */
    private int mRootViewVisibleHeight;
    /**
     * System UI visibility captured before any fullscreen change. Turning fullscreen off restores
     * this value.
     */
    private int mOriginSystemUiVisibility;

    /**
     * Time of the last exit hint. Starting at 0 means the first exit request always shows the
     * hint.
     */
    private long mTouchTime = 0;

    @Override
    public int getLayoutResId() {
        return R.layout.a6;
    }

    //===================================================================================================================
    // activity事件相关
    //===================================================================================================================

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs after the base class has passed the result to the current tab and to BaseActivity.
        ActivityResultHandler.handle(mContext, mTabModelSelector, requestCode, resultCode, data);
    }

    //===================================================================================================================
    // activity生命周期相关
    //===================================================================================================================

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base onCreate must run first, because it creates the core and the tab model selector
        // that every init step below uses.
        super.onCreate(savedInstanceState);

        final long startUpTimestamp = System.currentTimeMillis();

        // Views come first because the managers below wrap them. The compositor and toolbar
        // manager must exist before initFullscreenManager, which hands the new controller to both
        // of them.
        initViews();

        initCompositorViewHolder();
        initBottombar();
        initToolbarManager();

        initNativePage();
        initFullscreenManager();
        initPopupMenuManager();
        initFindToolbarManager();
        initMultiWindowManager();
        // The search panel must exist before onNightModeChange below, which calls it without a
        // null check.
        initSearchInputManager();
        initSnifferManager();
        initKeyboardEvent();

        // Tabs are restored or created here, so the theme, fullscreen and intent steps that follow
        // can read a current tab.
        initializeState();

        onNightModeChange(mAppSettings.isNightMode());
        onRotationChange(mAppSettings.getRotation());
        initFullScreen();

        // Registration waits until the managers exist, because some subscriber branches use them
        // without null checks.
        EventBus.getInstance().register(this);

        // The launching intent is handled last, once tabs and UI are ready.
        IntentHandler.handle(this, mTabModelSelector, getIntent());

        Logger.log("browser activity init time=%d", System.currentTimeMillis() - startUpTimestamp);
    }

    @Override
    protected void onDestroy() {
        // The base class destroys the core and nulls mTabModelSelector here, before the release
        // steps below run. None of those steps reads the selector.
        super.onDestroy();

        releaseToolbarManager();
        releaseNativePage();
        releaseCompositorViewHolder();
        releaseSnifferManager();
        releaseKeyboardEvent();

        EventBus.getInstance().unregister(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // An already running activity handles each new intent the same way as the launching one.
        IntentHandler.handle(this, mTabModelSelector, intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only the current tab is resumed, together with its timers; other tabs are left as they
        // are.
        Tab tab = mTabModelSelector.getCurrentTab();
        if (tab != null) {
            tab.onResume();
            tab.resumeTimers();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        Tab tab = mTabModelSelector.getCurrentTab();
        if (tab != null) {
            tab.onPause();
            tab.pauseTimers();
        }

        // Open overlays are dismissed when the activity leaves the foreground. The menus are
        // hidden with false here, whereas a back press passes true.
        if (mPopupMenuManager != null) {
            if (mPopupMenuManager.isMainMenuShown()) {
                mPopupMenuManager.hideMainMenu(false);
            }
            if (mPopupMenuManager.isToolsMenuShown()) {
                mPopupMenuManager.hideToolsMenu(false);
            }
        }

        if (mMultiWindowManager != null && mMultiWindowManager.isShowing()) {
            mMultiWindowManager.hide();
        }

        // canHandleBack serves as the test for an open home-view overlay, the same check that
        // onBackPressed uses.
        if (mHomeViewManager != null && mHomeViewManager.canHandleBack()) {
            mHomeViewManager.setOverlayVisible(false);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Tab state is saved only when tabs are restored on start. Otherwise initializeState
        // clears the saved tabs on the next launch anyway.
        if (mAppSettings.isRestoreTabOnStart()) {
            mTabModelSelector.saveState();
        }
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
    }

    @Override
    public void onHideMultiWindow() {
        if (mMultiWindowManager != null) {
            mMultiWindowManager.hide();
        }
    }

    @Override
    public void onShowMultiWindow() {
        // Works as a toggle: a showing tab switcher is hidden, and a hidden one is shown.
        if (mMultiWindowManager != null) {
            if (mMultiWindowManager.isShowing()) {
                mMultiWindowManager.hide();
            } else {
                mMultiWindowManager.show();
            }
        }
    }

    @Override
    public void onAddNewTab() {
        // The new tab goes into whichever model is selected, so in incognito mode it becomes an
        // incognito tab.
        mTabModelSelector.getModel(mTabModelSelector.isIncognitoSelected()).createTab();
    }

    @Override
    public void onOpenInBackground(String url) {
        // Both long-press handlers open the URL with the current tab as its parent. They differ
        // only in launch type: background here, foreground in the next method.
        mTabModelSelector.openNewTab(url, TabModel.TabLaunchType.FROM_LONGPRESS_BACKGROUND, mTabModelSelector.getCurrentTab(), false);
    }

    @Override
    public void onOpenInNewTab(String url) {
        mTabModelSelector.openNewTab(url, TabModel.TabLaunchType.FROM_LONGPRESS_FOREGROUND, mTabModelSelector.getCurrentTab(), false);
    }

    @Override
    public void onSearchEngineChanged() {
        if (mSearchInputManager != null) {
            mSearchInputManager.reset();
        }
    }

    @Override
    public void onEditModeChanged(boolean isEditMode) {
        if (mHomeViewManager != null) {
            // The home-view overlay follows edit mode: it is shown while editing and hidden when
            // editing ends.
            mHomeViewManager.setOverlayVisible(isEditMode);
        }
    }

    @Override
    public void showSearchInputView(String text) {
        if (mSearchInputManager != null) {
            mSearchInputManager.show(text);
        }
    }

    @Override
    public void onShowPopupMenu() {
        if (mPopupMenuManager != null) {
            // Nothing happens when the menu is already open, so repeated calls do not reopen it.
            if (!mPopupMenuManager.isMainMenuShown()) {
                mPopupMenuManager.showMainMenu();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Swipe bar sizes are recomputed for the new configuration. Menus, the tab switcher and
        // the home view are then closed, so none stays laid out for the old size.
        if (mFullScreenManager != null) {
            mFullScreenManager.updateSizes();
        }

        if (mPopupMenuManager != null) {
            if (mPopupMenuManager.isMainMenuShown()) {
                mPopupMenuManager.hideMainMenu(false);
            }

            if (mPopupMenuManager.isToolsMenuShown()) {
                mPopupMenuManager.hideToolsMenu(false);
            }
        }

        if (mMultiWindowManager != null && mMultiWindowManager.isShowing()) {
            mMultiWindowManager.hide();
        }

        if (mHomeViewManager != null) {
            mHomeViewManager.hide();
        }
    }

    @Override
    public void onBackPressed() {
        // Each back press closes the topmost open layer, in this order: tab switcher, main menu,
        // tools menu, home-view overlay, search input. Only when none of these is open does it
        // reach the tab.
        if (mMultiWindowManager != null && mMultiWindowManager.isShowing()) {
            mMultiWindowManager.hide();
            return;
        }

        if (mPopupMenuManager != null) {
            if (mPopupMenuManager.isMainMenuShown()) {
                mPopupMenuManager.hideMainMenu(true);
                return;
            }

            if (mPopupMenuManager.isToolsMenuShown()) {
                mPopupMenuManager.hideToolsMenu(true);
                return;
            }
        }

        if (mHomeViewManager != null && mHomeViewManager.canHandleBack()) {
            mHomeViewManager.setOverlayVisible(false);
            return;
        }

        if (mSearchInputManager != null && mSearchInputManager.isVisible()) {
            mSearchInputManager.hide();
            return;
        }

        Tab tab = mTabModelSelector.getCurrentTab();
        // A restored tab, or no tab at all, goes straight to the exit path. Otherwise history goes
        // back first. With no history, a tab opened from another tab is closed if its model holds
        // more than one tab; every other case shows the exit hint.
        if (tab != null && !tab.isRestored()) {
            if(tab.canGoBack()) {
                tab.goBack();
            } else if (tab.hasParent() && mTabModelSelector.getCurrentModel().getCount() > 1) {
                mTabModelSelector.closeTab(tab);
            } else {
                exitApp();
            }
        } else {
            exitApp();
        }
    }

    //===================================================================================================================
    // EventBus事件相关
    //===================================================================================================================

    @Subscribe
    public void onSettingsChanged(EventMessage e) {
        // Both this method and onCaptureScreenEvent receive every EventMessage posted on the bus.
        // Each acts only on its own type values and ignores the rest.
        int type = e.getType();
        // Types 256 and 257 both reapply the swipe bar state to the current tab and log the new
        // setting. 257 records the layout mode, and 256 records the toolbar auto-hide choice.
        if (type == 256 || type == 257){
            // 更新fullscreenmanager
            if(mFullScreenManager != null){
                mFullScreenManager.applyTabState(mTabModelSelector.getCurrentTab());
            }

            HashMap<String, String> params = new HashMap<>();
            if (type == 257) {
                params.put("layout_mode", mAppSettings.isDefaultLayout() ? "classic" : "simple");
            } else {
                params.put("auto_hide_toolbar", mAppSettings.isAutoHideToolbar() ? "yes" : "no");
            }
            Analytics.logEvent("settings", params);
        } else if (type == 258) {
            // The event data must be an Integer; a null would fail on unboxing. onRotationChange
            // maps 0, 1 and 2 to orientations.
            onRotationChange((Integer)e.getData());
        } else if (type == 259) {
            Tab tab = mTabModelSelector.getCurrentTab();
            if (tab != null) {
                tab.isLoading();
            }
        } else if (type == 261) {
            // The bottom bar follows the incognito flag read from web settings, not from the event
            // data.
            mBottombar.setIncognito(mWebSettings.isIncognitoMode());
        } else if (type == 262) {
            if (mHomeViewManager != null) {
                mHomeViewManager.handleEvent(type);
            }
        } else if (type == 260) {
            if (mHomeViewManager != null) {
                mHomeViewManager.pause();
            }
        } else if (type == 263) {
            // Both side views are shown only when slide-back is on and the device is not a tablet.
            // Otherwise they are removed from the layout.
            boolean showSlideBack = mAppSettings.isSlideBack() && !DeviceUtil.isTablet();
            findViewById(R.id.p2).setVisibility(showSlideBack ? View.VISIBLE : View.GONE);
            findViewById(R.id.p3).setVisibility(showSlideBack ? View.VISIBLE : View.GONE);
        } else if (type == 514) {
            if (mHomeViewManager != null) {
                mHomeViewManager.resume();
            }
        } else if (type == 1281) {
            if (mSnifferManager != null) {
                try {
                    // Data that is not a SniffedMedia throws ClassCastException, which the catch
                    // only logs.
                    SniffedMedia media = (SniffedMedia)e.getData();
                    mSnifferManager.handleSniffed(media);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        } else if (type == 264) {
            // A theme was chosen: day mode stays on, as the theme screen shows it.
            mAppSettings.setNightMode(false);
            mWebSettings.setNightMode(false);
            // The bottom bar is rethemed with the current theme before the general night-mode
            // update runs.
            mBottombar.updateTheme(mTabModelSelector.getCurrentTab(), DataManager.getInstance().getThemeStore().getCurrentTheme());
            onNightModeChange(false);
        } else if (type == 265) {
            Tab tab = mTabModelSelector.getCurrentTab();
            if (tab != null) {
                // Force zoom here, and pull-to-refresh for type 272 below, are applied only to the
                // current tab; other tabs are not updated.
                tab.setForceZoom(mWebSettings.isForceZoom());
            }
        } else if (type == 272) {
            Tab tab = mTabModelSelector.getCurrentTab();
            if (tab != null) {
                tab.setSwipeRefresh(mWebSettings.isPullRefresh());
            }
        }
    }

    @Subscribe
    public void onCaptureScreenEvent(EventMessage e) {
        int type = e.getType();
        // Types 769 and 770 capture the screen, passing the bottom bar's height, and then post
        // 772.
        if (type == 770 || type == 769) {
            ScreenshotUtils.captureWithBottomBar(this, mBottombar.getHeight());
            EventBus.getInstance().post(new EventMessage(772, null));
        } else if (type == 771) {
            Tab tab = mTabModelSelector.getCurrentTab();
            if (tab != null) {
                // While the page is loading, the screen capture is used. Once it has loaded, the
                // tab's secondary view is cast to WebView, captured, and stored as the single
                // cached bitmap, replacing any earlier one.
                if (tab.isLoading()) {
                    ScreenshotUtils.captureWithBottomBar(this, mBottombar.getHeight());
                } else {
                    try {
                        WebView webView = (WebView)tab.getSecondaryView();
                        Bitmap bitmap = ScreenshotCapturer.capture(mContext, webView);
                        ScreenshotCache.getInstance().clear();
                        ScreenshotCache.getInstance().bitmap = bitmap;
                    } catch (OutOfMemoryError ex) {
                        // If the bitmap cannot be allocated, a toast is shown and the cache is
                        // left as it was, because clearing happens only after a successful
                        // capture. 772 is still posted.
                        Toast.makeText(mContext, mContext.getText(R.string.iv), Toast.LENGTH_SHORT).show();
                    }
                }

                // After a 771 request, 772 is posted only when a current tab exists.
                EventBus.getInstance().post(new EventMessage(772, null));
            }

        } else if (type == 773) {
            ShareScreenshotTask task = new ShareScreenshotTask(this);
            // For type 773 the event data is cast to String and used as the file path to share.
            task.filePath = (String)e.getData();
            task.share();
        }
    }

    //===================================================================================================================
    // 全屏相关
    //===================================================================================================================

    public void setFullScreen(boolean enabled) {
        // These flags hide the status and navigation bars and lay content out beneath them. From
        // KitKat on, immersive-sticky mode is added, so bars revealed by a swipe hide again on
        // their own.
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }

        Window window = getWindow();
        WindowManager.LayoutParams attrs = window.getAttributes();

        // Enabling sets both the window fullscreen flag and the decor view flags. Disabling clears
        // them and restores the visibility captured in initFullScreen.
        if (enabled) {
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            attrs.systemUiVisibility |= uiOptions;
            window.getDecorView().setSystemUiVisibility(uiOptions);
        } else {
            attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            attrs.systemUiVisibility &= (~uiOptions);
            window.getDecorView().setSystemUiVisibility(mOriginSystemUiVisibility);
        }

        window.setAttributes(attrs);
    }

    private void initFullScreen() {
        Window window = getWindow();
        // Captured before any change, so that setFullScreen(false) can return to the starting
        // state.
        mOriginSystemUiVisibility = window.getDecorView().getSystemUiVisibility();

        if (mAppSettings.isFullScreen()) {
            // The change is posted through ThreadUtils rather than applied inline during onCreate.
            ThreadUtils.postOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setFullScreen(true);
                }
            });
        }
    }

    //===================================================================================================================
    // view initialize
    //===================================================================================================================

    /**
     * 初始化view
     */
    private void initViews() {
        mRootLayout = findViewById(R.id.jt);
        mCompositorView = findViewById(R.id.cc);
        mToolbarContainer = findViewById(R.id.nt);
        mToolbar = findViewById(R.id.ns);
        mBottombar = findViewById(R.id.b6);
    }

    /**
     * 初始化compositor viewholder
     */
    private void initCompositorViewHolder() {
        // The compositor receives the same dimension resource that the swipe bar controller later
        // uses for the toolbar container.
        mCompositorView.init(mTabModelSelector, R.dimen.f3);
    }

    /**
     * 初始化底部导航条
     */
    private void initBottombar() {
        mBottombar.setDelegate(this);
    }

    /**
     * 初始化工具条管理器
     */
    private void initToolbarManager() {
        // On each tab change, the status bar and bottom bar take the current theme. Passing false
        // leaves the root background alone; only night-mode changes refresh it.
        mToolbarManager = new ToolbarManager(mToolbar, mBottombar, mTabModelSelector, new ToolbarStateListener() {
            @Override
            public void onTabChanged(Tab tab) {
                ThemeInfo themeInfo = DataManager.getInstance().getThemeStore().getCurrentTheme();
                setStatusBarTheme(tab, themeInfo, false);

                mBottombar.updateTheme(tab, themeInfo);
            }
        });
        mToolbar.setDelegate(this);
    }

    /**
     * native page初始化
     */
    private void initNativePage() {
        mHomeViewManager = new HomeViewController(this);
        mHomeViewManager.setBrowserDelegate(this);
        NewTabPage.setProviderView(mHomeViewManager.getView());
        NewTabPage.setTitle(mContext.getString(R.string.eq));
    }

    /**
     * 初始化全屏处理对象
     */
    void initFullscreenManager() {
        // The controller moves the toolbar container and the bottom bar, each with its own
        // dimension resource. Because it is handed to the compositor and the toolbar manager,
        // those must already be initialised.
        mFullScreenManager = new SwipeBarController(this,
                mTabModelSelector,
                mToolbarContainer,
                R.dimen.f3,
                mBottombar,
                R.dimen.bb
        );
        mCompositorView.setFullscreenManager(mFullScreenManager);
        mToolbarManager.setFullScreenManager(mFullScreenManager);
    }

    /**
     * 初始化弹出式菜单
     */
    void initPopupMenuManager() {
        // onFindInPage reads mFindToolbarManager when it is called, not now;
        // initFindToolbarManager, which onCreate runs next, assigns that field. Exiting from the
        // menu skips the double-press hint.
        mPopupMenuManager = new PopupMenuController(this, mTabModelSelector, findViewById(R.id.iy), findViewById(R.id.nu), new PopupMenuController.PopupMenuCallback() {
            @Override
            public void onFindInPage() {
                mFindToolbarManager.show();
            }

            @Override
            public void onNightModeChanged(boolean newNightMode) {
                onNightModeChange(newNightMode);
            }

            @Override
            public void onExit() {
                exitAppNotHint();
            }

            @Override
            public void onFullScreenChanged(boolean isEnabled) {
                setFullScreen(isEnabled);
            }
        });
    }

    /**
     * 查找页内文字
     */
    void initFindToolbarManager() {
        mFindToolbarManager = new FindInPageManager(this, mTabModelSelector, null);
    }

    /**
     * 初始化多窗口管理
     */
    void initMultiWindowManager() {
        mMultiWindowManager = new MultiWindowManager(this, mTabModelSelector, findViewById(R.id.hl));
    }

    /**
     * 初始化搜索框管理
     */
    void initSearchInputManager() {
        mSearchInputManager = new SearchInputPanel(this, findViewById(R.id.kn));
    }

    /**
     * 初始化sniffer管理
     */
    void initSnifferManager() {
        mSnifferManager = new SnifferManager(this, mTabModelSelector, mToolbar.findViewById(R.id.mw));
    }

    /**
     * 初始化键盘相关
     */
    void initKeyboardEvent() {
        // Infers the soft keyboard from the visible window height. The first layout records a
        // baseline. After that, a shrink of more than 200 px hides the bottom bar and a growth of
        // more than 200 px shows it, and each moves the baseline. Example: 1800 to 1000 is a drop
        // of 800, so the bar hides and the baseline becomes 1000; returning to 1800 shows it
        // again. Changes of 200 or less leave the baseline untouched.
        mGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // 获取当前界面可视部分
                Rect localRect = new Rect();
                mRootLayout.getWindowVisibleDisplayFrame(localRect);

                if (mRootViewVisibleHeight == 0) {
                    // 初始化界面可见高度
                    mRootViewVisibleHeight = localRect.height();
                } else {
                    final int visibleHeight = localRect.height();
                    if (visibleHeight != mRootViewVisibleHeight) {
                        if (mRootViewVisibleHeight - visibleHeight > 200) {
                            mRootViewVisibleHeight = visibleHeight;

                            // 隐藏导航条
                            mBottombar.setVisibility(View.GONE);
                        } else if (visibleHeight - mRootViewVisibleHeight > 200) {
                            mRootViewVisibleHeight = visibleHeight;
                            mBottombar.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        };
        // releaseKeyboardEvent removes this same listener instance.
        mRootLayout.getViewTreeObserver().addOnGlobalLayoutListener(mGlobalLayoutListener);
    }

    /**
     * 初始化内核后对于设置相关的处理
     */
    private void initializeState() {
        // 如果不需要恢复tab，则需要清空
        if (!mAppSettings.isRestoreTabOnStart()) {
            // Clearing happens before loadState, so nothing is restored when restore-on-start is
            // off.
            mTabModelSelector.clearSavedTabs();
        }

        mTabModelSelector.loadState();
        mTabModelSelector.setActive(true);

        final boolean normalTabs = mTabModelSelector.getCurrentModel().getCount() > 0;
        final boolean incognitoTabs = mTabModelSelector.getIncognitoCount() > 0;
        // A normal tab is created when neither model has tabs, or when there is no current tab.
        if (!normalTabs && !incognitoTabs || mTabModelSelector.getCurrentTab() == null) {
            mTabModelSelector.getModel(false).createTab();
        }
    }

    /**
     * 释放工具条管理器
     */
    private void releaseToolbarManager() {
        if (mToolbarManager != null) {
            mToolbarManager.destroy();
            mToolbarManager = null;
        }

        // Delegates are cleared so that the toolbar and bottom bar stop calling back into this
        // activity after destroy.
        if (mToolbar != null) {
            mToolbar.setDelegate(null);
        }

        if (mBottombar != null) {
            mBottombar.setDelegate(null);
        }
    }

    /**
     * 释放compositor viewholder
     */
    private void releaseCompositorViewHolder() {
        if (mCompositorView != null) {
            mCompositorView.destroy();
            mCompositorView = null;
        }
    }

    /**
     * 释放native page
     */
    private void releaseNativePage() {
        // The static new-tab-page resources are released before the home view that supplied their
        // view is destroyed.
        NewTabPage.releaseResources();
        mHomeViewManager.destroy();
    }

    /**
     * 释放sniffer管理器
     */
    void releaseSnifferManager() {
        if (mSnifferManager != null) {
            mSnifferManager.release();
        }
    }

    /**
     * 释放键盘相关
     */
    void releaseKeyboardEvent() {
        mRootLayout.getViewTreeObserver().removeOnGlobalLayoutListener(mGlobalLayoutListener);
    }


    //===================================================================================================================
    // 退出提示相关
    //===================================================================================================================

    /**
     * 退出对话框
     */
    private void exitApp() {
        // 退出的时候清除数据
        clearUserDataIfNeeded();

        // 判断退出时间
        long currTime = System.currentTimeMillis();
        // The first request shows the hint and records its time; a second request within
        // EXIT_WAIT_TIME finishes. Example: a press at 10000 ms after a hint at 9000 ms gives 1000
        // < 2000, so the activity finishes. User data is cleared on every call, including the one
        // that only shows the hint.
        if (currTime - mTouchTime >= EXIT_WAIT_TIME) {
            Toast.makeText(mContext, R.string.fw, Toast.LENGTH_LONG).show();
            mTouchTime = currTime;
        } else {
            finish();
        }
    }

    /**
     * 直接退出，不进行提示
     */
    private void exitAppNotHint() {
        clearUserDataIfNeeded();

        finish();

        // The process is killed only when no download is running, so an active download keeps the
        // process alive after finish.
        if (!DownloadConfig.isDownloading()) {
            System.exit(0);
        }
    }

    /**
     * 是否需要清除用户数据
     */
    private void clearUserDataIfNeeded(){
        // History is kept in two stores whose DataManager classes share a name, hence the full
        // qualifiers. Browsing history is cleared in the core database and search history in the
        // data provider. The current tab is then reloaded, and any failure is only logged.
        if(mAppSettings.isClearHistoryOnExit()){
            try{
                com.vs.browser.core.db.DataManager.getInstance().clearHistory();
                com.vs.browser.dataprovider.DataManager.getInstance().getDatabaseManager().clearSearchHistory();

                Tab tab = mTabModelSelector.getCurrentTab();
                if(tab != null){
                    tab.reload();
                }
            } catch (Exception ex){
                ex.printStackTrace();
            }
        }
    }


    //===================================================================================================================
    // 主题、屏幕方向等相关
    //===================================================================================================================

    /**
     * 日间、夜间模式切换
     */
    private void onNightModeChange(boolean nightMode) {
        Tab tab = mTabModelSelector.getCurrentTab();
        ThemeInfo tabTheme = DataManager.getInstance().getThemeStore().getCurrentTheme();
        // setStatusBarTheme reads night mode from mAppSettings, not from the nightMode argument.
        // The argument drives only the toolbar, bottom bar, home view and search panel.
        setStatusBarTheme(tab, tabTheme, true);
        mToolbar.setNightMode(nightMode);
        mBottombar.updateState(tab != null && tab.isLoading(), nightMode);

        if (mHomeViewManager != null) {
            mHomeViewManager.setNightMode(nightMode);
        }

        mSearchInputManager.applyTheme(nightMode, tabTheme);

    }

    /**
     * 屏幕旋转相关
     */
    private void onRotationChange(int value) {
        // Values other than 0, 1 and 2 leave the requested orientation unchanged.
        if (value == 0) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        } else if (value == 1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (value == 2) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * 设置状态栏主题
     * @param refreshBackground -- 是否同时更新根布局背景
     */
    private void setStatusBarTheme(Tab tab, ThemeInfo tabTheme, boolean refreshBackground) {
        // Nothing changes when there is no tab. Night mode takes precedence over any theme. A
        // non-default theme supplies its own status bar colour and background drawable; otherwise
        // the default colour resources are used.
        if(tab != null){
            final boolean isLoading = tab.isLoading();
            final boolean isNightMode = mAppSettings.isNightMode();
            if(isNightMode){
                // 夜间模式
                StatusBarHelper.apply(this, isLoading, true);
                if (refreshBackground) {
                    mRootLayout.setBackgroundResource(R.color.b5);
                }
            } else if(tabTheme != null && !tabTheme.isDefault()){
                StatusBarHelper.applyColor(this, isLoading, isNightMode, tabTheme.getStatusBarColor());
                if (refreshBackground) {
                    mRootLayout.setBackground(tabTheme.getThemeDrawable(mContext));
                }
            } else {
                int statusBarColor = ContextCompat.getColor(this, R.color.ea);
                StatusBarHelper.applyStatusBarColor(this, statusBarColor, false, false);
                if (refreshBackground) {
                    mRootLayout.setBackgroundResource(R.color.b3);
                }
            }
        }
    }


}
