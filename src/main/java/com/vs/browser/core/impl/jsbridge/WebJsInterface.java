/*
 * Methods that page JavaScript calls through the WebView bridge, each marked @JavascriptInterface.
 * They hand sniffed media URLs to the sniffer, forward marked-ad rules and blocked-ad counts to
 * AdblockManager, report the locale and reload the page. Bridge calls arrive off the UI thread, so
 * reload posts its work to the UI thread.
 */
package com.vs.browser.core.impl.jsbridge;

import android.content.Context;
import android.webkit.JavascriptInterface;
import android.webkit.MimeTypeMap;

import com.vs.browser.core.androidwebview.AndroidWebEngine;
import com.vs.browser.core.apis.WebEngine;
import com.vs.browser.core.impl.adblock.AdblockManager;
import com.vs.browser.core.impl.sniffer.SniffedMedia;
import com.vs.browser.core.impl.sniffer.SniffedMediaFetcher;
import com.vs.browser.core.impl.sniffer.SniffedMediaList;
import com.vs.browser.core.impl.sniffer.VideoUrlUtils;
import com.vs.common.util.ThreadUtils;
import com.vs.common.util.UrlUtils;

import java.util.Locale;

/**
 * js接口
 */
public class WebJsInterface {
	private final WebEngine host;

	public WebJsInterface(Context context, WebEngine host) {
		this.host = host;
	}

	/**
	 * 发现视频url
	 */
	@JavascriptInterface
	public void findSnifferResources(String pageTitle, String pageUrl, int mediaHash, String mediaUrl) {
		// Null URLs and URLs already in SniffedMediaList are ignored, which stops the same media
		// being fetched twice.
		if (null == mediaUrl) return;
		if (!SniffedMediaList.contains(mediaUrl)) {
			try {
				String ext = VideoUrlUtils.getFileExtension(VideoUrlUtils.fixBravoTubeUrl(mediaUrl));
				String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);

				// Only valid media URLs are fetched, and not when isYoutubeUrl accepts the page
				// URL.
				if (UrlUtils.isValidUrl(mediaUrl) && !VideoUrlUtils.isYoutubeUrl(pageUrl)) {
					SniffedMedia media = new SniffedMedia(pageUrl, pageTitle, 0, mediaUrl, mimeType);
					SniffedMediaFetcher.fetchFileInfo(media);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@JavascriptInterface
	public String getLocale() {
		// Java's underscore form becomes a hyphenated tag: "en_US" gives "en-US".
		return Locale.getDefault().toString().replace('_','-');
	}

	/**
	 * 获取js输出文本信息
     */
	@JavascriptInterface
	public void logger(String message) {
	}

	/**
	 * 响应标记广告
     */
	@JavascriptInterface
	public void markAdBlockRule(String siteHost, String rules) {
		AdblockManager.getInstance().saveMarkAd(siteHost, rules);
	}

	/**
	 * 广告拦截完成
     */
	@JavascriptInterface
	public void onBlockAdComplete(String url, int count) {
		AdblockManager.getInstance().recordBlockedAd(url, count);
	}

	/**
	 * 刷新当前页面
	 */
	@JavascriptInterface
	public void reload() {
		ThreadUtils.postOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Only an AndroidWebEngine host can reload; other engines ignore the call.
				if (host instanceof AndroidWebEngine) {
					((AndroidWebEngine)host).loadCurrentUrl();
				}
			}
		});
	}
}
