package com.vs.browser.core.impl.contextmenu;

/**
 * What was long-pressed on a page: a link (type 0) or an image (TYPE_IMAGE, which may also
 * carry the link around it).
 */
public class ContextMenuInfo {
    /**
     * Any other type, such as 0 for a link, gets no image rows in the menu.
     */
    public static final int TYPE_IMAGE = 1;

    private int type;
    private String pageUrl;
    private String linkUrl;
    private String linkTitle;
    private String imageUrl;

    /**
     * Any URL may be null or empty; the menu then leaves out the rows that need it.
     */
    public static ContextMenuInfo create(int type, String pageUrl, String linkUrl, String linkTitle,
                                         String linkText, String imageUrl, String imageTitle) {
        ContextMenuInfo info = new ContextMenuInfo();
        info.type = type;
        info.pageUrl = pageUrl;
        info.linkUrl = linkUrl;
        info.linkTitle = linkTitle;
        info.imageUrl = imageUrl;
        return info;
    }

    public int getType() {
        return type;
    }

    public String getPageUrl() {
        return pageUrl;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public String getLinkTitle() {
        return linkTitle;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
