/*
 * Maps AdblockMarkAd objects to ADBLOCK_MARK_AD rows and back for greenDAO's AbstractDao, which
 * drives the calls. AbstractDao creates the table at setup and calls bindValues before running an
 * insert or update statement. It calls readEntity or readKey on query cursors, and calls
 * updateKeyAfterInsert with the new row id. Column 0 is the nullable id and columns 1 and 2 hold
 * the nullable domain and rules texts. Columns 3 to 5 are NOT NULL numbers that are bound on every
 * write.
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
 * greenDAO mapping for ADBLOCK_MARK_AD. Property ordinals, bind indexes, cursor offsets and the
 * column list in createTable follow the same order.
 */
public class AdblockMarkAdDao extends AbstractDao<AdblockMarkAd, Long> {

    public static final String TABLENAME = "ADBLOCK_MARK_AD";

    public AdblockMarkAdDao(DaoConfig config, BrowserDaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Query handles, one per column. The first argument is the column position, the fourth marks
     * the primary key, and the last is the SQL column name that query conditions use.
     */
    public static class Properties {
        public final static Property id = new Property(0, Long.class, "id", true, "_id");
        public final static Property domain = new Property(1, String.class, "domain", false, "DOMAIN");
        public final static Property rules = new Property(2, String.class, "rules", false, "RULES");
        public final static Property created = new Property(3, long.class, "created", false, "CREATED");
        public final static Property block = new Property(4, int.class, "block", false, "BLOCK");
        public final static Property total = new Property(5, int.class, "total", false, "TOTAL");
    }

    /**
     * With ifNotExists true the statement does nothing when the table already exists; with false
     * it fails in that case.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"ADBLOCK_MARK_AD\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," +
                "\"DOMAIN\" TEXT," +
                "\"RULES\" TEXT," +
                "\"CREATED\" INTEGER NOT NULL ," +
                "\"BLOCK\" INTEGER NOT NULL ," +
                "\"TOTAL\" INTEGER NOT NULL );");
    }

    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ADBLOCK_MARK_AD\"";
        db.execSQL(sql);
    }

    /**
     * Bindings are cleared first because greenDAO reuses statements. A null field is simply left
     * unbound, so without the clear it would keep the previous entity's value instead of becoming
     * NULL.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, AdblockMarkAd entity) {
        stmt.clearBindings();

        // An unbound id is NULL, and SQLite then assigns the next row id to the INTEGER PRIMARY
        // KEY column.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String domain = entity.getDomain();
        if (domain != null) {
            stmt.bindString(2, domain);
        }

        String rules = entity.getRules();
        if (rules != null) {
            stmt.bindString(3, rules);
        }
        stmt.bindLong(4, entity.getCreated());
        stmt.bindLong(5, entity.getBlock());
        stmt.bindLong(6, entity.getTotal());
    }

    /**
     * Same binding as the DatabaseStatement overload, used when greenDAO holds a raw
     * SQLiteStatement; the two must stay in step.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, AdblockMarkAd entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String domain = entity.getDomain();
        if (domain != null) {
            stmt.bindString(2, domain);
        }

        String rules = entity.getRules();
        if (rules != null) {
            stmt.bindString(3, rules);
        }
        stmt.bindLong(4, entity.getCreated());
        stmt.bindLong(5, entity.getBlock());
        stmt.bindLong(6, entity.getTotal());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * Reads six columns starting at offset, which lets the entity's columns follow others in a
     * joined cursor. For offset 2, the domain comes from column 3.
     */
    @Override
    public AdblockMarkAd readEntity(Cursor cursor, int offset) {
        AdblockMarkAd entity = new AdblockMarkAd(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0),
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2),
                cursor.getLong(offset + 3),
                cursor.getInt(offset + 4),
                cursor.getInt(offset + 5));
        return entity;
    }

    /**
     * Refills an existing object in place using the same column mapping, so a cached instance can
     * be refreshed without building a new one.
     */
    @Override
    public void readEntity(Cursor cursor, AdblockMarkAd entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDomain(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setRules(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCreated(cursor.getLong(offset + 3));
        entity.setBlock(cursor.getInt(offset + 4));
        entity.setTotal(cursor.getInt(offset + 5));
    }

    /**
     * After an insert, the new row id (say 7) is written into the entity so that later updates and
     * deletes find its row.
     */
    @Override
    protected final Long updateKeyAfterInsert(AdblockMarkAd entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    /**
     * Returns null both for a null entity and for one that has not been inserted yet.
     */
    @Override
    public Long getKey(AdblockMarkAd entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(AdblockMarkAd entity) {
        return entity.getId() != null;
    }

    /**
     * Reports that the entity's fields can be set after construction, which the two-argument
     * readEntity and updateKeyAfterInsert rely on.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
