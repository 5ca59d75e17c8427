/*
 * Defines the local database with one images table. At version 1 onCreate builds it; a higher
 * version makes onUpgrade drop the table and build it again, so every stored image is lost.
 */
package com.alnoza.templates.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class MyDbHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "templateDb";
    private final static int DATABASE_VERSION = 1;

    /**
     * image_url is the primary key, so a second insert with the same URL is rejected rather than
     * replacing the row.
     */
    private static final String CREATE_TABLE_IMAGES = "create table images(image_url text primary key,"
            + "image_type text NOT NULL,"
            + "image_data blob NOT NULL)";

    MyDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE_IMAGES);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + "images");
        onCreate(db);
    }


}
