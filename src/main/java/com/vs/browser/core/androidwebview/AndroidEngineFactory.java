/*
 * Builds a new AndroidWebEngine on each call for the given context, passing the incognito flag
 * through unchanged.
 */
package com.vs.browser.core.androidwebview;

import android.content.Context;

import com.vs.browser.core.apis.EngineFactory;
import com.vs.browser.core.apis.WebEngine;

/**
 * Makes engines backed by the platform WebView.
 */
public class AndroidEngineFactory implements EngineFactory {

    @Override
    public WebEngine createWebEngine(Context context, boolean isIncognitoEnabled) {
        return new AndroidWebEngine(context, isIncognitoEnabled);
    }
}
