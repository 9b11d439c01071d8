/*
 * A WebViewClient adapter that hands page-load, navigation, resource and error events to a
 * replaceable ViewClient. onPageStarted also records the URL on the owning AndroidWebEngine before
 * the client hears of it, whether or not a client is set. Without a client, loads go ahead
 * unchanged and requests are not intercepted. SSL errors and HTTP auth then fall back to the
 * platform WebViewClient behaviour.
 */
package com.vs.browser.core.androidwebview;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.vs.browser.core.apis.AuthRequest;
import com.vs.browser.core.apis.ViewClient;

/**
 * The platform WebViewClient installed once on the AWebView; it forwards the events the page
 * features use to the current ViewClient, or behaves as the platform default when none is set.
 */
public class ViewClientImpl extends WebViewClient {

    /**
     * The engine this client serves: it receives the URL of each page start and is passed to the
     * client with load errors.
     */
    private final AndroidWebEngine engine;

    private ViewClient client;

    public ViewClientImpl(AndroidWebEngine engine) {
        this.engine = engine;
    }

    public void setClient(ViewClient client) {
        this.client = client;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        engine.setCurrentUrl(url);
        if (client != null) {
            client.onPageStarted(url, favicon);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if (client != null) {
            client.onPageFinished(url);
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // False lets the WebView load the URL itself.
        return client != null && client.shouldOverrideUrlLoading(url);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        // Null lets the WebView fetch the resource from the network as usual.
        return client != null ? client.shouldInterceptRequest(url) : null;
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        if (client != null) {
            client.onLoadResource(url);
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        if (client != null) {
            client.onReceivedError(engine, errorCode, description, failingUrl);
        }
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        if (client != null) {
            client.onReceivedSslError(handler, error);
        } else {
            // The platform default cancels the load on an SSL error.
            super.onReceivedSslError(view, handler, error);
        }
    }

    @Override
    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
        if (client != null) {
            client.onUrlVisited(url, isReload);
        }
    }

    @Override
    public void onReceivedHttpAuthRequest(WebView view, final HttpAuthHandler handler, final String host, final String realm) {
        if (client == null) {
            // The platform default cancels the authentication request.
            super.onReceivedHttpAuthRequest(view, handler, host, realm);
            return;
        }
        // Wraps host, realm and handler in an AuthRequest so the client can answer later, even
        // asynchronously. proceed and cancel go straight to the platform handler.
        client.onReceivedHttpAuthRequest(new AuthRequest() {
            @Override
            public String getHost() {
                return host;
            }

            @Override
            public String getRealm() {
                return realm;
            }

            @Override
            public void proceed(String username, String password) {
                handler.proceed(username, password);
            }

            @Override
            public void cancel() {
                handler.cancel();
            }
        });
    }
}
