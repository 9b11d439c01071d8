package com.vs.browser.core.db;

import android.support.annotation.Keep;
import android.text.TextUtils;

/**
 * 广告拦截规则  白名单规则
 */
@Keep
public class AdblockWhitelist {
    private Long id;
    private String host;
    private String url;
    private long time;

    public AdblockWhitelist() {
    }

    public AdblockWhitelist(Long id, String host, String url, long time) {
        this.id = id;
        this.host = host;
        this.url = url;
        this.time = time;
    }

    public String getHost() {
        return host;
    }

    public Long getId() {
        return id;
    }

    public long getTime() {
        return time;
    }

    public String getUrl() {
        return url;
    }

    public boolean isWhiteDomain(String domain) {
        // A domain matches when it ends with a non-empty host or url, so "ads.example.com" matches
        // host "example.com", and so does "badexample.com"; an empty or null host or url never
        // matches on its own.
        if (!TextUtils.isEmpty(host) && domain.endsWith(host) || !TextUtils.isEmpty(url) && domain.endsWith(url)) {
            return true;
        }

        return false;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
