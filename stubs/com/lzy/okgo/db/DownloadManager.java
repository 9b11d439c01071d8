// Stand-in for the okgo library (com.lzy.okgo.db.DownloadManager), written from its callers in this project.
package com.lzy.okgo.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Progress;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The store of every task's progress: one row per task tag in the SQLite table "download".
 */
public class DownloadManager extends SQLiteOpenHelper {
    private static final String TABLE = "download";
    private static DownloadManager instance;

    private final Context context;

    private DownloadManager(Context context) {
        super(context, "okgo.db", null, 1);
        this.context = context;
    }

    /** The store of the application OkGo was last initialised with. */
    public static synchronized DownloadManager getInstance() {
        Context context = OkGo.getInstance().getContext();
        if (instance == null || instance.context != context) {
            if (context == null) {
                throw new IllegalStateException("OkGo.getInstance().init(application) has not run");
            }
            instance = new DownloadManager(context);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (tag TEXT PRIMARY KEY, url TEXT, folder TEXT, filePath TEXT,"
                + " fileName TEXT, fraction REAL, totalSize INTEGER, currentSize INTEGER, status INTEGER,"
                + " date INTEGER, headers TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public List<Progress> query(String[] columns, String selection, String[] selectionArgs,
                                String groupBy, String having, String orderBy, String limit) {
        List<Progress> list = new ArrayList<>();
        Cursor cursor = getReadableDatabase().query(TABLE, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
        try {
            while (cursor.moveToNext()) {
                list.add(toProgress(cursor));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    public void replace(Progress progress) {
        ContentValues values = new ContentValues();
        values.put("tag", progress.tag);
        values.put("url", progress.url);
        values.put("folder", progress.folder);
        values.put("filePath", progress.filePath);
        values.put("fileName", progress.fileName);
        values.put("fraction", progress.fraction);
        values.put("totalSize", progress.totalSize);
        values.put("currentSize", progress.currentSize);
        values.put("status", progress.status);
        values.put("date", progress.date);
        // Headers are stored as JSON text here. The library's table stores the serialized request
        // instead.
        values.put("headers", new JSONObject(progress.headers).toString());
        getWritableDatabase().replace(TABLE, null, values);
    }

    public void delete(String tag) {
        getWritableDatabase().delete(TABLE, "tag=?", new String[]{tag});
    }

    /** Tasks stored as waiting or loading have no transfer left after a restart: they become paused. */
    public void pauseUnfinished() {
        ContentValues values = new ContentValues();
        values.put("status", Progress.PAUSE);
        getWritableDatabase().update(TABLE, values, "status=? OR status=?",
                new String[]{String.valueOf(Progress.WAITING), String.valueOf(Progress.LOADING)});
    }

    private static Progress toProgress(Cursor cursor) {
        Progress progress = new Progress();
        progress.tag = string(cursor, "tag");
        progress.url = string(cursor, "url");
        progress.folder = string(cursor, "folder");
        progress.filePath = string(cursor, "filePath");
        progress.fileName = string(cursor, "fileName");
        int i = cursor.getColumnIndex("fraction");
        if (i >= 0) progress.fraction = cursor.getFloat(i);
        i = cursor.getColumnIndex("totalSize");
        if (i >= 0) progress.totalSize = cursor.getLong(i);
        i = cursor.getColumnIndex("currentSize");
        if (i >= 0) progress.currentSize = cursor.getLong(i);
        i = cursor.getColumnIndex("status");
        if (i >= 0) progress.status = cursor.getInt(i);
        i = cursor.getColumnIndex("date");
        if (i >= 0) progress.date = cursor.getLong(i);
        String headers = string(cursor, "headers");
        if (headers != null) {
            try {
                JSONObject json = new JSONObject(headers);
                for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    progress.headers.put(key, json.getString(key));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return progress;
    }

    private static String string(Cursor cursor, String column) {
        int i = cursor.getColumnIndex(column);
        return i >= 0 ? cursor.getString(i) : null;
    }
}
