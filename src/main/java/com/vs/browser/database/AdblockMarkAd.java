/*
 * Plain data holder for one row of the ADBLOCK_MARK_AD table. AdblockMarkAdDao fills it through
 * the full constructor when a row is read, and reads it back through the getters when the row is
 * written. The id stays null until the row is inserted, and then the DAO stores the assigned row
 * id in it.
 */
package com.vs.browser.database;

import android.support.annotation.Keep;

/**
 * Ad elements the user marked on one domain: rules holds a JSON array of rule objects, total its
 * length, and block how many were removed so far.
 */
@Keep
public class AdblockMarkAd {

    /**
     * Null means the row is not stored yet, and the DAO then lets SQLite choose the key.
     */
    private Long id;
    private String domain;
    private String rules;
    private long created;
    private int block;
    private int total;

    /**
     * The argument order matches the column order that AdblockMarkAdDao.readEntity reads, so the
     * two must change together.
     */
    public AdblockMarkAd(Long id, String domain, String rules, long created, int block, int total) {
        this.id = id;
        this.domain = domain;
        this.rules = rules;
        this.created = created;
        this.block = block;
        this.total = total;
    }

    public AdblockMarkAd() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getDomain() {
        return this.domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    /**
     * Returns the same value as getDomain, for callers that ask for a host.
     */
    public String getHost() {
        return this.domain;
    }

    public String getRules() {
        return this.rules;
    }

    public void setRules(String rules) {
        this.rules = rules;
    }

    public long getCreated() {
        return this.created;
    }

    public void setCreated(long created) {
        this.created = created;
    }

    public int getBlock() {
        return this.block;
    }

    public void setBlock(int block) {
        this.block = block;
    }

    public int getTotal() {
        return this.total;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
