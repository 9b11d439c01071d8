package com.vs.browser.core.impl.tab;

/**
 * Receives the events of one Tab.
 */
public interface TabObserver {

    /** The tab's content was replaced, e.g. the new tab page by a web page. */
    void onContentChanged(Tab tab);

    void onUrlChanged(Tab tab, String url);

    void onNavigationStarted(Tab tab);

    void onPageStopped(Tab tab);

    void onPageResumed(Tab tab);

    void onPageHidden(Tab tab);

    void onDestroyed(Tab tab);

    void onLoadUrl(Tab tab, String url);

    void onSelected(Tab tab);

    void onLoadProgress(Tab tab, int progress);

    void onUnselected(Tab tab);

    void onSecurityChanged(Tab tab, int securityLevel);

    void onActiveChanged(Tab tab, boolean active);
}
