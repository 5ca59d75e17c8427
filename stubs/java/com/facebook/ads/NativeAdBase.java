package com.facebook.ads;

import android.view.View;

/** Stand-in for Facebook Audience Network's NativeAdBase: the base of NativeAd, with the view tags. */
public abstract class NativeAdBase {

    public enum NativeComponentTag {
        AD_ICON, AD_TITLE, AD_BODY, AD_CALL_TO_ACTION;

        public static void tagView(View view, NativeComponentTag tag) {
        }
    }
}
