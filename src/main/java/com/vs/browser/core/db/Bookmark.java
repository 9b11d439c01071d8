/*
 * Holds one row of the BOOKMARK table, which stores history entries as well as bookmarks and
 * bookmark folders. The bookmark flag separates history from bookmarks, and type separates plain
 * bookmarks from folders. The fifteen-argument constructor follows the table's column order and is
 * what BookmarkDao calls when reading rows. faviconBitmap and checked are not columns and exist
 * only in memory.
 */
package com.vs.browser.core.db;

import android.graphics.Bitmap;
import android.support.annotation.Keep;

@Keep
public class Bookmark {

    /**
     * normal bookmark
     */
    public final static int TYPE_BOOKMARK = 0;
    /**
     * bookmark folder
     */
    public final static int TYPE_FOLDER = 1;

    public final static int ADD_BY_IMPORT = 1;

    public final static int ADD_BY_SYNC = 2;

    /**
     * title and url fill NOT NULL columns and must be set before insert; every other boxed field
     * may stay null and is then stored as NULL.
     */
    private Long id;
    private String title;
    private String url;
    private Integer visits;
    private Long date;
    private Long created;
    private Boolean bookmark;
    private byte[] favicon;
    private Long folderId;
    private Integer postion;
    private Integer type;
    private Integer sortId;
    private String reserved;
    private String reserved2;
    private Integer reserved3;

    /**
     * A decoded icon kept beside the favicon bytes. BookmarkDao neither stores nor loads it, so it
     * is null on objects built by createEntity.
     */
    private Bitmap faviconBitmap;

    /**
     * Selection state held only in memory; it is not a column and starts false.
     */
    private boolean checked;

    public Bookmark() {
    }

    public Bookmark(Long id, String title, String url, Integer visits, Long date, Long created, Boolean bookmark, byte[] favicon, Long folderId, Integer postion, Integer type, Integer sortId, String reserved, String reserved2, Integer reserved3) {
        this.id = id;
        this.title = title;
        this.url = url;
        this.visits = visits;
        this.date = date;
        this.created = created;
        this.bookmark = bookmark;
        this.favicon = favicon;
        this.folderId = folderId;
        this.postion = postion;
        this.type = type;
        this.sortId = sortId;
        this.reserved = reserved;
        this.reserved2 = reserved2;
        this.reserved3 = reserved3;
    }


    public Boolean getBookmark() {
        return bookmark;
    }

    public Long getCreated() {
        return created;
    }

    public Long getDate() {
        return date;
    }

    public byte[] getFavicon() {
        return favicon;
    }

    public Bitmap getFaviconBitmap() {
        return faviconBitmap;
    }

    public Long getFolderId() {
        return folderId;
    }

    public Long getId() {
        return id;
    }

    public Integer getPostion() {
        return postion;
    }

    public String getReserved() {
        return reserved;
    }

    public String getReserved2() {
        return reserved2;
    }

    public Integer getReserved3() {
        return reserved3;
    }

    public Integer getSortId() {
        return sortId;
    }

    public String getTitle() {
        return title;
    }

    public Integer getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public Integer getVisits() {
        return visits;
    }

    /**
     * Both bookmark and type are unboxed here, so both must be non-null. A row with bookmark true
     * and type 1 counts as a folder, not a bookmark.
     */
    public boolean isBookmark() {
        return bookmark && type == TYPE_BOOKMARK;
    }

    public boolean isBookmarkFolder() {
        return bookmark && type == TYPE_FOLDER;
    }

    public boolean isChecked() {
        return checked;
    }

    /**
     * Any row whose bookmark flag is false is history, whatever its type; a null flag cannot be
     * unboxed.
     */
    public boolean isHistory() {
        return !bookmark;
    }

    public void setBookmark(Boolean bookmark) {
        this.bookmark = bookmark;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setCreated(Long created) {
        this.created = created;
    }

    public void setDate(Long date) {
        this.date = date;
    }

    public void setFavicon(byte[] favicon) {
        this.favicon = favicon;
    }

    public void setFaviconBitmap(Bitmap faviconBitmap) {
        this.faviconBitmap = faviconBitmap;
    }

    public void setFolderId(Long folderId) {
        this.folderId = folderId;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setPostion(Integer postion) {
        this.postion = postion;
    }

    public void setReserved(String reserved) {
        this.reserved = reserved;
    }

    public void setReserved2(String reserved2) {
        this.reserved2 = reserved2;
    }

    public void setReserved3(Integer reserved3) {
        this.reserved3 = reserved3;
    }

    public void setSortId(Integer sortId) {
        this.sortId = sortId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setVisits(Integer visits) {
        this.visits = visits;
    }
}
