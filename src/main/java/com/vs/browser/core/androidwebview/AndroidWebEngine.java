/*
 * Adapts an Android WebView (held as AWebView) to the WebEngine interface so the browser can drive
 * pages without touching android.webkit directly. The constructor builds the view and its settings
 * wrapper, then installs a view client, a chrome client, a download relay and a find relay.
 * Callers later swap their own clients and listeners in through setters, and these wrappers
 * forward each event to whatever is set at that moment. Most methods delegate straight to the
 * view, but the class also tracks currentUrl and originalUrl, which loads update and getUrl falls
 * back on. Many methods call the view without a null check, so they must not be used after
 * destroy.
 */
package com.vs.browser.core.androidwebview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Picture;
import android.net.http.SslCertificate;
import android.os.Build;
import android.os.Message;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.vs.common.util.ThreadUtils;
import com.vs.common.util.UrlUtils;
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
import com.vs.browser.core.impl.tab.LoadUrlParams;

import java.util.HashMap;

public class AndroidWebEngine implements WebEngine {

    /**
     * Last URL reported to callers. It is updated by each load, by setCurrentUrl, and by every
     * getUrl call.
     */
    private String currentUrl;

    /**
     * URL given to the last loadUrl, or the base URL of the last loadDataWithBaseURL. getUrl
     * returns it when the view reports no valid URL.
     */
    private String originalUrl;

    private AWebView webView;

    private WebSettingsImpl settings;

    private ViewClientImpl viewClient;

    private ChromeClientImpl chromeClient;

    /**
     * App-level download listener, which may be null. The relay installed in the constructor reads
     * this field on each event, so setting it before or after construction both work, and events
     * are dropped while it is null.
     */
    private DownloadListener downloadListener;

    private FindListener findListener;

    public AndroidWebEngine(Context context, boolean incognito) {
        webView = new AWebView(context);
        // Settings wrap the view's own WebSettings together with the incognito flag given at
        // construction.
        settings = new WebSettingsImpl(webView, webView.getSettings(), incognito);
        initViewClient();
        initChromeClient();
        initDownloadListener();
        initFindListener();
    }

    private void initViewClient() {
        viewClient = new ViewClientImpl(this);
        // The view client gets a reference to this engine, and its app-level delegate is set later
        // through setWebViewClient.
        webView.setWebViewClient(viewClient);
    }

    private void initChromeClient() {
        chromeClient = new ChromeClientImpl();
        webView.setWebChromeClient(chromeClient);
    }


