/*
 * Plain data holder for one SEARCH_HISTORY row. SearchHistoryDao builds it from cursor columns and
 * writes it back through the getters; id is null until the row is inserted.
 */
package com.vs.browser.database;

import android.support.annotation.Keep;

/**
 * One searched keyword, stored once; searching it again moves created forward.
 */
@Keep
public class SearchHistory {

    private Long id;
    private String keyword;
    private long created;

    /**
     * The argument order follows the column order read by SearchHistoryDao.readEntity.
     */
    public SearchHistory(Long id, String keyword, long created) {
        this.id = id;
        this.keyword = keyword;
        this.created = created;
    }

    public SearchHistory() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getKeyword() {
        return this.keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public long getCreated() {
        return this.created;
    }

    public void setCreated(long created) {
        this.created = created;
    }
}
