/*
 * Defines the greenDAO schema for six entity tables. The static helpers create or drop every
 * table, and the open helpers call them when the database file is first created or its stored
 * version differs from SCHEMA_VERSION. The instance registers a DaoConfig for each DAO class in
 * the shared daoConfigMap. newSession hands that map to a BrowserDaoSession, which looks up each
 * of the six DAO classes in it.
 */
package com.vs.browser.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

public class BrowserDaoMaster extends AbstractDaoMaster{

     /**
      * The open helper compares this number with the version stored in the database file; raising
      * it makes the next open call onUpgrade.
      */
     public static final int SCHEMA_VERSION = 10;

    /**
     * Called with ifNotExists false from onCreate, because a freshly created database has no
     * tables yet.
     */
    public static void createAllTables(Database db, boolean ifNotExists) {
        AdblockMarkAdDao.createTable(db, ifNotExists);
        OfflinePageDao.createTable(db, ifNotExists);
        SearchHistoryDao.createTable(db, ifNotExists);
        ThemeInfoDao.createTable(db, ifNotExists);
        WebsiteDao.createTable(db, ifNotExists);
        WebsiteResDao.createTable(db, ifNotExists);
    }

    public static void dropAllTables(Database db, boolean ifExists) {
        AdblockMarkAdDao.dropTable(db, ifExists);
        OfflinePageDao.dropTable(db, ifExists);
        SearchHistoryDao.dropTable(db, ifExists);
        ThemeInfoDao.dropTable(db, ifExists);
        WebsiteDao.dropTable(db, ifExists);
        WebsiteResDao.dropTable(db, ifExists);
    }

    /**
     * Supplies only onCreate, so each subclass decides how onUpgrade treats existing data.
     */
    public static abstract class BaseOpenHelper extends DatabaseOpenHelper {
        public BaseOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            createAllTables(db, false);
        }
    }

    public static class DevOpenHelper extends BaseOpenHelper {
        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        /**
         * Any version change, for example 9 to 10, drops every table and recreates it empty, so
         * all stored rows are lost.
         */
        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    public BrowserDaoMaster(SQLiteDatabase db) {
        this(new StandardDatabase(db));
    }

    /**
     * The session constructor fetches a config for each of these classes and clones it, so a DAO
     * missing here would cause a NullPointerException there.
     */
    public BrowserDaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(AdblockMarkAdDao.class);
        registerDaoClass(OfflinePageDao.class);
        registerDaoClass(SearchHistoryDao.class);
        registerDaoClass(ThemeInfoDao.class);
        registerDaoClass(WebsiteDao.class);
        registerDaoClass(WebsiteResDao.class);
    }

    @Override
    public BrowserDaoSession newSession() {
        return new BrowserDaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    @Override
    public BrowserDaoSession newSession(IdentityScopeType type) {
        return new BrowserDaoSession(db, type, daoConfigMap);
    }

}
