/*
 * Keeps a small SQLite table, record, with one row per download task tag holding the URL, file
 * location, size, status and date copied from the download engine's Progress objects. One shared
 * instance is built lazily. saveProgress writes or overwrites a task's row, and deleteProgress
 * removes it.
 */
package com.vs.browser.downloadprovider;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lzy.okgo.model.Progress;

/**
 * The app's own record of downloads (one row per task tag), kept apart from the engine's store.
 */
public class DownloadDatabase extends SQLiteOpenHelper {
    private static DownloadDatabase instance;

    private DownloadDatabase(Context context) {
        super(context, "download_records.db", null, 1);
    }

    public static synchronized DownloadDatabase getInstance(Context context) {
        if (instance == null) {
            // The application context is kept, so the singleton does not hold on to the calling
            // Activity.
            instance = new DownloadDatabase(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE record (tag TEXT PRIMARY KEY, url TEXT, filePath TEXT, fileName TEXT,"
                + " totalSize INTEGER, status INTEGER, date INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void saveProgress(Progress progress) {
        ContentValues values = new ContentValues();
        values.put("tag", progress.tag);
        values.put("url", progress.url);
        values.put("filePath", progress.filePath);
        values.put("fileName", progress.fileName);
        values.put("totalSize", progress.totalSize);
        values.put("status", progress.status);
        values.put("date", progress.date);
        // replace inserts the row, or deletes the row with the same tag and inserts it again, so
        // saving one task repeatedly keeps a single row.
        getWritableDatabase().replace("record", null, values);
    }

    public void deleteProgress(Progress progress) {
        // Matches on the primary key, so at most one row is removed.
        getWritableDatabase().delete("record", "tag=?", new String[]{progress.tag});
    }
}
