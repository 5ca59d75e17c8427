/*
 * Holds app-wide constants: ad unit identifiers, store search and promotion strings, a font asset
 * path, storage folders and the intent extra keys used to pass a sticker category between screens.
 */
package com.evnonex.newlaunchscreen.utils;

import android.os.Environment;

import java.io.File;

public class MainAppUtils {

    /**
     * Blank finals that the static block below must assign exactly once.
     */
    public static final String ADMOB_AD_UNIT_ID ;
    public static final String INTERSTITIAL;
    public static final String INTERSTITIAL_FOR_STICKER;
    public static final String ADMOB_APP_ID;
    public static final String ADMOB_AD_UNIT_ID_DIALOG;
    public static final String REWARDVIDIO_ID;

    public static final String NativeIDLaunch="YOUR_FACEBOOK_NATIVE_LAUNCH_ID";
    /**
     * Unlike the finals, these public static fields can be reassigned by any class at runtime.
     */
    public static String PAVAN_APPS = "market://search?q=pub:Sample+Developer";
    public static String NATIVE_AD_SHARE = "YOUR_FACEBOOK_NATIVE_AD_SHARE_ID";
    public static  String NATIVE_AD_LAUNCH = "YOUR_FACEBOOK_NATIVE_AD_LAUNCH_ID";
    public static String INTERSTITIAL_AD = "YOUR_ADMOB_INTERSTITIAL_AD_ID";
    public static String INTERSTITIAL_SHARE_BACKPRESS = "YOUR_ADMOB_INTERSTITIAL_SHARE_BACKPRESS_ID";
    public static String FACEBOOK_FIRST_AD_ID = "YOUR_FACEBOOK_FIRST_AD_ID";

    public static String APP_NAME = "BackgroundRemover";
    /**
     * Computed once when the class loads, from the external storage root and APP_NAME, which is
     * set first because it is declared above; later changes to APP_NAME leave this path as it was.
     */
    public static String APP_FOLDER = Environment.getExternalStorageDirectory().toString()+"/"+APP_NAME+"/";
    public static String PIXEL_APPS = "market://search?q=pub:Example Studio";
    public static String START_AD_URL = "http://www.ads.example/BadgeAd/Android/startadnew.php?id=com.evnonex.imageblur";
    public static String FONT_STYLE= "fonts/Roboto-Light.ttf";



    /**
     * Ends with a separator, so a file name can be appended directly.
     */
    public static String FOLDER_NAME = Environment.getExternalStorageDirectory()
            + File.separator + "Textonpicture" + File.separator;



    static {
        ADMOB_AD_UNIT_ID = "YOUR_ADMOB_AD_UNIT_ID";
        INTERSTITIAL = "YOUR_ADMOB_INTERSTITIAL_ID";
        ADMOB_APP_ID = "YOUR_ADMOB_APP_ID";
        ADMOB_AD_UNIT_ID_DIALOG = "YOUR_ADMOB_AD_UNIT_ID_DIALOG";
        REWARDVIDIO_ID = "YOUR_ADMOB_REWARDED_VIDEO_ID";
        INTERSTITIAL_FOR_STICKER = "YOUR_ADMOB_INTERSTITIAL_FOR_STICKER_ID";
    }


    /**
     * Intent extra keys shared across screens; ItemFragment puts the category extras under these
     * names.
     */
    public static String KEY_STICKER_CAT_ID = "cat_id_sticker";
    public static String KEY_STICKER_BANNER_URI = "sticker_banner_uri";
    public static String KEY_STICKER_COUNT = "sticker_count";
    public static String KEY_STICKER_CATEGORY_LOCK_TYPE = "cat_lock_type";

}
