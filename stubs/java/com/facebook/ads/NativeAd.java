package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.List;

/** Stand-in for Facebook Audience Network's NativeAd: never fills; each load answers onError("No fill") once, later. */
public class NativeAd extends NativeAdBase implements Ad {

    private NativeAdListener adListener;

    public NativeAd(Context context, String placementId) {
    }

    public void setAdListener(NativeAdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Unlike Audience Network, which requests an ad, this stub never fills: with a listener set it
     * reports error 1001, "No fill", 100 ms later on the main thread.
     */
    public void loadAd() {
        final NativeAdListener listener = adListener;
        if (listener == null) return;
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                listener.onError(NativeAd.this, new AdError(1001, "No fill"));
            }
        }, 100);
    }

    public void unregisterView() {
    }

    public void registerViewForInteraction(View view, MediaView mediaView, AdIconView adIconView, List<View> clickableViews) {
    }

    public void setOnTouchListener(View.OnTouchListener listener) {
    }

    public boolean hasCallToAction() {
        return false;
    }

    public String getAdCallToAction() {
        return null;
    }

    public String getAdvertiserName() {
        return null;
    }

    public String getAdBodyText() {
        return null;
    }
}
