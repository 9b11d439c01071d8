/*
 * Drives the browser's tab handling end to end under Robolectric. Each test starts BrowserActivity
 * through launch(), then reads the live TabModelSelector that CoreManager holds and the WebView of
 * each tab. Tabs are opened through the activity's own entry points (open in new tab, open in
 * background, Back, the popup menu) or directly on the selector. The assertions check the current
 * tab, the model's count and order, parent links, view visibility and what each WebView loaded.
 * The shadow WebView never commits a page by itself, so commit() adds the last loaded URL to its
 * history, which gives back, forward and saved state entries to work with.
 */
package com.vs.browser.core.impl.tabmodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.litepure.browser.gp.R;
import com.vs.browser.BrowserActivity;
import com.vs.browser.core.CoreManager;
import com.vs.browser.core.impl.tab.Tab;
import com.vs.browser.dataprovider.DataManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

/**
 * The tabs of the main screen: BrowserActivity as the launcher starts it, its TabModelSelector
 * from CoreManager, and each tab's WebView (Robolectric's, which records loads and keeps the
 * history entries a test pushes as the pages a real WebView would commit).
 */
@RunWith(RobolectricTestRunner.class)
public class TabModelSelectorTest {

    private static final String URL_A = "http://example.com/a";
    private static final String URL_B = "http://example.com/b";
    private static final String URL_C = "https://example.org/c";

