/*
 * Checks the data that the app's own start leaves behind, and the jobs that run on it. The areas
 * covered are search history, speed-dial websites in the home grid, themes seeded from an asset
 * file, page visits and bookmark folders, and the first-launch/version record. Each test reaches
 * the stores through the DataManager singleton of this package or through the separate database
 * and core.db DataManager classes. Where a test checks persistence, it builds a second instance
 * over the same storage and reads back the way a later start would.
 */
package com.vs.browser.dataprovider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.litepure.browser.gp.R;
import com.vs.browser.BrowserActivity;
import com.vs.browser.bookmark.bookmarkhistory.BookmarkHelper;
import com.vs.browser.core.db.Bookmark;
import com.vs.browser.database.SearchHistory;
import com.vs.browser.database.ThemeInfo;
import com.vs.browser.database.Website;
import com.vs.browser.dataprovider.settings.UiSettings;
import com.vs.browser.dataprovider.settings.UiSettingsImpl;
import com.vs.browser.dataprovider.theme.ThemeStore;
import com.vs.browser.dataprovider.theme.ThemeStoreImpl;
import com.vs.browser.ui.homeview.website.WebsiteAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The data the app sets up at its start (BrowserApplication, named in the manifest, runs before every test) and the
 * jobs that run on it.
 */
@RunWith(RobolectricTestRunner.class)
public class DataManagerTest {

