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
        // A domain matches a non-empty host or url that is the domain itself or one of its parent
        // domains, so "ads.example.com" matches host "example.com" and "badexample.com" does not.
        if (!TextUtils.isEmpty(host) && (domain.equals(host) || domain.endsWith("." + host))
                || !TextUtils.isEmpty(url) && (domain.equals(url) || domain.endsWith("." + url))) {
            return true;
        }

        return false;
    }

    /**
     * Rows are equal when they have the same id, so a row read again from the database can be
     * removed from a list that holds an earlier copy.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof AdblockWhitelist && id != null && id.equals(((AdblockWhitelist) o).id);
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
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
