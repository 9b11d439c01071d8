/*
 * Maps Bookmark objects to the BOOKMARK SQLite table for greenDAO's AbstractDao, whose untyped
 * overrides cast and forward to the typed helpers here. Inserts bind fifteen values by 1-based
 * index, and then updateKeyAfterInsert copies the assigned row id into the object. Reads take
 * fifteen consecutive columns from a cursor offset, either into a new object through createEntity
 * or into an existing one through fillEntity. The column list in createTable, the cursor offsets,
 * the bind indexes, the Bookmark constructor order and the Properties ordinals share one order, so
 * a new column must go at the same position in all of them.
 */
package com.vs.browser.core.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * 书签
 */
public class BookmarkDao extends AbstractDao {

    public static final String TABLENAME = "BOOKMARK";

    public BookmarkDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Only TITLE and URL are NOT NULL. BOOKMARK holds 0 or 1 and FAVICON holds raw bytes as a
     * BLOB. _id as INTEGER PRIMARY KEY lets SQLite assign the key when a row is inserted with it
     * as NULL.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"BOOKMARK\" (" + "\"_id\" INTEGER PRIMARY KEY ," + "\"TITLE\" TEXT NOT NULL ," + "\"URL\" TEXT NOT NULL ," + "\"VISITS\" INTEGER," + "\"DATE\" INTEGER," + "\"CREATED\" INTEGER," + "\"BOOKMARK\" INTEGER," + "\"FAVICON\" BLOB," + "\"FOLDER_ID\" INTEGER," + "\"POSTION\" INTEGER," + "\"TYPE\" INTEGER," + "\"SORT_ID\" INTEGER," + "\"RESERVED\" TEXT," + "\"RESERVED2\" TEXT," + "\"RESERVED3\" INTEGER);");
    }

    /**
     * ifExists adds IF EXISTS so that dropping a missing table does not fail; every row in the
     * table, history and bookmarks alike, is lost.
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"BOOKMARK\"";
        db.execSQL(sql);
    }

    /**
     * A NULL key cell reads as null, not as a number.
     */
    public Long readIdKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    public Long getEntityKey(Bookmark entity) {
        return entity != null ? entity.getId() : null;
    }

    /**
     * Sets the id that SQLite assigned on the inserted object and returns it, so anyone holding
     * the object sees its new key.
     */
    protected final Long updateKey(Bookmark entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    /**
     * Refills an existing object from columns offset to offset + 14; with offset 0, column 6 is
     * BOOKMARK and column 14 is RESERVED3. Nullable columns become null, while TITLE and URL are
     * read directly because they are NOT NULL. faviconBitmap and checked are left as they were.
     */
    public void fillEntity(Cursor cursor, Bookmark entity, int offset) {
        entity.setId(cursor.isNull(offset) ? null : cursor.getLong(offset));
        entity.setTitle(cursor.getString(offset + 1));
        entity.setUrl(cursor.getString(offset + 2));
        entity.setVisits(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setDate(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setCreated(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
        // A stored 0 becomes false and any other number becomes true, so a bookmark written as
        // true (bound as 1) reads back as true.
        entity.setBookmark(cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0);
        entity.setFavicon(cursor.isNull(offset + 7) ? null : cursor.getBlob(offset + 7));
        entity.setFolderId(cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8));
        entity.setPostion(cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9));
        entity.setType(cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10));
        entity.setSortId(cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11));
        entity.setReserved(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setReserved2(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setReserved3(cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14));
    }

    /**
     * clearBindings makes every parameter skipped by a null check below bind as NULL; without it,
     * a reused statement would keep the previous bookmark's values. With a null id, SQLite assigns
     * a new row id.
     */
    protected final void bindEntity(SQLiteStatement stmt, Bookmark entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // title and url are bound without a null check, so both must be set before insert to match
        // their NOT NULL columns.
        stmt.bindString(2, entity.getTitle());
        stmt.bindString(3, entity.getUrl());

        Integer visits = entity.getVisits();
        if (visits != null) {
            stmt.bindLong(4, visits);
        }

        Long date = entity.getDate();
        if (date != null) {
            stmt.bindLong(5, date);
        }

        Long created = entity.getCreated();
        if (created != null) {
            stmt.bindLong(6, created);
        }

        // Stored as 1 for true and 0 for false. A null flag leaves the column NULL, which reads
        // back as null.
        Boolean bookmark = entity.getBookmark();
        if (bookmark != null) {
            stmt.bindLong(7, bookmark ? 1L : 0L);
        }

        byte[] favicon = entity.getFavicon();
        if (favicon != null) {
            stmt.bindBlob(8, favicon);
        }

        Long folderId = entity.getFolderId();
        if (folderId != null) {
            stmt.bindLong(9, folderId);
        }

        Integer postion = entity.getPostion();
        if (postion != null) {
            stmt.bindLong(10, postion);
        }

        Integer type = entity.getType();
        if (type != null) {
            stmt.bindLong(11, type);
        }

        Integer sortId = entity.getSortId();
        if (sortId != null) {
            stmt.bindLong(12, sortId);
        }

        String reserved = entity.getReserved();
        if (reserved != null) {
            stmt.bindString(13, reserved);
        }

        String reserved2 = entity.getReserved2();
        if (reserved2 != null) {
            stmt.bindString(14, reserved2);
        }

        Integer reserved3 = entity.getReserved3();
        if (reserved3 != null) {
            stmt.bindLong(15, reserved3);
        }
    }

    /**
     * Same bindings as the SQLiteStatement overload, for greenDAO's Database wrapper; any change
     * to one must be repeated in the other.
     */
    protected final void bindEntity(DatabaseStatement stmt, Bookmark entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindString(2, entity.getTitle());
        stmt.bindString(3, entity.getUrl());

        Integer visits = entity.getVisits();
        if (visits != null) {
            stmt.bindLong(4, visits);
        }

        Long date = entity.getDate();
        if (date != null) {
            stmt.bindLong(5, date);
        }

        Long created = entity.getCreated();
        if (created != null) {
            stmt.bindLong(6, created);
        }

        Boolean bookmark = entity.getBookmark();
        if (bookmark != null) {
            stmt.bindLong(7, bookmark ? 1L : 0L);
        }

        byte[] favicon = entity.getFavicon();
        if (favicon != null) {
            stmt.bindBlob(8, favicon);
        }

        Long folderId = entity.getFolderId();
        if (folderId != null) {
            stmt.bindLong(9, folderId);
        }

        Integer postion = entity.getPostion();
        if (postion != null) {
            stmt.bindLong(10, postion);
        }

        Integer type = entity.getType();
        if (type != null) {
            stmt.bindLong(11, type);
        }

        Integer sortId = entity.getSortId();
        if (sortId != null) {
            stmt.bindLong(12, sortId);
        }

        String reserved = entity.getReserved();
        if (reserved != null) {
            stmt.bindString(13, reserved);
        }

        String reserved2 = entity.getReserved2();
        if (reserved2 != null) {
            stmt.bindString(14, reserved2);
        }

        Integer reserved3 = entity.getReserved3();
        if (reserved3 != null) {
            stmt.bindLong(15, reserved3);
        }
    }

    /**
     * Creates a new object from the same fifteen columns that fillEntity reads, passed in the
     * Bookmark constructor's order, so the result has a null faviconBitmap and checked set to
     * false.
     */
    public Bookmark createEntity(Cursor cursor, int offset) {
        Bookmark entity = new Bookmark(
                cursor.isNull(offset) ? null : cursor.getLong(offset), // id
                cursor.getString(offset + 1), // title
                cursor.getString(offset + 2), // url
                cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // visits
                cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4), // date
                cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5), // created
                cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0, // bookmark
                cursor.isNull(offset + 7) ? null : cursor.getBlob(offset + 7), // favicon
                cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8), // folderId
                cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9), // postion
                cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10), // type
                cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11), // sortId
                cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // reserved
                cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // reserved2
                cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14) // reserved3
        );
        return entity;
    }

    /**
     * True once an id is set, for example by updateKey after an insert.
     */
    public boolean hasId(Bookmark entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    @Override
    public Object getKey(Object entity) {
        return getEntityKey((Bookmark) entity);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Object entity) {
        bindEntity(stmt, (Bookmark) entity);
    }

    @Override
    protected void bindValues(DatabaseStatement stmt, Object entity) {
        bindEntity(stmt, (Bookmark) entity);
    }

    @Override
    protected Object updateKeyAfterInsert(Object entity, long rowId) {
        // Called by the base class after an insert with the row id SQLite returned.
        return updateKey((Bookmark) entity, rowId);
    }

    @Override
    public Object readKey(Cursor cursor, int offset) {
        return readIdKey(cursor, offset);
    }

    /**
     * The two readEntity forms both start at the given column offset; this one returns a new
     * object, and the next overwrites the one it is given.
     */
    @Override
    public Object readEntity(Cursor cursor, int offset) {
        return createEntity(cursor, offset);
    }

    @Override
    public void readEntity(Cursor cursor, Object entity, int offset) {
        fillEntity(cursor, (Bookmark) entity, offset);
    }

    @Override
    public boolean hasKey(Object entity) {
        return hasId((Bookmark) entity);
    }

    /**
     * Each ordinal equals the cursor offset used above and is one less than the bind index; for
     * example, folderId is ordinal 8, offset + 8 and bind index 9.
     */
    public static class Properties {
        public final static Property idProperty = new Property(0, Long.class, "id", true, "_id");
        public final static Property titleProperty = new Property(1, String.class, "title", false, "TITLE");
        public final static Property urlProperty = new Property(2, String.class, "url", false, "URL");
        public final static Property visitsProperty = new Property(3, Integer.class, "visits", false, "VISITS");
        public final static Property dateProperty = new Property(4, Long.class, "date", false, "DATE");
        public final static Property createdProperty = new Property(5, Long.class, "created", false, "CREATED");
        public final static Property bookmarkProperty = new Property(6, Boolean.class, "bookmark", false, "BOOKMARK");
        public final static Property faviconProperty = new Property(7, byte[].class, "favicon", false, "FAVICON");
        public final static Property folderIdProperty = new Property(8, Long.class, "folderId", false, "FOLDER_ID");
        public final static Property postionProperty = new Property(9, Integer.class, "postion", false, "POSTION");
        public final static Property typeProperty = new Property(10, Integer.class, "type", false, "TYPE");
        public final static Property sortIdProperty = new Property(11, Integer.class, "sortId", false, "SORT_ID");
        public final static Property reservedProperty = new Property(12, String.class, "reserved", false, "RESERVED");
        public final static Property reserved2Property = new Property(13, String.class, "reserved2", false, "RESERVED2");
        public final static Property reserved3Property = new Property(14, Integer.class, "reserved3", false, "RESERVED3");
    }

}
