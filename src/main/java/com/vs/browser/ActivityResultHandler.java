package com.vs.browser;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.vs.browser.core.impl.tab.Tab;
import com.vs.browser.core.impl.tabmodel.TabModelSelector;
import com.vs.browser.dataprovider.DataManager;
import com.vs.browser.qrcode.QrCodeScanner;
import com.vs.common.util.UrlUtils;

/**
 * Handles the results of the screens the browser starts for a result; the current tab has
 * already had its turn. A QR scan's text opens in the current tab: a URL as it is, other text
 * as a search with the chosen engine.
 */
public class ActivityResultHandler {

    public static void handle(Context context, TabModelSelector tabModelSelector, int requestCode,
                              int resultCode, Intent data) {
        // Other request codes, cancelled scans and empty results are ignored.
        if (requestCode == QrCodeScanner.REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null) {
            String text = data.getStringExtra(QrCodeScanner.EXTRA_RESULT);
            Tab tab = tabModelSelector.getCurrentTab();
            if (TextUtils.isEmpty(text) || tab == null) {
                return;
            }
            // URL text goes through fixUrl before loading.
            if (UrlUtils.isUrl(text)) {
                tab.loadUrl(UrlUtils.fixUrl(text));
            } else {
                // The search URL is built from the engine named in the settings.
                String engineName = DataManager.getInstance().getSettings().getSearchEngineName();
                tab.loadUrl(DataManager.getInstance().getSearchEngine().getSearchUrl(engineName, text));
            }
        }
    }
}
