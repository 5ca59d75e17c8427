package com.evnonex.photoeditorformen.util;

import android.os.Environment;

import java.io.File;

/**
 * The editor's names: its tools in the order the launch screen sends them, its folders, the
 * names its saved files start with, and its ad ids (placeholders, like the other AppUtils).
 */
public class AppUtils {

    public static String APP_NAME = "PhotoEditor";

    public static final String[] EDIT_OPTIONS = {"ADJUST", "FILTERS", "TEXT", "STICKERS", "CROP", "ROTATE", "FOCUS"};

    public static String FACEBOOK_STICKER_AD_ID = "YOUR_FACEBOOK_STICKER_NATIVE_AD_ID";
    public static String INTERSTITIAL_VIDEO_AD_ID = "YOUR_ADMOB_INTERSTITIAL_VIDEO_AD_ID";
    public static String REWARD_VIDEO_AD_ID = "YOUR_ADMOB_REWARD_VIDEO_AD_ID";

    /**
     * Working folders, emptied when the editor or the launch screen is left.
     */
    public static String BICHOOSER_PATH = Environment.getExternalStorageDirectory() + File.separator + ".bichooser";
    public static String CROP_FOLDER = Environment.getExternalStorageDirectory() + File.separator + ".editorcrop";
    public static String TEMP_PATH = Environment.getExternalStorageDirectory() + File.separator + ".editortemp";

    public static final String ADJUST = "adjust";
    public static final String FILTERS = "filters";
    public static final String CROP = "crop";
    public static final String BLUR = "blur";
    public static final String ROTATE = "rotate";
    public static final String ACNE = "acne";
    public static final String HAIRCOLOR = "haircolor";
    public static final String SKINCOLOR = "skincolor";
    public static final String SMOOTH = "smooth";
    public static final String MUSCLE = "muscle";
    public static final String SLIM = "slim";
}
