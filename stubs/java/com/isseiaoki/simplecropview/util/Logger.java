package com.isseiaoki.simplecropview.util;

import android.util.Log;

/**
 * Stand-in for SimpleCropView's Logger: info lines under the tag "SimpleCropView".
 */
public class Logger {

    public static void i(String msg) {
        Log.i("SimpleCropView", msg);
    }
}
