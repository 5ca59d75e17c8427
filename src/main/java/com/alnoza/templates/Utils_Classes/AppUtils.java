/*
 * Holds public static, non-final strings for the master JSON address and the ad identifiers; since
 * none is final, any code can reassign them at runtime and every later reader sees the new value.
 */
package com.alnoza.templates.Utils_Classes;

public class AppUtils {

    public static String MASTER_JSON_URL = "http://templates.example/mobilestores/templates/master.json";

    public static String FB_AD_ID = "000000000000000_000000000000000";
    public static String NATIVE_AD_SHARE = "000000000000000_111111111111111";

    //Admob
    public static String APP_ID = "ca-app-pub-0000000000000000~0000000000";
    /**
     * The app id separates its two parts with a tilde, while each ad unit id uses a slash.
     */
    public static String AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";
    public static String FULL_SCREEN_AD_ID = "ca-app-pub-0000000000000000/0000000000";
    public static String AD_UNIT_ID_TEMPLATE = "ca-app-pub-0000000000000000/1111111111";
}
