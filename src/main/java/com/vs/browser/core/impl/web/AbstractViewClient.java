/*
 * Provides empty implementations of every ViewClient callback plus an extra onSslError hook, so a
 * subclass overrides only the events it needs. The defaults do nothing, and each boolean or
 * response callback returns false or null.
 */
package com.vs.browser.core.impl.web;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.view.KeyEvent;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceResponse;

import com.vs.browser.core.apis.ViewClient;
import com.vs.browser.core.apis.WebEngine;

abstract class AbstractViewClient implements ViewClient{

	@Override
	public void onUrlVisited(String url, boolean isReload) {
	}

	@Override
	public void onReceivedError(WebEngine view, int errorCode,
			String description, String failingUrl) {
		
	}

	@Override
	public void onPageStarted( String url, Bitmap loadedIcon) {
		
	}

	@Override
	public void onPageFinished( String url) {
		
	}

	@Override
	public void onLoadResource( String url) {
		
	}

	@Override
	public boolean shouldOverrideUrlLoading( String url) {
		// No override is requested by default: false.
		return false;
	}

	@Override
	public boolean onUnhandledKeyEvent(KeyEvent event) {
		// Key events are reported as not handled by default.
		return false;
	}

	@Override
	public void onScaleChanged(float oldScale, float newScale) {
		
	}

	@Override
	public void onReceivedSslError(SslErrorHandler handler, SslError error) {
		
	}

	@Override
	public WebResourceResponse shouldInterceptRequest(String url) {
		// No replacement response is supplied by default.
		return null;
	}
	
	public void onSslError(SslError error) {
	}
}
