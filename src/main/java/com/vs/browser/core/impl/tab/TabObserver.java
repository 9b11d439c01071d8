package com.vs.browser.core.impl.tab;

/**
 * Receives the events of one Tab; an observer overrides the events it needs.
 */
public interface TabObserver {

    /** The tab's content was replaced, e.g. the new tab page by a web page. */
    default void onContentChanged(Tab tab) {
    }

    /**
     * Every event has an empty default, so adding an event does not break existing observers.
     */
    default void onUrlChanged(Tab tab, String url) {
    }

    default void onNavigationStarted(Tab tab) {
    }

    default void onPageStopped(Tab tab) {
    }

    default void onPageResumed(Tab tab) {
    }

    default void onPageHidden(Tab tab) {
    }

    default void onDestroyed(Tab tab) {
    }

    default void onLoadUrl(Tab tab, String url) {
    }

    /**
     * onSelected and onUnselected report the tab becoming or ceasing to be the current one.
     */
    default void onSelected(Tab tab) {
    }

    default void onLoadProgress(Tab tab, int progress) {
    }

    default void onUnselected(Tab tab) {
    }

    default void onSecurityChanged(Tab tab, int securityLevel) {
    }

    default void onActiveChanged(Tab tab, boolean active) {
    }
}
