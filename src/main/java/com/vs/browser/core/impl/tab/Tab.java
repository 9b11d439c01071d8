/*
 * Represents one browser tab. It owns a TabController that holds the page content, forwards
 * navigation, find, zoom and lifecycle calls to it, and broadcasts page events to registered
 * TabObservers. A tab is built either fresh or from a saved TabState, then attached to a
 * TabManager, which stamps its first active time if none was restored. onSelected and onUnselected
 * toggle the background flag and show or hide the controller, notifying observers only on real
 * transitions. saveState snapshots the URL, parent, active time and serialized page state of an
 * attached tab for later rebuilding through createRestored.
 */
package com.vs.browser.core.impl.tab;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;

import com.vs.browser.core.apis.FindListener;
import com.vs.browser.core.apis.ResultCallback;
import com.vs.browser.core.impl.settings.BrowserWebSettings;
import com.vs.browser.core.impl.util.ObserverList;
import com.vs.browser.core.impl.tabmodel.TabManager;
import com.vs.browser.core.impl.tabmodel.TabModel;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Iterator;

public class Tab{

    /**
     * The value reserveId returns at construction; it stays fixed for the life of the tab.
     */
    private final int tabId;

    private final boolean incognito;

    /** Parent tab ID or INVALID_TAB_ID if none exists. */
    private int parentId = Tab.INVALID_TAB_ID;

    private boolean restored;

    /** Whether tab is on background or not */
    private boolean inBackground = true;

    /** Time when the tab was last active */
    private long lastActiveTime = INVALID_TIME;

    protected final Activity activity;

    private boolean attached;

    /**
     * Set by attachTabModel; null until then.
     */
    private TabManager tabModel;

    /**
     * Filled only from a restored TabState and written back by saveState.
     */
    private String savedUrl;

    private boolean enabled = true;

    private boolean active;

    private final ObserverList<TabObserver> observers =
            new ObserverList<TabObserver>();

    /**
     * Content holder that receives most forwarded calls; its listener relays content swaps to
     * observers as onContentChanged.
     */
    private final TabController webPage;

    private boolean historyEnabled = true;

    private final TabModel.TabLaunchType launchType;


    public Tab(int id, int parentId, boolean incognito, Activity activity,
               TabModel.TabLaunchType launchType,
               TabUma.TabCreationState creationState, TabState tabState) {
        // The id stored is whatever reserveId returns for the requested id, with the allocator
        // obtained from the application context.
        this.tabId = TabIdAllocator.getInstance(activity.getApplicationContext())
                .reserveId(id);

        this.parentId = parentId;
        this.incognito = incognito;
        this.activity = activity;
        this.launchType = launchType;

        // tabModel has not been assigned yet at this point; attachTabModel sets it after
        // construction.
        webPage = new TabController(this.activity, this,
                this.tabModel, new TabController.TabControllerListener() {
            @Override
            public void onContentChanged(TabContent content) {
                Iterator<TabObserver> it = Tab.this.observers.iterator();

                while(it.hasNext()) {
                    TabObserver obs = it.next();
                    obs.onContentChanged(Tab.this);
                }

            }
        });

        // A TabState must come with FROM_RESTORE, and only then; the assert runs only when
        // assertions are enabled.
        if (null == tabState) {
            assert launchType != TabModel.TabLaunchType.FROM_RESTORE;
        } else {
            assert launchType == TabModel.TabLaunchType.FROM_RESTORE;
            // Restoring comes after the controller is built, so the controller exists before its
            // state is loaded.
            restoreState(tabState);
        }
    }


    private TabState.SerializedState createSerializedState() {
        // A null buffer from the controller yields a null serialized state, which restoreState
        // later skips.
        ByteBuffer buffer = this.webPage.getSerializedState();
        TabState.SerializedState serialized;
        if (null != buffer) {
            serialized = new TabState.SerializedState(buffer);
            serialized.setVersion(2);
        } else {
            serialized = null;
        }

        return serialized;
    }

    private static final int INVALID_TAB_ID = -1;
    private static final long INVALID_TIME = -1;

    /**
     * Builds a tab from saved state; parentId is passed in here because restoreState does not read
     * it from the TabState.
     */
    public static Tab createRestored(int id, Activity activity, boolean incognito,
                                     int parentId,
                                     TabState tabState) {
        assert tabState != null;
        return new Tab(id, parentId, incognito, activity,
                TabModel.TabLaunchType.FROM_RESTORE, TabUma.TabCreationState.FROZEN_ON_RESTORE,
                tabState);
    }


    /**
     * Fresh tab with no saved state; select only picks the TabUma creation state passed along.
     */
    public static Tab create(int id, Activity activity, boolean incognito,
                             TabModel.TabLaunchType launchType,
                             int parentId, boolean select) {
        return new Tab(id , parentId, incognito, activity, launchType,
                select ? TabUma.TabCreationState.LIVE_IN_FOREGROUND :
                        TabUma.TabCreationState.LIVE_IN_BACKGROUND,
                null);
    }

