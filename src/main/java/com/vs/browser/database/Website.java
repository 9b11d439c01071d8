/*
 * Plain data holder for one WEBSITE row. WebsiteDao builds it from twelve cursor columns and
 * writes it back through the getters. The four booleans are kept as 1 or 0 integers in the table.
 * The id stays null until the DAO stores the new row id after insert.
 */
package com.vs.browser.database;

import android.support.annotation.Keep;

/**
 * One speed-dial tile on the home page, shown in sort order. iconUrl names an asset image
 * ("website/...") or is empty, in which case the title's first letter is drawn on bgColor.
 */
@Keep
public class Website {

    private Long id;
    private String title;
    private String url;
    private String iconUrl;
    /**
     * Boxed so a tile can have no sort value; the DAO then writes NULL to SORT instead of a
     * number.
     */
    private Integer sort;
    /**
     * This field, deleteable, visible and userAdd use NOT NULL columns, so every stored row has a
     * value for each.
     */
    private boolean editable;
    private boolean deleteable;
    private String bgColor;
    /**
     * A primitive int in a NOT NULL column, unlike sort, so a tile created without a type is
     * stored with 0.
     */
    private int type;
    private boolean visible;
    private boolean userAdd;
    private String reserved;

    /**
     * The argument order matches the twelve columns WebsiteDao.readEntity passes in, so reordering
     * fields means changing both.
     */
    public Website(Long id, String title, String url, String iconUrl, Integer sort, boolean editable,
                   boolean deleteable, String bgColor, int type, boolean visible, boolean userAdd,
                   String reserved) {
        this.id = id;
        this.title = title;
        this.url = url;
        this.iconUrl = iconUrl;
        this.sort = sort;
        this.editable = editable;
        this.deleteable = deleteable;
        this.bgColor = bgColor;
        this.type = type;
        this.visible = visible;
        this.userAdd = userAdd;
        this.reserved = reserved;
    }

    public Website() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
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

    public Integer getSort() {
        return this.sort;
    }

    public void setSort(Integer sort) {
        this.sort = sort;
    }

    public boolean getEditable() {
        return this.editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public boolean getDeleteable() {
        return this.deleteable;
    }

    public void setDeleteable(boolean deleteable) {
        this.deleteable = deleteable;
    }

    public String getBgColor() {
        return this.bgColor;
    }

    public void setBgColor(String bgColor) {
        this.bgColor = bgColor;
    }

    public int getType() {
        return this.type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean getVisible() {
        return this.visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean getUserAdd() {
        return this.userAdd;
    }

    public void setUserAdd(boolean userAdd) {
        this.userAdd = userAdd;
    }

    public String getReserved() {
        return this.reserved;
    }

    public void setReserved(String reserved) {
        this.reserved = reserved;
    }
}
