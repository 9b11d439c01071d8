/*
 * Hosts one browser page in a drawer layout: the main layer holds a pull-to-refresh wrapper around
 * a WebEngine view, and an end-side resource panel is the drawer, created on first use. Most
 * WebEngine calls are forwarded to mProvider behind null checks, so until the engine exists they
 * do nothing or return defaults. One of the init overloads must run first to supply the activity,
 * tab and load params; the engine is then built either right away or, with lazy loading, on the
 * first onResume. For a long press, the touch listener records where the finger went down, the
 * long-click listener asks the engine for hit-test and link data, and a handler opens the context
 * menu at that point.
 */
package com.vs.browser.core.impl.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Picture;
import android.net.http.SslCertificate;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView.HitTestResult;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.vs.common.util.DisplayUtils;
import com.vs.common.util.ThreadUtils;
import com.vs.common.util.UrlUtils;
import com.vs.browser.core.CoreManager;
import com.vs.browser.core.R;
import com.vs.browser.core.apis.BackForwardList;
import com.vs.browser.core.apis.ChromeClient;
import com.vs.browser.core.apis.DownloadListener;
import com.vs.browser.core.apis.FindListener;
import com.vs.browser.core.apis.HitTestInfo;
import com.vs.browser.core.apis.IKWebSettings;
import com.vs.browser.core.apis.ResultCallback;
import com.vs.browser.core.apis.ScrollChangedListener;
import com.vs.browser.core.apis.TouchEventListener;
import com.vs.browser.core.apis.ViewClient;
import com.vs.browser.core.apis.WebEngine;
import com.vs.browser.core.impl.certificate.CertificateDialog;
import com.vs.browser.core.impl.contextmenu.ContextMenuCallbacks;
import com.vs.browser.core.impl.contextmenu.ContextMenuDialog;
import com.vs.browser.core.impl.contextmenu.ContextMenuInfo;
import com.vs.browser.core.impl.forceroom.ViewportHelper;
import com.vs.browser.core.impl.download.DownloadHelper;
import com.vs.browser.core.impl.settings.BrowserWebSettings;
import com.vs.browser.core.impl.settings.IWebSettings;
import com.vs.browser.core.impl.tab.LoadUrlParams;
import com.vs.browser.core.impl.tab.Tab;
import com.vs.browser.core.impl.tab.TabContent;
import com.vs.browser.core.impl.web.WebViewClientImpl;

/**
 * 浏览器模块的核心内容面板,单页内容
 */
public class KWebPage extends DrawerLayout implements WebEngine, TabContent {
    /**
     * Shared settings object; each page registers its engine settings and client here so that
     * global setting changes reach it, and unregisters them in destroy.
     */
    private BrowserWebSettings mWebSettingsImpl;
    private WebViewClientImpl mWebViewClientImpl;
    /**
     * Static, so all pages share one pair of coordinates; it holds the last ACTION_DOWN position
     * seen by any page's engine.
     */
    protected static int longPressX = 0;
    protected static int longPressY = 0;

    /**
     * Starting values from init; getTitle and getUrl replace them with the client's values once
     * the client exists.
     */
    private String mTitle;//起始标题
    private String mUrl;//起始URL
    private LoadUrlParams mLoadUrlParams;
    private Tab mTab;
    private Activity mActivity;
    private FrameLayout mMainLayout;
    /**
     * Null until initWebViewProvider runs; every forwarding method checks it, so calls made before
     * creation are dropped or return defaults.
     */
    private WebEngine mProvider;
    /**
     * Stays null until the first showResourceView call, whether that call shows or hides the
     * panel.
     */
    private KResourceView mResourceView;

    //侧滑效果
    private DrawerListener mDrawListener;

    /**
     * 容器的刷新控制层
     */
    private SwipeRefreshLayout mSwipeRefreshLayout;

    public KWebPage(Context context) {
        this(context, null);
    }

    public KWebPage(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The order matters: initSwipeRefreshLayout adds its view into mMainLayout, so the main layout
     * must exist first; the web engine itself is not created here.
     */
    public KWebPage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        mWebSettingsImpl = BrowserWebSettings.peekInstance();

        initDrawerLayout();
        initMainLayout();
        initSwipeRefreshLayout();
    }