    /**
     * Starts the activity as a launcher start (MAIN plus LAUNCHER) and runs setup(), which
     * creates, starts and resumes it. Idling the main looper afterwards runs the work the start
     * posted, so that work is done before a test reads the tabs.
     */
    private static ActivityController<BrowserActivity> launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ActivityController<BrowserActivity> controller =
                Robolectric.buildActivity(BrowserActivity.class, intent).setup();
        ShadowLooper.idleMainLooper();
        return controller;
    }

    /**
     * This is looked up on every call rather than cached. CoreManager's selector is null once the
     * activity is destroyed, and a new one exists after the next launch, as the restore test
     * shows.
     */
    private static TabModelSelector selector() {
        return CoreManager.getInstance().getTabModelSelector();
    }

    /**
     * Fails the test when the tab's secondary view is not a WebView, and names the view it got.
     */
    private static WebView webView(Tab tab) {
        View view = tab.getSecondaryView();
        assertTrue("a web page tab has a WebView, got " + view, view instanceof WebView);
        return (WebView) view;
    }

    /** What the real WebView does once a requested page commits: a history entry. */
    private static void commit(Tab tab) {
        // Takes the URL the tab last asked the WebView to load and makes it the newest history
        // entry. After commit, loadUrl(URL_B) and commit again, the history is A then B, and going
        // back becomes possible.
        ShadowWebView shadow = shadowOf(webView(tab));
        shadow.pushEntryToHistory(shadow.getLastLoadedUrl());
    }

    /**
     * Opening a link in a new tab adds a second tab after the one made at start. The new tab
     * becomes current, records the first tab as its parent, and loads the URL, and the tab's URL
     * and the WebView's URL must agree.
     */
    @Test
    public void openUrlInNewTab() {
        BrowserActivity activity = launch().get();
        Tab home = selector().getCurrentTab();
        assertNotNull("the start makes a first tab", home);

        activity.onOpenInNewTab(URL_A);

        Tab tab = selector().getCurrentTab();
        assertNotSame(home, tab);
        assertEquals(2, selector().getCurrentModel().getCount());
        assertEquals(home.getTabId(), tab.getParentId());
        assertEquals(URL_A, tab.getUrl());
        assertEquals(URL_A, shadowOf(webView(tab)).getLastLoadedUrl());
        assertEquals(URL_A, webView(tab).getUrl());
    }

    /**
     * Builds a two-entry history, A then B, in a child tab and walks it with Back, forward and
     * back again. The last Back, with nothing left to go back to, must close the tab rather than
     * do nothing.
     */
    @Test
    public void backAndForwardMoveThroughTheTabsHistory() {
        BrowserActivity activity = launch().get();
        Tab home = selector().getCurrentTab();
        activity.onOpenInNewTab(URL_A);
        Tab tab = selector().getCurrentTab();
        commit(tab);
        tab.loadUrl(URL_B);
        commit(tab);
        WebView webView = webView(tab);
        assertEquals(URL_B, webView.getUrl());
        assertTrue(tab.canGoBack());
        assertFalse(tab.canGoForward());

        // While the current tab has an earlier entry, Back on the activity moves its WebView to
        // that entry, and the tab's content stays visible.
        activity.onBackPressed();
        assertEquals(URL_A, webView.getUrl());
        assertEquals(View.VISIBLE, tab.getContentView().getVisibility());
        // The page reports the URL it went back to, and the tab shows it.
        shadowOf(webView).getWebViewClient().doUpdateVisitedHistory(webView, webView.getUrl(), false);
        assertEquals(URL_A, tab.getUrl());
        assertFalse(tab.canGoBack());
        assertTrue(tab.canGoForward());

        // After one step back there is exactly one entry ahead, so a single goForward returns to B
        // and leaves none.
        tab.goForward();
        assertEquals(URL_B, webView.getUrl());
        assertFalse(tab.canGoForward());

        // With no history left, Back closes a tab opened from another and returns to its parent.
        tab.goBack();
        activity.onBackPressed();
        assertSame(home, selector().getCurrentTab());
        assertEquals(1, selector().getCurrentModel().getCount());
        // Closing the tab also destroys its WebView.
        assertTrue(shadowOf(webView).wasDestroyCalled());
    }

    /**
     * Builds home, then A in the foreground as the current tab, then B and C in the background, so
     * the model holds home, A, B and C at indexes 0 to 3. The three closes that follow cover the
     * parent rule, closing a tab before the current one, and the fallback to a neighbour.
     */
    @Test
    public void switchAndCloseTabsKeepTheRightCurrentTab() {
        BrowserActivity activity = launch().get();
        TabModel model = selector().getCurrentModel();
        Tab home = selector().getCurrentTab();
        activity.onOpenInNewTab(URL_A);
        Tab a = selector().getCurrentTab();
        activity.onOpenInBackground(URL_B);
        activity.onOpenInBackground(URL_C);
        Tab b = model.getTabAt(2);
        Tab c = model.getTabAt(3);
        assertSame("a background tab leaves the current one", a, selector().getCurrentTab());
        // A background tab starts its load at once even though it is not shown.
        assertEquals(URL_C, shadowOf(webView(c)).getLastLoadedUrl());

        // Setting the model's index is enough to switch tabs: the selector reports C, and
        // visibility follows, with A set to GONE and C to VISIBLE.
        model.setIndex(model.indexOf(c));
        assertSame(c, selector().getCurrentTab());
        assertEquals(View.GONE, a.getContentView().getVisibility());
        assertEquals(View.VISIBLE, c.getContentView().getVisibility());

        // Closing the current tab selects its parent, not its neighbour.
        selector().closeTab(c);
        assertSame(a, selector().getCurrentTab());
        assertEquals(View.VISIBLE, a.getContentView().getVisibility());

        // Closing a tab before the current one keeps the current tab.
        selector().closeTab(home);
        assertSame(a, selector().getCurrentTab());
        // Removing home moves A from index 1 to 0, so the current index has to drop by one for A
        // to stay current.
        assertEquals(0, selector().getCurrentIndex());

        // Without its parent, the tab next to the closed one becomes current.
        selector().closeTab(a);
        assertSame(b, selector().getCurrentTab());
        assertEquals(1, model.getCount());
    }

    /**
     * Incognito tabs live in their own model, so getModel(false) still counts only the two normal
     * tabs and has no index for the incognito one. Switching the incognito selection back and
     * forth returns each side's own current tab.
     */
    @Test
    public void incognitoTabsAreKeptApart() {
        BrowserActivity activity = launch().get();
        activity.onOpenInNewTab(URL_A);
        Tab normal = selector().getCurrentTab();

        // The final true asks for an incognito tab, which the assertions below confirm.
        Tab incognito = selector().openNewTab(URL_B, TabModel.TabLaunchType.FROM_LONGPRESS_FOREGROUND,
                null, true);
        assertTrue(incognito.isIncognito());
        assertTrue(selector().isIncognitoSelected());
        assertSame(incognito, selector().getCurrentTab());
        assertEquals(1, selector().getIncognitoCount());
        assertEquals(2, selector().getModel(false).getCount());
        assertEquals(-1, selector().getModel(false).indexOf(incognito));
        // The incognito page saves no form data; the normal one does.
        assertFalse(webView(incognito).getSettings().getSaveFormData());
        assertTrue(webView(normal).getSettings().getSaveFormData());

        selector().setIncognitoSelected(false);
        assertSame(normal, selector().getCurrentTab());
        selector().setIncognitoSelected(true);
        assertSame(incognito, selector().getCurrentTab());

        // Closing the last incognito tab goes back to the normal tabs.
        selector().closeTab(incognito);
        assertFalse(selector().isIncognitoSelected());
        assertSame(normal, selector().getCurrentTab());
        assertEquals(0, selector().getIncognitoCount());
    }

    /**
     * With restore-on-start on, builds three normal tabs and one incognito tab, destroys the
     * activity and launches again. The normal tabs are home, A with history A then B, and C opened
     * in the background. Only the normal tabs return, in their order, with A current and its
     * history intact, and C keeps its URL and its parent link to A.
     */
    @Test
    public void savedTabsAreRestoredWithTheirUrls() {
        DataManager.getInstance().getSettings().setRestoreTabOnStart(true);
        try {
            ActivityController<BrowserActivity> first = launch();
            BrowserActivity activity = first.get();
            String homeUrl = selector().getCurrentTab().getUrl();
            activity.onOpenInNewTab(URL_A);
            Tab a = selector().getCurrentTab();
            commit(a);
            a.loadUrl(URL_B);
            commit(a);
            // This page never commits, so it has no page state: only its URL is kept.
            activity.onOpenInBackground(URL_C);
            // This incognito tab is opened last, and the restore has to leave it out, as the zero
            // incognito count after the relaunch shows.
            selector().openNewTab(URL_C, TabModel.TabLaunchType.FROM_LONGPRESS_FOREGROUND, null, true);
            // The full pause, stop, destroy sequence ends this app, and the selector is gone
            // afterwards. The next launch therefore has to build its tabs from what was kept.
            first.pause().stop().destroy();
            assertNull(CoreManager.getInstance().getTabModelSelector());

            launch();
            TabModel model = selector().getModel(false);
            assertEquals(3, model.getCount());
            assertEquals(0, selector().getIncognitoCount());
            assertEquals(homeUrl, model.getTabAt(0).getUrl());
            Tab restoredA = model.getTabAt(1);
            assertSame("the tab selected last is current again", restoredA, selector().getCurrentTab());
            assertEquals(URL_B, restoredA.getUrl());
            assertTrue("the page state brings back the history", restoredA.canGoBack());
            // Going back on the restored tab reaches A, so the whole history came back and not
            // just the last URL.
            restoredA.goBack();
            assertEquals(URL_A, webView(restoredA).getUrl());
            Tab restoredC = model.getTabAt(2);
            assertEquals(URL_C, restoredC.getUrl());
            // With only a URL kept, the restored tab has to start a fresh load of it.
            assertEquals(URL_C, shadowOf(webView(restoredC)).getLastLoadedUrl());
            assertEquals(restoredA.getTabId(), restoredC.getParentId());
        } finally {
            // The settings object outlives this test's app, so the next test must not inherit this.
            DataManager.getInstance().getSettings().setRestoreTabOnStart(false);
        }
    }

    /**
     * Going through the menu sets the desktop user agent and reloads once. Switching back in code,
     * with false as the second argument, restores the mobile agent and leaves the reload count at
     * 1.
     */
    @Test
    public void desktopSiteSwitchChangesTheUserAgent() {
        BrowserActivity activity = launch().get();
        activity.onOpenInNewTab(URL_A);
        Tab tab = selector().getCurrentTab();
        WebView webView = webView(tab);
        String mobileAgent = webView.getSettings().getUserAgentString();
        // The expected agent is entry 3 of the core module's ua_value_array resource. mobileAgent
        // is captured before the switch so it can be compared after switching back.
        String desktopAgent = activity.getResources().getStringArray(
                com.vs.browser.core.R.array.ua_value_array)[3];
        assertFalse(tab.isDesktopUserAgent());

        // Main menu, its "tools" item, then "desktop site".
        activity.onShowPopupMenu();
        activity.findViewById(R.id.j4).performClick();
        // Each click may post work, so the looper is idled before the next view is looked up and
        // before the settings are read.
        ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.iz).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(desktopAgent, webView.getSettings().getUserAgentString());
        assertTrue(tab.isDesktopUserAgent());
        assertEquals(1, shadowOf(webView).getReloadInvocations());

        tab.setUseDesktopUserAgent(false, false);
        assertEquals(mobileAgent, webView.getSettings().getUserAgentString());
        assertFalse(tab.isDesktopUserAgent());
        assertEquals(1, shadowOf(webView).getReloadInvocations());
    }
}
