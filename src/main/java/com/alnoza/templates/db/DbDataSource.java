/*
 * Stores and fetches image bytes in the images table, keyed by URL, through MyDbHelper. Each query
 * or insert gets a database from the helper and closes it before returning, so callers need not
 * open anything first; closeDatabase closes the helper itself.
 */
package com.alnoza.templates.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alnoza.templates.model.DatabaseImgModel;

public class DbDataSource {
    private MyDbHelper dbHelper;
    private SQLiteDatabase sqlite;
    private String[] IMAGES_TABLE_COLUMNS = new String[]{"image_url", "image_type", "image_data"};

    public DbDataSource(Context context) {
        dbHelper = new MyDbHelper(context);
    }

    public void openDatabase() {
    }

    public void closeDatabase() {
        try {
            dbHelper.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The URL is the primary key, so at most one row matches; returns null when none does.
     * String.valueOf turns a null url into the text "null", which is then looked up.
     */
    public byte[] getImageByUrl(String url) {
        byte[] bytes = null;
        Cursor cursor = null;
        sqlite = dbHelper.getReadableDatabase();
        if (sqlite != null) {
            try {
                cursor = sqlite.query("images", new String[]{"image_data"}, "image_url=?", new String[]{String.valueOf(url)}, null, null, null);
                if (cursor.moveToFirst()) {
                    bytes = cursor.getBlob(cursor.getColumnIndex("image_data"));
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            sqlite.close();
        }
        return bytes;
    }

    /**
     * Returns the new row id, -1 when SQLite rejects the row (such as a URL already stored or a
     * null type or data), or 0 when an exception stops it earlier.
     */
    public long insertImage(DatabaseImgModel model) {
        long inserted = 0;
        try {
            sqlite = dbHelper.getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("image_url", model.getUrl());
            contentValues.put("image_type", model.getType());
            contentValues.put("image_data", model.getImageBytes());
            if (sqlite != null) {
                try {
                    inserted = sqlite.insert("images", null, contentValues);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                sqlite.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return inserted;
    }
}
