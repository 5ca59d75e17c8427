package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** Stand-in for Google Mobile Ads' UnifiedNativeAdView: a NativeAdView, holding the asset views it is given. */
public class UnifiedNativeAdView extends NativeAdView {

    private View imageView;
    private View iconView;
    private MediaView mediaView;

    public UnifiedNativeAdView(Context context) {
        super(context);
    }

    public UnifiedNativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageView(View view) {
        imageView = view;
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
     * Ignores the ad in this stub, whereas Google Mobile Ads registers it with the view.
     */
    public void setNativeAd(UnifiedNativeAd ad) {
    }
}
