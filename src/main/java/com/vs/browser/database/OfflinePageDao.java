/*
 * Converts OfflinePage objects to OFFLINE_PAGE rows and back for greenDAO's AbstractDao.
 * AbstractDao calls bindValues before executing insert or update statements, and readEntity and
 * readKey while walking query cursors. It calls updateKeyAfterInsert once SQLite reports the new
 * row id. The id, fileName, filePath and url columns are nullable and bound only when set, while
 * size and created are NOT NULL and always bound.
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
 * greenDAO mapping for OFFLINE_PAGE. Property ordinals, bind indexes, cursor offsets and the
 * column list in createTable follow the same order.
 */
public class OfflinePageDao extends AbstractDao<OfflinePage, Long> {

    public static final String TABLENAME = "OFFLINE_PAGE";

    public OfflinePageDao(DaoConfig config, BrowserDaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Column handles for building queries. Each holds its column position, Java type, field name,
     * primary key flag and SQL column name.
     */
    public static class Properties {
        public final static Property id = new Property(0, Long.class, "id", true, "_id");
        public final static Property fileName = new Property(1, String.class, "fileName", false, "FILE_NAME");
        public final static Property filePath = new Property(2, String.class, "filePath", false, "FILE_PATH");
        public final static Property size = new Property(3, long.class, "size", false, "SIZE");
        public final static Property created = new Property(4, long.class, "created", false, "CREATED");
        public final static Property url = new Property(5, String.class, "url", false, "URL");
    }

    /**
     * Passing true adds IF NOT EXISTS, so running this on an already set-up database does not
     * fail.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"OFFLINE_PAGE\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," +
                "\"FILE_NAME\" TEXT," +
                "\"FILE_PATH\" TEXT," +
                "\"SIZE\" INTEGER NOT NULL ," +
                "\"CREATED\" INTEGER NOT NULL ," +
                "\"URL\" TEXT);");
    }

    /**
     * With ifExists false, dropping a missing table raises an SQL error.
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"OFFLINE_PAGE\"";
        db.execSQL(sql);
    }

    /**
     * Clearing first matters because statements are reused. A null fileName, filePath or url is
     * skipped, so only the clear turns it into NULL rather than the last bound value.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, OfflinePage entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String fileName = entity.getFileName();
        if (fileName != null) {
            stmt.bindString(2, fileName);
        }

        String filePath = entity.getFilePath();
        if (filePath != null) {
            stmt.bindString(3, filePath);
        }
        // Positions 4 and 5 are the NOT NULL SIZE and CREATED columns, which are bound even when
        // zero.
        stmt.bindLong(4, entity.getSize());
        stmt.bindLong(5, entity.getCreated());

        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(6, url);
        }
    }

    /**
     * Mirror of the DatabaseStatement overload for raw SQLiteStatement objects; any column change
     * must be made in both.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, OfflinePage entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String fileName = entity.getFileName();
        if (fileName != null) {
            stmt.bindString(2, fileName);
        }

        String filePath = entity.getFilePath();
        if (filePath != null) {
            stmt.bindString(3, filePath);
        }
        stmt.bindLong(4, entity.getSize());
        stmt.bindLong(5, entity.getCreated());

        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(6, url);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * Columns offset + 3 and offset + 4 are read as long without a null check because the table
     * declares them NOT NULL.
     */
    @Override
    public OfflinePage readEntity(Cursor cursor, int offset) {
        OfflinePage entity = new OfflinePage(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0),
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2),
                cursor.getLong(offset + 3),
                cursor.getLong(offset + 4),
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        return entity;
    }

    /**
     * Overwrites every field of an existing object from the same columns, so an already loaded
     * page can be refreshed in place.
     */
    @Override
    public void readEntity(Cursor cursor, OfflinePage entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setFileName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setFilePath(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setSize(cursor.getLong(offset + 3));
        entity.setCreated(cursor.getLong(offset + 4));
        entity.setUrl(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
    }

    /**
     * Stores SQLite's row id in the entity. A page inserted with a null id comes back with, say,
     * id 12, and can then be updated or deleted by key.
     */
    @Override
    protected final Long updateKeyAfterInsert(OfflinePage entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(OfflinePage entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * False for a page that has not been inserted yet.
     */
    @Override
    public boolean hasKey(OfflinePage entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
