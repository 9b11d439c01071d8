package com.vs.browser.core.apis;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

/**
 * 负责处理JS对话框，网站图标，网站标题，加载进度等事件
 */
public interface ChromeClient {

    /**
     * 通知应用程序JS请求关闭WebView
     */
    void onCloseWindow();

    /**
     * 获取在加载视频时显示的默认视频图标
     * @return 视频图标
     */
    Bitmap getDefaultVideoPoster();

    /**
     * 获取缓冲状态下的视频进度View
     * @return View
     */
    View getVideoLoadingProgressView();

    /**
     * 通知应用程序当前有个View用来全屏显示自定义的内容
     * @param view - 要显示的自定义view
     * @param callback - 回调以隐藏自定义view
     */
    void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback);

    /**
     * 通知应用程序当前有个View用来全屏显示自定义的内容
     * @param view - 要显示的自定义view
     * @param requestedOrientation - 用于显示自定义view的请求方向
     * @param callback - 回调以隐藏自定义view
     */
    void onShowCustomView(View view, int requestedOrientation, WebChromeClient.CustomViewCallback callback);

    /**
     * 隐藏自定义view时调用
     */
    void onHideCustomView();

    /**
     * 告诉客户端显示javascript控制台的一个消息
     * @param consoleMessage - 控制台消息
     * @return true - 不执行默认的消息处理
     */
    boolean onConsoleMessage(ConsoleMessage consoleMessage);

    /**
     * 用来创建一个新的窗口（javascript 调用了 window.open）
     * @param view - 请求创建窗口的 View
     * @param isDialog - true ： 表示创建的窗口是个对话框
     * @param isUserGesture - true ： 由用户手势触发
     * @param message - 传递给新窗口的消息
     * @return true - 表示客户端创建了一个新的窗口
     */
    boolean onCreateWindow(View view, boolean isDialog, boolean isUserGesture, Message message);

    /**
     * 获取网站 favicon 时调用
     * @param icon - 网站图标
     */
    void onReceivedIcon(Bitmap icon);

    /**
     * 通知应用程序WebView当前接收到网页标题
     * @param title - 网页标题
     */
    void onReceivedTitle(String title);

    /**
     * 请求显示地理位置权限提示
     * @param origin - 请求地理位置权限的网页
     * @param callback - 回调是否授予该网页地理位置权限
     */
    void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback);

    /**
     * 接收到 js confirm 时调用
     * @param url - 发出 confirm 的页面地址
     * @param message - 在提示对话框上显示的信息
     * @param result - 通知js确认或取消
     * @return true - 表示应用程序将处理该结果
     */
    boolean onJsConfirm(String url, String message, JsResult result);

    /**
     * 当接收到 js 警告时调用
     * @param url - js 警告所在的页面地址
     * @param message - 在警告对话框上显示的信息
     * @param result - 通知js 确认
     * @return true - 表示应用程序将处理该结果
     */
    boolean onJsAlert(String url, String message, JsResult result);

    /**
     * 接收到 js prompt 时调用
     * @param url - 发出 prompt 的页面地址
     * @param message - 在提示对话框上显示的信息
     * @param defaultValue - 输入框中的默认值
     * @param result - 通知 js 输入结果
     * @return true - 表示应用程序将处理该结果
     */
    boolean onJsPrompt(String url, String message, String defaultValue, JsPromptResult result);

    /**
     * 询问用户是否离开当前页面
     *
     * @param url - 所在的页面地址
     * @param message - 在询问对话框上显示的信息
     * @param result - 通知 javascript 结果
     *
     * @return true - 表示应用程序将处理该结果
     */
    boolean onJsBeforeUnload(String url, String message, JsResult result);

    /**
     * 当页面加载进度改变时调用该函数
     * @param newProgress - 当前的进度
     */
    void onProgressChanged(int newProgress);

    /**
     * 请求打开文件选择器
     * @param filePathCallback - 返回所选文件的回调
     * @param fileChooserParams - 文件选择参数
     * @return true - 表示应用程序将处理该请求
     */
    boolean onShowFileChooser(ValueCallback<Uri[]> filePathCallback, android.webkit.WebChromeClient.FileChooserParams fileChooserParams);

    /**
     * 取消地理位置权限提示
     */
    void onGeolocationPermissionsHidePrompt();

    /**
     * 请求打开文件选择器以上传文件
     * @param uploadMsg - 返回所选文件的回调
     * @param acceptType - 文件类型
     * @param capture
     */
    void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture);

    /**
     * 判断当前是否正在显示自定义view
     * @return true - 正在显示自定义view
     */
    boolean hasCustomView();


}
