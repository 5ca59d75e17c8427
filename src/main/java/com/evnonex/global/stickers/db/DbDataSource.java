package com.evnonex.global.stickers.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.evnonex.global.stickers.model.Ads_Model;
import com.evnonex.global.stickers.model.StickerItem;

import java.util.ArrayList;

/**
 * The sticker store (database stickers.db): categories with their lock type and lock state, the
 * stickers of each category, image bytes by URL and the promoted apps. StoreStickersService fills
 * it; unLockCategory and lockAllCategory change the lock state. Each call uses the helper's open
 * database (opened again if closeDatabase closed it).
 */
public class DbDataSource {

    /** Image type of a category's stickers (DetailedStickerAdsActivity asks for type 3). */
    public static final int STICKER_IMAGE_TYPE = 3;
    /** Lock type of a category this store doesn't know: the caller uses the one it was given. */
    public static final int LOCK_TYPE_UNKNOWN = 11;

    private final DbHelper dbHelper;

    public DbDataSource(Context context) {
        dbHelper = new DbHelper(context);
    }

    public void openDatabase() {
        dbHelper.getWritableDatabase();
    }

    public void closeDatabase() {
        dbHelper.close();
    }

    private SQLiteDatabase db() {
        return dbHelper.getWritableDatabase();
    }

    public void lockAllCategory() {
        ContentValues values = new ContentValues();
        values.put("unlocked", 0);
        db().update("categories", values, null, null);
    }

    public boolean isCategoryLockStatusUnlocked(int catId) {
        Cursor cursor = db().query("categories", new String[]{"unlocked"}, "cat_id=?",
                new String[]{String.valueOf(catId)}, null, null, null);
        try {
            return cursor.moveToFirst() && cursor.getInt(0) == 1;
        } finally {
            cursor.close();
        }
    }

    public int getCategoryLockType(int catId) {
        Cursor cursor = db().query("categories", new String[]{"lock_type"}, "cat_id=?",
                new String[]{String.valueOf(catId)}, null, null, null);
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : LOCK_TYPE_UNKNOWN;
        } finally {
            cursor.close();
        }
    }

    /**
     * Unlocks the category until lockAllCategory. A category not stored yet is stored unlocked,
     * with an unknown lock type. The second argument is not used.
     */
    public void unLockCategory(int catId, String s) {
        ContentValues values = new ContentValues();
        values.put("unlocked", 1);
        if (db().update("categories", values, "cat_id=?", new String[]{String.valueOf(catId)}) == 0) {
            values.put("cat_id", catId);
            values.put("lock_type", LOCK_TYPE_UNKNOWN);
            db().insert("categories", null, values);
        }
    }

    /** Stores the category's lock type; its lock state stays as it was (locked when new). */
    public void insertCategory(int catId, int lockType) {
        ContentValues values = new ContentValues();
        values.put("lock_type", lockType);
        if (db().update("categories", values, "cat_id=?", new String[]{String.valueOf(catId)}) == 0) {
            values.put("cat_id", catId);
            values.put("unlocked", 0);
            db().insert("categories", null, values);
        }
    }

    /** Replaces the category's stickers of this image type with these, in their order. */
    public void insertStickers(int catId, StickerItem[] items, int imageType) {
        SQLiteDatabase database = db();
        database.beginTransaction();
        try {
            database.delete("stickers", "cat_id=? AND image_type=?",
                    new String[]{String.valueOf(catId), String.valueOf(imageType)});
            for (int i = 0; i < items.length; i++) {
                ContentValues values = new ContentValues();
                values.put("cat_id", catId);
                values.put("image_url", items[i].getImage_url());
                values.put("image_type", imageType);
                values.put("position", i);
                database.insert("stickers", null, values);
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /** The category's stickers of this image type in their order; empty when none is stored. */
    public StickerItem[] getImagesByCatId(int catId, int imageType) {
        Cursor cursor = db().query("stickers", new String[]{"image_url"}, "cat_id=? AND image_type=?",
                new String[]{String.valueOf(catId), String.valueOf(imageType)}, null, null, "position ASC");
        try {
            StickerItem[] items = new StickerItem[cursor.getCount()];
            for (int i = 0; cursor.moveToNext(); i++) {
                items[i] = new StickerItem(cursor.getString(0));
            }
            return items;
        } finally {
            cursor.close();
        }
    }

    public void insertImage(String url, byte[] bytes) {
        ContentValues values = new ContentValues();
        values.put("image_url", url);
        values.put("image_data", bytes);
        db().insertWithOnConflict("images", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** The stored bytes of the image at this URL, or null. */
    public byte[] getImageByUrl(String url) {
        Cursor cursor = db().query("images", new String[]{"image_data"}, "image_url=?",
                new String[]{String.valueOf(url)}, null, null, null);
        try {
            return cursor.moveToFirst() ? cursor.getBlob(0) : null;
        } finally {
            cursor.close();
        }
    }

    /** Stores the promoted apps; a package stored before is replaced and moves to the end. */
    public void insertAds(Ads_Model[] ads) {
        for (Ads_Model ad : ads) {
            ContentValues values = new ContentValues();
            values.put("package_id", ad.getPackage_id());
            values.put("name", ad.getName());
            values.put("description", ad.getDescription());
            values.put("icon_url", ad.getIcon_url());
            values.put("banner_url", ad.getBanner_url());
            db().delete("ads", "package_id=?", new String[]{ad.getPackage_id()});
            db().insert("ads", null, values);
        }
    }

    /** The promoted apps in the order they were stored. */
    public ArrayList<Ads_Model> getAdsInAscendingOrder() {
        ArrayList<Ads_Model> list = new ArrayList<>();
        Cursor cursor = db().query("ads", new String[]{"package_id", "name", "description", "icon_url", "banner_url"},
                null, null, null, null, "_id ASC");
        try {
            while (cursor.moveToNext()) {
                list.add(new Ads_Model(cursor.getString(0), cursor.getString(1), cursor.getString(2),
                        cursor.getString(3), cursor.getString(4)));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    private static class DbHelper extends SQLiteOpenHelper {

        DbHelper(Context context) {
            super(context, "stickers.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE categories (cat_id INTEGER PRIMARY KEY, lock_type INTEGER, unlocked INTEGER)");
            db.execSQL("CREATE TABLE stickers (cat_id INTEGER, image_url TEXT, image_type INTEGER, position INTEGER)");
            db.execSQL("CREATE TABLE images (image_url TEXT PRIMARY KEY, image_data BLOB)");
            db.execSQL("CREATE TABLE ads (_id INTEGER PRIMARY KEY AUTOINCREMENT, package_id TEXT, name TEXT,"
                    + " description TEXT, icon_url TEXT, banner_url TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
