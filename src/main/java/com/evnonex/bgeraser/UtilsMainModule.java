/*
 * Shared path of the app's external storage folder, ending in a slash.
 */
package com.evnonex.bgeraser;

import android.os.Environment;

public class UtilsMainModule {

    public static String APP_FOLDER = Environment.getExternalStorageDirectory() + "/BackgroundRemover/";

}
