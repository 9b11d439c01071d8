package com.vs.browser.core.apis;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.view.KeyEvent;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceResponse;

/**
 * 负责处理页面内容和请求相关的事件
 */
public interface ViewClient {

    /**
     * 通知宿主应用程序处理认证请求
     * @param request - 认证请求
     */
    void onReceivedHttpAuthRequest(AuthRequest request);

    /**
     * 加载资源时回调
     * @param url - 资源的 URL
     */
    void onLoadResource(String url);

    /**
     * 决定是否由宿主应用程序接管指定 URL 的加载
     * @param url - 将要加载的 URL
     * @return true - 由宿主应用程序处理
     */
    boolean shouldOverrideUrlLoading(String url);

    /**
     * 通知宿主应用程序 WebView 将要请求的 URL
     * @param url - 将要请求的 URL
     * @return 拦截后返回的 WebResourceResponse
     */
    WebResourceResponse shouldInterceptRequest(String url);

    /**
     * 通知宿主应用程序页面开始加载
     */
    void onPageStarted(String url, Bitmap bitmap);

    /**
     * 通知宿主应用程序页面加载完毕
     * @param url - 载入访问的 URL
     */
    void onPageFinished(String url);

    /**
     * 向宿主应用程序报告加载期间发生的错误
     * @param webEngine - 报告错误的 WebEngine
     * @param errorCode - 错误代码
     * @param description - 对该错误详细的描述
     * @param failingUrl - 发生错误所在的 URL
     */
    void onReceivedError(WebEngine webEngine, int errorCode, String description, String failingUrl);

    /**
     * 使用SSL证书处理错误时，通知宿主应用程序
     * @param handler - 处理请求的实例，调用proceed()或cancel()
     * @param error - 错误SSL证书数据
     */
    void onReceivedSslError(SslErrorHandler handler, SslError error);

    /**
     * 通知宿主应用程序 WebView 要访问一个 URL
     * @param url - 访问的 URL
     * @param reload -  true： 表示该 URL 是被重新加载
     *                  false：正常访问
     */
    void onUrlVisited(String url, boolean reload);

    /**
     * 通知宿主应用程序有 KeyEvent 没有被 WebView 处理
     * @param event - 没有被处理的 keyEvent
     * @return true  - 表示宿主应用程序将处理这个 KeyEvent
     */
    boolean onUnhandledKeyEvent(KeyEvent event);

    /**
     * 通知宿主应用程序缩放比例发生变化
     * @param oldScale - 修改之前的缩放比例
     * @param newScale - 修改之后的缩放比例
     */
    void onScaleChanged(float oldScale, float newScale);

}
