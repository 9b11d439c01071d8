/*
 * Maps UserAgent objects to rows of the USER_AGENT SQLite table for greenDAO's AbstractDao, which
 * calls these methods while inserting, updating and loading. Writing goes through bindValues,
 * where the bind index is the property ordinal plus one. Reading goes through readKey and
 * readEntity, where the column is the row offset plus the ordinal. The Long key doubles as the
 * SQLite row id, so a new entity without an id gets one on insert, and it is written back to the
 * entity.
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
 * greenDAO mapping for USER_AGENT. Property ordinals, bind indexes, cursor offsets and the column
 * list in createTable follow the same order.
 */
public class UserAgentDao extends AbstractDao<UserAgent, Long> {

    public static final String TABLENAME = "USER_AGENT";

    public UserAgentDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static class Properties {
        /**
         * The key is a nullable Long on column _id; an INTEGER PRIMARY KEY column is SQLite's
         * rowid, so inserting with it unbound lets SQLite pick the value.
         */
        public final static Property id = new Property(0, Long.class, "id", true, "_id");
        public final static Property title = new Property(1, String.class, "title", false, "TITLE");
        public final static Property value = new Property(2, String.class, "value", false, "VALUE");
        public final static Property selected = new Property(3, boolean.class, "selected", false, "SELECTED");
        public final static Property time = new Property(4, long.class, "time", false, "TIME");
    }

    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS and does nothing
        // when the table already exists.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"USER_AGENT\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," +
                "\"TITLE\" TEXT," +
                "\"VALUE\" TEXT," +
                "\"SELECTED\" INTEGER NOT NULL ," +
                "\"TIME\" INTEGER NOT NULL );");
    }

    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"USER_AGENT\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, UserAgent entity) {
        // Statements are reused across entities, so old parameters must be cleared first; a null
        // id, title or value is then left unbound and stored as NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }

        String value = entity.getValue();
        if (value != null) {
            stmt.bindString(3, value);
        }
        // SQLite has no boolean type, so selected is stored as 1 or 0 in an INTEGER NOT NULL
        // column.
        stmt.bindLong(4, entity.getSelected() ? 1L : 0L);
        stmt.bindLong(5, entity.getTime());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, UserAgent entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }

        String value = entity.getValue();
        if (value != null) {
            stmt.bindString(3, value);
        }
        stmt.bindLong(4, entity.getSelected() ? 1L : 0L);
        stmt.bindLong(5, entity.getTime());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public UserAgent readEntity(Cursor cursor, int offset) {
        // Columns are read at offset plus ordinal; with offset 0, column 3 holds SELECTED and any
        // non-zero value reads as true, while a NULL title or value stays null.
        UserAgent entity = new UserAgent(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0),
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2),
                cursor.getShort(offset + 3) != 0,
                cursor.getLong(offset + 4));
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, UserAgent entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setValue(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setSelected(cursor.getShort(offset + 3) != 0);
        entity.setTime(cursor.getLong(offset + 4));
    }

    @Override
    protected final Long updateKeyAfterInsert(UserAgent entity, long rowId) {
        // Called after an insert to copy the new row id into the entity, so later updates and
        // deletes find its row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(UserAgent entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(UserAgent entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Tells AbstractDao that stored UserAgent rows may be changed and written back.
        return true;
    }
}
