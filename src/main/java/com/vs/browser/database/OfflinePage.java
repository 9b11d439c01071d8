/*
 * Plain data holder for one row of the OFFLINE_PAGE table. OfflinePageDao builds it from cursor
 * columns and reads it through the getters when the row is written. The id stays null until
 * insert, when the DAO stores the new row id in it.
 */
package com.vs.browser.database;

import android.support.annotation.Keep;

/**
 * A page saved for offline reading; filePath is the file on disk and acts as the row's unique key.
 */
@Keep
public class OfflinePage {

    private Long id;
    private String fileName;
    private String filePath;
    /**
     * Stored in a NOT NULL column, so it is a primitive and is written on every insert or update.
     */
    private long size;
    private long created;
    private String url;

    /**
     * The argument order matches the cursor columns that OfflinePageDao.readEntity passes in.
     */
    public OfflinePage(Long id, String fileName, String filePath, long size, long created, String url) {
        this.id = id;
        this.fileName = fileName;
        this.filePath = filePath;
        this.size = size;
        this.created = created;
        this.url = url;
    }

    public OfflinePage() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getFileName() {
        return this.fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFilePath() {
        return this.filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public long getSize() {
        return this.size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getCreated() {
        return this.created;
    }

    public void setCreated(long created) {
        this.created = created;
    }

    public String getUrl() {
        return this.url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
