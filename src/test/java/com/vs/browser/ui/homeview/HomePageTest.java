/*
 * Robolectric tests of the browser's home page as the launcher starts it. They cover the seeded
 * speed-dial tiles, the long-press edit mode with delete badges and an edit screen, that screen's
 * checks and colour picker, and the most-visited grid built from history. The activity is launched
 * visible, and its window is measured and laid out at a fixed 480 by 1600, so the grids bind rows
 * that can be found by adapter position. URL intents the browser sends itself are taken from its
 * shadow and handed back through the controller's newIntent. Some tests destroy the activity and
 * launch it again to check what the database keeps across starts.
 */
package com.vs.browser.ui.homeview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.litepure.browser.gp.R;
import com.vs.browser.BrowserActivity;
import com.vs.browser.bookmark.bookmarkhistory.BookmarkHistoryActivity;
import com.vs.browser.core.CoreManager;
import com.vs.browser.core.impl.tab.Tab;
import com.vs.browser.database.Website;
import com.vs.browser.dataprovider.DataManager;
import com.vs.browser.ui.homeview.website.WebsiteEditActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The home page of the browser as the launcher starts it: the speed-dial tiles, their edit mode and
 * edit screen, and the most-visited grid.
 */
@RunWith(RobolectricTestRunner.class)
public class HomePageTest {

    /**
     * Ten tiles in display order: the nine sites at indices 0 to 8, then the add tile at index 9.
     */
    private static final List<String> SEEDED = Arrays.asList("Google", "YouTube", "Facebook", "Wikipedia",
            "Amazon", "Twitter", "Yahoo", "Instagram", "Reddit", "Add");

    /**
     * The controller is kept so tests can deliver new intents and drive the lifecycle, such as
     * destroying and relaunching.
     */
    private ActivityController<BrowserActivity> controller;
    private BrowserActivity browser;

    private void launch() {
        controller = Robolectric.buildActivity(BrowserActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().visible();
        browser = controller.get();
        layout();
    }

    /** Runs posted work and lays the window out, so the grids make their rows. */
    private void layout() {
        // The first idle applies any posted adapter updates before measuring, and the second runs
        // the work that layout posts.
        ShadowLooper.idleMainLooper();
        View root = browser.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 1600);
        ShadowLooper.idleMainLooper();
    }

    private RecyclerView websiteGrid() {
        RecyclerView grid = browser.findViewById(R.id.website_view);
        // Fails early when the home page is hidden, for instance behind a loaded page, instead of
        // reading rows that are out of date.
        assertTrue("home page not shown", grid.isShown());
        return grid;
    }

    private static List<String> titles(List<Website> websites) {
        List<String> titles = new ArrayList<>();
        for (Website website : websites) {
            titles.add(website.getTitle());
        }
        return titles;
    }

