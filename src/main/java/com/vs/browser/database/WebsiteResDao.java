/*
 * Maps WebsiteRes objects to rows of the WEBSITE_RES table for greenDAO's AbstractDao. createTable
 * and dropTable manage the schema. The two bindValues methods write an entity into an insert or
 * update statement. readKey and the two readEntity methods turn cursor rows back into objects, and
 * updateKeyAfterInsert stores the new row id. The Long id is the key, and a null id means the
 * entity has no row yet.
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
 * greenDAO mapping for WEBSITE_RES. Property ordinals, bind indexes, cursor offsets and the column
 * list in createTable follow the same order.
 */
public class WebsiteResDao extends AbstractDao<WebsiteRes, Long> {

    public static final String TABLENAME = "WEBSITE_RES";

    public WebsiteResDao(DaoConfig config, BrowserDaoSession daoSession) {
        super(config, daoSession);
    }

    public static class Properties {
        /**
         * Ordinal 0 and the fifth argument true mark id as the primary key, stored in the "_id"
         * column.
         */
        public final static Property id = new Property(0, Long.class, "id", true, "_id");
        public final static Property url = new Property(1, String.class, "url", false, "URL");
        public final static Property iconUrl = new Property(2, String.class, "iconUrl", false, "ICON_URL");
        public final static Property bgColor = new Property(3, String.class, "bgColor", false, "BG_COLOR");
    }

    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id is INTEGER PRIMARY KEY, so SQLite uses it as the rowid: an insert with no id bound
        // gets the next free id, which updateKeyAfterInsert then copies into the entity.
        db.execSQL("CREATE TABLE " + constraint + "\"WEBSITE_RES\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," +
                "\"URL\" TEXT," +
                "\"ICON_URL\" TEXT," +
                "\"BG_COLOR\" TEXT);");
    }

    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"WEBSITE_RES\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, WebsiteRes entity) {
        // Statements are reused across entities, so bindings are cleared first; a null field is
        // then left unbound and written as NULL instead of keeping the previous entity's value.
        stmt.clearBindings();

        // Bind indexes are one-based, one higher than the Property ordinal: id 1, url 2, iconUrl
        // 3, bgColor 4.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(2, url);
        }

        String iconUrl = entity.getIconUrl();
        if (iconUrl != null) {
            stmt.bindString(3, iconUrl);
        }

        String bgColor = entity.getBgColor();
        if (bgColor != null) {
            stmt.bindString(4, bgColor);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, WebsiteRes entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(2, url);
        }

        String iconUrl = entity.getIconUrl();
        if (iconUrl != null) {
            stmt.bindString(3, iconUrl);
        }

        String bgColor = entity.getBgColor();
        if (bgColor != null) {
            stmt.bindString(4, bgColor);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor row; offset+0 is _id.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public WebsiteRes readEntity(Cursor cursor, int offset) {
        // Columns are read in Property order, offset+0 to offset+3, and a NULL column becomes a
        // null field, e.g. a row with no BG_COLOR gives getBgColor() == null.
        WebsiteRes entity = new WebsiteRes(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0),
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2),
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, WebsiteRes entity, int offset) {
        // Refills an existing entity in place, with the same column mapping as the constructor
        // above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUrl(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setIconUrl(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setBgColor(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
    }

    @Override
    protected final Long updateKeyAfterInsert(WebsiteRes entity, long rowId) {
        // Gives the saved object the id SQLite assigned, so later updates and deletes find its
        // row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(WebsiteRes entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(WebsiteRes entity) {
        // A null id means the entity has not been inserted yet.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
