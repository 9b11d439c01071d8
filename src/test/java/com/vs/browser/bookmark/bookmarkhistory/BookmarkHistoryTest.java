/*
 * Works the bookmark and history screens the way the system would. When an activity calls
 * startActivity or startActivityForResult, the intent is taken from its Robolectric shadow and
 * used to build the next activity. A finished activity's result is handed back with receiveResult.
 * Data is seeded and read straight through the core DataManager: tree gives the stored bookmark
 * hierarchy and shownBookmarks gives what the rows show, so a test can compare storage with the
 * screen. Each UI step is followed by idling the main looper; only the history page, which is
 * filled from another thread, is polled in real time.
 */
package com.vs.browser.bookmark.bookmarkhistory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.litepure.browser.gp.R;
import com.vs.browser.BrowserActivity;
import com.vs.browser.bookmark.addbookmark.EditBookmarkActivity;
import com.vs.browser.bookmark.addbookmark.EditBookmarkFolderActivity;
import com.vs.browser.bookmark.bookmarkhistory.bookmark.BookmarkNode;
import com.vs.browser.bookmark.bookmarkhistory.bookmark.FragmentBookmark;
import com.vs.browser.bookmark.bookmarkhistory.bookmark.choosefolder.AddBookmarkFolderActivity;
import com.vs.browser.bookmark.bookmarkhistory.bookmark.choosefolder.ChooseBookmarkFolderActivity;
import com.vs.browser.bookmark.bookmarkhistory.history.FragmentHistory;
import com.vs.browser.bookmark.bookmarkhistory.history.HistoryItem;
import com.vs.browser.bookmark.bookmarkhistory.history.HistorySection;
import com.vs.browser.core.CoreManager;
import com.vs.browser.core.db.Bookmark;
import com.vs.browser.core.db.DataManager;
import com.vs.browser.database.Website;
import com.vs.browser.ui.homeview.website.WebsiteView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * The bookmark and history screens, reached from the browser's main menu ("bookmarks/history",
 * "add bookmark") or BookmarkHelper's start call, driven through their buttons, menus and results.
 */
@RunWith(RobolectricTestRunner.class)
public class BookmarkHistoryTest {

    /**
     * Quick-add stores these, and expected rows are built from them as "title|url".
     */
    private static final String PAGE_URL = "https://example.com/article";
    private static final String PAGE_TITLE = "An article";

