/*
 * Opens the app database through the generated helper, but on upgrade from schema version 9 or
 * earlier it only adds the theme table and leaves existing tables and their rows in place.
 */
package com.vs.browser.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.greenrobot.greendao.database.Database;

class AppDatabaseHelper extends BrowserDaoMaster.DevOpenHelper {
    public AppDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory);
    }

    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        if (oldVersion <= 9) {
            ThemeInfoDao.createTable(db, true);
        }
    }
}
