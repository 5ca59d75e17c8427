package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** Stand-in for Google Mobile Ads' NativeAppInstallAdView: a NativeAdView, holding the asset views it is given. */
public class NativeAppInstallAdView extends NativeAdView {

    private View iconView;
    private MediaView mediaView;

    public NativeAppInstallAdView(Context context) {
        super(context);
    }

    public NativeAppInstallAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIconView(View view) {
        iconView = view;
    }

    public View getIconView() {
        return iconView;
    }

    public void setMediaView(MediaView mediaView) {
        this.mediaView = mediaView;
    }

    /**
     * setNativeAd does nothing here, whereas Google Mobile Ads binds the ad to the view.
     */
    public void setNativeAd(NativeAd ad) {
    }
}
