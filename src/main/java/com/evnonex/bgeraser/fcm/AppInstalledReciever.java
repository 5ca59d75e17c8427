/*
 * Takes the package name from the broadcast's data Uri and compares it with the promoted package
 * stored in PROMOTIONAL_APP_PREF. On a match it opens DbDataSource, unlocks the stored category id
 * and closes the database again. Any other package is ignored.
 */
package com.evnonex.bgeraser.fcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.evnonex.global.stickers.app_util.AppUtils;
import com.evnonex.global.stickers.db.DbDataSource;

/**
 * Registered by CrossPromoMainActivity for installed packages. When the installed package is the
 * promoted app stored by AppUtils.storePromotionalAppPackageAndCatID, its sticker category is
 * unlocked.
 */
public class AppInstalledReciever extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getData() == null) {
            return;
        }
        String installed = intent.getData().getSchemeSpecificPart();
        SharedPreferences preferences = context.getSharedPreferences(AppUtils.PROMOTIONAL_APP_PREF, Context.MODE_PRIVATE);
        // equals is called on the installed name, which is non-null here, so a preference that was
        // never stored (null) simply fails to match.
        if (installed.equals(preferences.getString(AppUtils.KEY_PROMOTIONAL_PACKAGE, null))) {
            DbDataSource dataSource = new DbDataSource(context);
            dataSource.openDatabase();
            // The id defaults to 0 when it was never stored.
            dataSource.unLockCategory(preferences.getInt(AppUtils.KEY_PROMOTIONAL_CAT_ID, 0), "");
            dataSource.closeDatabase();
        }
    }
}
