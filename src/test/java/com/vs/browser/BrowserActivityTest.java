/*
 * Drives BrowserActivity under Robolectric and checks the results in two places: the tab state
 * held by the CoreManager singleton, and the views found by id. Each test first calls launch or
 * launchWithTwoPages, which set the controller and activity fields that every other helper reads.
 * UI helpers idle the main looper after acting, so posted work has run before any assertion. Tabs
 * and settings outlive a single test, so a test that changes a setting saves it first and restores
 * it in a finally block.
 */
package com.vs.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.litepure.browser.gp.R;
import com.vs.browser.core.CoreManager;
import com.vs.browser.core.impl.tab.Tab;
import com.vs.browser.core.impl.tabmodel.TabModelSelector;
import com.vs.browser.dataprovider.DataManager;
import com.vs.browser.dataprovider.settings.UiSettings;
import com.vs.browser.ui.homeview.HomeView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

/**
 * The main screen as the launcher (or a VIEW intent) starts BrowserActivity: its first tab, the
 * bottom bar, back key, tab switcher, main and tools menus, find bar and edge swipes, driven
 * through the views the user touches.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowserActivityTest {

    /**
     * The URL a tab reports while it shows the home page: after a launcher start, after the
     * switcher's new-tab button, and in the fresh tab left when the last tab closes.
     */
    private static final String HOME_URL = "v://newtab/";
    private static final String URL_A = "http://example.com/a";
    private static final String URL_B = "http://example.com/b";
    private static final String URL_C = "https://example.org/c";

    /**
     * Kept so a test can send newIntent, pause and resume to the same activity instance after
     * launch.
     */
    private ActivityController<BrowserActivity> controller;
    private BrowserActivity activity;

    private void launch(Intent intent) {
        // setup() runs the activity through create, start and resume. The idle that follows lets
        // the first tab finish opening before a test looks at it.
        controller = Robolectric.buildActivity(BrowserActivity.class, intent).setup();
        activity = controller.get();
        ShadowLooper.idleMainLooper();
    }

    private static Intent launcher() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    }

    private static Intent view(String url) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    }

    /**
     * Tabs are read through the process-wide CoreManager, not through the activity, so these
     * helpers work without the activity field.
     */
    private static TabModelSelector selector() {
        return CoreManager.getInstance().getTabModelSelector();
    }

    private static Tab current() {
        return selector().getCurrentTab();
    }

    /**
     * Counts only the tabs of the current model; incognito tabs are checked separately with
     * getIncognitoCount.
     */
    private static int tabCount() {
        return selector().getCurrentModel().getCount();
    }

    private static WebView webView(Tab tab) {
        // For a web page the WebView is the tab's secondary view. The content view is what R.id.cc
        // holds, as the start test checks.
        View view = tab.getSecondaryView();
        assertTrue("a web page tab has a WebView, got " + view, view instanceof WebView);
        return (WebView) view;
    }

    /** The current tab, started by a VIEW intent, with URL_A then URL_B committed to its history. */
    private WebView launchWithTwoPages() {
        launch(view(URL_A));
        Tab tab = current();
        ShadowWebView shadow = shadowOf(webView(tab));
        // Each URL is pushed onto the shadow's history after it loads. This gives the WebView
        // URL_A and then URL_B as entries for the back and swipe tests to step through.
        shadow.pushEntryToHistory(URL_A);
        tab.loadUrl(URL_B);
        shadow.pushEntryToHistory(URL_B);
        return webView(tab);
    }

    private void click(int id) {
        View view = activity.findViewById(id);
        // The visibility check comes first, so a hidden button fails the test instead of being
        // clicked anyway. The idle afterwards runs whatever the click posted.
        assertTrue("view " + activity.getResources().getResourceEntryName(id) + " is shown", view.isShown());
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    private boolean isShown(int id) {
        View view = activity.findViewById(id);
        // Null-safe, so an id missing from the layout counts as hidden. isShown also needs every
        // ancestor to be visible.
        return view != null && view.isShown();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int color(View view) {
        // Works only while the background is a plain ColorDrawable; any other drawable throws
        // ClassCastException.
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    private int color(int colorRes) {
        return ContextCompat.getColor(activity, colorRes);
    }

    /** Opens the tab switcher from the bottom bar and lays it out, so its list makes its rows. */
    private ListView openTabSwitcher() {
        click(R.id.bottombar_tabs);
        assertTrue(isShown(R.id.hl));
        return layOut((ListView) activity.findViewById(R.id.tab_switcher_list));
    }

    private static ListView layOut(ListView list) {
        View root = list.getRootView();
        // Measures and lays out the whole window at its current size. A ListView creates its row
        // views during layout, so without this getChildCount can be zero.
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
        root.layout(0, 0, root.getWidth(), root.getHeight());
        return list;
    }

    /** A horizontal drag across the middle of the page area. */
    private void swipe(int fromX, int toX) {
        // Half the height of R.id.cc, so the swipe runs horizontally through the middle.
        float y = activity.findViewById(R.id.cc).getHeight() / 2f;
        drag(fromX, y, toX, y);
    }

    /** A drag over the page area, in 10 px steps, as a finger would make it. */
    private void drag(float fromX, float fromY, float toX, float toY) {
        // Events go to R.id.cc itself, so any view inside it that intercepts touches sees the
        // whole gesture.
        ViewGroup page = (ViewGroup) activity.findViewById(R.id.cc);
        long down = SystemClock.uptimeMillis();
        page.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        // One move per 10 px of the longer axis, rounded up. For example, 2 to 540 is 538 px,
        // which gives 54 moves of about 9.96 px, the last one landing exactly on toX. With zero
        // distance there are no moves, only down and up.
        int steps = (int) Math.ceil(Math.max(Math.abs(toX - fromX), Math.abs(toY - fromY)) / 10);
        for (int i = 1; i <= steps; i++) {
            page.dispatchTouchEvent(MotionEvent.obtain(down, down + 10, MotionEvent.ACTION_MOVE,
                    fromX + (toX - fromX) * i / steps, fromY + (toY - fromY) * i / steps, 0));
        }
        page.dispatchTouchEvent(MotionEvent.obtain(down, down + 20, MotionEvent.ACTION_UP, toX, toY, 0));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void appStartsWithOneTabShowingTheHomePage() {
        launch(launcher());

        // A launcher start must leave exactly one normal tab and no incognito tabs.
        assertEquals(1, tabCount());
        assertEquals(0, selector().getIncognitoCount());
        Tab tab = current();
        assertEquals(HOME_URL, tab.getUrl());
        ViewGroup page = (ViewGroup) activity.findViewById(R.id.cc);
        // The page area holds only the current tab's content view, and for the home page that view
        // is a HomeView.
        assertEquals(1, page.getChildCount());
        assertSame(tab.getContentView(), page.getChildAt(0));
        assertTrue(page.getChildAt(0) instanceof HomeView);
        assertTrue(page.getChildAt(0).isShown());
        // The bars: an empty address box, one tab, nothing to go back to.
        assertEquals("", text(R.id.toolbar_title));
        assertEquals("1", text(R.id.bottombar_tabs));
        assertFalse(activity.findViewById(R.id.bottombar_back).isEnabled());
    }

    @Test
    public void viewIntentLoadsItsUrlInATab() {
        launch(view(URL_A));
        Tab tab = current();
        assertEquals(1, tabCount());
        // The shadow records the last URL passed to loadUrl, which shows the intent's URL was
        // actually loaded and not just stored on the tab.
        assertEquals(URL_A, shadowOf(webView(tab)).getLastLoadedUrl());
        assertEquals(URL_A, tab.getUrl());
        assertSame(tab.getContentView(), ((ViewGroup) activity.findViewById(R.id.cc)).getChildAt(0));
        assertEquals(URL_A, text(R.id.toolbar_title));
        // The page's events in the usual order: once the load ends, the top bar shows again.
        WebView web = webView(tab);
        shadowOf(web).getWebViewClient().onPageStarted(web, URL_A, null);
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        shadowOf(web).getWebViewClient().onPageFinished(web, URL_A);
        // Zero translation means the top bar is at its resting place.
        assertEquals(0f, activity.findViewById(R.id.nt).getTranslationY(), 0f);

        // A link sent to the running browser (singleTask) arrives as a new intent: same tab.
        controller.newIntent(view(URL_B));
        assertSame(tab, current());
        assertEquals(URL_B, shadowOf(webView(tab)).getLastLoadedUrl());
        // Asked for a new tab: opened from the current one.
        controller.newIntent(view(URL_C).putExtra(IntentHandler.EXTRA_NEW_TAB, true));
        Tab opened = current();
        assertNotSame(tab, opened);
        assertEquals(2, tabCount());
        // The new tab's parent id points at the tab that was current when the intent arrived.
        assertEquals(tab.getTabId(), opened.getParentId());
        assertEquals(URL_C, shadowOf(webView(opened)).getLastLoadedUrl());
        // A launcher intent (no URL) changes nothing.
        controller.newIntent(launcher());
        assertSame(opened, current());
        assertEquals(2, tabCount());
    }

    @Test
    public void backGoesBackThenClosesTheChildTabThenAsksBeforeExit() {
        launch(launcher());
        Tab home = current();
        // Opened through EXTRA_NEW_TAB, the child's parent is the home tab. This is what the
        // second back press relies on.
        controller.newIntent(view(URL_A).putExtra(IntentHandler.EXTRA_NEW_TAB, true));
        Tab child = current();
        WebView webView = webView(child);
        shadowOf(webView).pushEntryToHistory(URL_A);
        child.loadUrl(URL_B);
        shadowOf(webView).pushEntryToHistory(URL_B);

        // The first press uses the page history, from URL_B back to URL_A, and stays in the child
        // tab.
        activity.onBackPressed();
        assertEquals(URL_A, webView.getUrl());
        assertSame(child, current());

        // With no history left, back closes the child tab and makes its parent current.
        activity.onBackPressed();
        assertSame(home, current());
        assertEquals(1, tabCount());

        activity.onBackPressed();
        // On the last tab with nothing to go back to, back shows the R.string.fw toast and keeps
        // the activity open.
        assertEquals(activity.getString(R.string.fw), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        assertTrue("a second press within 2 s leaves", activity.isFinishing());
    }

    @Test
    public void backClosesTheOpenPanelBeforeLeavingThePage() {
        WebView webView = launchWithTwoPages();

        // Each open panel below takes one back press for itself; the page only moves once all of
        // them are closed.
        openTabSwitcher();
        activity.onBackPressed();
        assertFalse(isShown(R.id.hl));

        click(R.id.bottombar_menu);
        assertTrue(isShown(R.id.iy));
        activity.onBackPressed();
        assertFalse(isShown(R.id.iy));

        click(R.id.bottombar_menu);
        // Choosing R.id.j4 from the menu shows R.id.nu and closes the menu panel R.id.iy.
        click(R.id.j4);
        assertTrue(isShown(R.id.nu));
        assertFalse(isShown(R.id.iy));
        activity.onBackPressed();
        assertFalse(isShown(R.id.nu));

        // A tap on the address opens the search panel.
        click(R.id.toolbar_title);
        assertTrue(isShown(R.id.kn));
        activity.onBackPressed();
        // The panel goes once its hide animation has played.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(isShown(R.id.kn));

        assertEquals("no panel press left the page", URL_B, webView.getUrl());
        // A zero toast count shows no press got as far as the exit hint.
        assertEquals("no exit hint: " + ShadowToast.getTextOfLatestToast(), 0, ShadowToast.shownToastCount());
        activity.onBackPressed();
        assertEquals(URL_A, webView.getUrl());
    }

    @Test
    public void tabSwitcherOpensANewTabSwitchesAndCloses() {
        launch(view(URL_A));
        Tab first = current();
        WebView firstPage = webView(first);

        openTabSwitcher();
        // The switcher's new-tab button opens a home tab, makes it current and closes the
        // switcher.
        click(R.id.tab_switcher_new);
        Tab second = current();
        assertNotSame(first, second);
        assertEquals(2, tabCount());
        assertEquals(HOME_URL, second.getUrl());
        assertFalse(isShown(R.id.hl));
        assertEquals("2", text(R.id.bottombar_tabs));

        ListView list = openTabSwitcher();
        // One row per tab, in tab order, so row 0 belongs to the first tab with URL_A.
        assertEquals(2, list.getChildCount());
        assertEquals(URL_A, ((TextView) list.getChildAt(0).findViewById(R.id.tab_item_title)).getText().toString());
        // Row 0 is clicked at position 0. Choosing it makes that tab current and puts its content
        // view back in R.id.cc.
        list.performItemClick(list.getChildAt(0), 0, 0);
        ShadowLooper.idleMainLooper();
        assertSame(first, current());
        assertFalse(isShown(R.id.hl));
        assertSame(first.getContentView(), ((ViewGroup) activity.findViewById(R.id.cc)).getChildAt(0));

        list = openTabSwitcher();
        // Closing a tab that is not current removes it and destroys its WebView; the current tab
        // stays.
        list.getChildAt(0).findViewById(R.id.tab_item_close).performClick();
        assertEquals(1, tabCount());
        assertSame(second, current());
        assertTrue(shadowOf(firstPage).wasDestroyCalled());
        assertEquals("1", text(R.id.bottombar_tabs));

        // The switcher stays open; closing the last tab leaves a fresh home tab in its place.
        assertTrue(isShown(R.id.hl));
        // Laid out again so the rows match the single tab that is left.
        list = layOut(list);
        assertEquals(1, list.getChildCount());
        list.getChildAt(0).findViewById(R.id.tab_item_close).performClick();
        // Closing the last tab keeps the count at one, because a new home tab replaces it.
        assertEquals(1, tabCount());
        assertNotSame(second, current());
        assertEquals(HOME_URL, current().getUrl());
    }

    @Test
    public void mainMenuRefreshReloadsAndNightModeRethemes() {
        launch(view(URL_A));
        WebView webView = webView(current());
        View root = activity.findViewById(R.id.jt);
        View bottombar = activity.findViewById(R.id.b6);

        click(R.id.bottombar_menu);
        click(R.id.j9);
        // The menu's R.id.j9 must reload the page exactly once and close the menu.
        assertEquals(1, shadowOf(webView).getReloadInvocations());
        assertFalse(isShown(R.id.iy));

        try {
            click(R.id.bottombar_menu);
            click(R.id.j5);
            // Night mode has to reach both the UI settings and the web settings.
            assertTrue(DataManager.getInstance().getSettings().isNightMode());
            assertTrue(CoreManager.getInstance().getWebSettings().isNightMode());
            // Colours are compared as resolved ARGB values, so the resource ids only need to
            // resolve to the same colour.
            assertEquals(color(R.color.b5), color(root));
            assertEquals(color(R.color.shell_bar_night), color(bottombar));
            assertEquals(color(R.color.shell_text_night),
                    ((TextView) activity.findViewById(R.id.toolbar_title)).getCurrentTextColor());
            assertFalse(isShown(R.id.iy));

            click(R.id.bottombar_menu);
            click(R.id.j5);
            assertFalse(DataManager.getInstance().getSettings().isNightMode());
            assertEquals(color(R.color.b3), color(root));
            assertEquals(color(R.color.shell_bar_day), color(bottombar));
        } finally {
            // The settings object outlives this test's app, so the next test must not inherit this.
            DataManager.getInstance().getSettings().setNightMode(false);
            CoreManager.getInstance().getWebSettings().setNightMode(false);
        }
    }

    @Test
    public void findInPageReportsMatches() {
        launch(view(URL_A));
        WebView webView = webView(current());

        click(R.id.bottombar_menu);
        click(R.id.j4);
        // R.id.j7 replaces the panel R.id.nu with the find bar.
        click(R.id.j7);
        assertFalse(isShown(R.id.nu));
        assertTrue(isShown(R.id.find_query));

        ((EditText) activity.findViewById(R.id.find_query)).setText("needle");
        // What the WebView reports once it has searched the page.
        WebView.FindListener page = ReflectionHelpers.getField(webView, "mFindListener");
        // The match ordinal passed in is zero-based. Ordinal 0 of 3 shows "1/3", and after
        // find_next, ordinal 1 shows "2/3".
        page.onFindResultReceived(0, 3, true);
        assertEquals("1/3", text(R.id.find_count));
        click(R.id.find_next);
        page.onFindResultReceived(1, 3, true);
        assertEquals("2/3", text(R.id.find_count));
        page.onFindResultReceived(0, 0, true);
        // With zero matches the counter shows "0/0", not "1/0".
        assertEquals("0/0", text(R.id.find_count));

        // Closed, the bar goes away and no longer listens to the page.
        click(R.id.find_close);
        assertFalse(isShown(R.id.find_query));
        // A late report of five matches must leave the last count unchanged.
        page.onFindResultReceived(0, 5, true);
        assertEquals("0/0", text(R.id.find_count));
    }

    @Test
    public void edgeSwipeFromTheLeftGoesBack() {
        WebView webView = launchWithTwoPages();
        int width = activity.findViewById(R.id.cc).getWidth();
        assertTrue("the window is laid out", width > 0);

        // Starts 2 px in from the left edge and ends in the middle, a pull longer than the width
        // of R.id.p2.
        swipe(2, width / 2);
        assertEquals(URL_A, webView.getUrl());
    }

    @Test
    public void edgeSwipesNeedTheEdgeAFullPullAndTheSetting() {
        WebView webView = launchWithTwoPages();
        int width = activity.findViewById(R.id.cc).getWidth();
        // The width of R.id.p2 is the length of pull the swipes below are measured against.
        int panelWidth = activity.findViewById(R.id.p2).getWidth();
        assertTrue(panelWidth > 0);

        // Going back first gives the page a forward entry for the right-edge swipe to use.
        current().goBack();
        swipe(width - 2, width / 2);
        assertEquals("the right edge goes forward", URL_B, webView.getUrl());
        // Ends at the right edge but starts in the middle, so no edge swipe begins.
        swipe(width / 2, width - 2);
        assertEquals("a swipe away from the edges stays", URL_B, webView.getUrl());
        // Half the width of R.id.p2 from the left edge: too short to go back.
        swipe(2, 2 + panelWidth / 2);
        assertEquals("a pull shorter than the panel stays", URL_B, webView.getUrl());

        UiSettings settings = DataManager.getInstance().getSettings();
        // The setting object is shared with later tests, so its value is saved here and restored
        // in the finally block.
        boolean slideBack = settings.isSlideBack();
        try {
            settings.setSlideBack(false);
            swipe(2, width / 2);
            assertEquals("slide-back off", URL_B, webView.getUrl());
        } finally {
            settings.setSlideBack(slideBack);
        }
    }

    @Test
    public void scrollingThePageHidesTheBarsOnlyWithAutoHide() {
        launchWithTwoPages();
        View topBar = activity.findViewById(R.id.nt);
        View bottombar = activity.findViewById(R.id.b6);
        float x = activity.findViewById(R.id.cc).getWidth() / 2f;
        // The drags below are meant to scroll a page that has finished loading.
        assertFalse(current().isLoading());

        UiSettings settings = DataManager.getInstance().getSettings();
        boolean autoHide = settings.isAutoHideToolbar();
        try {
            settings.setAutoHideToolbar(false);
            // Each drag moves up 200 px from y=300 to y=100. The finger moves up, and with
            // auto-hide off the bars must not move.
            drag(x, 300, x, 100);
            assertEquals(0f, bottombar.getTranslationY(), 0f);
            assertEquals(0f, topBar.getTranslationY(), 0f);

            settings.setAutoHideToolbar(true);
            drag(x, 300, x, 100);
            // Fully hidden, the bottom bar sits its own height lower and the top bar its own
            // height higher.
            assertEquals(bottombar.getHeight(), bottombar.getTranslationY(), 0f);
            assertEquals(-topBar.getHeight(), topBar.getTranslationY(), 0f);
            drag(x, 100, x, 300);
            assertEquals(0f, bottombar.getTranslationY(), 0f);
            assertEquals(0f, topBar.getTranslationY(), 0f);
            // Let go three quarters hidden, the bottom bar slides on from there until it is hidden.
            int height = bottombar.getHeight();
            ViewGroup page = (ViewGroup) activity.findViewById(R.id.cc);
            long down = SystemClock.uptimeMillis();
            page.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, 300, 0));
            // Integer arithmetic: a 56 px bar gives a 42 px move.
            page.dispatchTouchEvent(MotionEvent.obtain(down, down + 10, MotionEvent.ACTION_MOVE, x, 300 - height * 3 / 4, 0));
            page.dispatchTouchEvent(MotionEvent.obtain(down, down + 20, MotionEvent.ACTION_UP, x, 300 - height * 3 / 4, 0));
            // Right after the finger lifts, the bar has moved exactly as far as the finger.
            assertEquals(height * 3 / 4, bottombar.getTranslationY(), 0f);
            // One second of looper time lets the settle animation run to its end.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            assertEquals(height, bottombar.getTranslationY(), 0f);
        } finally {
            settings.setAutoHideToolbar(autoHide);
        }
    }

    @Test
    public void pauseAndResumeReachTheCurrentPage() {
        WebView webView = launchWithTwoPages();
        // Opens the menu so the test can check that pausing closes it.
        click(R.id.bottombar_menu);

        controller.pause();
        // Pausing the activity must reach the current tab's WebView.
        assertTrue(shadowOf(webView).wasOnPauseCalled());
        assertFalse("leaving closes the menu", isShown(R.id.iy));
        controller.resume();
        assertTrue(shadowOf(webView).wasOnResumeCalled());
        assertEquals("the page stays where it was", URL_B, webView.getUrl());
    }
}
