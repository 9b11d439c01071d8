/*
 * Maps Website tiles to the twelve-column WEBSITE table for greenDAO's AbstractDao. AbstractDao
 * calls bindValues before each insert or update and readEntity and readKey while reading query
 * cursors. It calls updateKeyAfterInsert with the new row id. Text columns and the boxed sort
 * column are nullable and skipped when null, while type and the four booleans are NOT NULL and
 * always bound. Booleans are written as 1 or 0 and read back as true for any nonzero value.
 */
package com.vs.browser.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * greenDAO mapping for WEBSITE. Property ordinals, bind indexes, cursor offsets and the column
 * list in createTable follow the same order.
 */
public class WebsiteDao extends AbstractDao<Website, Long> {

    public static final String TABLENAME = "WEBSITE";

    public WebsiteDao(DaoConfig config, BrowserDaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Handles for queries, such as ordering tiles by SORT or filtering on VISIBLE; only id carries
     * the primary key flag.
     */
    public static class Properties {
        public final static Property id = new Property(0, Long.class, "id", true, "_id");
        public final static Property title = new Property(1, String.class, "title", false, "TITLE");
        public final static Property url = new Property(2, String.class, "url", false, "URL");
        public final static Property iconUrl = new Property(3, String.class, "iconUrl", false, "ICON_URL");
        public final static Property sort = new Property(4, Integer.class, "sort", false, "SORT");
        public final static Property editable = new Property(5, boolean.class, "editable", false, "EDITABLE");
        public final static Property deleteable = new Property(6, boolean.class, "deleteable", false, "DELETEABLE");
        public final static Property bgColor = new Property(7, String.class, "bgColor", false, "BG_COLOR");
        public final static Property type = new Property(8, int.class, "type", false, "TYPE");
        public final static Property visible = new Property(9, boolean.class, "visible", false, "VISIBLE");
        public final static Property userAdd = new Property(10, boolean.class, "userAdd", false, "USER_ADD");
        public final static Property reserved = new Property(11, String.class, "reserved", false, "RESERVED");
    }

    /**
     * EDITABLE, DELETEABLE, VISIBLE and USER_ADD are INTEGER columns because SQLite has no boolean
     * type.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"WEBSITE\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," +
                "\"TITLE\" TEXT," +
                "\"URL\" TEXT," +
                "\"ICON_URL\" TEXT," +
                "\"SORT\" INTEGER," +
                "\"EDITABLE\" INTEGER NOT NULL ," +
                "\"DELETEABLE\" INTEGER NOT NULL ," +
                "\"BG_COLOR\" TEXT," +
                "\"TYPE\" INTEGER NOT NULL ," +
                "\"VISIBLE\" INTEGER NOT NULL ," +
                "\"USER_ADD\" INTEGER NOT NULL ," +
                "\"RESERVED\" TEXT);");
    }

    /**
     * Removes the table and every tile in it; ifExists decides whether a missing table is an
     * error.
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"WEBSITE\"";
        db.execSQL(sql);
    }

    /**
     * Clearing is needed because greenDAO reuses compiled statements and null fields below are
     * left unbound. Without it, a tile with no iconUrl would get the previous tile's icon.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, Website entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }

        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(3, url);
        }

        String iconUrl = entity.getIconUrl();
        if (iconUrl != null) {
            stmt.bindString(4, iconUrl);
        }

        // A null sort leaves parameter 5 unbound, so SORT is stored as NULL rather than 0.
        Integer sort = entity.getSort();
        if (sort != null) {
            stmt.bindLong(5, sort);
        }
        // Booleans become 1L or 0L, so an editable, non-deletable tile writes 1 to EDITABLE and 0
        // to DELETEABLE.
        stmt.bindLong(6, entity.getEditable() ? 1L: 0L);
        stmt.bindLong(7, entity.getDeleteable() ? 1L: 0L);

        String bgColor = entity.getBgColor();
        if (bgColor != null) {
            stmt.bindString(8, bgColor);
        }
        stmt.bindLong(9, entity.getType());
        stmt.bindLong(10, entity.getVisible() ? 1L: 0L);
        stmt.bindLong(11, entity.getUserAdd() ? 1L: 0L);

        String reserved = entity.getReserved();
        if (reserved != null) {
            stmt.bindString(12, reserved);
        }
    }

    /**
     * Same twelve bindings for a raw SQLiteStatement; greenDAO may use either overload, so edits
     * must go into both.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Website entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }

        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(3, url);
        }

        String iconUrl = entity.getIconUrl();
        if (iconUrl != null) {
            stmt.bindString(4, iconUrl);
        }

        Integer sort = entity.getSort();
        if (sort != null) {
            stmt.bindLong(5, sort);
        }
        stmt.bindLong(6, entity.getEditable() ? 1L: 0L);
        stmt.bindLong(7, entity.getDeleteable() ? 1L: 0L);

        String bgColor = entity.getBgColor();
        if (bgColor != null) {
            stmt.bindString(8, bgColor);
        }
        stmt.bindLong(9, entity.getType());
        stmt.bindLong(10, entity.getVisible() ? 1L: 0L);
        stmt.bindLong(11, entity.getUserAdd() ? 1L: 0L);

        String reserved = entity.getReserved();
        if (reserved != null) {
            stmt.bindString(12, reserved);
        }
    }

    /**
     * Reads only the id column and returns null when it is NULL, so greenDAO can look up an
     * already loaded tile before building a new one.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * Builds a tile from twelve columns starting at offset; a nonzero offset lets the tile's
     * columns follow another table's columns in a joined cursor.
     */
    @Override
    public Website readEntity(Cursor cursor, int offset) {
        // Nullable columns are checked with isNull first, so a NULL SORT gives a null Integer. The
        // boolean columns at offset + 5, 6, 9 and 10 read as true for any nonzero value, so a
        // stored 2 also counts as true.
        Website entity = new Website(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0),
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2),
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3),
                cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4),
                cursor.getShort(offset + 5) != 0,
                cursor.getShort(offset + 6) != 0,
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7),
                cursor.getInt(offset + 8),
                cursor.getShort(offset + 9) != 0,
                cursor.getShort(offset + 10) != 0,
                cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        return entity;
    }

    /**
     * Overwrites every field of an existing tile from the same columns, so a loaded instance can
     * be refreshed in place.
     */
    @Override
    public void readEntity(Cursor cursor, Website entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUrl(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setIconUrl(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        // SORT is the only nullable integer column, so it alone among the numbers gets an isNull
        // check.
        entity.setSort(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setEditable(cursor.getShort(offset + 5) != 0);
        entity.setDeleteable(cursor.getShort(offset + 6) != 0);
        entity.setBgColor(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setType(cursor.getInt(offset + 8));
        entity.setVisible(cursor.getShort(offset + 9) != 0);
        entity.setUserAdd(cursor.getShort(offset + 10) != 0);
        entity.setReserved(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
    }

    /**
     * Stores SQLite's new row id, so a tile inserted with a null id then carries its key (for
     * example 5) for later updates.
     */
    @Override
    protected final Long updateKeyAfterInsert(Website entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    /**
     * Returns null for a null tile or for one that was never inserted.
     */
    @Override
    public Long getKey(Website entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * True only once the tile has a row id.
     */
    @Override
    public boolean hasKey(Website entity) {
        return entity.getId() != null;
    }

    /**
     * Confirms that fields may be set after construction, which readEntity with an existing tile
     * and updateKeyAfterInsert rely on.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