    private void initDrawerLayout() {
        // Locked closed, so a gesture cannot open the panel; it opens only through the openDrawer
        // calls in showResourceView.
        super.setDrawerLockMode(LOCK_MODE_LOCKED_CLOSED);

        mDrawListener = new DrawerListener() {
            @Override
            public void onDrawerStateChanged(int newState) {

            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(View drawerView) {
                // The panel reloads its resource list each time it opens, so it reflects the page
                // as it is at that moment.
                if (mResourceView != null) {
                    mResourceView.reloadResources();
                }
            }

            @Override
            public void onDrawerClosed(View drawerView) {

            }
        };
        super.addDrawerListener(mDrawListener);
    }

    private void initMainLayout() {
        // Added without a drawer gravity, this layout is the drawer layout's content view; the
        // resource panel added later with END gravity is the drawer.
        mMainLayout = new FrameLayout(getContext());
        addView(mMainLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    private void initResourceLayout() {
        //资源面板
        mResourceView = new KResourceView(getContext(), mWebSettingsImpl.isNightMode());
        int widthPixels = DisplayUtils.getScreenWidth(getContext());
        // The panel takes four fifths of the screen width; for example, a 1080 px screen gives 864
        // px.
        int width = widthPixels * 4 / 5;
        LayoutParams lp = new LayoutParams(width,
                LayoutParams.MATCH_PARENT);
        // END gravity makes this child the drawer, and it matches the GravityCompat.END used by
        // the open, close and isDrawerOpen calls.
        lp.gravity = GravityCompat.END;
        addView(mResourceView, lp);

        mResourceView.setCallBack(new KResourceView.Callback() {
            @Override
            public void onTitleClick() {
                showResourceView(false);
            }
        });
    }

    private void initSwipeRefreshLayout() {
        float density = this.getResources().getDisplayMetrics().density;
        // The pull distance that triggers a refresh is 96 dp; at density 3.0 that is 288 px.
        int progressEnd = (int) (density * 96);
        mSwipeRefreshLayout = new SwipeRefreshLayout(getContext());
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorAccent12);
        // These start and end offsets of the spinner are raw pixels and are not scaled by density.
        mSwipeRefreshLayout.setProgressViewOffset(false, 50, 100);
        mSwipeRefreshLayout.setDistanceToTriggerSync(progressEnd);
        mMainLayout.addView(mSwipeRefreshLayout, new FrameLayout.LayoutParams(FrameLayout
                .LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull reloads the page; the spinner is stopped by onPageFinished or
                // onReceivedError in the client subclass.
                if (mProvider != null) {
                    mProvider.reload();
                }
            }
        });

        mSwipeRefreshLayout.setOnChildScrollUpCallback(new SwipeRefreshLayout.OnChildScrollUpCallback() {
            @Override
            public boolean canChildScrollUp(SwipeRefreshLayout parent, View child) {
                // With no engine yet, this returns false, so SwipeRefreshLayout treats the child
                // as being at the top.
                return getProviderView() != null && getProviderView().getScrollY() > 0;// 当webview滑动到顶部的时候，才触发swiperefresh的下拉事件
            }
        });

        // The starting state comes from the setting; each finished page evaluates it again.
        mSwipeRefreshLayout.setEnabled(mWebSettingsImpl.isPullRefresh());
    }

    /**
     * 创建并配置WebView内核
     *
     */
    private void initWebViewProvider() {
        // Night mode takes precedence over a custom page colour; an unparsable colour string makes
        // parseColor throw IllegalArgumentException, which is caught and leaves the background
        // unchanged.
        if (mWebSettingsImpl.isNightMode()) {
            this.setBackgroundColor(Color.BLACK);
        } else if (!mWebSettingsImpl.isDefaultPageColor()) {
            try {
                this.setBackgroundColor(Color.parseColor(mWebSettingsImpl.getWebPageColor()));
            } catch (IllegalArgumentException ex) {
                ex.printStackTrace();
            }
        }

        // Relies on init having set mActivity and mTab; the tab's incognito flag decides which
        // kind of engine is created.
        WebEngine provider = CoreManager.getInstance().getWebEngineFactory().createWebEngine(mActivity, mTab .isIncognito());//无痕模式由TAB决定
        // This client subclass adds one behaviour: it stops the refresh spinner when a load ends,
        // whether it ends in success or in an error.
        mWebViewClientImpl = new WebViewClientImpl(mActivity, mTab , provider) {
            @Override
            public void onReceivedError(WebEngine provider, int errorCode, String description, String failingUrl) {
                super.onReceivedError(provider, errorCode, description, failingUrl);
                if (mSwipeRefreshLayout != null) {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            }

            @Override
            public void onPageFinished(String url) {
                super.onPageFinished(url);
                if (mSwipeRefreshLayout != null) {
                    mSwipeRefreshLayout.setRefreshing(false);
                    // Pull-to-refresh stays on only when the setting allows it and the finished
                    // URL is non-null and does not contain the substring "map" anywhere, including
                    // in its path or query.
                    boolean enable = mWebSettingsImpl.isPullRefresh() &&
                            url != null && !url.contains("map");
                    mSwipeRefreshLayout.setEnabled(enable);
                }
            }
        };

        // The client gets the load params before initialize is called.
        mWebViewClientImpl.setLoadUrlParams(mLoadUrlParams);//必有
        mWebViewClientImpl.initialize();

        provider.setWebViewClient(mWebViewClientImpl);//必有
        provider.setWebViewChromeClient(mWebViewClientImpl);//必有

        // Downloads started by the page go straight to DownloadHelper, with the final argument
        // passed as null.
        provider.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                DownloadHelper.startDownload(mActivity, url, userAgent, contentDisposition, mimetype, contentLength, null);
            }
        });

