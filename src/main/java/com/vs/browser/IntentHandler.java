package com.vs.browser;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.vs.browser.core.impl.tab.Tab;
import com.vs.browser.core.impl.tabmodel.TabModel;
import com.vs.browser.core.impl.tabmodel.TabModelSelector;

/**
 * Opens the URL of a VIEW intent: the one that launched the browser, one sent by another app, or
 * the browser's own open-URL intent. The URL loads in the current tab, or in a new tab when the
 * intent's "new_tab" extra is true or there is no tab.
 */
public class IntentHandler {
    public static final String EXTRA_NEW_TAB = "new_tab";

    public static void handle(Activity activity, TabModelSelector tabModelSelector, Intent intent) {
        // Intents without the VIEW action, including null, are ignored.
        if (intent == null || !Intent.ACTION_VIEW.equals(intent.getAction())) {
            return;
        }
        Uri data = intent.getData();
        if (data == null) {
            return;
        }
        // The URL is loaded exactly as the intent gives it.
        String url = data.toString();

        Tab tab = tabModelSelector.getCurrentTab();
        if (tab == null || intent.getBooleanExtra(EXTRA_NEW_TAB, false)) {
            // The new tab keeps the incognito state currently selected.
            tabModelSelector.openNewTab(url, TabModel.TabLaunchType.FROM_EXTERNAL_APP, tab,
                    tabModelSelector.isIncognitoSelected());
        } else {
            tab.loadUrl(url);
        }
    }
}