    /** The titles the grid's rows show, in order. */
    private List<String> shownTitles() {
        // Laying out first makes the titles reflect the latest adapter data.
        layout();
        RecyclerView grid = websiteGrid();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            titles.add(((TextView) tile(i).findViewById(R.id.title)).getText().toString());
        }
        return titles;
    }

    private View tile(int position) {
        // Rows not laid out have no holder, so the assertion names the missing position instead of
        // letting a null fail further on.
        RecyclerView.ViewHolder holder = websiteGrid().findViewHolderForAdapterPosition(position);
        assertNotNull("no row at " + position, holder);
        return holder.itemView;
    }

    private static List<Website> storedWebsites() {
        return DataManager.getInstance().getDatabaseManager().getWebsites();
    }

    private Tab currentTab() {
        return CoreManager.getInstance().getTabModelSelector().getCurrentTab();
    }

    /** Hands the URL intent the app sent itself (LinkOpener) to the running browser, as singleTask does. */
    private void followOpenUrl(String expectedUrl) {
        Intent intent = shadowOf(browser).getNextStartedActivity();
        assertNotNull("nothing was opened", intent);
        assertEquals(BrowserActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(Uri.parse(expectedUrl), intent.getData());
        // Delivering the intent to the running activity makes the URL load in the existing tab,
        // which the caller's tab checks rely on.
        controller.newIntent(intent);
        ShadowLooper.idleMainLooper();
    }

    private static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // Polls every 20 ms for up to 10 seconds and runs the main looper each turn so callbacks
        // posted there can make the condition true; the condition is tested before the deadline,
        // so one that holds at expiry still passes.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void homePageShowsSeededTilesAndTapOpensTileInCurrentTab() {
        launch();
        assertEquals(SEEDED, shownTitles());
        assertEquals(SEEDED, titles(storedWebsites()));
        Tab tab = currentTab();

        tile(1).performClick();
        followOpenUrl("https://m.youtube.com/");

        // The tile opens in the tab already shown: still one tab, and the same one.
        assertEquals(1, CoreManager.getInstance().getTabModelSelector().getCurrentModel().getCount());
        assertEquals(tab, currentTab());
        assertEquals("https://m.youtube.com/", shadowOf((WebView) tab.getSecondaryView()).getLastLoadedUrl());

        // A second start finds the tiles in the database and seeds nothing more.
        controller.pause().stop().destroy();
        launch();
        assertEquals(SEEDED, shownTitles());
        // The count check guards against a second round of seeding on top of the stored tiles.
        assertEquals(SEEDED.size(), storedWebsites().size());

        // The add tile opens the bookmarks (where sites are added to speed dial) and loads no page.
        tile(9).performClick();
        Intent intent = shadowOf(browser).getNextStartedActivity();
        assertEquals(BookmarkHistoryActivity.class.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void editModeDeletesTileEditsOneAndGridReloadsOn514() {
        launch();
        ViewStub panelStub = browser.findViewById(R.id.e8);
        ViewGroup overlayParent = (ViewGroup) panelStub.getParent();
        // The stub's index is saved before inflation, because inflating replaces the stub with the
        // new view at that same index in the same parent.
        int panelIndex = overlayParent.indexOfChild(panelStub);

        assertTrue(tile(0).performLongClick());
        layout();
        // Edit mode: the "done" panel is up, delete badges show on the sites but not on the add tile.
        TextView panel = (TextView) overlayParent.getChildAt(panelIndex);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(browser.getString(R.string.home_edit_done), panel.getText().toString());
        for (int i = 0; i < SEEDED.size(); i++) {
            // The nine site tiles show a badge and the add tile at index 9 does not.
            assertEquals("badge " + i, i < 9 ? View.VISIBLE : View.GONE, tile(i).findViewById(R.id.delete).getVisibility());
        }

        // Deleting the third tile removes it from the grid and the database, and the stored sort
        // values are renumbered without a gap: the former fourth tile now has sort 3, the last has
        // 9.
        tile(2).findViewById(R.id.delete).performClick();
        List<String> expected = new ArrayList<>(SEEDED);
        expected.remove("Facebook");
        assertEquals(expected, shownTitles());
        List<Website> stored = storedWebsites();
        assertEquals(expected, titles(stored));
        for (int i = 0; i < stored.size(); i++) {
            assertEquals(i + 1, stored.get(i).getSort().intValue());
        }

        // In edit mode a tap opens the edit screen instead of the site.
        tile(1).performClick();
        Intent intent = shadowOf(browser).getNextStartedActivity();
        assertEquals(WebsiteEditActivity.class.getName(), intent.getComponent().getClassName());
        // The edit intent carries the tile's URL as the url extra, and the edit screen is built
        // from that intent.
        assertEquals("https://m.youtube.com/", intent.getStringExtra("url"));
        WebsiteEditActivity edit = Robolectric.buildActivity(WebsiteEditActivity.class, intent).setup().visible().get();
        EditText name = edit.findViewById(R.id.edittext_name);
        assertEquals("YouTube", name.getText().toString());
        name.setText("Tube");
        edit.findViewById(R.id.done).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(edit.isFinishing());

        // The edit posted 514: the grid shows the new name.
        expected.set(1, "Tube");
        assertEquals(expected, shownTitles());
        assertEquals(expected, titles(storedWebsites()));

        // "Done" leaves edit mode: taps open sites again.
        panel.performClick();
        layout();
        assertEquals(View.GONE, tile(0).findViewById(R.id.delete).getVisibility());
        tile(1).performClick();
        followOpenUrl("https://m.youtube.com/");
    }

    @Test
    public void websiteEditRefusesEmptyNameAndInvalidColourAndSavesPickedColour() {
        launch();
        Website google = storedWebsites().get(0);
        // The colour is passed as "#GG0000", which is not valid hex, and the screen shows it
        // unchanged.
        WebsiteEditActivity.startActivity(browser, google.getId(), google.getTitle(), google.getUrl(), "#GG0000",
                google.getIconUrl());
        WebsiteEditActivity edit = Robolectric.buildActivity(WebsiteEditActivity.class,
                shadowOf(browser).getNextStartedActivity()).setup().visible().get();
        EditText name = edit.findViewById(R.id.edittext_name);
        TextView colour = edit.findViewById(R.id.edittext_color);
        View done = edit.findViewById(R.id.done);
        assertEquals("#GG0000", colour.getText().toString());

        // A name of only spaces counts as empty: an error is shown and the screen stays open.
        name.setText("   ");
        done.performClick();
        assertEquals(edit.getString(R.string.hint_bookmark_title_empty), String.valueOf(name.getError()));
        assertFalse(edit.isFinishing());

        name.setText("Search");
        done.performClick();
        // With a valid name, the bad colour alone still blocks the save, and the stored title is
        // untouched.
        assertEquals(edit.getString(R.string.hint_invalid_color), String.valueOf(colour.getError()));
        assertFalse(edit.isFinishing());
        assertEquals("Google", storedWebsites().get(0).getTitle());

        // The colour picker writes the picked colour as #RRGGBB.
        colour.performClick();
        ShadowLooper.idleMainLooper();
        DialogFragment picker = (DialogFragment) edit.getFragmentManager().findFragmentByTag("color-picker-dialog");
        AlertDialog dialog = (AlertDialog) picker.getDialog();
        EditText hex = dialog.findViewById(com.jaredrummler.android.colorpicker.R.id.cpv_hex);
        // The hex field takes focus before its text is set, as it would when typed, and the hex is
        // entered without the leading #.
        hex.requestFocus();
        hex.setText("336699");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("#336699", colour.getText().toString());

        done.performClick();
        assertTrue(edit.isFinishing());
        // The saved row has the new title and colour, while the URL is the one passed in.
        Website saved = storedWebsites().get(0);
        assertEquals("Search", saved.getTitle());
        assertEquals("https://www.google.com/", saved.getUrl());
        assertEquals("#336699", saved.getBgColor());
    }

    @Test
    public void mostVisitedListsRecentHistoryAndClearingEmptiesIt() throws InterruptedException {
        launch();
        Tab tab = currentTab();
        final com.vs.browser.core.db.DataManager history = com.vs.browser.core.db.DataManager.getInstance();
        for (int i = 1; i <= 7; i++) {
            String url = "https://site" + i + ".example.com/";
            // Each visit is driven through the page's client callbacks (start, title, finish),
            // then history is polled until it holds i entries so each visit is stored before the
            // next begins.
            tab.loadUrl(url);
            WebView webView = (WebView) tab.getSecondaryView();
            shadowOf(webView).getWebViewClient().onPageStarted(webView, url, null);
            shadowOf(webView).getWebChromeClient().onReceivedTitle(webView, "Site " + i);
            shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
            final int visits = i;
            waitFor("visit " + i, () -> history.getAllHistory().size() == visits);
            // The short sleep keeps each visit's time apart from the next, so newest-first order
            // is unambiguous.
            Thread.sleep(5);
        }

        // The home page of the next start lists the six newest visits, newest first.
        controller.pause().stop().destroy();
        launch();
        View clear = browser.findViewById(R.id.delete_most_visit);
        // The grid is found from the clear button by going up two parents, so only the list in
        // that section is read.
        RecyclerView grid = ((View) clear.getParent().getParent()).findViewById(android.R.id.list);
        assertTrue(grid.isShown());
        // Seven visits but six rows: the oldest, Site 1, is left out.
        assertEquals(Arrays.asList("Site 7", "Site 6", "Site 5", "Site 4", "Site 3", "Site 2"), rowTitles(grid));

        // "Cancel" keeps everything; "OK" clears the history and empties the grid.
        clear.performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Cancel keeps all six rows and all seven history entries.
        assertEquals(6, grid.getAdapter().getItemCount());
        assertEquals(7, history.getAllHistory().size());

        clear.performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // After OK, a layout pass is needed so the grid's laid-out children also drop to zero.
        layout();
        assertEquals(0, grid.getAdapter().getItemCount());
        assertEquals(0, grid.getChildCount());
        assertTrue(history.getAllHistory().isEmpty());
    }

    /**
     * Like shownTitles but for any grid; it lays out first and reads each bound row's title by
     * adapter position.
     */
    private List<String> rowTitles(RecyclerView grid) {
        layout();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            titles.add(((TextView) grid.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.title)).getText().toString());
        }
        return titles;
    }
}
