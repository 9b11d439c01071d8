package com.vs.browser.core.db;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.vs.browser.core.impl.adblock.AdblockManager;

import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

import java.util.ArrayList;
import java.util.List;

/**
 * The core database: bookmarks and folders, history (BOOKMARK rows whose bookmark flag is false),
 * user agents, the ad-block whitelist and geolocation answers. init must run once, from the
 * Application, before getInstance is used.
 */
public class DataManager {

    /**
     * Set only by init. A second init replaces it with a new connection.
     */
    private static DataManager instance;

    private final Database db;
    private final BookmarkDao bookmarkDao;
    private final AdblockWhitelistDao adblockWhitelistDao;
    private final UserAgentDao userAgentDao;

    private DataManager(Context context) {
        // Opens or creates the database file "core", so init does disk I/O.
        db = new DaoMaster.OpenHelper(context, "core").getWritableDb();
        // No identity scope: every query reads the rows as they are now, after bulk deletes too.
        DaoSession session = new DaoMaster(db).newSession(IdentityScopeType.None);
        bookmarkDao = session.getBookmarkDao();
        adblockWhitelistDao = session.getAdblockWhitelistDao();
        userAgentDao = session.getUserAgentDao();
    }

    public static void init(Context context) {
        instance = new DataManager(context);
    }

    /**
     * Returns null until init has run.
     */
    public static DataManager getInstance() {
        return instance;
    }

    // ---- bookmarks and folders ----

