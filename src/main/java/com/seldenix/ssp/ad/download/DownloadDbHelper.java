/*
 * SQLite store of download progress in one table keyed by url; callers pass in the database they
 * opened, and update overwrites the whole row for a url.
 */
package com.seldenix.ssp.ad.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Keeps the progress of app downloads, one row per URL.
 */
public class DownloadDbHelper extends SQLiteOpenHelper {

    public DownloadDbHelper(Context context) {
        super(context, "nmssp_download.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // url is the primary key, so the table cannot hold a second row for the same url.
        db.execSQL("CREATE TABLE download (url TEXT PRIMARY KEY, file_name TEXT, downloaded_size INTEGER, total_size INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** The stored progress of url, or a new one at 0 when there is none. */
    public DownloadInfo query(SQLiteDatabase db, String url) {
        DownloadInfo info = new DownloadInfo(url);
        // The url is bound as an argument, so quotes in it cannot break the query;
        // try-with-resources closes the cursor.
        try (Cursor c = db.rawQuery("SELECT file_name, downloaded_size, total_size FROM download WHERE url = ?", new String[]{url})) {
            if (c.moveToFirst()) {
                info.fileName = c.getString(0);
                info.downloadedSize = c.getLong(1);
                info.totalSize = c.getLong(2);
            }
        }
        return info;
    }

    public void update(SQLiteDatabase db, DownloadInfo info) {
        ContentValues values = new ContentValues();
        values.put("url", info.url);
        values.put("file_name", info.fileName);
        values.put("downloaded_size", info.downloadedSize);
        values.put("total_size", info.totalSize);
        // replace deletes any row with the same url and inserts this one, so every column comes
        // from info.
        db.replace("download", null, values);
    }
}
