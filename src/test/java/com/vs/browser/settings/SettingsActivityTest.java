/*
 * Drives the settings screen end to end: each test opens the browser on one page, reaches settings
 * through the main menu, clicks rows and dialog buttons, then checks the stored settings, the row
 * views and the live WebView of the current tab. The setup method fills the four shared fields
 * anew before each test. Every click idles the main looper, so work the click posts has run before
 * the assertions. Two switches map each toggle row id, one to its stored setting and one to what
 * the open browser shows, and the toggle test walks every row through both.
 */
package com.vs.browser.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.litepure.browser.gp.R;
import com.vs.browser.BrowserActivity;
import com.vs.browser.core.CoreManager;
import com.vs.browser.core.impl.settings.IWebSettings;
import com.vs.browser.dataprovider.DataManager;
import com.vs.browser.dataprovider.searchengine.SearchEngine;
import com.vs.browser.dataprovider.settings.UiSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.List;

/**
 * The settings screen as the main menu opens it, with the browser open on a web page behind it:
 * its toggles, pickers, "clear data" and "restore defaults".
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /**
     * The page opened in a new tab, which the clear-data test also uses for history and cookies.
     */
    private static final String PAGE = "http://example.com/page";

    private BrowserActivity browser;
    private WebView webView;
    private UiSettings ui;
    private IWebSettings web;

    @Before
    public void openBrowserOnAPage() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        browser = Robolectric.buildActivity(BrowserActivity.class, launcher).setup().get();
        // Idled so startup work has run before a tab is opened.
        ShadowLooper.idleMainLooper();
        browser.onOpenInNewTab(PAGE);
        // Idled again so the new tab exists before its view is fetched.
        ShadowLooper.idleMainLooper();
        // The current tab's secondary view is the WebView whose settings, scripts and reloads the
        // tests inspect.
        webView = (WebView) CoreManager.getInstance().getTabModelSelector().getCurrentTab().getSecondaryView();
        ui = DataManager.getInstance().getSettings();
        web = CoreManager.getInstance().getWebSettings();
    }

    static void click(View view) {
        view.performClick();
        // Runs the messages the click posted, so callers can assert right after.
        ShadowLooper.idleMainLooper();
    }

    static MaterialDialog dialog() {
        // Whatever dialog was shown last, from any screen, and the test fails if none was shown.
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        return dialog;
    }

    /** The item view at position of a list, laid out first. */
    static View row(RecyclerView list, int position) {
        // A list has no view holders until it is measured and laid out, so it is sized 480 px wide
        // and at most 4000 high; a position that does not fit in that height still has no holder,
        // and the dereference fails.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 480, list.getMeasuredHeight());
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Opens the screen the activity asked for last, as the system would. */
    static <T extends Activity> T next(Activity from, Class<T> screen) {
        // Consumes the next start request recorded on the shadow, so each call checks a later
        // start.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // setup() takes the new screen through create, start and resume with the same intent, as a
        // real launch would.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** An item of the browser's main menu. */
    static void openMenuItem(BrowserActivity browser, int menuItem) {
        // The popup is shown first so its item can be found and clicked.
        browser.onShowPopupMenu();
        click(browser.findViewById(menuItem));
    }

    private SettingsActivity openSettings() {
        openMenuItem(browser, R.id.jb);
        return next(browser, SettingsActivity.class);
    }

    private static String rowValue(SettingsActivity settings, int row) {
        // The child is looked up inside the given row, so each row's own value is read and not the
        // first match in the activity.
        return ((TextView) settings.findViewById(row).findViewById(R.id.oz)).getText().toString();
    }

    private static ToggleButton toggle(SettingsActivity settings, int row) {
        return (ToggleButton) settings.findViewById(row).findViewById(R.id.nr);
    }

    /** The stored setting behind each toggle row. */
    private boolean stored(int row) {
        // Any id not listed throws, so a row added to the toggle test without a mapping here fails
        // at once.
        switch (row) {
            case R.id.lm: return web.isJavaScriptEnabled();
            case R.id.lp: return ui.isMostVisitEnabled();
            case R.id.l5: return ui.isAutoHideToolbar();
            case R.id.m0: return ui.isSlideBack();
            case R.id.lj: return web.isForceZoom();
            case R.id.ls: return web.isPullRefresh();
            case R.id.lv: return ui.isRestoreTabOnStart();
            case R.id.lx: return web.isSaveFormData();
            case R.id.l2: return web.isAcceptCookies();
            case R.id.ly: return web.isRememberPasswords();
            case R.id.l_: return web.isDoNotTrack();
            case R.id.l9: return ui.isClearHistoryOnExit();
            default: throw new AssertionError(row);
        }
    }

    private static SwipeRefreshLayout swipeRefresh(View view) {
        ViewParent parent = view.getParent();
        // Climbs the parents until a SwipeRefreshLayout; if none encloses the view, parent turns
        // null and the loop throws.
        while (!(parent instanceof SwipeRefreshLayout)) {
            parent = parent.getParent();
        }
        return (SwipeRefreshLayout) parent;
    }

    /** What the open browser shows for the setting behind a toggle row, where it shows it. */
    private void assertBrowserFollows(int row, boolean on) {
        // Names the row and the expected state, so a failed assertion shows which row broke.
        String message = browser.getResources().getResourceEntryName(row) + " " + on;
        switch (row) {
            case R.id.lm:
                assertEquals(message, on, webView.getSettings().getJavaScriptEnabled());
                break;
            case R.id.lx:
                assertEquals(message, on, webView.getSettings().getSaveFormData());
                break;
            case R.id.l2:
                assertEquals(message, on, CookieManager.getInstance().acceptCookie());
                break;
            case R.id.l5:
                // Auto-hide (256): the page reaches the bottom edge instead of stopping above the
                // bottom bar.
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)
                        ((ViewGroup) browser.findViewById(R.id.cc)).getChildAt(0).getLayoutParams();
                // A zero bottom margin counts as on; any other margin counts as off.
                assertEquals(message, on, params.bottomMargin == 0);
                break;
            case R.id.m0:
                // Slide back (263): the edge views.
                assertEquals(message, on ? View.VISIBLE : View.GONE, browser.findViewById(R.id.p2).getVisibility());
                assertEquals(message, on ? View.VISIBLE : View.GONE, browser.findViewById(R.id.p3).getVisibility());
                break;
            case R.id.lj:
                // Force zoom (265): the viewport script runs, or is undone, in the page.
                String script = shadowOf(webView).getLastEvaluatedJavascript();
                // Off must leave the restore call as the last script, on must leave any other
                // script, and some script must have run in both cases.
                assertEquals(message, !on, "removeViewPort(false);".equals(script));
                assertNotNull(message, script);
                break;
            case R.id.ls:
                // Pull to refresh (272).
                assertEquals(message, on, swipeRefresh(webView).isEnabled());
                break;
            // The other rows show nothing that is read here and are checked only through their
            // stored values.
            default:
                break;
        }
    }

    @Test
    public void eachToggleFlipsItsSettingAndTheOpenBrowserFollows() {
        SettingsActivity settings = openSettings();
        // All twelve rows mapped in stored().
        List<Integer> rows = Arrays.asList(R.id.lm, R.id.lp, R.id.l5, R.id.m0, R.id.lj, R.id.ls, R.id.lv,
                R.id.lx, R.id.l2, R.id.ly, R.id.l_, R.id.l9);
        for (int row : rows) {
            String name = browser.getResources().getResourceEntryName(row);
            ToggleButton toggle = toggle(settings, row);
            boolean before = stored(row);
            // Before any click the toggle must show the stored value.
            assertEquals(name, before, toggle.isChecked());
            // Two clicks per row, first to the opposite value and then back: from false, on is
            // true and then false, so every row ends where it started.
            for (boolean on : new boolean[]{!before, before}) {
                click(settings.findViewById(row));
                assertEquals(name, on, toggle.isChecked());
                assertEquals(name, on, stored(row));
                assertBrowserFollows(row, on);
            }
        }
    }

    @Test
    public void searchEngineAndFontSizePickersSaveTheChoice() {
        SettingsActivity settings = openSettings();

        click(settings.findViewById(R.id.lz));
        MaterialDialog engines = dialog();
        List<SearchEngine> all = DataManager.getInstance().getSearchEngine().getSearchEngines();
        // The last engine is picked and must differ from the current one, so a save is seen as a
        // change; list position size - 1 must hold that same engine.
        String chosen = all.get(all.size() - 1).getName();
        assertNotEquals(chosen, ui.getSearchEngineName());
        click(row((RecyclerView) engines.getCustomView().findViewById(android.R.id.list), all.size() - 1));
        assertEquals(chosen, ui.getSearchEngineName());
        assertEquals(chosen, rowValue(settings, R.id.lz));
        // Picking an entry also closes the picker.
        assertFalse(engines.isShowing());

        String[] sizes = settings.getResources().getStringArray(R.array.a);
        int[] zooms = settings.getResources().getIntArray(com.vs.browser.core.R.array.font_size_value_array);
        // The font size is an index into both arrays: it starts at 2, and picking row 4 stores 4,
        // shows sizes[4] on the row and sets the page text zoom to zooms[4].
        assertEquals(sizes[2], rowValue(settings, R.id.li));
        click(settings.findViewById(R.id.li));
        click(row(dialog().getRecyclerView(), 4));
        assertEquals(4, web.getFontSize());
        assertEquals(sizes[4], rowValue(settings, R.id.li));
        assertEquals(zooms[4], webView.getSettings().getTextZoom());
    }

    @Test
    public void clearDataWithHistoryAndCookiesEmptiesHistoryAndReloadsTheTab() {
        // The core database, not the dataprovider DataManager the fields use.
        com.vs.browser.core.db.DataManager db = com.vs.browser.core.db.DataManager.getInstance();
        db.recordVisit("Page", PAGE);
        assertEquals(1, db.getAllHistory().size());
        // A cookie is set so that its removal can be checked after the clear.
        CookieManager.getInstance().setCookie(PAGE, "session=1");
        SettingsActivity settings = openSettings();

        click(settings.findViewById(R.id.l8));
        MaterialDialog dialog = dialog();
        // The last choice (history and cache at first) is preselected.
        assertEquals(Arrays.asList(0, 1), Arrays.asList(dialog.getSelectedIndices()));
        // Index 0 empties history and the pair also clears the cookie and reloads the tab once;
        // the second run below, with 0 alone, leaves the reload count at 1, so the reload needs
        // index 3.
        dialog.setSelectedIndices(new Integer[]{0, 3});
        click(dialog.getActionButton(DialogAction.POSITIVE));

        assertTrue(db.getAllHistory().isEmpty());
        assertNull(CookieManager.getInstance().getCookie(PAGE));
        assertEquals(1, shadowOf(webView).getReloadInvocations());
        // The choice is saved and, as the second run checks, preselected the next time.
        assertEquals(Arrays.asList(0, 3), Arrays.asList(ui.getClearDataSelection()));

        // History alone clears it without reloading the page.
        db.recordVisit("Page", PAGE);
        click(settings.findViewById(R.id.l8));
        dialog = dialog();
        assertEquals(Arrays.asList(0, 3), Arrays.asList(dialog.getSelectedIndices()));
        dialog.setSelectedIndices(new Integer[]{0});
        click(dialog.getActionButton(DialogAction.POSITIVE));
        assertTrue(db.getAllHistory().isEmpty());
        assertEquals(1, shadowOf(webView).getReloadInvocations());
    }

    @Test
    public void restoreDefaultsResetsTheSettingsAndTheirRows() {
        SettingsActivity settings = openSettings();
        // Each click flips one toggle from its starting value, and the asserts below pin the
        // resulting state of two of them.
        click(settings.findViewById(R.id.l_));
        click(settings.findViewById(R.id.lm));
        click(settings.findViewById(R.id.l5));
        // Set straight in the stores, not through the rows, so the reset has to refresh these rows
        // from the stored values too.
        web.setFontSize(0);
        ui.setSearchEngineName("Other");
        assertTrue(web.isDoNotTrack());
        assertFalse(web.isJavaScriptEnabled());

        click(settings.findViewById(R.id.lu));
        // Nothing is reset until the confirmation dialog's positive button is pressed.
        click(dialog().getActionButton(DialogAction.POSITIVE));

        assertFalse(web.isDoNotTrack());
        assertFalse(toggle(settings, R.id.l_).isChecked());
        assertTrue(web.isJavaScriptEnabled());
        assertTrue(toggle(settings, R.id.lm).isChecked());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertTrue(ui.isAutoHideToolbar());
        assertTrue(toggle(settings, R.id.l5).isChecked());
        // The default font index is 2, the same index the picker test starts from.
        assertEquals(2, web.getFontSize());
        assertEquals(settings.getResources().getStringArray(R.array.a)[2], rowValue(settings, R.id.li));
        // The default engine name is only required to differ from the one set above and to match
        // what its row shows.
        assertNotEquals("Other", ui.getSearchEngineName());
        assertEquals(ui.getSearchEngineName(), rowValue(settings, R.id.lz));
    }
}
