package com.google.android.gms.ads;

/** Stand-in for Google Mobile Ads' AdListener: empty callbacks the callers override. */
public abstract class AdListener {

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLoaded() {
    }
}
