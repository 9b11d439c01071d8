/*
 * Maps ThemeInfo objects to rows of the THEME_INFO SQLite table for greenDAO: Properties names
 * each column, createTable and dropTable manage the schema, the two bindValues methods copy an
 * entity into statement parameters 1 to 12, and the readEntity methods copy a cursor row back.
 * Column order is the shared contract: property ordinal n is cursor offset n and statement index n
 * + 1, so adding or moving a column means changing all of these together. The id is the row key; a
 * null id lets SQLite assign one, which updateKeyAfterInsert then writes back into the entity.
 */
package com.vs.browser.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class ThemeInfoDao extends AbstractDao<ThemeInfo, Long> {

    /**
     * Must match the quoted table name used in createTable and dropTable.
     */
    public static final String TABLENAME = "THEME_INFO";
    /**
     * DataManager obtains this DAO through BrowserDaoSession.getThemeInfoDao.
     */
    public ThemeInfoDao(DaoConfig config, BrowserDaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Each Property gives ordinal, Java type, field name, whether it is the primary key, and
     * column name; the ordinals equal the cursor offsets used in readEntity.
     */
    public static class Properties {
        public final static Property id = new Property(0, Long.class, "id", true, "_id");
        public final static Property name = new Property(1, String.class, "name", false, "NAME");
        public final static Property topColor = new Property(2, String.class, "topColor", false, "TOP_COLOR");
        public final static Property bottomColor = new Property(3, String.class, "bottomColor", false, "BOTTOM_COLOR");
        public final static Property middleStartColor = new Property(4, String.class, "middleStartColor",
                false, "MIDDLE_START_COLOR");
        public final static Property middleEndColor = new Property(5, String.class, "middleEndColor",
                false, "MIDDLE_END_COLOR");
        public final static Property middleRes = new Property(6, String.class, "middleRes", false, "MIDDLE_RES");
        public final static Property textColor = new Property(7, String.class, "textColor", false, "TEXT_COLOR");
        public final static Property userAdd = new Property(8, boolean.class, "userAdd", false, "USER_ADD");
        public final static Property deleteAble = new Property(9, boolean.class, "deleteAble", false, "DELETE_ABLE");
        public final static Property reserved = new Property(10, String.class, "reserved", false, "RESERVED");
        public final static Property reserved2 = new Property(11, String.class, "reserved2", false, "RESERVED2");
    }


    /**
     * A null value leaves its parameter unbound, and because clearBindings runs first, that
     * parameter is SQL NULL rather than a value left over from an earlier entity. The two booleans
     * are always bound, as 1 or 0, because their columns are NOT NULL.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, ThemeInfo entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }

        String topColor = entity.getTopColor();
        if (topColor != null) {
            stmt.bindString(3, topColor);
        }

        String bottomColor = entity.getBottomColor();
        if (bottomColor != null) {
            stmt.bindString(4, bottomColor);
        }

        String middleStartColor = entity.getMiddleStartColor();
        if (middleStartColor != null) {
            stmt.bindString(5, middleStartColor);
        }

        String middleEndColor = entity.getMiddleEndColor();
        if (middleEndColor != null) {
            stmt.bindString(6, middleEndColor);
        }

        String middleRes = entity.getMiddleRes();
        if (middleRes != null) {
            stmt.bindString(7, middleRes);
        }

        String textColor = entity.getTextColor();
        if (textColor != null) {
            stmt.bindString(8, textColor);
        }
        stmt.bindLong(9, entity.getUserAdd() ? 1l: 0l);
        stmt.bindLong(10, entity.getDeleteAble() ? 1L: 0L);

        String reserved = entity.getReserved();
        if (reserved != null) {
            stmt.bindString(11, reserved);
        }

        String reserved2 = entity.getReserved2();
        if (reserved2 != null) {
            stmt.bindString(12, reserved2);
        }
    }

    /**
     * Binds exactly as the other overload but for the platform SQLiteStatement; the two must
     * change together to keep indexes in step.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, ThemeInfo entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }

        String topColor = entity.getTopColor();
        if (topColor != null) {
            stmt.bindString(3, topColor);
        }

        String bottomColor = entity.getBottomColor();
        if (bottomColor != null) {
            stmt.bindString(4, bottomColor);
        }

        String middleStartColor = entity.getMiddleStartColor();
        if (middleStartColor != null) {
            stmt.bindString(5, middleStartColor);
        }

        String middleEndColor = entity.getMiddleEndColor();
        if (middleEndColor != null) {
            stmt.bindString(6, middleEndColor);
        }

        String middleRes = entity.getMiddleRes();
        if (middleRes != null) {
            stmt.bindString(7, middleRes);
        }

        String textColor = entity.getTextColor();
        if (textColor != null) {
            stmt.bindString(8, textColor);
        }

        stmt.bindLong(9, entity.getUserAdd() ? 1L: 0L);
        stmt.bindLong(10, entity.getDeleteAble() ? 1L: 0L);

        String reserved = entity.getReserved();
        if (reserved != null) {
            stmt.bindString(11, reserved);
        }

        String reserved2 = entity.getReserved2();
        if (reserved2 != null) {
            stmt.bindString(12, reserved2);
        }
    }

    /**
     * The key is the first column of the row segment that starts at offset.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * With ifExists false, dropping a missing table makes execSQL throw.
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"THEME_INFO\"";
        db.execSQL(sql);
    }

    /**
     * Refills an existing entity in place; the colour and drawable values cached in ThemeInfo are
     * not reset, so a reused entity keeps any colour it has already parsed.
     */
    @Override
    public void readEntity(Cursor cursor, ThemeInfo entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTopColor(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setBottomColor(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setMiddleStartColor(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setMiddleEndColor(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setMiddleRes(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setTextColor(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        // Booleans are stored as integers; any non-zero value reads as true.
        entity.setUserAdd(cursor.getShort(offset + 8) != 0);
        entity.setDeleteAble(cursor.getShort(offset + 9) != 0);
        entity.setReserved(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setReserved2(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
     }

    /**
     * Called from AppDatabaseHelper.onUpgrade with ifNotExists true, so on a database that already
     * has the table it does nothing. Declaring _id as INTEGER PRIMARY KEY makes it the SQLite row
     * id, which is what lets a null id be filled in on insert.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"THEME_INFO\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," +
                "\"NAME\" TEXT," +
                "\"TOP_COLOR\" TEXT," +
                "\"BOTTOM_COLOR\" TEXT," +
                "\"MIDDLE_START_COLOR\" TEXT," +
                "\"MIDDLE_END_COLOR\" TEXT," +
                "\"MIDDLE_RES\" TEXT," +
                "\"TEXT_COLOR\" TEXT," +
                "\"USER_ADD\" INTEGER NOT NULL ," +
                "\"DELETE_ABLE\" INTEGER NOT NULL ," +
                "\"RESERVED\" TEXT," +
                "\"RESERVED2\" TEXT);");
    }


    /**
     * Builds a new entity with the twelve-argument constructor, whose parameter order must follow
     * the column order read here.
     */
    @Override
    public ThemeInfo readEntity(Cursor cursor, int offset) {
        ThemeInfo entity = new ThemeInfo(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0),
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2),
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3),
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4),
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5),
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6),
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7),
                cursor.getShort(offset + 8) != 0,
                cursor.getShort(offset + 9) != 0,
                cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10),
                cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        return entity;
    }

    /**
     * After an insert, the SQLite row id becomes the entity's id, so a theme saved with a null id
     * carries its assigned key afterwards. Example: the first row inserted into an empty table
     * gets row id 1.
     */
    @Override
    protected final Long updateKeyAfterInsert(ThemeInfo entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    /**
     * Allows update calls on ThemeInfo rows.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    /**
     * Returns null both for a null entity and for one not yet inserted.
     */
    @Override
    public Long getKey(ThemeInfo entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * Unlike getKey, a null entity throws here.
     */
    @Override
    public boolean hasKey(ThemeInfo entity) {
        return entity.getId() != null;
    }
}
