/*
 * Keeps the shown page's URL, title, favicon, loading flag and security level up to date from the
 * engine's callbacks and passes each change to the tab through its notify methods. A load runs
 * from onPageStarted, which resets the title and sets loading, through onLoadResource for each
 * resource, to onPageFinished or onReceivedError, which end it. onPageFinished also applies the
 * per-page features and records history. initialize must run before pages can reach the bridge,
 * and release removes it again. Upload callbacks are held until onUploadResult or cancelUpload
 * answers them.
 */
package com.vs.browser.core.impl.web;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.vs.browser.core.R;
import com.vs.browser.core.apis.AuthRequest;
import com.vs.browser.core.apis.ChromeClient;
import com.vs.browser.core.apis.WebEngine;
import com.vs.browser.core.impl.adblock.AdblockManager;
import com.vs.browser.core.impl.certificate.CertificateDialog;
import com.vs.browser.core.impl.external.ExternalUrlHandler;
import com.vs.browser.core.impl.forceroom.ViewportHelper;
import com.vs.browser.core.impl.httpauth.HttpAuthDialog;
import com.vs.browser.core.impl.jsbridge.WebJsInterface;
import com.vs.browser.core.impl.nightmode.NightModeHelper;
import com.vs.browser.core.impl.settings.BrowserWebSettings;
import com.vs.browser.core.impl.settings.WebSettingsListener;
import com.vs.browser.core.impl.sniffer.SniffedMediaList;
import com.vs.browser.core.impl.sniffer.VideoSniffer;
import com.vs.browser.core.impl.tab.LoadUrlParams;
import com.vs.browser.core.impl.tab.Tab;
import com.vs.browser.core.impl.tabmodel.TabManager;
import com.vs.browser.core.impl.tabmodel.TabModel;
import com.vs.browser.core.impl.tabmodel.TabModelSelector;
import com.vs.base.thread.TaskExecutor;

/**
 * The one client of a page's engine: receives the engine's page and chrome events and runs the
 * page features from them (ad blocking, the JS bridge, video sniffing, night mode, force zoom,
 * history, favicons, fullscreen video, geolocation, HTTP login, SSL warnings, new windows and
 * file upload), and tells the tab.
 */
public class WebViewClientImpl extends AbstractViewClient implements ChromeClient, WebSettingsListener {

    /** The name the page scripts use for the WebJsInterface bridge. */
    public static final String JS_INTERFACE_NAME = "vsbrowser";

    /** Request code of the file chooser started for a page upload. */
    public static final int FILE_CHOOSER_REQUEST_CODE = 51;

    private final Activity activity;
    private final Tab tab;
    private final WebEngine engine;
    /**
     * Read once at construction and may be null; every use checks for null, so a missing instance
     * leaves ad blocking, sniffing, night mode and force zoom off.
     */
    private final BrowserWebSettings settings;

    /** Written on the UI thread, read by shouldInterceptRequest on the engine's IO threads. */
    private volatile String url;
    private String title;
    private Bitmap favicon;
    /**
     * Set here to 0 for a plain page, 1 when an https page starts, and 2 once the user proceeds
     * past an SSL warning.
     */
    private int securityLevel;
    /**
     * True from onPageStarted until onPageFinished or onReceivedError.
     */
    private boolean loading;

    private FullscreenVideoHelper fullscreenHelper;
    /**
     * Lets hasCustomView answer without creating the helper, which is only made on first use.
     */
    private boolean customViewShown;

    /**
     * At most one file request is pending at a time; each is answered once, with a result or with
     * null, and then cleared.
     */
    private ValueCallback<Uri[]> filePathCallback;
    private ValueCallback<Uri> uploadMessage;

    public WebViewClientImpl(Activity activity, Tab tab, WebEngine engine) {
        this.activity = activity;
        this.tab = tab;
        this.engine = engine;
        this.settings = BrowserWebSettings.peekInstance();
    }

