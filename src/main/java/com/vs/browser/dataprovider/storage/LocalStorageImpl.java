package com.vs.browser.dataprovider.storage;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.vs.browser.database.WebsiteRes;
import com.vs.browser.dataprovider.DataManager;

public class LocalStorageImpl implements LocalStorage {

    public LocalStorageImpl(Context context) {
    }

    @Override
    public WebsiteRes findWebsiteRes(String url) {
        // A null or empty url returns null without a database query.
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        // The table is searched by substring, so a full URL is reduced to its host first.
        String host = Uri.parse(url).getHost();
        // When the text has no host, such as a bare word, the whole text is the search term.
        return DataManager.getInstance().getDatabaseManager().findWebsiteRes(TextUtils.isEmpty(host) ? url : host);
    }
}
