/*
 * Holds shared string constants: three preference and extra key names, which stay non-final so any
 * code can reassign them, and final ad unit and placement identifiers named by the screen where
 * each is meant to appear.
 */
package com.evnonex.bgeraser;

public class AdUtilsEraser {

    public static String APP_PACKAGE_NAME = "app_package_name";
    public static String APP_BANNER_URL = "app_banner_url";

    public static String FCM_CROSS_PROMO_PREF = "fcm_cross_promo_pref";


    public static final String ADMOB_APP_ID = "YOUR_ADMOB_APP_ID";

    public static final String Collage_Templates_Interstitial_Ad = "YOUR_COLLAGE_TEMPLATES_INTERSTITIAL_AD_UNIT_ID";

    public static final String Stickers_nterstitial_Ad = "YOUR_STICKERS_INTERSTITIAL_AD_UNIT_ID";

    public static final String Native_Ads_Stickers = "YOUR_STICKERS_NATIVE_PLACEMENT_ID";

    public static final String Native_ads_collage_templates = "YOUR_COLLAGE_TEMPLATES_NATIVE_PLACEMENT_ID";

    public static final String First_PageNative_ad = "YOUR_FIRST_PAGE_NATIVE_PLACEMENT_ID";
    public static final String Share_page_native = "YOUR_SHARE_PAGE_NATIVE_PLACEMENT_ID";

    public static final String Launch_Interstitial_Ad = "YOUR_LAUNCH_INTERSTITIAL_AD_UNIT_ID";
    public static final String Native_AdvancedExitScreen_Ad = "YOUR_EXIT_SCREEN_NATIVE_AD_UNIT_ID";
}
