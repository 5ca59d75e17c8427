package com.evnonex.bgeraser;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * Turns a picked item's Uri into a file path: a file Uri gives its path, a content Uri (such as
 * a MediaStore item) its _data column. Null when no path is found.
 */
public class ImageFilePath {

    public static String getPath(Context context, Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = context.getContentResolver().query(uri, new String[]{"_data"}, null, null, null);
        if (cursor == null) return null;
        try {
            return cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndexOrThrow("_data")) : null;
        } finally {
            cursor.close();
        }
    }
}