        /**
         * 长按监听
         */
        provider.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The listener returns false, so the long click is not consumed; the menu itself
                // only appears later, when the href message comes back.
                if (mProvider != null)
                    showContextMenu(mProvider.getHitTestResult());
                return false;
            }
        });

        // The long-press menu opens where the finger went down.
        provider.setOnTouchEventListener(new TouchEventListener() {
            @Override
            public void onTouchEvent(MotionEvent ev) {
                // MotionEvent coordinates are relative to the engine view and are cut down to ints
                // here; only the down event updates them.
                if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    longPressX = (int) ev.getX();
                    longPressY = (int) ev.getY();
                }
            }
        });

        // This pair is registered here, and destroy unregisters the same pair.
        mWebSettingsImpl.registerPage(provider.getSettings(), mWebViewClientImpl);
        // The same night-mode and colour rules are applied to the engine's own view, because the
        // container's colour alone does not show through it.
        if (mWebSettingsImpl.isNightMode()) {
            provider.getView().setBackgroundColor(Color.BLACK);
        } else if (!mWebSettingsImpl.isDefaultPageColor()) {
            try {
                int webcolor = Color.parseColor(mWebSettingsImpl.getWebPageColor());
                provider.getView().setBackgroundColor(webcolor);
            } catch (IllegalArgumentException ex) {
                ex.printStackTrace();
            }
        }

        // mProvider must be set before loadUrl, because loadUrl skips the load while mProvider is
        // null, which would drop the first URL.
        mProvider = provider;
        loadUrl(mLoadUrlParams);

        // The engine view fills the refresh layout, which is the view whose scrollY
        // canChildScrollUp checks.
        mSwipeRefreshLayout.addView(provider.getView(), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    private void releaseDrawerLayout() {
        super.removeDrawerListener(mDrawListener);
    }

    /**
     * 当被长按时，显示浮动菜单
     *
     * @param hitTestResult
     */
    private void showContextMenu(final HitTestInfo hitTestResult) {
        // A null hit test, or an edit-text or unknown hit, shows no menu.
        if (hitTestResult == null) return;

        final int type = hitTestResult.getType();
        if (type == HitTestResult.EDIT_TEXT_TYPE || type == HitTestResult.UNKNOWN_TYPE) return;// 无任何作用
        // A Handler built with no arguments uses the current thread's looper; the engine fills the
        // message bundle with "title", "url" and "src" and sends it back here.
        final Handler handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                String url = null;
                String title = null;
                String imgSrc = null;

                Bundle data = msg.getData();
                if (data != null) {
                    title = data.getString("title");
                    url = data.getString("url");
                    imgSrc = data.getString("src");
                }
                // For images, src falls back to the hit test's extra; a plain image (not inside a
                // link) has its link cleared, so the menu offers no link.
                if (type == HitTestResult.IMAGE_TYPE || type == HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                    // 图片
                    if (TextUtils.isEmpty(imgSrc)) imgSrc = hitTestResult.getExtra();
                    if (type == HitTestResult.IMAGE_TYPE) url = "";//去掉链接

                    // If the image source is empty or not a valid URL, no menu is shown.
                    if (!UrlUtils.isValidUrl(imgSrc) || TextUtils.isEmpty(imgSrc)) {
                        return;
                    }

                    // The menu entry carries the page's current URL, the link, the title and the
                    // image source; it is shown at the recorded touch-down point.
                    final ContextMenuInfo mode = ContextMenuInfo
                            .create(ContextMenuInfo.TYPE_IMAGE, getUrl(),
                                    url, title, "", imgSrc, title);
                    new ContextMenuDialog(mActivity, mode,
                            new ContextMenuCallbacks(mTab, mProvider, mActivity))
                            .show(KWebPage.this, mWebSettingsImpl.isNightMode(),
                                    longPressX, longPressY, mWebSettingsImpl.isAdBlock());
                } else if (type == HitTestResult.ANCHOR_TYPE || type == HitTestResult.SRC_ANCHOR_TYPE) {
                    // 链接
                    if (TextUtils.isEmpty(url)) url = hitTestResult.getExtra();
                    // Links use menu type 0; when the bundle has no url, the hit test's extra is
                    // used instead.
                    final ContextMenuInfo mode = ContextMenuInfo
                            .create(0, getUrl(),
                                    url, title, "", imgSrc, title);
                    new ContextMenuDialog(mActivity, mode,
                            new ContextMenuCallbacks(mTab, mProvider, mActivity))
                            .show(KWebPage.this, mWebSettingsImpl.isNightMode(),
                                    longPressX, longPressY, mWebSettingsImpl.isAdBlock());
                } else if (type == HitTestResult.PHONE_TYPE) {
                    // 暂不处理
                }

            }


        };
        // The message is obtained from this handler, so the engine's reply reaches handleMessage;
        // with no engine, requestFocusNodeHref does nothing and no menu appears.
        requestFocusNodeHref(handler.obtainMessage());
    }


    @Override
    public void addJavascriptInterface(Object object, String name) {
        if (mProvider != null) {
            mProvider.addJavascriptInterface(object, name);
        }
    }

    @Override
    public boolean canGoBack() {
        // An open resource panel counts as something to go back from, so goBack closes the panel
        // before moving back in history.
        return super.isDrawerOpen(GravityCompat.END) || (mProvider != null && mProvider.canGoBack());
    }

    @Override
    public boolean canGoForward() {
        return mProvider != null && mProvider.canGoForward();
    }

    @Override
    public boolean canScroll() {
        return true;
    }

    @Override
    public Picture capturePicture() {
        return mProvider != null ? mProvider.capturePicture() : null;
    }

    @Override
    public void clearCache(boolean includeDiskFiles) {
        if (mProvider != null) {
            mProvider.clearCache(includeDiskFiles);
        }
    }

    @Override
    public void clearFindMatches() {
        if (mProvider != null) {
            mProvider.clearFindMatches();
        }
    }

    @Override
    public void clearFormData() {
        if (mProvider != null) {
            mProvider.clearFormData();
        }
    }

    @Override
    public void clearHistory() {
        if (mProvider != null) {
            mProvider.clearHistory();
        }
    }

    @Override
    public void clearSslPreferences() {
        if (mProvider != null) {
            mProvider.clearSslPreferences();
        }
    }

    @Override
    public BackForwardList copyBackForwardList() {
        return mProvider != null ? mProvider.copyBackForwardList() : null;
    }

    /**
     * The client is released and the settings unregistered before the engine is destroyed; the
     * drawer listener is removed even if no engine was ever created.
     */
    @Override
    public void destroy() {
        if (mProvider != null) {
            if (mWebViewClientImpl != null) {
                mWebViewClientImpl.release();
            }
            mWebSettingsImpl.unregisterPage(mProvider.getSettings(), mWebViewClientImpl);
            mProvider.destroy();
        }
        releaseDrawerLayout();
    }

    @Override
    public void evaluateJavascript(String script, boolean isMain) {
        if (mProvider != null) {
            mProvider.evaluateJavascript(script, isMain);
        }
    }

    @Override
    public void evaluateJavascript(String script, boolean isMain, ValueCallback<String> callback) {
        if (mProvider != null) {
            mProvider.evaluateJavascript(script, isMain, callback);
        }
    }

    @Override
    public void findNext(boolean forward) {
        if (mProvider != null) {
            mProvider.findNext(forward);
        }
    }

    @Override
    public void findString(String searchString) {
        if (mProvider != null) {
            mProvider.findString(searchString);
        }
    }

    @Override
    public void freeMemory() {
        if (mProvider != null) {
            mProvider.freeMemory();
        }
    }

    @Override
    public Bitmap getBitmap(Bitmap.Config config, int width, int height) {
        return mProvider != null ? mProvider.getBitmap(config, width, height) : null;
    }

    @Override
    public SslCertificate getCertificate() {
        return mProvider != null ? mProvider.getCertificate() : null;
    }

    @Override
    public int getContentHeight() {
        return mProvider != null ? mProvider.getContentHeight() : 0;
    }

    @Override
    public Bitmap getFavicon() {
        // The favicon comes from the client, not from the engine.
        return mWebViewClientImpl == null ? null : mWebViewClientImpl.getFavicon();
    }

    @Override
    public HitTestInfo getHitTestResult() {
        return mProvider != null ? mProvider.getHitTestResult() : null;
    }

    /**
     * Always returns an empty array, whatever host and realm are given.
     */
    public String[] getHttpAuthUsernamePassword(String host, String realm) {
        return new String[0];
    }

    @Override
    public String getOriginalUrl() {
        // Returns an empty string, not null, when there is no engine.
        return mProvider != null ? mProvider.getOriginalUrl() : "";
    }

    @Override
    public int getProgress() {
        return mProvider != null ? mProvider.getProgress() : 0;
    }

    @Override
    public View getProviderView() {
        return mProvider != null ? mProvider.getView() : null;
    }

    @Override
    public int getSecurityLevel() {
        // Returns 0 when there is no client; loadUrl sets the level to 1 for https URLs and to 0
        // for others.
        return mWebViewClientImpl == null ? 0 : mWebViewClientImpl.getSecurityLevel();
    }

    @Override
    public IKWebSettings getSettings() {
        return mProvider != null ? mProvider.getSettings() : null;
    }

    @Override
    public String getTitle() {
        if (mWebViewClientImpl != null) {
            // Before the engine is created this returns the title passed to init.
            mTitle = mWebViewClientImpl.getTitle();
        }
        return mTitle;
    }

    @Override
    public int getType() {
        // Returns the constant 2 in every state.
        return 2;
    }

    @Override
    public String getUrl() {
        if (mWebViewClientImpl != null) {
            mUrl = mWebViewClientImpl.getUrl();
        }
        return mUrl;
    }

    @Override
    public String getUserAgentString() {
        // Returns an empty string when there is no engine.
        return mProvider == null ? "" : mProvider.getSettings().getUserAgentString();
    }

    @Override
    public int getVerticalScrollRange() {
        return mProvider != null ? mProvider.getVerticalScrollRange() : 0;
    }

    @Override
    public View getView() {
        // Returns the whole page container; getProviderView returns only the engine's view.
        return this;
    }

    @Override
    public void goBack() {
        // When the resource panel is open, back closes it instead of changing the page history.
        if (super.isDrawerOpen(GravityCompat.END)) {
            showResourceView(false);
        } else if (mProvider != null) {
            mProvider.goBack();
        }
    }

    @Override
    public void goForward() {
        if (mProvider != null) {
            mProvider.goForward();
        }
    }

    /**
     * Only stores state; with lazyload true, the engine is created in onResume. params must be
     * non-null, since getUrl is called on it.
     */
    public void init(String originalTitle, LoadUrlParams params,
                     Activity activity, Tab tab, boolean lazyload) {
        this.mTitle = originalTitle;
        this.mLoadUrlParams = params;
        this.mUrl = params.getUrl();
        this.mTab = tab;
        this.mActivity = activity;
        if (!lazyload) {
            initWebViewProvider();
        }
    }

    /**
     * Same as the other overload, but it builds the load params from a plain URL.
     */
    public void init(String originalTitle, String url, Activity activity, Tab tab, boolean lazyload) {
        this.mTitle = originalTitle;
        this.mUrl = url;
        this.mLoadUrlParams = new LoadUrlParams(url);
        this.mTab = tab;
        this.mActivity = activity;
        if (!lazyload) {
            initWebViewProvider();
        }
    }



    @Override
    public boolean isDesktopUserAgent() {
        if (mProvider != null) {
            String ua = mProvider.getSettings().getUserAgentString();
            IWebSettings setting = CoreManager.getInstance().getWebSettings();
            String desktopUa = setting.getDesktopUserAgent();
            // Desktop mode is detected by exact string equality between the engine's current user
            // agent and the configured desktop user agent.
            return desktopUa.equals(ua);
        }
        return false;
    }

    @Override
    public boolean isLoading() {
        return mWebViewClientImpl != null && mWebViewClientImpl.isLoading();
    }

    @Override
    public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        if (mProvider != null) {
            mProvider.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
        }
    }

    @Override
    public void loadUrl(LoadUrlParams params) {
        String url = params.getUrl();
        // With no engine, or with a null or empty URL, nothing happens and mUrl is left unchanged;
        // the client is non-null here because it is created together with mProvider.
        if (mProvider != null && !TextUtils.isEmpty(url)) {
            mProvider.loadUrl(params);
            this.mUrl = url;
            mWebViewClientImpl.setSecurityLevel(UrlUtils.isHttpsUrl(url) ? 1 : 0);
        }
    }

    @Override
    public void onPause() {
        if (mProvider != null) {
            mProvider.onPause();
        }
    }

    @Override
    public void onResume() {
        // 延迟加载时在此创建WebView
        if (mProvider == null) {
            // Lazy creation path; init must already have been called so that the tab, activity and
            // params are set.
            initWebViewProvider();
        }

        if (mProvider != null) {
            mProvider.onResume();
        }
    }

    @Override
    public void onUploadResult(int requestCode, int resultCode, Intent data) {
        if (mWebViewClientImpl != null) {
            mWebViewClientImpl.onUploadResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean pageDown(boolean bottom) {
        return mProvider != null && mProvider.pageDown(bottom);
    }

    @Override
    public boolean pageUp(boolean top) {
        return mProvider != null && mProvider.pageUp(top);
    }

    @Override
    public void pauseTimers() {
        if (mProvider != null) {
            mProvider.pauseTimers();
        }
    }

    @Override
    public void reload() {
        if (mProvider != null) {
            mProvider.reload();
        }
    }

    @Override
    public void removeJavascriptInterface(String name) {
        if (mProvider != null) {
            mProvider.removeJavascriptInterface(name);
        }
    }

    @Override
    public void requestFocusNodeHref(Message result) {
        if (mProvider != null) {
            mProvider.requestFocusNodeHref(result);
        }
    }

    /**
     * Nothing is restored; this always returns null.
     */
    public BackForwardList restoreState(Bundle inState) {
        return null;
    }

    @Override
    public void resumeTimers() {
        if (mProvider != null) {
            mProvider.resumeTimers();
        }
    }

    /**
     * Nothing is saved; this always returns null.
     */
    public BackForwardList saveState(Bundle outState) {
        return null;
    }

    @Override
    public void saveWebArchive(String filename, boolean autoname, final ResultCallback<String> callback) {
        if (mProvider != null) {
            mProvider.saveWebArchive(filename, autoname, callback);
        }
    }

    @Override
    public void setBackgroundColor(int color) {
        // Colours both this container and the engine view, once the engine exists.
        super.setBackgroundColor(color);
        if (mProvider != null) {
            mProvider.setBackgroundColor(color);
        }
    }

    @Override
    public void setDownloadListener(DownloadListener listener) {
        if (mProvider != null) {
            mProvider.setDownloadListener(listener);
        }
    }

    @Override
    public void setFindListener(FindListener listener) {
        if (mProvider != null) {
            mProvider.setFindListener(listener);
        }
    }

    @Override
    public void setForceZoom(boolean enabled) {
        if (mProvider != null) {
            // The application context is passed, not the activity.
            ViewportHelper.setForceZoom(mActivity
                    .getApplicationContext(), mProvider, enabled);
        }
    }

    /**
     * Overrides the View method: the listener is handed to the engine and is not set on this
     * container.
     */
    @Override
    public void setOnLongClickListener(OnLongClickListener l) {
        if (mProvider != null) {
            mProvider.setOnLongClickListener(l);
        }
    }

    @Override
    public void setOnScrollChangedListener(ScrollChangedListener l) {
        if (mProvider != null) {
            mProvider.setOnScrollChangedListener(l);
        }
    }

    @Override
    public void setOnTouchEventListener(TouchEventListener l) {
        if (mProvider != null) {
            mProvider.setOnTouchEventListener(l);
        }
    }

    @Override
    public void setSwipeRefresh(boolean enable) {
        // No null check is needed, because the refresh layout is created in the constructor.
        mSwipeRefreshLayout.setEnabled(enable);
    }

    @Override
    public void setUseDesktopUserAgent(boolean useDesktopUserAgent, boolean reload) {
        if (mProvider != null) {
            IWebSettings setting = CoreManager.getInstance().getWebSettings();
            // Chooses the desktop or the default user agent from the global settings; without
            // reload, the new string only applies to later requests.
            String ua = useDesktopUserAgent ?
                    setting.getDesktopUserAgent() :
                    setting.getUserAgent();
            mProvider.getSettings().setUserAgentString(ua);

            if (reload) {
                mProvider.reload();
            }
        }
    }

    @Override
    public void setWebViewChromeClient(ChromeClient client) {
        if (mProvider != null) {
            mProvider.setWebViewChromeClient(client);
        }
    }

    @Override
    public void setWebViewClient(ViewClient client) {
        if (mProvider != null) {
            mProvider.setWebViewClient(client);
        }
    }

    @Override
    public void stopLoading() {
        if (mProvider != null) {
            mProvider.stopLoading();
        }
    }

    @Override
    public void showResourceView(boolean show) {
        // inited is true only on the call that created the panel; that first open is posted 50 ms
        // later instead of being run at once.
        boolean inited = false;
        if (mResourceView == null) {
            initResourceLayout();
            inited = true;
        }

        if (show) {
            mResourceView.setNightMode(mWebSettingsImpl.isNightMode());
            if (inited) {
                ThreadUtils.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        KWebPage.super.openDrawer(GravityCompat.END);
                    }
                }, 50);
            } else {
                super.openDrawer(GravityCompat.END);
            }

        } else {
            // A hide request still builds the panel first if it does not exist yet.
            super.closeDrawer(GravityCompat.END);
        }
    }

    public void showWebPageInfo() {
        // Nothing is shown without an engine or without a certificate.
        if (mProvider == null || mProvider.getCertificate() == null) return;
        String title = mProvider.getTitle();
        String url = mProvider.getUrl();

        View certificatePage = LayoutInflater.from(mActivity)
                .inflate(R.layout.dlg_webpage_info, null);
        TextView titleView = certificatePage
                .findViewById(R.id.title);
        TextView urlView = certificatePage
                .findViewById(R.id.url);
        titleView.setText(title);
        urlView.setText(url);

        // autoDismiss is off, so the neutral button opens the certificate dialog while this one
        // stays open; only the negative button dismisses it explicitly, and cancelable still
        // allows back or outside taps.
        new MaterialDialog.Builder(mActivity)
                .theme(mWebSettingsImpl.isNightMode() ?
                        Theme.DARK :
                        Theme.LIGHT)
                .title(R.string.web_page_info_titile)
                .customView(certificatePage, false)
                .negativeText(R.string.cancel)
                .neutralText(R.string.view_certificate)
                .cancelable(true)
                .autoDismiss(false)
                .onAny(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        if (which == DialogAction.NEGATIVE) {
                            dialog.dismiss();
                        } else if (which == DialogAction.NEUTRAL) {
                            //查看证书
                            CertificateDialog.show(mActivity
                                    , mProvider.getCertificate()
                                    , R.string.certificate_info_titile
                                    , -1
                                    , "");
                        }
                    }
                }).show();
    }

}
