/*
 * The greenDAO schema entry point for the core database. It creates the tables, registers the DAO
 * classes, and makes sessions that share its database and DAO configs. OpenHelper builds every
 * table when the database is first created.
 */
package com.vs.browser.core.db;

import android.content.Context;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Schema of the core database. BookmarkDao and AdblockWhitelistDao extend the raw AbstractDao, so
 * their classes are registered through a raw Class.
 */
public class DaoMaster extends AbstractDaoMaster {

    /**
     * Passed to both the open helper and AbstractDaoMaster, so the two agree on the database
     * version.
     */
    public static final int SCHEMA_VERSION = 1;

    /**
     * ifNotExists adds IF NOT EXISTS to each statement, so the call can run against a database
     * that already has the tables. onCreate passes false because the database is new there.
     */
    public static void createAllTables(Database db, boolean ifNotExists) {
        BookmarkDao.createTable(db, ifNotExists);
        AdblockWhitelistDao.createTable(db, ifNotExists);
        UserAgentDao.createTable(db, ifNotExists);
        // The stored answer per origin to a page's location request: ALLOW is 1 or 0.
        db.execSQL("CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "") + "\"GEOLOCATION\" (" +
                "\"ORIGIN\" TEXT PRIMARY KEY NOT NULL ," +
                "\"ALLOW\" INTEGER NOT NULL );");
    }

    public static class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            createAllTables(db, false);
        }
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        // Registration builds a DaoConfig for each DAO class in daoConfigMap. DaoSession looks
        // these up by class, so every DAO it creates must be registered here first.
        registerDaoClass((Class) BookmarkDao.class);
        registerDaoClass((Class) AdblockWhitelistDao.class);
        registerDaoClass(UserAgentDao.class);
    }

    @Override
    public DaoSession newSession() {
        // The Session identity scope caches loaded entities per session.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }
}