    /** Restores the saved url, last active time and page state. */
    private void restoreState(TabState state) {
        assert state != null;
        savedUrl = state.savedUrl;
        lastActiveTime = state.lastActiveTime;

        if (state.serializedState != null) {
            webPage.restoreState(state.serializedState.getBuffer());
        }

    }

    public boolean isLoaded() {
        return webPage.isLoaded();
    }

    public void onPause() {
        webPage.onPause();
    }

    public void onResume() {
        webPage.onResume();
    }

    public void pauseTimers() {
        webPage.pauseTimers();
    }

    public void resumeTimers() {
        webPage.resumeTimers();
    }

    public void goBack() {
        webPage.goBack();
    }

    public void goForward() {
        webPage.goForward();
    }

    public void stopLoading() {
        webPage.stopLoading();
    }

    public void reload() {
        webPage.reload();
    }

    public boolean canGoBack() {
        return webPage.canGoBack();
    }

    public String getUserAgentString() {
        return this.webPage.getUserAgentString();
    }

    public boolean isDesktopUserAgent() {
        return this.webPage.isDesktopUserAgent();
    }

    /**
     * Observers receive the controller's URL as it is at notification time.
     */
    public void notifyUrlChanged() {

        Iterator<TabObserver> it = this.observers.iterator();

        while(it.hasNext()) {
            TabObserver obs = it.next();
            obs.onUrlChanged(this,this.webPage.getUrl());
        }
    }

    public void notifyNavigationStarted() {

        Iterator<TabObserver> it = this.observers.iterator();

        while(it.hasNext()) {
            TabObserver obs = it.next();
            obs.onNavigationStarted(this);
        }
    }

    public void notifyPageStopped() {

        Iterator<TabObserver> it = this.observers.iterator();

        while(it.hasNext()) {
            TabObserver obs = it.next();
            obs.onPageStopped(this);
        }
    }

    public void notifyPageResumed() {

        Iterator<TabObserver> it = this.observers.iterator();

        while(it.hasNext()) {
            TabObserver obs = it.next();
            obs.onPageResumed(this);
        }
    }

    public void notifyPageHidden() {

        Iterator<TabObserver> it = this.observers.iterator();

        while(it.hasNext()) {
            TabObserver obs = it.next();
            obs.onPageHidden(this);
        }
    }


    /**
     * Observers hear onDestroyed while the controller is still alive. The list is then cleared so
     * that no later event reaches them, and the controller is destroyed last.
     */
    public void destroy() {

        Iterator<TabObserver> it = this.observers.iterator();

        while(it.hasNext()) {
            TabObserver obs = it.next();
            obs.onDestroyed(this);
        }

        this.observers.clear();
        this.webPage.destroy();
    }


    public void loadUrl(String url) {
        this.loadUrl(new LoadUrlParams(url));
    }

    /**
     * Requires BrowserWebSettings to exist already, since peekInstance returns null before
     * getInstance has run.
     */
    public void loadUrl(LoadUrlParams loadUrlParams) {
        if (BrowserWebSettings.peekInstance().isDoNotTrack()){
            // With do-not-track on, a "DNT: 1" header is added. The map is created when absent;
            // otherwise the value is written into the caller's own map, replacing any DNT value
            // already there.
            if (loadUrlParams.getHeaders()==null){
                HashMap<String,String> map = new HashMap<>();
                map.put("DNT","1");
                loadUrlParams.setHeaders(map);
            }else {
                loadUrlParams.getHeaders().put("DNT","1");
            }
        }
        this.webPage.loadUrl(loadUrlParams);

        // Observers are told after the controller has started the load, with the URL read from the
        // params at that point.
        Iterator<TabObserver> it = this.observers.iterator();
        while(it.hasNext()) {
            TabObserver obs = it.next();
            obs.onLoadUrl(this,loadUrlParams.getUrl());
        }
    }

    public final void onSelected(TabModel.TabSelectionType type) {
        // A tab already in the foreground is ignored, so selecting it again neither bumps
        // lastActiveTime nor notifies observers a second time.
        if (this.inBackground) {
            this.inBackground = false;
            this.lastActiveTime = System.currentTimeMillis();
            this.webPage.show();
            Iterator<TabObserver> it = this.observers.iterator();
            while(it.hasNext()) {
                TabObserver obs = it.next();
                obs.onSelected(this);
            }
        }
    }

    public final void attachTabModel(TabManager tabModel, boolean tabState) {
        this.attached = true;
        // A restored tab keeps its saved active time; only a tab that was never stamped gets the
        // current time.
        if(this.lastActiveTime == INVALID_TIME){
            this.lastActiveTime = System.currentTimeMillis();
        }
        this.tabModel = tabModel;
    }

    public void saveWebArchive(String filename, boolean autoName,
                               ResultCallback<String> callback) {
        this.webPage.saveWebArchive(filename, autoName, callback);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }


