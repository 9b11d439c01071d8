/*
 * Static helpers that open the bookmark screens, save or update bookmarks in the core database,
 * and add home-screen shortcuts and start-page websites. The save methods share one path: encode
 * the favicon as PNG bytes, update the row when the id matches an existing bookmark, otherwise
 * insert a new row, then post event 513 on the EventBus. The shortcut and website methods both
 * look up the URL's WebsiteRes for an icon URL and background colour, and fall back to an empty
 * icon URL and the theme's default colour when there is none.
 */
package com.vs.browser.bookmark.bookmarkhistory;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.vs.base.event.EventBus;
import com.vs.base.event.EventMessage;
import com.vs.base.utils.ShortcutHelper;
import com.litepure.browser.gp.R;
import com.vs.browser.bookmark.addbookmark.EditBookmarkActivity;
import com.vs.browser.bookmark.addbookmark.QuickAddBookmarkView;
import com.vs.browser.bookmark.bookmarkhistory.bookmark.BookmarkData;
import com.vs.browser.core.db.Bookmark;
import com.vs.browser.dataprovider.DataManager;
import com.vs.browser.dataprovider.platform.PlatformInfo;
import com.vs.browser.dataprovider.theme.ThemeColorUtils;
import com.vs.browser.database.Website;
import com.vs.browser.database.WebsiteRes;
import com.vs.commonview.dialog.BottomDialog;

import java.io.ByteArrayOutputStream;

/**
 * Holds no state; every method is static and reads the shared DataManager singletons at call time.
 */
public class BookmarkHelper {