    /**
     * Gives getUrl and the ad-block checks a page URL before the first onPageStarted; null params
     * leave the URL as it was.
     */
    public void setLoadUrlParams(LoadUrlParams params) {
        if (params != null) {
            this.url = params.getUrl();
        }
    }

    /**
     * The bridge is registered under JS_INTERFACE_NAME, the same name release removes.
     */
    public void initialize() {
        engine.addJavascriptInterface(new WebJsInterface(activity, engine), JS_INTERFACE_NAME);
    }

    /**
     * The helper is only asked to leave fullscreen if it was ever created; cancelUpload answers
     * any pending chooser with null so the engine is not left waiting.
     */
    public void release() {
        engine.removeJavascriptInterface(JS_INTERFACE_NAME);
        if (fullscreenHelper != null) {
            fullscreenHelper.exitFullscreen();
        }
        cancelUpload();
    }

    public Bitmap getFavicon() {
        return favicon;
    }

    public int getSecurityLevel() {
        return securityLevel;
    }

    /**
     * The tab is told only when the level actually changes, e.g. two https pages in a row notify
     * once.
     */
    public void setSecurityLevel(int level) {
        if (securityLevel != level) {
            securityLevel = level;
            if (tab != null) {
                tab.notifySecurityChanged(level);
            }
        }
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public boolean isLoading() {
        return loading;
    }

    private boolean isNightMode() {
        return settings != null && settings.isNightMode();
    }

    /** An incognito tab, or the app's incognito mode: nothing of the page is recorded. */
    private boolean isIncognito() {
        return (tab != null && tab.isIncognito()) || (settings != null && settings.isIncognitoMode());
    }

    /** Only the current tab's page fills the sniffer's list, which the Media button shows. */
    private boolean isCurrentTab() {
        return tab != null && tab.getTabModel() != null && tab.getTabModel().getCurrentTab() == tab;
    }

    private static boolean isWebUrl(String url) {
        if (url == null) {
            return false;
        }
        String lower = url.toLowerCase();
        return lower.startsWith("http://") || lower.startsWith("https://");
    }

    // ---------------------------------------------------------------------------------------------
    // ViewClient
    // ---------------------------------------------------------------------------------------------

    @Override
    public void onReceivedHttpAuthRequest(AuthRequest request) {
        // The dialog follows night mode for its theme, as the SSL dialog does.
        HttpAuthDialog.show(activity, request, isNightMode());
    }

    @Override
    public void onPageStarted(String url, Bitmap loadedIcon) {
        this.url = url;
        // Cleared so that onPageFinished falls back to the engine's title when no onReceivedTitle
        // arrives for this page.
        this.title = null;
        this.favicon = loadedIcon;
        this.loading = true;
        // The sniffer list is shared, so only the current tab may clear it; a background tab
        // starting a page keeps the shown list.
        if (isCurrentTab()) {
            SniffedMediaList.clear();
        }
        setSecurityLevel(url != null && url.toLowerCase().startsWith("https://") ? 1 : 0);
        if (tab != null) {
            tab.notifyUrlChanged();
            tab.notifyNavigationStarted();
        }
    }

    @Override
    public void onPageFinished(String url) {
        this.loading = false;
        // A null URL keeps the last known one, which the steps below then use.
        if (url != null) {
            this.url = url;
        }
        if (TextUtils.isEmpty(title)) {
            title = engine.getTitle();
        }
        // Night mode, force zoom, ad-block CSS and the sniffer are applied again for every
        // finished page, since each load ends here.
        if (settings != null) {
            if (settings.isNightMode()) {
                NightModeHelper.setNightMode(activity, engine, true);
            }
            if (settings.isForceZoom()) {
                ViewportHelper.setForceZoom(activity, engine, true);
            }
            if (settings.isAdBlock()) {
                AdblockManager adblock = AdblockManager.getInstance();
                // Uses the field rather than the parameter, so the URL kept when the parameter was
                // null still counts.
                adblock.applyCssRules(engine, this.url);
                adblock.applyMarkAds(engine, this.url);
                adblock.reportBlockedCount(settings, tab);
            }
            if (settings.isResourceSnifferEnabled() && isCurrentTab()) {
                VideoSniffer.injectSniffer(activity, engine);
            }
        }
        // History is written only for a real tab, outside incognito, with history on, and for http
        // or https pages; about: or file: pages are never recorded.
        if (tab != null && !isIncognito() && tab.isHistoryEnabled() && isWebUrl(this.url)) {
            final Runnable record = new HistoryRecordTask(activity, title, this.url);
            // An icon that came before the first visit's row existed is stored once the row is made.
            final Runnable icon = favicon != null ? new FaviconSaveTask(activity, this.url, favicon) : null;
            // Both tasks run in one job on the executor, so the favicon save always follows the
            // history row.
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    record.run();
                    if (icon != null) {
                        icon.run();
                    }
                }
            });
        }
        // The tab hears about the finished URL and title only after all the page features have
        // run.
        if (tab != null) {
            tab.notifyUrlChanged();
            tab.notifyPageStopped();
        }
    }

    @Override
    public void onLoadResource(String resourceUrl) {
        // The page URL and title go with each resource URL so the sniffed media can be labelled;
        // background tabs never add to the list.
        if (settings != null && settings.isResourceSnifferEnabled() && isCurrentTab()) {
            VideoSniffer.sniffUrl(url, title, resourceUrl);
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(String url) {
        // With ad blocking on and the current page not whitelisted, a navigation to another app's
        // URL is dropped: returning true stops the engine and nothing else opens it.
        if (settings != null && settings.isAdBlock() && !AdblockManager.getInstance().isWhitelistedUrl(this.url)
                && AdblockManager.getInstance().isThirdAppUrl(url)) {
            return true;
        }
        // Null and the schemes the engine loads itself return false, so the engine loads them;
        // anything else, e.g. a "tel:" link, goes to ExternalUrlHandler and true stops the engine.
        if (url == null || isWebUrl(url) || url.startsWith("about:") || url.startsWith("javascript:")
                || url.startsWith("data:") || url.startsWith("file:") || url.startsWith("blob:")) {
            return false;
        }
        new ExternalUrlHandler(activity, url).handle();
        return true;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(String requestUrl) {
        if (settings != null && settings.isAdBlock()) {
            // A null response from here or from the manager means the engine fetches the resource
            // as usual; the page URL lets the manager judge the request against its page.
            return AdblockManager.getInstance().shouldInterceptRequest(requestUrl, url);
        }
        return null;
    }

    @Override
    public void onReceivedError(WebEngine view, int errorCode, String description, String failingUrl) {
        // The URL and title are left as they were; only the loading state ends and the tab is told
        // the page stopped.
        loading = false;
        if (tab != null) {
            tab.notifyPageStopped();
        }
    }

    @Override
    public void onReceivedSslError(final SslErrorHandler handler, final SslError error) {
        // The dialog cannot be cancelled or dismissed by itself, so the handler always gets
        // proceed or cancel from one of the two buttons; the certificate button leaves it open.
        new MaterialDialog.Builder(activity)
                .theme(isNightMode() ? Theme.DARK : Theme.LIGHT)
                .title(R.string.ssl_warning_title)
                .content(activity.getString(R.string.ssl_warning_message, error.getUrl()))
                .positiveText(R.string.ssl_continue)
                .negativeText(R.string.cancel)
                .neutralText(R.string.view_certificate)
                .cancelable(false)
                .autoDismiss(false)
                .onAny(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        if (which == DialogAction.POSITIVE) {
                            // The level is raised before proceeding, so the tab already shows the
                            // overridden state when the page continues.
                            setSecurityLevel(2);
                            handler.proceed();
                            dialog.dismiss();
                        } else if (which == DialogAction.NEGATIVE) {
                            handler.cancel();
                            dialog.dismiss();
                        } else {
                            CertificateDialog.show(activity, error.getCertificate(),
                                    R.string.certificate_info_titile, error.getPrimaryError(), error.getUrl());
                        }
                    }
                })
                .show();
    }

    @Override
    public void onUrlVisited(String url, boolean isReload) {
        // A repeated visit to the URL already held causes no update.
        if (url != null && !url.equals(this.url)) {
            this.url = url;
            if (tab != null) {
                tab.notifyUrlChanged();
            }
        }
    }

    // ---------------------------------------------------------------------------------------------
    // ChromeClient
    // ---------------------------------------------------------------------------------------------

    @Override
    public void onCloseWindow() {
        // The selector closes the tab in its own model, destroys it and selects the next tab; any
        // other kind of model leaves the tab open.
        if (tab != null && tab.getTabModel() instanceof TabModelSelector) {
            ((TabModelSelector) tab.getTabModel()).closeTab(tab);
        }
    }

    private FullscreenVideoHelper getFullscreenHelper() {
        if (fullscreenHelper == null) {
            fullscreenHelper = new FullscreenVideoHelper(activity);
        }
        return fullscreenHelper;
    }

    @Override
    public Bitmap getDefaultVideoPoster() {
        return getFullscreenHelper().getDefaultPoster();
    }

    @Override
    public View getVideoLoadingProgressView() {
        return getFullscreenHelper().getVideoLoadingView();
    }

    @Override
    public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        getFullscreenHelper().enterFullscreen(view, callback);
        customViewShown = true;
    }

    @Override
    public void onShowCustomView(View view, int requestedOrientation, WebChromeClient.CustomViewCallback callback) {
        // The requested orientation is ignored; both forms enter fullscreen the same way.
        onShowCustomView(view, callback);
    }

    @Override
    public void onHideCustomView() {
        if (fullscreenHelper != null) {
            fullscreenHelper.exitFullscreen();
        }
        customViewShown = false;
    }

    @Override
    public boolean hasCustomView() {
        return customViewShown;
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        // False leaves console messages to the engine's default handling.
        return false;
    }

    /**
     * A page's new window (target="_blank" or window.open) opens as a new tab: a throwaway WebView
     * takes the window only to learn its first URL, which the new tab then loads.
     */
    @Override
    public boolean onCreateWindow(View view, boolean isDialog, boolean isUserGesture, Message message) {
        // Returning false refuses the window, so the page gets no new window object.
        if (tab == null || tab.getTabModel() == null || !(message.obj instanceof WebView.WebViewTransport)) {
            return false;
        }
        // With popups blocked, only windows opened by a user gesture go on.
        if (settings != null && settings.isPopupBlocked() && !isUserGesture) {
            return false;
        }
        final TabManager tabManager = tab.getTabModel();
        // The catcher never shows; it lives only until its first URL is known.
        final WebView catcher = new WebView(activity);
        catcher.setWebViewClient(new WebViewClient() {
            // Both callbacks below can report the same first URL, so this flag keeps it to one new
            // tab.
            private boolean opened;

            private void open(WebView v, String newUrl) {
                if (!opened && !TextUtils.isEmpty(newUrl)) {
                    opened = true;
                    // FROM_LONGPRESS_FOREGROUND makes openNewTab select the new tab; passing this
                    // tab as parent means closing the new tab selects this one again if it is
                    // still in the model.
                    tabManager.openNewTab(newUrl, TabModel.TabLaunchType.FROM_LONGPRESS_FOREGROUND, tab, tab.isIncognito());
                    v.stopLoading();
                    v.destroy();
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView v, String newUrl) {
                open(v, newUrl);
                return true;
            }

            @Override
            public void onPageStarted(WebView v, String newUrl, Bitmap icon) {
                open(v, newUrl);
            }
        });
        ((WebView.WebViewTransport) message.obj).setWebView(catcher);
        // Hands the catcher back to the engine, which then loads the new window's first URL into
        // it.
        message.sendToTarget();
        return true;
    }

    @Override
    public void onReceivedIcon(Bitmap icon) {
        this.favicon = icon;
        // The icon is kept for display even in incognito, but stored only for http or https pages
        // outside incognito.
        if (icon != null && !isIncognito() && isWebUrl(url)) {
            TaskExecutor.getInstance().execute(new FaviconSaveTask(activity, url, icon));
        }
    }

    @Override
    public void onReceivedTitle(String title) {
        this.title = title;
        if (tab != null) {
            // A title change is reported through notifyUrlChanged, the same update used for URL
            // changes.
            tab.notifyUrlChanged();
        }
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        GeolocationHelper.handleGeolocation(activity, isNightMode(), origin, callback);
    }

    @Override
    public void onGeolocationPermissionsHidePrompt() {
    }

    @Override
    public boolean onJsConfirm(String url, String message, JsResult result) {
        // Returning false in these JS dialog callbacks leaves alert, confirm, prompt and
        // before-unload to the engine's own handling.
        return false;
    }

    @Override
    public boolean onJsAlert(String url, String message, JsResult result) {
        return false;
    }

    @Override
    public boolean onJsPrompt(String url, String message, String defaultValue, JsPromptResult result) {
        return false;
    }

    @Override
    public boolean onJsBeforeUnload(String url, String message, JsResult result) {
        return false;
    }

    @Override
    public void onProgressChanged(int newProgress) {
        if (tab != null) {
            tab.notifyLoadProgress(newProgress);
        }
    }

    @Override
    public boolean onShowFileChooser(ValueCallback<Uri[]> callback, WebChromeClient.FileChooserParams params) {
        // An earlier pending chooser is answered with null first, so no callback is left
        // unanswered.
        cancelUpload();
        filePathCallback = callback;
        try {
            activity.startActivityForResult(params.createIntent(), FILE_CHOOSER_REQUEST_CODE);
            // True tells the engine the callback will be answered later, in onUploadResult or
            // cancelUpload.
            return true;
        } catch (ActivityNotFoundException e) {
            // On false the engine handles the request itself, so the callback is dropped without
            // being called.
            filePathCallback = null;
            return false;
        }
    }

    @Override
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        cancelUpload();
        uploadMessage = uploadMsg;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // An empty accept type lets the picker offer any file.
        intent.setType(TextUtils.isEmpty(acceptType) ? "*/*" : acceptType);
        try {
            activity.startActivityForResult(intent, FILE_CHOOSER_REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            // With no picker app the callback is answered at once with null.
            cancelUpload();
        }
    }

    /**
     * Receives every activity result that reaches the tab; only the file chooser's is used.
     */
    public void onUploadResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != FILE_CHOOSER_REQUEST_CODE) {
            return;
        }
        if (filePathCallback != null) {
            // parseResult gives null when the user cancels; the callback is cleared after this one
            // answer.
            filePathCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
            filePathCallback = null;
        }
        if (uploadMessage != null) {
            // The older callback takes a single Uri, and only for RESULT_OK with data; otherwise
            // it gets null.
            uploadMessage.onReceiveValue(resultCode == Activity.RESULT_OK && data != null ? data.getData() : null);
            uploadMessage = null;
        }
    }

    private void cancelUpload() {
        if (filePathCallback != null) {
            filePathCallback.onReceiveValue(null);
            filePathCallback = null;
        }
        if (uploadMessage != null) {
            uploadMessage.onReceiveValue(null);
            uploadMessage = null;
        }
    }

    // ---------------------------------------------------------------------------------------------
    // WebSettingsListener
    // ---------------------------------------------------------------------------------------------

    @Override
    public void onWebPageColorChanged(String color) {
        // In night mode the background stays black; an unparsable colour is logged and leaves the
        // background unchanged.
        if (!isNightMode()) {
            try {
                engine.setBackgroundColor(Color.parseColor(color));
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onNightModeChanged(boolean value) {
        // Turning night mode off restores the page colour setting, or a fixed default colour when
        // there are no settings.
        NightModeHelper.setNightMode(activity, engine, value);
        if (value) {
            engine.setBackgroundColor(Color.BLACK);
        } else {
            onWebPageColorChanged(settings != null ? settings.getWebPageColor() : "#ffffff");
        }
    }
}
