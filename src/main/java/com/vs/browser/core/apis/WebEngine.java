package com.vs.browser.core.apis;

import android.graphics.Bitmap;
import android.graphics.Picture;
import android.net.http.SslCertificate;
import android.os.Message;
import android.view.View;
import android.webkit.ValueCallback;

import com.vs.browser.core.impl.tab.LoadUrlParams;

/**
 * Browser engine abstraction. Unless a method says otherwise, it must be called on the UI thread
 * and before destroy.
 */
public interface WebEngine {

    /**
     * 使用本地 java 对象和 JS 进行交互
     * @param object - 绑定的 Java 对象
     * @param name - 用于访问 JavaScript 中的 Java 对象的名字
     */
    void addJavascriptInterface(Object object, String name);

    /**
     * 判断当前是否可以返回到前一个页面
     * @return true - 允许返回
     *         false - 不允许返回
     */
    boolean canGoBack();

    /**
     * 判断当前是否可以前进到下一个页面
     * @return true - 允许前进
     *         false - 不允许前进
     */
    boolean canGoForward();

    /**
     * 捕捉WebView截屏
     * @return Picture
     */
    Picture capturePicture();

    /**
     * 清除缓存
     * @param includeDiskFiles - true - 同时清除磁盘缓存
     */
    void clearCache(boolean includeDiskFiles);

    /**
     * 清除查找的匹配结果
     */
    void clearFindMatches();

    /**
     * 清除表单数据
     */
    void clearFormData();

    /**
     * 清空所有的浏览记录
     */
    void clearHistory();

    /**
     * 清空所有的 SSL 首选项
     */
    void clearSslPreferences();

    /**
     * 获取 BackForward 列表
     * @return BackForwardList
     */
    BackForwardList copyBackForwardList();

    /**
     * 销毁 WebView
     */
    void destroy();

    /**
     * 执行 JS 代码
     * @param script - 要执行的 JS 脚本
     * @param isMain  : true - 直接在当前线程执行
     *                  false - 投递到 UI 线程执行
     */
    @Deprecated
    void evaluateJavascript(final String script, final boolean isMain);

    /**
     * 执行 JS 代码并通过回调获取结果
     * @param script : 执行的 js 脚本
     * @param isMain  : true - 直接在当前线程执行
     *                  false - 投递到 UI 线程执行
     * @param valueCallback : 接收执行结果的回调
     */
    void evaluateJavascript(final String script, final boolean isMain, final ValueCallback<String> valueCallback);

    /**
     * 跳转到下一个匹配项
     * @param forward - 查找方向
     */
    void findNext(boolean forward);

    /**
     * 查找页面中匹配该字符串的内容
     * @param text
     */
    void findString(String text);

    /**
     * 释放内存
     */
    void freeMemory();

    /**
     * 获取当前页面截图（按 0.6 倍缩放）
     * @param config  : 位图配置，为 null 时使用 RGB_565
     * @param width  - 为 0 时不截图
     * @param height - 为 0 时不截图
     * @return Bitmap
     */
    Bitmap getBitmap(Bitmap.Config config, int width, int height);

    /**
     * 获取 SSL 证书，如果有的话
     * @return SslCertificate
     */
    SslCertificate getCertificate();

    /**
     * 获取整个网页的高度
     * @return 页面的高度
     */
    int getContentHeight();

    /**
     * 获取点击测试结果，包含点击节点的类型和附加信息
     * @return HitTestInfo
     */
    HitTestInfo getHitTestResult();

    /**
     * 获取原始的URL地址
     * @return 页面的URL地址
     */
    String getOriginalUrl();

    /**
     * 获取当前的网页加载进度
     * @return 0~100
     */
    int getProgress();

    /**
     * 获取 WebView 设置
     * @return IKWebSettings
     */
    IKWebSettings getSettings();

    /**
     * 获取标题
     * @return 页面标题
     */
    String getTitle();

    /**
     * 获取当前url
     * @return url
     */
    String getUrl();

    /**
     * 获取纵向滚动范围
     * @return int
     */
    int getVerticalScrollRange();

    /**
     * 获取WebView实体，便于加入到其他View之中
     * @return View
     */
    View getView();

    /**
     * 后退一页
     */
    void goBack();

    /**
     * 前进一页
     */
    void goForward();

    /**
     * 使用指定的 data 加载页面
     * @param baseUrl - 用于加载界面的 url
     * @param encoding - 编码类型
     */
    void loadDataWithBaseURL(String baseUrl,
                             String data, String mimeType,
                             String encoding, String historyUrl);

    /**
     * 载入一个新的页面
     * @param params - 针对页面访问的 LoadUrlParams
     */
    void loadUrl(LoadUrlParams params);

    /**
     * 当宿主应用程序暂停时调用此方法
     */
    void onPause();

    /**
     * 当宿主应用程序恢复时调用此方法
     */
    void onResume();

    /**
     * 将页面向下滚动一页
     * @param bottom - 值为 true 时，页面定位到底端
     * @return 是否发生了滚动
     */
    boolean pageDown(boolean bottom);

    /**
     * 将页面向上滚动一页
     * @param top - 值为 true 时，页面定位到顶端
     * @return 是否发生了滚动
     */
    boolean pageUp(boolean top);

    /**
     * 暂停 JavaScript 定时器等
     */
    void pauseTimers();

    /**
     * 重新加载当前页面
     */
    void reload();

    /**
     * 删除以前使用addJavascriptInterface添加的JavaScript接口对象
     * @param name - 需要移除的 JavaScript 接口名称
     */
    void removeJavascriptInterface(String name);

    /**
     * 请求获取当前焦点节点的 href 地址
     * @param response
     */
    void requestFocusNodeHref(Message response);

    /**
     * 恢复计时器
     */
    void resumeTimers();

    /**
     * 保存网页归档，结果通过 callback 返回
     * @param filename
     * @param autoname
     * @param callback
     */
    void saveWebArchive(String filename, boolean autoname, ResultCallback<String> callback);

    /**
     * Sets the background color of the underlying view.
     */
    void setBackgroundColor(int color);

    /**
     * 注册一个下载监听器
     * @param listener - 下载监听器
     */
    void setDownloadListener(DownloadListener listener);

    /**
     * 设置查找监听器
     * @param listener - 查找监听器
     */
    void setFindListener(FindListener listener);

    /**
     * 注册一个长按回调
     * @param listener - OnLongClickListener
     */
    void setOnLongClickListener(View.OnLongClickListener listener);

    /**
     * 注册 scrollChanged 滚动监听器
     * @param listener scrollChanged 滚动监听器
     */
    void setOnScrollChangedListener(ScrollChangedListener listener);

    /**
     * 注册 onTouchEvent 触屏监听器
     * @param listener onTouchEvent 触屏监听器
     */
    void setOnTouchEventListener(TouchEventListener listener);

    /**
     * 设置 Chrome 客户端
     * @param chromeClient - ChromeClient 对象
     */
    void setWebViewChromeClient(ChromeClient chromeClient);

    /**
     * 设置 WebView 的客户端
     * @param client - ViewClient 对象
     */
    void setWebViewClient(ViewClient client);

    /**
     * 停止加载
     */
    void stopLoading();

}