    /**
     * Any failure to start the activity is printed and swallowed, so the caller gets no signal
     * that nothing opened.
     */
    public static void openBookmarkHistory(Context context) {
        try {
            Intent intent = new Intent(context, BookmarkHistoryActivity.class);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends "addto" 0 plus the bookmark fields; openAddBookmark sends "addto" 1 with no fields,
     * and the editor tells the two cases apart by that extra.
     */
    public static void openEditBookmark(Context context, long id, String title, String url, Bitmap icon) {
        try {
            Intent intent = new Intent(context, EditBookmarkActivity.class);
            intent.putExtra("addto", 0);
            intent.putExtra("id", id);
            intent.putExtra("title", title);
            intent.putExtra("url", url);
            intent.putExtra("favicon", icon);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same extras as openEditBookmark, plus the folder id and title the editor should start from.
     */
    public static void openEditBookmarkInFolder(Context context, long id, String title, String url, Bitmap icon, long folderId, String folderTitle) {
        try {
            Intent intent = new Intent(context, EditBookmarkActivity.class);
            intent.putExtra("addto", 0);
            intent.putExtra("id", id);
            intent.putExtra("title", title);
            intent.putExtra("url", url);
            intent.putExtra("favicon", icon);
            intent.putExtra("folderId", folderId);
            intent.putExtra("folderTitle", folderTitle);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves into the given folder. A negative folderId is stored as 0, so -1 gives folder 0, the
     * same value saveBookmark uses for new rows.
     */
    public static void saveBookmarkToFolder(Context context, long id, String title, String url, Bitmap icon, long folderId) {
        if (folderId < 0) {
            folderId = 0;
        }
        byte[] favicon = null;
        // A null icon leaves favicon null; on update that keeps the stored favicon, and on insert
        // the row has none.
        if (icon != null) {
            ByteArrayOutputStream faviconBytesStream = new ByteArrayOutputStream();
            icon = new BitmapDrawable(context.getResources(), icon).getBitmap();
            // PNG is lossless, so Android ignores the quality value of 80 here.
            icon.compress(Bitmap.CompressFormat.PNG, 80, faviconBytesStream);
            favicon = faviconBytesStream.toByteArray();
        }
        long timestamp = System.currentTimeMillis();
        boolean innerUpdate = false;
        com.vs.browser.core.db.DataManager dataManager = com.vs.browser.core.db.DataManager.getInstance();
        // An id of -1 always inserts. Any other id updates only when getBookmark finds a row; an
        // unknown id also falls through to insert.
        if (id != -1) {
            Bookmark bookmark = dataManager.getBookmark(id);
            if (bookmark != null) {
                innerUpdate = true;
                bookmark.setTitle(title);
                bookmark.setUrl(url);
                // Both update and insert stamp the current time, so editing a bookmark also
                // refreshes its date.
                bookmark.setDate(timestamp);
                bookmark.setFolderId(folderId);
                if (favicon != null) {
                    bookmark.setFavicon(favicon);
                }
                dataManager.updateBookmark(bookmark);
            }
        }
        if (innerUpdate) {
            // Event code 513 tells an open bookmark page to reload; the insert below posts it too.
            EventBus.getInstance().post(new EventMessage(513, new BookmarkData(id, title, url, null)));
        } else {
            // The event after the insert carries the id the caller passed, which is -1 or the
            // unknown id, not the new row's id.
            Bookmark bookmark = new Bookmark(null, title, url, 1, timestamp, timestamp, true, favicon, folderId, 0, 0, 0, "", "", 0);
            dataManager.insertBookmark(bookmark);
            EventBus.getInstance().post(new EventMessage(513, new BookmarkData(id, title, url, null)));
        }
    }

    /**
     * Same as saveBookmarkToFolder, except an update keeps the bookmark's current folder and an
     * insert always uses folder 0.
     */
    public static void saveBookmark(Context context, long id, String title, String url, Bitmap icon) {
        byte[] favicon = null;
        if (icon != null) {
            ByteArrayOutputStream faviconBytesStream = new ByteArrayOutputStream();
            icon = new BitmapDrawable(context.getResources(), icon).getBitmap();
            icon.compress(Bitmap.CompressFormat.PNG, 80, faviconBytesStream);
            favicon = faviconBytesStream.toByteArray();
        }
        long timestamp = System.currentTimeMillis();
        boolean innerUpdate = false;
        com.vs.browser.core.db.DataManager dataManager = com.vs.browser.core.db.DataManager.getInstance();
        if (id != -1) {
            Bookmark bookmark = dataManager.getBookmark(id);
            if (bookmark != null) {
                innerUpdate = true;
                bookmark.setTitle(title);
                bookmark.setUrl(url);
                bookmark.setDate(timestamp);
                if (favicon != null) {
                    bookmark.setFavicon(favicon);
                }
                dataManager.updateBookmark(bookmark);
            }
        }
        if (innerUpdate) {
            EventBus.getInstance().post(new EventMessage(513, new BookmarkData(id, title, url, null)));
        } else {
            Bookmark bookmark = new Bookmark(null, title, url, 1, timestamp, timestamp, true, favicon, 0L, 0, 0, 0, "", "", 0);
            dataManager.insertBookmark(bookmark);
            EventBus.getInstance().post(new EventMessage(513, new BookmarkData(id, title, url, null)));
        }
    }

    /**
     * Night mode is read when the sheet is shown. The sheet closes itself through onAdded once the
     * view reports a bookmark was added.
     */
    public static void showQuickAddBookmark(Context context, String title, String url, Bitmap favicon) {
        try {
            final QuickAddBookmarkView quickAddBookmarkView = new QuickAddBookmarkView(context);
            quickAddBookmarkView.setNightMode(DataManager.getInstance().getSettings().isNightMode());
            quickAddBookmarkView.setBookmarkInfo(title, url, favicon);
            // The listener below captures bottomDialog, so the dialog has to exist before
            // setClickListener is called.
            final BottomDialog bottomDialog = new BottomDialog(context, R.style.BottomViewTheme_Default, quickAddBookmarkView);
            quickAddBookmarkView.setClickListener(new QuickAddBookmarkView.ClickListener() {
                @Override
                public void onAdded() {
                    bottomDialog.dismiss();
                }
            });
            bottomDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void openAddBookmark(Context context) {
        try {
            Intent intent = new Intent(context, EditBookmarkActivity.class);
            intent.putExtra("addto", 1);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Icon and colour come from the URL's WebsiteRes when one exists. ShortcutHelper then draws
     * the bitmap from the colour, icon URL and title, and pins it for the URL.
     */
    public static void addShortcut(Context context, String title, String url) {
        String iconUrl;
        String color;
        WebsiteRes websiteRes = DataManager.getInstance().getStorage().findWebsiteRes(url);
        if (websiteRes == null) {
            iconUrl = "";
            color = ThemeColorUtils.getDefaultColor(context);
        } else {
            iconUrl = websiteRes.getIconUrl();
            color = websiteRes.getBgColor();
        }

        Bitmap bitmap = ShortcutHelper.createIcon(context, color, iconUrl, title);
        ShortcutHelper.addShortcut(context, title, url, bitmap);
    }

    /**
     * Builds a Website from the same icon and colour lookup as addShortcut, inserts it through
     * PlatformInfo, then posts event 514 with no payload.
     */
    public static void addWebsite(Context context, String title, String url) {
        PlatformInfo platformInfo = DataManager.getInstance().getPlatformInfo();
        String iconUrl;
        String color;
        WebsiteRes websiteRes = DataManager.getInstance().getStorage().findWebsiteRes(url);
        if (websiteRes == null) {
            iconUrl = "";
            color = ThemeColorUtils.getDefaultColor(context);
        } else {
            iconUrl = websiteRes.getIconUrl();
            color = websiteRes.getBgColor();
        }
        // The fifth argument is the current website count plus one, so with 5 websites stored the
        // new one gets 6.
        Website website = new Website(null, title, url, iconUrl, platformInfo.getWebsiteCount() + 1, true, true, color, 0, true, true, "");
        platformInfo.insertWebsite(website);
        EventBus.getInstance().post(new EventMessage(514, null));
    }
}
