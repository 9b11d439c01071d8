/*
 * Maps AdblockWhitelist objects to the ADBLOCK_WHITELIST SQLite table for greenDAO's AbstractDao,
 * whose untyped overrides cast and forward to the typed helpers here. Inserts bind four values by
 * 1-based index, and then updateKeyAfterInsert copies the assigned row id into the object. Reads
 * take four columns in table order, starting at a cursor offset. The column order in createTable,
 * the cursor offsets, the bind indexes and the Properties ordinals must all agree.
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
 * 广告拦截的规则  白名单
 */
public class AdblockWhitelistDao extends AbstractDao {
    public static final String TABLENAME = "ADBLOCK_WHITELIST";

    public AdblockWhitelistDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * HOST and TIME are NOT NULL, and _id is an INTEGER PRIMARY KEY that SQLite fills in when a
     * row is inserted with it as NULL.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"ADBLOCK_WHITELIST\" (" + "\"_id\" INTEGER PRIMARY KEY ," + "\"HOST\" TEXT NOT NULL ," + "\"URL\" TEXT," + "\"TIME\" INTEGER NOT NULL );");
    }

    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ADBLOCK_WHITELIST\"";
        db.execSQL(sql);
    }

    public Long readIdKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    public Long getEntityKey(AdblockWhitelist entity) {
        return entity != null ? entity.getId() : null;
    }

    /**
     * Copies the row id that SQLite assigned onto the inserted object and returns it.
     */
    protected final Long updateKey(AdblockWhitelist entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    /**
     * Overwrites an existing object from columns offset to offset + 3, which with offset 0 are
     * _id, HOST, URL and TIME. Only _id and URL are null-checked, since HOST and TIME come from
     * NOT NULL columns.
     */
    public void fillEntity(Cursor cursor, AdblockWhitelist entity, int offset) {
        entity.setId(cursor.isNull(offset) ? null : cursor.getLong(offset));
        entity.setHost(cursor.getString(offset + 1));
        entity.setUrl(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setTime(cursor.getLong(offset + 3));
    }

    protected final void bindEntity(SQLiteStatement stmt, AdblockWhitelist entity) {
        // Clearing first makes every parameter skipped below bind as NULL. A null id therefore
        // lets SQLite assign the key, and a null url does not keep the previous row's value.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // host has no null check, so it must be set before insert to meet the NOT NULL column.
        stmt.bindString(2, entity.getHost());

        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(3, url);
        }
        stmt.bindLong(4, entity.getTime());
    }

    /**
     * Same bindings as the SQLiteStatement overload, for greenDAO's Database wrapper; a change to
     * one belongs in both.
     */
    protected final void bindEntity(DatabaseStatement stmt, AdblockWhitelist entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindString(2, entity.getHost());

        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(3, url);
        }
        stmt.bindLong(4, entity.getTime());
    }

    public AdblockWhitelist createEntity(Cursor cursor, int offset) {
        AdblockWhitelist entity = new AdblockWhitelist(
                cursor.isNull(offset) ? null : cursor.getLong(offset), // id
                cursor.getString(offset + 1), // host
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // url
                cursor.getLong(offset + 3) // time
        );
        return entity;
    }

    public boolean hasId(AdblockWhitelist entity) {
        return entity.getId() != null;
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Object entity) {
        bindEntity(stmt, (AdblockWhitelist) entity);
    }

    @Override
    protected void bindValues(DatabaseStatement stmt, Object entity) {
        bindEntity(stmt, (AdblockWhitelist) entity);
    }

    @Override
    public Object getKey(Object entity) {
        return getEntityKey((AdblockWhitelist) entity);
    }

    @Override
    public boolean hasKey(Object entity) {
        return hasId((AdblockWhitelist) entity);
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    @Override
    public Object readEntity(Cursor cursor, int offset) {
        return createEntity(cursor, offset);
    }

    @Override
    public void readEntity(Cursor cursor, Object entity, int offset) {
        fillEntity(cursor, (AdblockWhitelist) entity, offset);
    }

    @Override
    public Object readKey(Cursor cursor, int offset) {
        return readIdKey(cursor, offset);
    }

    @Override
    protected Object updateKeyAfterInsert(Object entity, long rowId) {
        return updateKey((AdblockWhitelist) entity, rowId);
    }

    /**
     * Each ordinal equals the cursor offset used above and is one less than the bind index; for
     * example, url is ordinal 2, offset + 2 and bind index 3.
     */
    public static class Properties {
        public final static Property idProperty = new Property(0, Long.class, "id", true, "_id");
        public final static Property hostProperty = new Property(1, String.class, "host", false, "HOST");
        public final static Property urlProperty = new Property(2, String.class, "url", false, "URL");
        public final static Property timeProperty = new Property(3, Long.TYPE, "time", false, "TIME");
    }

}