    public void setUseDesktopUserAgent(boolean useDesktop,
                                       boolean reloadOnChange) {
        this.webPage.setUseDesktopUserAgent(useDesktop,reloadOnChange);
    }

    public void setFindListener(FindListener listener) {
        this.webPage.setFindListener(listener);
    }

    public void findString(String searchString) {
        this.webPage.findString(searchString);
    }

    public void findNext(boolean forward) {
        this.webPage.findNext(forward);
    }

    public void addObserver(TabObserver observer) {
        this.observers.add(observer);
    }

    public void notifyLoadProgress(int progress) {
        Iterator<TabObserver> it = this.observers.iterator();
        while(it.hasNext()) {
            TabObserver obs = it.next();
            obs.onLoadProgress(this,progress);
        }

    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        this.webPage.onActivityResult(requestCode,resultCode,data);
    }

    public final void onUnselected() {
        // Mirrors onSelected, but lastActiveTime is left unchanged on the way out.
        if (!this.inBackground) {
            this.inBackground = true;
            this.webPage.hide();
            Iterator<TabObserver> it = this.observers.iterator();
            while(it.hasNext()) {
                TabObserver obs = it.next();
                obs.onUnselected(this);
            }
        }
    }

    public void setTitle(String title) {
        this.webPage.setTitle(title);
    }

    public void setHistoryEnabled(boolean historyEnabled) {
        this.historyEnabled = historyEnabled;
    }

    public void removeObserver(TabObserver observer) {
        this.observers.remove(observer);
    }

    public void notifySecurityChanged(int securityLevel) {
        Iterator<TabObserver> it = this.observers.iterator();
        while(it.hasNext()) {
            TabObserver obs = it.next();
            obs.onSecurityChanged(this,securityLevel);
        }

    }

    public boolean isEnabled() {
        return this.enabled;
    }

    /**
     * Observers are notified on every call, even when the value does not change.
     */
    public void setActive(boolean active) {
        this.active = active;
        Iterator<TabObserver> it = this.observers.iterator();
        while(it.hasNext()) {
            TabObserver obs = it.next();
            obs.onActiveChanged(this,active);
        }

    }

    public int getTabId() {
        return this.tabId;
    }


    public boolean isHistoryEnabled() {
        return this.historyEnabled;
    }

    public void setForceZoom(boolean enabled) {
        this.webPage.setForceZoom(enabled);
    }

    public int getParentId() {
        return this.parentId;
    }

    public void setSwipeRefresh(boolean enable) {
        this.webPage.setSwipeRefresh(enable);
    }

    public void showResourceView(boolean show) {
        this.webPage.showResourceView(show);
    }

    public boolean hasParent() {
        return this.parentId != INVALID_TAB_ID;
    }

    public void setImagesBlocked(boolean blocked) {
        this.webPage.setImagesBlocked(blocked);
    }

    public boolean isIncognito() {
        return this.incognito;
    }

    public TabModel.TabLaunchType getLaunchType() {
        return this.launchType;
    }

    public boolean isAttached() {
        return this.attached;
    }

    public boolean isLoading() {
        return this.webPage.isLoading();
    }

    /**
     * Returns null for a tab that is not attached to a tab model; the serialized page state inside
     * can itself be null.
     */
    public TabState saveState() {
        TabState tabState = null;
        if (this.isAttached()) {
            tabState = new TabState();
            tabState.serializedState = this.createSerializedState();

            tabState.savedUrl = this.savedUrl;
            tabState.parentId = this.parentId;
            tabState.lastActiveTime = this.lastActiveTime;
        }

        return tabState;
    }

    public boolean isActive() {
        return this.active;
    }

    public TabManager getTabModel() {
        return this.tabModel;
    }

    public View getContentView() {
        return this.webPage.getContentView();
    }

    public View getSecondaryView() {
        return this.webPage.getSecondaryView();
    }

    public boolean isRestored() {
        return this.restored;
    }

    public String getUrl() {
        return this.webPage.getUrl();
    }

    /**
     * Falls back to the URL when the page title is empty or null.
     */
    public String getDisplayTitle() {
        String title = this.webPage.getTitle();
        return TextUtils.isEmpty(title) ? this.webPage.getUrl() : title;
    }

    public String getTitle() {
        return getDisplayTitle();
    }

    public Bitmap getFavicon() {
        return this.webPage.getFavicon();
    }

    public int getSecurityLevel() {
        return this.webPage.getSecurityLevel();
    }

    /**
     * Observers get onNavigationStarted after the controller's refresh, whereas reload notifies no
     * one.
     */
    public void refresh() {
        this.webPage.refresh();
        this.notifyNavigationStarted();
    }

    public boolean canGoForward() {
        return this.webPage.canGoForward();
    }

    public void clearFindMatches() {
        this.webPage.clearFindMatches();
    }

    public boolean canScroll() {
        return this.webPage.canScroll();
    }

    public void clearFormData() {
        this.webPage.clearFormData();
    }

}
