/*
 * Static helpers for the sticker screens: a network check through ConnectivityManager, an
 * installed-package check, and a single preference write that records the promoted app.
 */
package com.evnonex.global.stickers.app_util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Helpers of the sticker screens. The promoted app's package and the category its install unlocks
 * are kept in the preferences PROMOTIONAL_APP_PREF, read by AppInstalledReciever.
 */
public class AppUtils {

    public static final String PROMOTIONAL_APP_PREF = "promotional_app_pref";
    public static final String KEY_PROMOTIONAL_PACKAGE = "promotional_package";
    public static final String KEY_PROMOTIONAL_CAT_ID = "promotional_cat_id";

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // A null active network counts as offline.
        return info != null && info.isConnected();
    }

    public static boolean isPackageInstalled(String packageName, PackageManager packageManager) {
        try {
            // Flag 0 requests only basic package info. The lookup throws for an unknown package,
            // and that exception is how a missing package is detected.
            packageManager.getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void storePromotionalAppPackageAndCatID(Context context, String packageName, int catId) {
        // Both keys go in one edit, so readers see them change together. apply writes to disk in
        // the background.
        context.getSharedPreferences(PROMOTIONAL_APP_PREF, Context.MODE_PRIVATE).edit()
                .putString(KEY_PROMOTIONAL_PACKAGE, packageName)
                .putInt(KEY_PROMOTIONAL_CAT_ID, catId)
                .apply();
    }
}
