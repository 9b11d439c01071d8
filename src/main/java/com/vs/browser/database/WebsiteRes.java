/*
 * Holds one row of the site-style table (key, URL, icon location and background color text), with
 * a no-argument constructor and setters so WebsiteResDao can either build it directly or fill an
 * existing object from a cursor.
 */
package com.vs.browser.database;

import android.support.annotation.Keep;

/**
 * Known look of a site for speed-dial tiles and shortcuts: its asset icon and background color.
 */
@Keep
public class WebsiteRes {

    /**
     * Null until the row is inserted; WebsiteResDao then sets it to the new row id.
     */
    private Long id;
    private String url;
    private String iconUrl;
    private String bgColor;

    public WebsiteRes(Long id, String url, String iconUrl, String bgColor) {
        this.id = id;
        this.url = url;
        this.iconUrl = iconUrl;
        this.bgColor = bgColor;
    }

    public WebsiteRes() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUrl() {
        return this.url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getIconUrl() {
        return this.iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getBgColor() {
        return this.bgColor;
    }

    public void setBgColor(String bgColor) {
        this.bgColor = bgColor;
    }
}
