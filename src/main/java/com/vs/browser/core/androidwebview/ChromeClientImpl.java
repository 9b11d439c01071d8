/*
 * A WebChromeClient adapter that passes WebView events to a replaceable ChromeClient, mostly
 * dropping the WebView argument. With no client set, each method does one of three things:
 * nothing, returning the platform default, or answering the callback so the page is not left
 * waiting. setClient may be called at any time, and the next event goes to the new client.
 */
package com.vs.browser.core.androidwebview;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.vs.browser.core.apis.ChromeClient;

/**
 * The platform WebChromeClient installed once on the AWebView; it forwards the events the page
 * features use to the current ChromeClient, or behaves as the platform default when none is set.
 */
public class ChromeClientImpl extends WebChromeClient {

    /**
     * Null until setClient is called; every override checks it before use.
     */
    private ChromeClient client;

    public void setClient(ChromeClient client) {
        this.client = client;
    }

    @Override
    public void onCloseWindow(WebView window) {
        if (client != null) {
            client.onCloseWindow();
        }
    }

    @Override
    public Bitmap getDefaultVideoPoster() {
        return client != null ? client.getDefaultVideoPoster() : super.getDefaultVideoPoster();
    }

    @Override
    public View getVideoLoadingProgressView() {
        return client != null ? client.getVideoLoadingProgressView() : super.getVideoLoadingProgressView();
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        if (client != null) {
            client.onShowCustomView(view, callback);
        } else {
            // With no handler, the fullscreen view is declined at once by reporting it as hidden.
            callback.onCustomViewHidden();
        }
    }

    @Override
    public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
        if (client != null) {
            client.onShowCustomView(view, requestedOrientation, callback);
        } else {
            callback.onCustomViewHidden();
        }
    }

    @Override
    public void onHideCustomView() {
        if (client != null) {
            client.onHideCustomView();
        }
    }

    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        // False tells the WebView that no window was created, so without a client every popup
        // request is refused.
        return client != null && client.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
    }

    @Override
    public void onReceivedIcon(WebView view, Bitmap icon) {
        if (client != null) {
            client.onReceivedIcon(icon);
        }
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        if (client != null) {
            client.onReceivedTitle(title);
        }
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        if (client != null) {
            client.onGeolocationPermissionsShowPrompt(origin, callback);
        }
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        if (client != null) {
            client.onProgressChanged(newProgress);
        }
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        // False reports that no chooser is shown, in which case filePathCallback must not be
        // called.
        return client != null && client.onShowFileChooser(filePathCallback, fileChooserParams);
    }

    /**
     * Called by WebViews older than Lollipop, which look this method up by name.
     */
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        if (client != null) {
            client.openFileChooser(uploadMsg, acceptType, capture);
        } else {
            // Answering null releases the page's pending upload with no file chosen.
            uploadMsg.onReceiveValue(null);
        }
    }
}