    /**
     * Returns the new row id, or -1 when the row could not be stored.
     */
    public long insertBookmark(Bookmark bookmark) {
        try {
            return bookmarkDao.insert(bookmark);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    public void insertBookmarks(List<Bookmark> bookmarks) {
        // Runs in one transaction: either all rows are stored or none.
        bookmarkDao.insertInTx(bookmarks);
    }

    public void updateBookmark(Bookmark bookmark) {
        bookmarkDao.update(bookmark);
    }

    public void updateBookmarks(List<Bookmark> bookmarks) {
        bookmarkDao.updateInTx(bookmarks);
    }

    /**
     * A bookmark or folder by id; null for history rows and unknown ids.
     */
    public Bookmark getBookmark(long id) {
        // id is the key, so at most one row can match and unique cannot throw here.
        return (Bookmark) bookmarkDao.queryBuilder()
                .where(BookmarkDao.Properties.idProperty.eq(id), BookmarkDao.Properties.bookmarkProperty.eq(true))
                .unique();
    }

    /**
     * The bookmarks and folders directly inside a folder (0 is the root), in sort order; among
     * equal sort ids the newest row comes first.
     */
    public List<Bookmark> getChildBookmarks(long parentId) {
        return (List<Bookmark>) bookmarkDao.queryBuilder()
                .where(BookmarkDao.Properties.bookmarkProperty.eq(true), BookmarkDao.Properties.folderIdProperty.eq(parentId))
                .orderAsc(BookmarkDao.Properties.sortIdProperty)
                .orderDesc(BookmarkDao.Properties.idProperty)
                .list();
    }

    /**
     * Every folder, at any depth.
     */
    public List<Bookmark> getBookmarks() {
        return (List<Bookmark>) bookmarkDao.queryBuilder()
                .where(BookmarkDao.Properties.bookmarkProperty.eq(true), BookmarkDao.Properties.typeProperty.eq(Bookmark.TYPE_FOLDER))
                .orderAsc(BookmarkDao.Properties.sortIdProperty)
                .orderDesc(BookmarkDao.Properties.idProperty)
                .list();
    }

    /**
     * Whether the folder parentId already holds a folder named title.
     */
    public boolean hasBookmarkEntry(long parentId, String title) {
        // Only folders count, so a bookmark with the same title does not prevent a new folder.
        return bookmarkDao.queryBuilder()
                .where(BookmarkDao.Properties.bookmarkProperty.eq(true), BookmarkDao.Properties.typeProperty.eq(Bookmark.TYPE_FOLDER),
                        BookmarkDao.Properties.folderIdProperty.eq(parentId), BookmarkDao.Properties.titleProperty.eq(title))
                .count() > 0;
    }

    public boolean isBookmarked(String url) {
        return bookmarkDao.queryBuilder()
                .where(BookmarkDao.Properties.bookmarkProperty.eq(true), BookmarkDao.Properties.typeProperty.eq(Bookmark.TYPE_BOOKMARK),
                        BookmarkDao.Properties.urlProperty.eq(url))
                .count() > 0;
    }

    public boolean isBookmarkedInParent(String url, long folderId) {
        return bookmarkDao.queryBuilder()
                .where(BookmarkDao.Properties.bookmarkProperty.eq(true), BookmarkDao.Properties.typeProperty.eq(Bookmark.TYPE_BOOKMARK),
                        BookmarkDao.Properties.urlProperty.eq(url), BookmarkDao.Properties.folderIdProperty.eq(folderId))
                .count() > 0;
    }

    public void updateBookmarkTitle(long id, String title) {
        Bookmark bookmark = (Bookmark) bookmarkDao.load(id);
        if (bookmark != null) {
            bookmark.setTitle(title);
            bookmarkDao.update(bookmark);
        }
    }

    /**
     * Deletes a bookmark, or a folder together with everything inside it.
     */
    public void removeBookmark(Bookmark bookmark) {
        // Children are deleted before their folder. A failure part way through leaves the folder
        // still holding its remaining children, so no row points to a missing folder.
        if (bookmark.isBookmarkFolder()) {
            for (Bookmark child : getChildBookmarks(bookmark.getId())) {
                removeBookmark(child);
            }
        }
        bookmarkDao.delete(bookmark);
    }

    public void deleteBookmarkById(long id) {
        bookmarkDao.deleteByKey(id);
    }

    /**
     * Stores the icon on every bookmark and history row of the url.
     */
    public void updateFavicon(String url, byte[] favicon) {
        // Matches bookmarks and history alike. If no row has the url, the update does nothing.
        List<Bookmark> rows = bookmarkDao.queryBuilder()
                .where(BookmarkDao.Properties.urlProperty.eq(url))
                .list();
        for (Bookmark row : rows) {
            row.setFavicon(favicon);
        }
        bookmarkDao.updateInTx(rows);
    }

    // ---- history ----

    /**
     * A visit to url: its history row gets one more visit, the new title and the current time, or
     * a new row is made.
     */
    public void recordVisit(String title, String url) {
        long now = System.currentTimeMillis();
        // limit(1) stops unique from throwing when the url has several history rows.
        Bookmark history = (Bookmark) bookmarkDao.queryBuilder()
                .where(BookmarkDao.Properties.bookmarkProperty.eq(false), BookmarkDao.Properties.urlProperty.eq(url))
                .limit(1)
                .unique();
        if (history != null) {
            // A null visit count becomes 1.
            history.setVisits(history.getVisits() == null ? 1 : history.getVisits() + 1);
            history.setDate(now);
            history.setTitle(title);
            bookmarkDao.update(history);
        } else {
            // The false flag makes the new row history, as queried above. The null id lets the
            // database assign one.
            bookmarkDao.insert(new Bookmark(null, title, url, 1, now, now, false, null, 0L, 0, 0, 0, "", "", 0));
        }
    }

    /**
     * History, newest visit first.
     */
    public ArrayList<Bookmark> getAllHistory() {
        return (ArrayList<Bookmark>) bookmarkDao.queryBuilder()
                .where(BookmarkDao.Properties.bookmarkProperty.eq(false))
                .orderDesc(BookmarkDao.Properties.dateProperty)
                .list();
    }

    /**
     * Keeps the newest rows, at most limit of them.
     */
    public ArrayList<Bookmark> getRecentHistory(int limit) {
        return (ArrayList<Bookmark>) bookmarkDao.queryBuilder()
                .where(BookmarkDao.Properties.bookmarkProperty.eq(false))
                .orderDesc(BookmarkDao.Properties.dateProperty)
                .limit(limit)
                .list();
    }

    public void clearHistory() {
        // Deleted in SQL without loading the rows. With no identity scope, no cached objects are
        // left behind.
        bookmarkDao.queryBuilder()
                .where(BookmarkDao.Properties.bookmarkProperty.eq(false))
                .buildDelete()
                .executeDeleteWithoutDetachingEntities();
    }

    /**
     * Deletes history last visited more than the given number of days ago.
     */
    public void deleteOldHistory(int days) {
        // The long literal 24L keeps the sum in long arithmetic. With int it would overflow past
        // 24 days. Example: 7 days is 7 × 86,400,000 = 604,800,000 ms.
        long oldest = System.currentTimeMillis() - days * 24L * 60 * 60 * 1000;
        bookmarkDao.queryBuilder()
                .where(BookmarkDao.Properties.bookmarkProperty.eq(false), BookmarkDao.Properties.dateProperty.lt(oldest))
                .buildDelete()
                .executeDeleteWithoutDetachingEntities();
    }

    // ---- user agents ----

    /**
     * The custom user agents in the order they were added; the list may be changed by the caller.
     */
    public List<UserAgent> getUserAgents() {
        return userAgentDao.queryBuilder()
                .orderAsc(UserAgentDao.Properties.time)
                .list();
    }

    /**
     * The selected custom user agent, or null.
     */
    public UserAgent getSelectedUserAgent() {
        // limit(1) stops unique from throwing when several agents are marked selected. Which one
        // is returned is then not ordered.
        return userAgentDao.queryBuilder()
                .where(UserAgentDao.Properties.selected.eq(true))
                .limit(1)
                .unique();
    }

    /**
     * Call this before selecting another agent, so that no more than one stays selected.
     */
    public void unselectUserAgents() {
        List<UserAgent> selected = userAgentDao.queryBuilder()
                .where(UserAgentDao.Properties.selected.eq(true))
                .list();
        for (UserAgent userAgent : selected) {
            userAgent.setSelected(false);
        }
        userAgentDao.updateInTx(selected);
    }

    public void addUserAgent(String title, String value) {
        // New agents start unselected. The current time fixes their place in the getUserAgents
        // order.
        userAgentDao.insert(new UserAgent(null, title, value, false, System.currentTimeMillis()));
    }

    public void updateUserAgent(UserAgent userAgent) {
        userAgentDao.update(userAgent);
    }

    public void updateUserAgents(List<UserAgent> userAgents) {
        userAgentDao.updateInTx(userAgents);
    }

    public void deleteUserAgent(UserAgent userAgent) {
        userAgentDao.delete(userAgent);
    }

    // ---- ad-block whitelist ----

    public List<AdblockWhitelist> getAdblockWhitelist() {
        return (List<AdblockWhitelist>) adblockWhitelistDao.loadAll();
    }

    /**
     * Whitelists the host of url; text without a scheme, such as "example.com", is read as a
     * host.
     */
    public void addAdblockWhitelist(String url) {
        String host = Uri.parse(url.contains("://") ? url : "http://" + url).getHost();
        AdblockWhitelist item = new AdblockWhitelist(null, host == null ? url : host, url, System.currentTimeMillis());
        adblockWhitelistDao.insert(item);
        // Written to the database first. If insert throws, AdblockManager is left unchanged.
        AdblockManager.getInstance().addWhitelist(item);
    }

    public void removeAdblockWhitelist(String url) {
        // Matches on the stored url text, so it must equal the text that was passed to
        // addAdblockWhitelist. No match deletes nothing.
        List<AdblockWhitelist> items = (List<AdblockWhitelist>) adblockWhitelistDao.queryBuilder()
                .where(AdblockWhitelistDao.Properties.urlProperty.eq(url))
                .list();
        adblockWhitelistDao.deleteInTx(items);
        AdblockManager.getInstance().removeWhitelist(items);
    }

    // ---- geolocation ----

    /**
     * 0 when no answer is stored for origin, 1 when location was allowed, 2 when denied.
     */
    public int getGeolocationState(String origin) {
        Cursor cursor = db.rawQuery("SELECT \"ALLOW\" FROM \"GEOLOCATION\" WHERE \"ORIGIN\" = ?", new String[]{origin});
        try {
            if (!cursor.moveToFirst()) {
                return 0;
            }
            // Any nonzero ALLOW is read as allowed.
            return cursor.getInt(0) != 0 ? 1 : 2;
        } finally {
            cursor.close();
        }
    }

    public void updateGeolocation(String origin, boolean allow) {
        // ORIGIN is the primary key, so a new answer replaces the old one for that origin.
        db.execSQL("INSERT OR REPLACE INTO \"GEOLOCATION\" (\"ORIGIN\", \"ALLOW\") VALUES (?, ?)",
                new Object[]{origin, allow ? 1 : 0});
    }

    /**
     * Clears the stored site permissions (the geolocation answers); bookmarks and history have
     * their own clearing calls.
     */
    public void clearData() {
        db.execSQL("DELETE FROM \"GEOLOCATION\"");
    }
}
