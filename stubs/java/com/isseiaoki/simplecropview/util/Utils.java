package com.isseiaoki.simplecropview.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

/**
 * Stand-in for SimpleCropView's Utils: keeps the read/write grant of a picked document so it can
 * be opened later.
 */
public class Utils {

    public static Uri ensureUriPermission(Context context, Intent intent) {
        Uri uri = intent.getData();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int flags = intent.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            try {
                context.getContentResolver().takePersistableUriPermission(uri, flags);
            } catch (SecurityException e) {
                Logger.i("No persistable permission for " + uri);
            }
        }
        return uri;
    }
}
