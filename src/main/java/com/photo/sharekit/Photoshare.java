/*
 * Shows one image passed as the launching Intent's data and shares it through an ACTION_SEND
 * chooser, first turning a file Uri into a content Uri through the app's FileProvider. When the
 * Intent names an ad placement, a Facebook native ad is loaded and, once it loads, is inflated
 * into the screen's ad container; on error nothing changes.
 */
package com.photo.sharekit;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.evnonex.bgeraser.MainActivity;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;

import java.io.File;

/**
 * The share screen: shows the image given as data (a file Uri) and shares it through the system
 * chooser. The extra "NativeAdId" names the native ad it shows under the image once loaded.
 */
public class Photoshare extends Activity {

    /** The authority of the app's FileProvider, through which a file is handed to other apps. */
    public static final String FILE_PROVIDER = "com.evnonex.bgeraser.fileprovider";

    /**
     * Null when the screen was started without data; then no image is shown and sharing only shows
     * a toast.
     */
    private Uri imageUri;
    /**
     * Kept in a field so the load listener can hand the loaded ad to MainActivity.inflateAd.
     */
    private NativeAd nativeAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photoshare_activity);
        imageUri = getIntent().getData();
        if (imageUri != null) {
            ((ImageView) findViewById(R.id.share_image)).setImageURI(imageUri);
        }
        findViewById(R.id.share_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareImage();
            }
        });
        findViewById(R.id.share_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        String nativeAdId = getIntent().getStringExtra("NativeAdId");
        if (nativeAdId != null) {
            loadNativeAd(nativeAdId);
        }
    }

    private void shareImage() {
        if (imageUri == null) {
            Toast.makeText(this, "Image not found.", Toast.LENGTH_SHORT).show();
            return;
        }
        Uri stream = imageUri;
        // A file Uri becomes a content Uri under the FILE_PROVIDER authority; content and other
        // schemes pass through unchanged. getUriForFile throws if the file is not in a path the
        // provider declares.
        if ("file".equals(imageUri.getScheme())) {
            stream = FileProvider.getUriForFile(this, FILE_PROVIDER, new File(imageUri.getPath()));
        }
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/*");
        share.putExtra(Intent.EXTRA_STREAM, stream);
        // Lets the receiving app read the content Uri without a storage permission of its own.
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(share, "Share image"));
    }

    private void loadNativeAd(String placementId) {
        nativeAd = new NativeAd(this, placementId);
        nativeAd.setAdListener(new NativeAdListener() {
            @Override
            public void onError(Ad ad, AdError error) {
            }

            @Override
            public void onAdLoaded(Ad ad) {
                LinearLayout container = (LinearLayout) findViewById(R.id.nativeAdContainer);
                // Given a parent, inflate attaches the layout to the container and returns the
                // container itself, so adView is the container.
                View adView = LayoutInflater.from(Photoshare.this).inflate(R.layout.ad_unit_new, container);
                MainActivity.inflateAd(nativeAd, adView, Photoshare.this);
                container.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }

            @Override
            public void onMediaDownloaded(Ad ad) {
            }
        });
        nativeAd.loadAd();
    }
}
