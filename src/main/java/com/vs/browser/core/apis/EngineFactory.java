/*
 * Creates a WebEngine for a context, with incognito mode on or off.
 */
package com.vs.browser.core.apis;

import android.content.Context;

public interface EngineFactory {
    WebEngine createWebEngine(Context context, boolean isIncognitoEnabled);
}