    private void initDownloadListener() {
        webView.setDownloadListener(new android.webkit.DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                if (downloadListener != null) {
                    downloadListener.onDownloadStart(url, userAgent, contentDisposition, mimetype, contentLength);
                }
            }
        });
    }

    private void initFindListener() {
        // WebView.setFindListener exists only from API 16. Below that, no relay is installed, and
        // findString reports the match count itself through onFindAllResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webView.setFindListener(new WebView.FindListener() {
                @Override
                public void onFindResultReceived(int activeMatchOrdinal, int numberOfMatches, boolean isDoneCounting) {
                    if (findListener != null) {
                        findListener.onFindResultReceived(activeMatchOrdinal, numberOfMatches, isDoneCounting);
                    }
                }
            });
        }
    }

    /**
     * 加载页面：WebView 当前的 url 有效时加载它，否则加载 getUrl() 的结果
     */
    public void loadCurrentUrl() {
        // Prefers the view's own URL when it is valid. Otherwise it loads getUrl(), which falls
        // back to originalUrl, or to an empty string if nothing was ever loaded.
        if (webView != null) {
            String webViewUrl = webView.getUrl();
            if (UrlUtils.isValidUrl(webViewUrl)) {
                webView.loadUrl(webViewUrl);
            } else {
                webView.loadUrl(getUrl());
            }
        }
    }

    /**
     * The value only lasts until the next getUrl call, which overwrites currentUrl.
     */
    public void setCurrentUrl(String url) {
        this.currentUrl = url;
    }

    @Override
    public void addJavascriptInterface(Object object, String name) {
        webView.addJavascriptInterface(object, name);
    }

    @Override
    public boolean canGoBack() {
        return webView.canGoBack();
    }

    @Override
    public boolean canGoForward() {
        return webView.canGoForward();
    }

    @Override
    public Picture capturePicture() {
        return webView.capturePicture();
    }

    @Override
    public void clearCache(boolean includeDiskFiles) {
        webView.clearCache(includeDiskFiles);
    }

    @Override
    public void clearFindMatches() {
        webView.clearMatches();
    }

    @Override
    public void clearFormData() {
        webView.clearFormData();
    }

    @Override
    public void clearHistory() {
        webView.clearHistory();
    }

    @Override
    public void clearSslPreferences() {
        webView.clearSslPreferences();
    }

    @Override
    public BackForwardList copyBackForwardList() {
        return null;
    }

    @Override
    public void destroy() {
        // Clearing the field turns the methods that check for null (destroy, reload,
        // loadCurrentUrl, evaluateJavascript) into no-ops afterwards, so a second destroy does
        // nothing.
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
    }

    @Override
    @Deprecated
    public void evaluateJavascript(final String script, boolean isMain) {
        // When isMain is true, the script runs on the calling thread. When it is false, the script
        // is posted to the UI thread. Below KITKAT it runs as a javascript: URL. Any exception is
        // swallowed in both paths.
        if (isMain) {
            if (webView == null) {
                return;
            }
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    webView.evaluateJavascript(script, null);
                } else {
                    webView.loadUrl("javascript:" + script);
                }
            } catch (Exception e) {
            }
        } else {
            ThreadUtils.postOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // The field is read when the posted task runs rather than when it is posted,
                    // because destroy may null it in between.
                    AWebView webView = AndroidWebEngine.this.webView;
                    try {
                        if (webView != null) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                AndroidWebEngine.this.webView.evaluateJavascript(script, null);
                            } else {
                                AndroidWebEngine.this.webView.loadUrl("javascript:" + script);
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            });
        }
    }

    @Override
    public void evaluateJavascript(final String script, boolean isMain, final ValueCallback<String> callback) {
        if (isMain) {
            if (webView == null) {
                return;
            }
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    // The callback is only ever invoked on KITKAT and above. The javascript: URL
                    // path below that never delivers a result, so callers must not wait on it
                    // there.
                    webView.evaluateJavascript(script, callback);
                } else {
                    webView.loadUrl("javascript:" + script);
                }
            } catch (Exception e) {
            }
        } else {
            ThreadUtils.postOnUiThread(new Runnable() {

                @Override
                public void run() {
                    AWebView webView = AndroidWebEngine.this.webView;
                    try {
                        if (webView != null) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                AndroidWebEngine.this.webView.evaluateJavascript(script, callback);
                            } else {
                                AndroidWebEngine.this.webView.loadUrl("javascript:" + script);
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            });
        }
    }

    @Override
    public void findNext(boolean forward) {
        webView.findNext(forward);
    }

    @Override
    public void findString(String text) {
        // From API 16, the search is asynchronous and results arrive through the relay set up in
        // initFindListener. Before that, findAll returns the count synchronously, which is passed
        // to onFindAllResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webView.findAllAsync(text);
        } else {
            int count = webView.findAll(text);
            if (findListener != null) {
                findListener.onFindAllResult(count);
            }
        }
    }

    @Override
    public void freeMemory() {
        webView.freeMemory();
    }

    @Override
    public Bitmap getBitmap(Bitmap.Config config, int width, int height) {
        // The capture runs on the UI thread while the caller blocks until it finishes, so
        // getResult is ready on return. It is null when width or height is 0, when the view is
        // null, or when drawing fails.
        BitmapCapture capturer = new BitmapCapture((WebView) getView(), width, height, config);
        ThreadUtils.runOnUiThreadBlocking(capturer);
        return capturer.getResult();
    }

    @Override
    public SslCertificate getCertificate() {
        return webView.getCertificate();
    }

    @Override
    public int getContentHeight() {
        return webView.getContentHeight();
    }

    @Override
    public HitTestInfo getHitTestResult() {
        WebView.HitTestResult result = null;
        try {
            // Any exception from the view, including a null view after destroy, is printed and
            // yields a null result instead of propagating.
            result = webView.getHitTestResult();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result != null ? new HitTestResultInfo(result) : null;
    }

    @Override
    public String getOriginalUrl() {
        return originalUrl;
    }

    @Override
    public int getProgress() {
        return webView.getProgress();
    }

    @Override
    public IKWebSettings getSettings() {
        return settings;
    }

    @Override
    public String getTitle() {
        return webView.getTitle();
    }

    @Override
    public String getUrl() {
        String url = null;
        // The view's URL is read only on the UI thread. From other threads, url stays null and the
        // method falls back to originalUrl. For example, after loadUrl("a"), a background call
        // returns "a" even if the page has since navigated.
        if (webView != null && ThreadUtils.runningOnUiThread()) {
            url = webView.getUrl();
        }
        // The chosen value is cached in currentUrl. A never-loaded engine gets an empty string,
        // not null.
        if (UrlUtils.isValidUrl(url)) {
            currentUrl = url;
        } else {
            currentUrl = this.originalUrl;
            if (currentUrl == null) {
                currentUrl = "";
            }
        }
        return currentUrl;
    }

    @Override
    public int getVerticalScrollRange() {
        return webView.getVerticalScrollRange();
    }

    @Override
    public View getView() {
        return webView;
    }

    @Override
    public void goBack() {
        webView.goBack();
    }

    @Override
    public void goForward() {
        webView.goForward();
    }

    @Override
    public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        webView.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
        // The base URL becomes both the current and the fallback URL, so a null baseUrl makes
        // getUrl return an empty string once the view has no valid URL.
        this.currentUrl = baseUrl;
        this.originalUrl = baseUrl;
    }

    @Override
    public void loadUrl(LoadUrlParams params) {
        String url = params.getUrl();
        HashMap<String, String> headers = params.getHeaders();
        // With no headers, the plain one-argument load is used.
        if (headers != null) {
            webView.loadUrl(url, headers);
        } else {
            webView.loadUrl(url);
        }
        // Both URLs are recorded as requested, before any redirect. Later getUrl calls replace
        // currentUrl with the view's actual URL when it is valid.
        this.currentUrl = url;
        this.originalUrl = url;
    }

    @Override
    public void onPause() {
        webView.onPause();
    }

    @Override
    public void onResume() {
        webView.onResume();
    }

    @Override
    public boolean pageDown(boolean bottom) {
        return webView.pageDown(bottom);
    }

    @Override
    public boolean pageUp(boolean top) {
        return webView.pageUp(top);
    }

    @Override
    public void pauseTimers() {
        webView.pauseTimers();
    }

    @Override
    public void reload() {
        if (webView != null) {
            String webViewUrl = webView.getUrl();
            // A true reload happens only when the view holds a valid URL. Otherwise the fallback
            // from getUrl is loaded fresh, which may be originalUrl or an empty string.
            if (UrlUtils.isValidUrl(webViewUrl)) {
                webView.reload();
            } else {
                webView.loadUrl(getUrl());
            }
        }
    }

    @Override
    public void removeJavascriptInterface(String name) {
        webView.removeJavascriptInterface(name);
    }

    @Override
    public void requestFocusNodeHref(Message hrefMsg) {
        webView.requestFocusNodeHref(hrefMsg);
    }

    @Override
    public void resumeTimers() {
        webView.resumeTimers();
    }

    @Override
    public void saveWebArchive(String filename, boolean autoname, final ResultCallback<String> callback) {
        // Adapts the platform ValueCallback to the app's ResultCallback. A null callback is
        // allowed, and the value is then dropped.
        webView.saveWebArchive(filename, autoname, new ValueCallback<String>() {

            @Override
            public void onReceiveValue(String value) {
                if (callback != null) {
                    callback.onResult(value);
                }
            }
        });
    }

    @Override
    public void setBackgroundColor(int color) {
        webView.setBackgroundColor(color);
    }

    @Override
    public void setDownloadListener(DownloadListener downloadListener) {
        this.downloadListener = downloadListener;
    }

    @Override
    public void setFindListener(FindListener findListener) {
        this.findListener = findListener;
    }

    @Override
    public void setOnLongClickListener(View.OnLongClickListener listener) {
        webView.setOnLongClickListener(listener);
    }

    @Override
    public void setOnScrollChangedListener(ScrollChangedListener scrollChangedListener) {
        webView.setOnScrollChangedListener(scrollChangedListener);
    }

    @Override
    public void setOnTouchEventListener(TouchEventListener touchEventListener) {
        webView.setOnTouchEventListener(touchEventListener);
    }

    @Override
    public void setWebViewChromeClient(ChromeClient client) {
        // The wrapper installed in the constructor stays on the view, and only its app-level
        // delegate is replaced.
        chromeClient.setClient(client);
    }

    @Override
    public void setWebViewClient(ViewClient client) {
        viewClient.setClient(client);
    }

    @Override
    public void stopLoading() {
        webView.stopLoading();
    }

    /**
     * Runnable that draws the visible part of the view into a bitmap scaled to 0.6. It must run on
     * the UI thread, and its result is read after run returns.
     */
    private class BitmapCapture implements Runnable {

        private WebView webView;

        private Bitmap result;

        private int targetWidth = 0;

        private int targetHeight = 0;

        private Bitmap.Config config;

        public BitmapCapture(WebView view, int w, int h, Bitmap.Config config) {
            webView = view;
            targetWidth = w;
            targetHeight = h;
            this.config = config;
        }

        public Bitmap getResult() {
            return result;
        }

        @Override
        public void run() {
            // The requested width and height act only as a zero check. The bitmap size is taken
            // from the view below.
            if (webView == null || targetWidth == 0 || targetHeight == 0) {
                return;
            }
            if (config == null) {
                config = Bitmap.Config.RGB_565;
            }
            try {
                // For example, a 1080x1920 view gives a 648x1152 bitmap. The canvas is scaled by
                // the same factor and shifted by the scroll offset so that what is currently on
                // screen lands at the origin.
                float scale = 0.6f;
                targetWidth = (int) (webView.getWidth() * scale);
                targetHeight = (int) (webView.getHeight() * scale);
                result = Bitmap.createBitmap(targetWidth, targetHeight, config);
                // Pre-filled black so any area the view does not paint is not left transparent or
                // undefined.
                result.eraseColor(Color.BLACK);
                Canvas canvas = new Canvas(result);
                canvas.scale(scale, scale);
                canvas.translate(-webView.getScrollX(), -webView.getScrollY());
                webView.draw(canvas);
            } catch (OutOfMemoryError e) {
            } catch (Exception ex) {
                // On a drawing failure, a bitmap that was already created is recycled and the
                // result is cleared, so callers get null.
                if (result != null) {
                    result.recycle();
                    result = null;
                }
            }
        }
    }

    /**
     * Copies the type and extra from a platform hit test at construction, so later touches do not
     * change an instance already handed out.
     */
    private class HitTestResultInfo implements HitTestInfo {

        private int type;

        private String extra;

        public HitTestResultInfo(WebView.HitTestResult result) {
            type = result.getType();
            extra = result.getExtra();
        }

        @Override
        public int getType() {
            return type;
        }

        @Override
        public String getExtra() {
            return extra;
        }
    }

}
