/*
 * Plain data holder for one stored user agent: a key, a display title, the agent string, a
 * selected flag and a time stamp. UserAgentDao builds it from a row with the full constructor or
 * the setters, and reads it back through the getters when binding a row.
 */
package com.vs.browser.core.db;

import android.support.annotation.Keep;

/**
 * A custom user agent the user added; at most one is selected, and it is used when the
 * user-agent mode is "custom".
 */
@Keep
public class UserAgent {

    /**
     * Null until the row is inserted; UserAgentDao then sets it to the new row id.
     */
    private Long id;
    private String title;
    private String value;
    private boolean selected;
    private long time;

    public UserAgent(Long id, String title, String value, boolean selected, long time) {
        this.id = id;
        this.title = title;
        this.value = value;
        this.selected = selected;
        this.time = time;
    }

    public UserAgent() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public boolean getSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