    /**
     * The application Robolectric created for this test; BrowserApplication's start has already
     * run on it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void searchHistoryIsKeptOncePerKeywordNewestFirstAndCleared() throws Exception {
        // Fully qualified because this package has its own DataManager; getDatabaseManager hands
        // out the database-level one that stores search history.
        com.vs.browser.database.DataManager db = DataManager.getInstance().getDatabaseManager();
        assertTrue(db.getSearchHistories().isEmpty());
        // Trace: adding cats, dogs, cats must leave two rows with cats first, so a repeated
        // keyword is kept once and moved to the front.
        for (String keyword : new String[]{"cats", "dogs", "cats"}) {
            db.addSearchHistory(keyword);
            // Spaces the writes apart so their times differ and the newest-first order is not
            // decided by a tie.
            Thread.sleep(3);
        }
        List<String> keywords = new ArrayList<>();
        for (SearchHistory history : db.getSearchHistories()) {
            keywords.add(history.getKeyword());
        }
        assertEquals(List.of("cats", "dogs"), keywords);

        // clear history on exit (BrowserActivity) clears the search history
        db.clearSearchHistory();
        assertTrue(db.getSearchHistories().isEmpty());
    }

    @Test
    public void websiteAddedToSpeedDialIsShownResortedAndDeleted() {
        // A launcher intent makes the activity open its home view, which holds the speed-dial
        // grid.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class, intent).setup().visible().get();
        // Runs the work posted during start so the adapter already holds the stored tiles before
        // they are counted.
        ShadowLooper.idleMainLooper();
        RecyclerView grid = activity.findViewById(R.id.website_view);
        WebsiteAdapter adapter = (WebsiteAdapter) grid.getAdapter();
        // Counts the tiles already shown, the add tile included, so the three new sites can be
        // checked as before + 3.
        int before = adapter.getData().size();
        for (String name : new String[]{"One", "Two", "Three"}) {
            BookmarkHelper.addWebsite(activity, name, "http://" + name.toLowerCase() + ".example/");
        }
        // The sites are added through BookmarkHelper; idling lets the grid's refresh reach the
        // adapter.
        ShadowLooper.idleMainLooper();
        assertTrue(DataManager.getInstance().getPlatformInfo().isWebsiteExist("http://two.example/"));
        List<String> shown = titles(adapter.getData());
        assertEquals(before + 3, shown.size());
        // Sites appear in the order they were added.
        assertTrue(shown.indexOf("One") < shown.indexOf("Two") && shown.indexOf("Two") < shown.indexOf("Three"));
        // New sites go before the add tile, which stays last.
        assertEquals(activity.getString(R.string.home_add_website), shown.get(shown.size() - 1));

        // a long press enters edit mode; the delete badge of "One" removes it and the tiles are numbered anew
        grid.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        // Without a measured and laid-out grid no view holders exist, and
        // findViewHolderForAdapterPosition would return null.
        grid.layout(0, 0, 720, 1280);
        View tile = grid.findViewHolderForAdapterPosition(shown.indexOf("One")).itemView;
        // The long press must come first: the delete badge is only visible in edit mode.
        tile.performLongClick();
        View delete = tile.findViewById(R.id.delete);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        ShadowLooper.idleMainLooper();

        // read back as the next start does, through a new session
        List<Website> saved = new com.vs.browser.database.DataManager(app).getWebsites();
        assertFalse(DataManager.getInstance().getPlatformInfo().isWebsiteExist("http://one.example/"));
        // The expected list is the shown list minus "One", in the same order, with the add tile
        // still last.
        shown.remove("One");
        assertEquals(shown, titles(saved));
        assertEquals(shown, titles(adapter.getData()));
        // Every stored row, the add tile included, carries sort i + 1 after the delete, so the
        // numbers run 1, 2, 3, … with no gap where "One" was.
        for (int i = 0; i < saved.size(); i++) {
            assertEquals(i + 1, saved.get(i).getSort().intValue());
        }
    }

    @Test
    public void themesAreSeededFromThemeDatAndTheCurrentOneIsFoundByItsSettingsName() throws Exception {
        List<String> assetNames = new ArrayList<>();
        // Reads the asset itself so the expected names come from the same file the app seeds from.
        try (InputStream in = app.getAssets().open("theme/theme.dat")) {
            String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            for (ThemeInfo info : JSON.parseArray(text, ThemeInfo.class)) {
                assetNames.add(info.getName());
            }
        }
        // At least two themes are needed so that assetNames.get(1) exists and can be told apart
        // from the default.
        assertTrue(assetNames.size() > 1);
        DataManager hub = DataManager.getInstance();
        // Both the theme store and the database must hold the asset's list in the asset's order.
        assertEquals(assetNames, names(hub.getThemeStore().getThemes()));
        assertEquals(assetNames, names(hub.getDatabaseManager().getThemes()));

        String name = assetNames.get(1);
        // Only the name is stored in the settings; getCurrentTheme resolves it against the list.
        hub.getSettings().setTheme(name);
        ThemeInfo current = hub.getThemeStore().getCurrentTheme();
        assertEquals(name, current.getName());
        assertFalse(current.isDefault());

        // A name that matches no theme resolves to the default theme instead of failing.
        hub.getSettings().setTheme("no such theme");
        assertTrue(hub.getThemeStore().getCurrentTheme().isDefault());

        // the next start reads the stored list and does not seed it again
        ThemeStore again = new ThemeStoreImpl(app, hub.getDatabaseManager());
        assertEquals(assetNames, names(again.getThemes()));
        assertEquals(assetNames, names(hub.getDatabaseManager().getThemes()));
    }

    @Test
    public void visitIsRecordedAsHistoryAndABookmarkIsSavedIntoAFolderThenDeleted() throws Exception {
        // A different singleton from the one above; it holds visits and bookmarks.
        com.vs.browser.core.db.DataManager db = com.vs.browser.core.db.DataManager.getInstance();
        // what HistoryRecordTask does when a page has finished
        for (String url : new String[]{"http://a.example/", "http://cats.example/", "http://a.example/"}) {
            // Trace: three visits with a.example twice give two history rows, a.example first with
            // 2 visits.
            db.recordVisit("Page " + url, url);
            Thread.sleep(3);
        }
        ArrayList<Bookmark> history = db.getAllHistory();
        assertEquals(2, history.size());
        assertEquals("http://a.example/", history.get(0).getUrl());
        assertEquals(2, history.get(0).getVisits().intValue());
        assertEquals("http://cats.example/", history.get(1).getUrl());
        // Parent id 0 is the top level, which has no bookmarks yet.
        assertTrue(db.getChildBookmarks(0).isEmpty());

        // a folder as AddBookmarkFolderActivity makes it, and a bookmark saved into it
        long time = System.currentTimeMillis();
        // insertBookmark returns the new row's id, which serves as the parent id of the bookmark
        // saved next.
        long folderId = db.insertBookmark(new Bookmark(null, "Pets", "", 1, time, time, true, null,
                0L, null, 1, 0, "", "", 0));
        BookmarkHelper.saveBookmarkToFolder(app, -1, "Cats", "http://cats.example/", null, folderId);
        List<Bookmark> inFolder = db.getChildBookmarks(folderId);
        assertEquals(1, inFolder.size());
        assertEquals("Cats", inFolder.get(0).getTitle());
        assertTrue(db.isBookmarkedInParent("http://cats.example/", folderId));
        // The top level now holds exactly the folder, not the bookmark inside it.
        assertEquals(1, db.getChildBookmarks(0).size());
        // Saving a bookmark adds no history row.
        assertEquals(2, db.getAllHistory().size());

        // clearing the history leaves the bookmark of a visited page
        db.clearHistory();
        assertTrue(db.getAllHistory().isEmpty());
        assertTrue(db.isBookmarked("http://cats.example/"));

        // deleting the folder (the bookmark list's menu) takes its bookmark with it
        db.removeBookmark(db.getBookmark(folderId));
        assertNull(db.getBookmark(inFolder.get(0).getId()));
        assertFalse(db.isBookmarked("http://cats.example/"));
        assertTrue(db.getChildBookmarks(0).isEmpty());
    }

    @Test
    public void secondStartWithTheSameVersionIsANormalStartAndAHigherVersionAnUpgrade() {
        // the app's own start (BrowserApplication) was the first launch
        assertTrue(DataManager.getInstance().getSettings().isFirstLaunch());
        // A second settings object sees the version stored by the first, so it is a normal start.
        assertFalse(new UiSettingsImpl(app).isFirstLaunch());

        // Raises the installed package's versionCode to 7, as an update would.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 7;
        UiSettings upgraded = new UiSettingsImpl(app);
        // An upgrade is not a first launch, but it stores the new version, as the next check reads
        // from the "uisettings" preferences.
        assertFalse(upgraded.isFirstLaunch());
        assertEquals(7, app.getSharedPreferences("uisettings", Context.MODE_PRIVATE).getInt("last_version_code", -1));
        // A further start with version 7 is again a normal start.
        assertFalse(new UiSettingsImpl(app).isFirstLaunch());
    }

    private static List<String> names(List<ThemeInfo> themes) {
        List<String> names = new ArrayList<>();
        for (ThemeInfo info : themes) {
            names.add(info.getName());
        }
        return names;
    }

    private static List<String> titles(List<Website> websites) {
        List<String> titles = new ArrayList<>();
        for (Website website : websites) {
            titles.add(website.getTitle());
        }
        return titles;
    }
}
