package com.facebook.android;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

/**
 * The app's AdMob native-ad helper: loads a native ad for an ad unit and shows it (headline, body
 * and call to action) in a container, the one given to the constructor or an exit dialog's.
 * While no ad has loaded the containers are left as they are.
 */
public class AdmobAds {

    private final Context context;
    private final LinearLayout nativeAdContainer;
    private UnifiedNativeAd dialogAd;

    public AdmobAds(Context context, LinearLayout nativeAdContainer) {
        this.context = context;
        this.nativeAdContainer = nativeAdContainer;
    }

    /** Loads an ad and shows it in the constructor's container once it has loaded. */
    public void refreshAd(String adUnitId) {
        loadAd(adUnitId, new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd ad) {
                showAd(ad, nativeAdContainer);
            }
        });
    }

    /**
     * Says whether an ad for the exit dialog is ready (loaded by an earlier call); if not, starts
     * loading one for the next time.
     */
    public boolean refreshAd_dialog(String adUnitId) {
        if (dialogAd != null) {
            return true;
        }
        loadAd(adUnitId, new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd ad) {
                dialogAd = ad;
            }
        });
        return false;
    }

    /** Shows the exit dialog's ad, if one has loaded, in the dialog's container. */
    public void displayAdmobAdOnLoad_Dialog(LinearLayout container) {
        if (dialogAd != null) {
            showAd(dialogAd, container);
        }
    }

    private void loadAd(String adUnitId, UnifiedNativeAd.OnUnifiedNativeAdLoadedListener listener) {
        new AdLoader.Builder(context, adUnitId)
                .forUnifiedNativeAd(listener)
                .withAdListener(new AdListener() {
                })
                .build()
                .loadAd(new AdRequest.Builder().build());
    }

    private void showAd(UnifiedNativeAd ad, LinearLayout container) {
        UnifiedNativeAdView adView = new UnifiedNativeAdView(context);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        TextView headline = new TextView(context);
        TextView body = new TextView(context);
        Button action = new Button(context);
        headline.setText(ad.getHeadline());
        body.setText(ad.getBody());
        action.setText(ad.getCallToAction());
        content.addView(headline);
        content.addView(body);
        content.addView(action);
        adView.addView(content);
        adView.setHeadlineView(headline);
        adView.setBodyView(body);
        adView.setCallToActionView(action);
        adView.setNativeAd(ad);
        container.removeAllViews();
        container.addView(adView);
        container.setVisibility(View.VISIBLE);
    }
}