    /** The browser showing PAGE_URL, with the title its page reported. */
    private static BrowserActivity launchBrowser() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(PAGE_URL));
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        WebView webView = (WebView) CoreManager.getInstance().getTabModelSelector().getCurrentTab().getSecondaryView();
        // The title arrives through the WebView's chrome client before anything is bookmarked, so
        // the saved entry carries PAGE_TITLE rather than an empty title.
        shadowOf(webView).getWebChromeClient().onReceivedTitle(webView, PAGE_TITLE);
        return browser;
    }

    private static void clickMainMenu(BrowserActivity browser, int itemId) {
        browser.findViewById(R.id.bottombar_menu).performClick();
        ShadowLooper.idleMainLooper();
        browser.findViewById(itemId).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static <T extends Activity> T start(Intent intent, Class<T> type) {
        assertNotNull("nothing was started", intent);
        // Checking the target class first makes a wrong screen fail with a clear name mismatch,
        // not a failed cast.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** Starts what the activity asked for with startActivity, as the system would. */
    private static <T extends Activity> T follow(Activity from, Class<T> type) {
        // Each call takes the next recorded intent from the shadow's queue, so consecutive follows
        // see the starts in the order they happened.
        return start(shadowOf(from).getNextStartedActivity(), type);
    }

    /** The bookmark/history screen as BookmarkHelper.openBookmarkHistory starts it. */
    private static BookmarkHistoryActivity openScreen() {
        Application app = RuntimeEnvironment.getApplication();
        // The screen is started from the application context, the same way a caller outside any
        // activity would start it.
        BookmarkHelper.openBookmarkHistory(app);
        return start(shadowOf(app).getNextStartedActivity(), BookmarkHistoryActivity.class);
    }

    private static IntentForResult requestFrom(Activity from, int requestCode) {
        // This queue also gives up its entries one at a time. The request code is checked so that
        // the result goes back under the code the caller will look for.
        IntentForResult request = shadowOf(from).getNextStartedActivityForResult();
        assertNotNull("nothing was started for a result", request);
        assertEquals(requestCode, request.requestCode);
        return request;
    }

    /** Hands the finished activity's result back to its caller. */
    private static void returnResult(Activity caller, IntentForResult request, Activity callee) {
        // The callee must have finished. Its result code and intent are whatever it set before
        // finishing.
        assertTrue(callee.isFinishing());
        shadowOf(caller).receiveResult(request.intent, shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
        ShadowLooper.idleMainLooper();
    }

    private static <T extends Fragment> T page(BookmarkHistoryActivity screen, Class<T> type) {
        // Returns the first fragment of the requested type, or fails with an AssertionError when
        // the pager has not created it.
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static RecyclerView list(Fragment page) {
        return (RecyclerView) page.getView().findViewById(android.R.id.list);
    }

    private static View row(RecyclerView list, int position) {
        // Idles first so pending adapter changes reach the list. findViewHolderForAdapterPosition
        // gives null for a position with no laid-out row.
        ShadowLooper.idleMainLooper();
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position + " is not shown", holder);
        return holder.itemView;
    }

    private static View bookmarkRow(BookmarkHistoryActivity screen, int position) {
        return row(list(page(screen, FragmentBookmark.class)), position);
    }

    /** The rows the bookmark page shows: "title|url" for bookmarks, "[name]" for folders. */
    private static List<String> shownBookmarks(BookmarkHistoryActivity screen) {
        List<String> rows = new ArrayList<>();
        // The count comes from the adapter's data, not from child views, so every stored row must
        // be laid out for row() to find it.
        int count = ((BaseQuickAdapter) list(page(screen, FragmentBookmark.class)).getAdapter()).getData().size();
        for (int i = 0; i < count; i++) {
            View row = bookmarkRow(screen, i);
            TextView folder = (TextView) row.findViewById(R.id.folder_title);
            // A row counts as a folder when its folder_title is visible. For example, a folder
            // named Work reads "[Work]".
            rows.add(folder.getVisibility() == View.VISIBLE ? "[" + folder.getText() + "]"
                    : ((TextView) row.findViewById(R.id.title)).getText() + "|" + ((TextView) row.findViewById(R.id.url)).getText());
        }
        return rows;
    }

    private static View bottomButton(BookmarkHistoryActivity screen, int layoutId, int buttonId) {
        // Scoped to one bar because the same button id also appears elsewhere; R.id.edit is also
        // on each bookmark row.
        return screen.findViewById(layoutId).findViewById(buttonId);
    }

    private static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Clicks the item with the given id in the list popup menu shown last. */
    private static void clickPopupItem(int itemId) {
        assertTrue(latestPopup().isShowing());
        ListView menu = (ListView) latestPopup().getContentView();
        ListAdapter adapter = menu.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Matched by adapter item id rather than position, so the menu's order does not
            // matter. A fresh row view is made for the click.
            if (adapter.getItemId(i) == itemId) {
                menu.performItemClick(adapter.getView(i, null, menu), i, itemId);
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no such menu item");
    }

    /** Types the text, taps "done" and returns the edit box's error (null if none). */
    private static CharSequence typeAndConfirm(Activity activity, int editId, String text) {
        EditText edit = (EditText) activity.findViewById(editId);
        edit.setText(text);
        activity.findViewById(R.id.done).performClick();
        return edit.getError();
    }

    private static long insert(String title, String url, long folderId, int type, int sortId) {
        // The creation time and change time get the same value.
        long time = System.currentTimeMillis();
        // Argument order: title, url, folder id of the parent (0 is the root), type and sort
        // position. The tests store folders with type 1 and an empty url, and order siblings by
        // sortId. This call passes true where visit passes false; rows stored by visit show in
        // getAllHistory but not in tree(0).
        return DataManager.getInstance().insertBookmark(new Bookmark(null, title, url, 1, time, time, true, null,
                folderId, 0, type, sortId, "", "", 0));
    }

    private static void visit(String title, long date) {
        DataManager.getInstance().insertBookmark(new Bookmark(null, title, "https://" + title + ".example/", 1, date, date,
                false, null, 0L, 0, 0, 0, "", "", 0));
    }

    /** The stored bookmark tree below a folder, in the order the bookmark page lists it. */
    private static String tree(long folderId) {
        StringBuilder out = new StringBuilder();
        for (Bookmark b : DataManager.getInstance().getChildBookmarks(folderId)) {
            out.append(b.isBookmarkFolder() ? "[" + b.getTitle() + "]{" + tree(b.getId()) + "}" : b.getTitle() + "|" + b.getUrl()).append(' ');
        }
        return out.toString();
    }

    private static <T extends View> T find(View view, Class<T> type) {
        // Depth-first: the view itself is checked, then its children in order. Returns null when
        // nothing matches.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void quickAddSheetBookmarksTheCurrentPageOnce() {
        BrowserActivity browser = launchBrowser();

        // The menu item R.id.ip shows a dialog sheet, which holds the add-to-bookmark and
        // add-to-speed-dial actions.
        clickMainMenu(browser, R.id.ip);
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        sheet.findViewById(R.id.bookmark_addto_bookmark_layout).performClick();
        assertFalse("the sheet closes after the action", sheet.isShowing());

        clickMainMenu(browser, R.id.ir);
        // R.id.ir starts the bookmark/history screen with a plain startActivity, so follow finds
        // it.
        BookmarkHistoryActivity screen = follow(browser, BookmarkHistoryActivity.class);
        assertEquals(Arrays.asList(PAGE_TITLE + "|" + PAGE_URL), shownBookmarks(screen));

        clickMainMenu(browser, R.id.ip);
        ShadowDialog.getLatestDialog().findViewById(R.id.bookmark_addto_bookmark_layout).performClick();
        // A second add of the same URL is refused with a toast, and storage still holds one entry.
        assertEquals(browser.getString(R.string.hint_bookmark_url_exist), ShadowToast.getTextOfLatestToast());
        assertEquals(PAGE_TITLE + "|" + PAGE_URL + " ", tree(0));
    }

    @Test
    public void quickAddSheetAppendsASpeedDialTileOnce() {
        // Fully qualified because two DataManager classes are used here: this one stores
        // speed-dial websites, while the imported one stores bookmarks.
        com.vs.browser.database.DataManager sites = com.vs.browser.dataprovider.DataManager.getInstance().getDatabaseManager();
        // Stored before launch, with a position one past the current number of sites.
        sites.insertWebsite(new Website(null, "Tile", "https://tile.example/", "", sites.getWebsites().size() + 1,
                true, true, "#336699", 0, true, true, ""));
        BrowserActivity browser = launchBrowser();
        // Counted after launch, so the tile added below must be the only new site.
        int before = sites.getWebsites().size();

        clickMainMenu(browser, R.id.ip);
        ShadowDialog.getLatestDialog().findViewById(R.id.bookmark_addto_speeddial_layout).performClick();
        clickMainMenu(browser, R.id.ip);
        ShadowDialog.getLatestDialog().findViewById(R.id.bookmark_addto_speeddial_layout).performClick();
        assertEquals(browser.getString(R.string.hint_speeddial_url_exist), ShadowToast.getTextOfLatestToast());

        browser.findViewById(R.id.bottombar_home).performClick();
        ShadowLooper.idleMainLooper();
        // Searches the whole window for the home page's tile grid and reads its adapter data.
        List<Website> tiles = ((BaseQuickAdapter) find(browser.getWindow().getDecorView(), WebsiteView.class).getAdapter()).getData();
        assertEquals(before + 1, tiles.size());
        // The new tile is appended after the existing ones, at index before.
        assertEquals(PAGE_TITLE + "|" + PAGE_URL, tiles.get(before).getTitle() + "|" + tiles.get(before).getUrl());
    }

    @Test
    public void folderIsMadeFilledThroughTheChooserAndRenamed() {
        insert("Docs", "https://example.com/docs", 0, 0, 0);
        BookmarkHistoryActivity screen = openScreen();

        // New folder from the bottom bar; an empty name is refused, so is a taken one.
        bottomButton(screen, R.id.bookmark_normal_layout, R.id.left_button).performClick();
        IntentForResult request = requestFrom(screen, BookmarkHistoryActivity.REQUEST_ADD_BOOKMARK_FOLDER);
        AddBookmarkFolderActivity addFolder = start(request.intent, AddBookmarkFolderActivity.class);
        // An empty name sets an error on the field and keeps the activity open.
        assertNotNull(typeAndConfirm(addFolder, R.id.edittext_name, ""));
        assertFalse(addFolder.isFinishing());
        typeAndConfirm(addFolder, R.id.edittext_name, "Work");
        returnResult(screen, request, addFolder);
        // The new folder is expected above the older bookmark.
        assertEquals(Arrays.asList("[Work]", "Docs|https://example.com/docs"), shownBookmarks(screen));

        bottomButton(screen, R.id.bookmark_normal_layout, R.id.left_button).performClick();
        // The same bottom-bar button's request is expected under code 1.
        AddBookmarkFolderActivity again = start(requestFrom(screen, 1).intent, AddBookmarkFolderActivity.class);
        typeAndConfirm(again, R.id.edittext_name, "Work");
        assertEquals(again.getString(com.vs.browser.bookmark.R.string.hint_bookmark_folder_exist), ShadowToast.getTextOfLatestToast());
        assertFalse(again.isFinishing());

        // Move "Docs" into "Work": edit mode, the row's edit button, the editor's folder row, the chooser.
        bottomButton(screen, R.id.bookmark_normal_layout, R.id.edit).performClick();
        // Row 1 is Docs, because the folder takes row 0.
        bookmarkRow(screen, 1).findViewById(R.id.edit).performClick();
        EditBookmarkActivity editor = follow(screen, EditBookmarkActivity.class);
        editor.findViewById(R.id.new_folder_layout).performClick();
        // The editor's folder row asks for the chooser under request code 2.
        request = requestFrom(editor, 2);
        ChooseBookmarkFolderActivity chooser = start(request.intent, ChooseBookmarkFolderActivity.class);
        ListView folders = (ListView) chooser.findViewById(android.R.id.list);
        // The chooser lists the root folder followed by Work: two entries.
        assertEquals(2, folders.getAdapter().getCount());
        assertEquals(chooser.getString(R.string.bookmark_root_folder), ((BookmarkNode) folders.getAdapter().getItem(0)).getTitle());
        assertEquals("Work", ((BookmarkNode) folders.getAdapter().getItem(1)).getTitle());
        folders.performItemClick(folders.getAdapter().getView(1, null, folders), 1, 1);
        returnResult(editor, request, chooser);
        assertEquals(editor.getString(R.string.bookmark_folder_location) + "Work",
                ((TextView) editor.findViewById(R.id.bookmark_location_info)).getText().toString());
        assertNotNull(typeAndConfirm(editor, R.id.edittext_url, "not a url"));
        assertFalse(editor.isFinishing());
        typeAndConfirm(editor, R.id.edittext_url, "https://example.com/docs");
        // With a valid URL the editor finishes by itself; no result is handed back here. The idle
        // lets the screen reload.
        assertTrue(editor.isFinishing());
        ShadowLooper.idleMainLooper();
        // Docs has left the root list, so only the folder is shown.
        assertEquals(Arrays.asList("[Work]"), shownBookmarks(screen));
        bottomButton(screen, R.id.bookmark_edit_layout, R.id.cancel).performClick();
        // Leaving edit mode first makes a tap open the folder instead of checking its row.
        bookmarkRow(screen, 0).performClick();
        assertEquals(Arrays.asList("Docs|https://example.com/docs"), shownBookmarks(screen));
        // Back from inside the folder returns to the root list, where row 0 is Work.
        screen.onBackPressed();

        // Rename from the folder's long-press menu; a blank name is refused.
        bookmarkRow(screen, 0).performLongClick();
        clickPopupItem(R.id.bookmark_menu_edit);
        request = requestFrom(screen, BookmarkHistoryActivity.REQUEST_EDIT_BOOKMARK);
        EditBookmarkFolderActivity rename = start(request.intent, EditBookmarkFolderActivity.class);
        assertEquals("Work", ((EditText) rename.findViewById(R.id.edittext_name)).getText().toString());
        // A name made only of spaces is refused like an empty one.
        assertNotNull(typeAndConfirm(rename, R.id.edittext_name, "   "));
        assertFalse(rename.isFinishing());
        typeAndConfirm(rename, R.id.edittext_name, "Projects");
        returnResult(screen, request, rename);
        assertEquals(Arrays.asList("[Projects]"), shownBookmarks(screen));
        // The rename keeps the folder's contents.
        assertEquals("[Projects]{Docs|https://example.com/docs } ", tree(0));
    }

    @Test
    public void editModeDeletesCheckedRowsAndDragResortsForGood() {
        for (int i = 0; i < 5; i++) {
            // Titles A to E, with sortId equal to the index, so they are listed in that order.
            insert("ABCDE".substring(i, i + 1), "https://example.com/" + i, 0, 0, i);
        }
        BookmarkHistoryActivity screen = openScreen();
        View edit = bottomButton(screen, R.id.bookmark_normal_layout, R.id.edit);
        TextView delete = (TextView) bottomButton(screen, R.id.bookmark_edit_layout, R.id.delete);

        edit.performClick();
        // In edit mode a tap checks a row instead of opening it. Rows 1 and 3 are B and D.
        bookmarkRow(screen, 1).performClick();
        bookmarkRow(screen, 3).performClick();
        // The delete label carries the number of checked rows, here 2.
        assertEquals(screen.getString(R.string.bookmark_delete, 2), delete.getText().toString());
        delete.performClick();
        assertEquals(Arrays.asList("A|https://example.com/0", "C|https://example.com/2", "E|https://example.com/4"), shownBookmarks(screen));
        assertEquals("A|https://example.com/0 C|https://example.com/2 E|https://example.com/4 ", tree(0));
        // After deleting, the screen has left edit mode.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.bookmark_normal_layout).getVisibility());

        // Drag "A" by its handle one row down and drop it.
        edit.performClick();
        RecyclerView list = list(page(screen, FragmentBookmark.class));
        View row = bookmarkRow(screen, 0);
        View handle = row.findViewById(R.id.drag);
        // Coordinates are relative to the list: the row's offset plus the handle's offset, aimed
        // at the handle's centre.
        float x = row.getLeft() + handle.getLeft() + handle.getWidth() / 2f;
        float y = row.getTop() + handle.getTop() + handle.getHeight() / 2f;
        touch(list, MotionEvent.ACTION_DOWN, x, y);
        // Two moves: the first starts the drag within the row, and the second crosses into the
        // next row's place before the drop.
        touch(list, MotionEvent.ACTION_MOVE, x, y + row.getHeight() * 0.8f);
        touch(list, MotionEvent.ACTION_MOVE, x, y + row.getHeight() * 1.5f);
        touch(list, MotionEvent.ACTION_UP, x, y + row.getHeight() * 1.5f);
        // One second of looper time lets the drop animation finish and the new order be stored.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A moved one row down means C, then A, then E, and storage holds that order.
        assertEquals("C|https://example.com/2 A|https://example.com/0 E|https://example.com/4 ", tree(0));
        screen.finish();
        // A freshly opened screen shows the order read back from storage, not one kept in memory.
        assertEquals(Arrays.asList("C|https://example.com/2", "A|https://example.com/0", "E|https://example.com/4"), shownBookmarks(openScreen()));
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down, move and up events all share one timestamp; each event is recycled after it is
        // dispatched.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        ShadowLooper.idleMainLooper();
    }

    /** "Section: item item ..." for the history page's rows. */
    private static String describe(List<?> items) {
        // Sections end with a colon, and items follow in adapter order. For example, "Today: t2 t1
        // Yesterday:".
        StringBuilder out = new StringBuilder();
        for (Object item : items) {
            out.append(item instanceof HistorySection ? ((HistorySection) item).title + ":" : ((HistoryItem) item).title).append(' ');
        }
        return out.toString().trim();
    }

    @Test
    public void historyPageGroupsByDayDeletesTheRightRowAndClears() throws Exception {
        // Midnight at the start of today in the default time zone; every visit below is placed
        // relative to it.
        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        long today = midnight.getTimeInMillis();
        long hour = 3600 * 1000L;
        visit("t1", today + 1000);
        visit("t2", today + 2000);
        // y1 is one hour before midnight, so it falls yesterday. e1 at 30 hours back and e2 at 50
        // days back belong in "Earlier".
        visit("y1", today - hour);
        visit("e1", today - 30 * hour);
        visit("e2", today - 50 * 24 * hour);
        BookmarkHistoryActivity screen = openScreen();
        ((ViewPager) screen.findViewById(R.id.viewpager)).setCurrentItem(1);
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.history_normal_layout).getVisibility());

        // The page loads on its own thread and hands the rows to the main thread.
        RecyclerView list = list(page(screen, FragmentHistory.class));
        List<?> items = ((BaseQuickAdapter) list.getAdapter()).getData();
        // Polls for up to five seconds of real time, sleeping 20 ms between checks and idling the
        // main looper each time so the handed-over rows can arrive.
        for (long end = System.currentTimeMillis() + 5000; items.isEmpty() && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
            items = ((BaseQuickAdapter) list.getAdapter()).getData();
        }
        // Only "Today" starts open, and the newest visit comes first.
        assertEquals("Today: t2 t1 Yesterday: Earlier:", describe(items));

        // Open "Earlier", close "Today" above it, then delete "e1" from its long-press menu.
        row(list, 4).performClick();
        assertEquals("Today: t2 t1 Yesterday: Earlier: e1 e2", describe(items));
        // The collapsed Yesterday section still holds y1 as its sub-item.
        assertEquals("y1", ((HistorySection) items.get(3)).getSubItems().get(0).title);
        // Closing Today moves Earlier to position 2, which puts e1 at 3.
        row(list, 0).performClick();
        assertEquals("Today: Yesterday: Earlier: e1 e2", describe(items));
        row(list, 3).performLongClick();
        clickPopupItem(R.id.bookmark_menu_delete);
        assertEquals("Today: Yesterday: Earlier: e2", describe(items));
        // Row 2 is the Earlier header, closed and then opened again.
        row(list, 2).performClick();
        row(list, 2).performClick();
        assertEquals("closed and opened again, the section keeps the deletion", "Today: Yesterday: Earlier: e2", describe(items));
        List<String> left = new ArrayList<>();
        for (Bookmark b : DataManager.getInstance().getAllHistory()) {
            left.add(b.getTitle());
        }
        // Stored history, newest first, has lost e1 and kept everything else.
        assertEquals(Arrays.asList("t2", "t1", "y1", "e2"), left);

        // Added to bookmarks from its menu, a row shows on the open bookmark page.
        row(list, 3).performLongClick();
        clickPopupItem(R.id.bookmark_menu_addto_bookmark);
        assertEquals(Arrays.asList("e2|https://e2.example/"), shownBookmarks(screen));

        View clear = screen.findViewById(R.id.clear);
        // Clearing is enabled while there is history to clear.
        assertTrue(clear.isEnabled());
        clear.performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(((BaseQuickAdapter) list.getAdapter()).getData().isEmpty());
        assertFalse(clear.isEnabled());
        assertTrue(DataManager.getInstance().getAllHistory().isEmpty());
        // The bookmark made from e2 survives clearing the history.
        assertEquals("e2|https://e2.example/ ", tree(0));
    }

    @Test
    public void exportWritesNetscapeHtmlAndImportBringsTheTreeBack() throws Exception {
        // The folder title holds &, < and >, and the url below holds &, so the export's HTML
        // escaping can be checked.
        long folder = insert("R&D <lab>", "", 0, 1, 0);
        long inner = insert("Inner", "", folder, 1, 0);
        insert("Deep", "https://example.com/deep?a=1&b=2", inner, 0, 0);
        insert("Paper", "https://example.com/paper", folder, 0, 1);
        insert("Top", "https://example.com/top", 0, 0, 1);
        String stored = tree(0);
        // The export writes a file, so the storage permission is granted before the screen opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        BookmarkHistoryActivity screen = openScreen();

        // R.id.done opens a popup holding the export and import actions.
        screen.findViewById(R.id.done).performClick();
        PopupWindow more = latestPopup();
        more.getContentView().findViewById(R.id.export_bookmarks).performClick();
        assertFalse(more.isShowing());
        String message = ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString();
        // The dialog's message is the completed text, a space, then the file path; the path is cut
        // out after the prefix.
        String prefix = screen.getString(R.string.bookmark_export_completed) + " ";
        assertTrue(message, message.startsWith(prefix));
        File file = new File(message.substring(prefix.length()));
        String html = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        assertTrue(html, html.startsWith("<!DOCTYPE NETSCAPE-Bookmark-file-1>"));
        assertTrue(html, html.contains("<DT><H3 DATA=\"FOLDER\">R&amp;D &lt;lab&gt;</H3>\n<DL><p>\n"));
        assertTrue(html, html.contains("<DT><A HREF=\"https://example.com/deep?a=1&amp;b=2\">Deep</A>"));

        // Only root entries are removed, and tree(0) only walks down from the root, so it ends
        // empty.
        for (Bookmark b : DataManager.getInstance().getChildBookmarks(0)) {
            DataManager.getInstance().removeBookmark(b);
        }
        assertEquals("", tree(0));

        screen.findViewById(R.id.done).performClick();
        latestPopup().getContentView().findViewById(R.id.import_bookmarks).performClick();
        IntentForResult request = requestFrom(screen, BookmarkHistoryActivity.REQUEST_CHOOSE_BACKUP_BOOKMARKS);
        // The import asks for the file through a chooser. The result below hands it the exported
        // file's URI.
        assertEquals(Intent.ACTION_CHOOSER, request.intent.getAction());
        shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        ShadowLooper.idleMainLooper();
        assertEquals(screen.getString(R.string.bookmark_import_completed), ShadowToast.getTextOfLatestToast());
        // The whole tree comes back, nesting and order included.
        assertEquals(stored, tree(0));
        assertEquals(Arrays.asList("[R&D <lab>]", "Top|https://example.com/top"), shownBookmarks(screen));
    }
}
