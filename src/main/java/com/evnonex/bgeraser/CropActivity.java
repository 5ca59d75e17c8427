/*
 * Takes an image path from the launching intent, decodes it scaled to the screen width and turned
 * upright by its EXIF tag, and hands the bitmap to a SomeView placed in the layout. The crop and
 * next buttons start a SendImage task, which saves SomeView's cropped bitmap as a PNG in the app
 * folder on a background thread. With no crop, next saves the whole decoded bitmap instead. The
 * task then opens EraserActivity with that file and shows the interstitial if one has loaded. The
 * IsNativeAdVisible flag blocks every button while the native ad container is showing, and the
 * back key hides that container before it can close the screen.
 */
package com.evnonex.bgeraser;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.facebook.android.AdmobAds;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.evnonex.newlaunchscreen.utils.MainAppUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class CropActivity extends Activity {


    private static final String ADMOB_APP_ID = "YOUR_ADMOB_APP_ID";
    private static final String ADMOB_AD_UNIT_ID = "YOUR_ADMOB_AD_UNIT_ID";
    private AdRequest adRequest1;
    private InterstitialAd interstitial;
    private String img_path = null;
    private int imagwidth;
    private int imageheight;
    /**
     * Screen width in pixels, set in onCreate before GetImage runs, because getAspectRatio fits
     * the image's longer side to it.
     */
    private int MaxResolution;
    private Bitmap decodebitmap = null;
    private Display display;
    private SomeView someview;
    private LinearLayout requestPopup;
    /**
     * While true, every button handler returns at once; onBackPressed clears it and passes the new
     * value to SomeView.
     */
    private boolean IsNativeAdVisible = false;
    int height;
    int width;

    private UnifiedNativeAd adviewNative;
    private NativeContentAd adviewNativeContent;
    LinearLayout layoutContainer;
    FrameLayout frameLayout;
    AdmobAds admobAds;
    boolean isNativeInstall =false;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop);

        RelativeLayout someviewlayout = (RelativeLayout) findViewById(R.id.someviewlayout);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // This must be assigned before GetImage, or getAspectRatio would size the image to zero.
        MaxResolution = metrics.widthPixels;
        GetImage();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        CropActivity.this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        width = displayMetrics.widthPixels;
        height = displayMetrics.heightPixels;


        // When GetImage finds no path or fails, no SomeView is added; finish() only schedules the
        // close, so the rest of onCreate still runs.
        if (decodebitmap != null) {
            someview = new SomeView(this, decodebitmap);
            someviewlayout.addView(someview);
        }
        someviewlayout.setBackgroundColor(Color.TRANSPARENT);

        interstitial = new InterstitialAd(CropActivity.this);
        interstitial.setAdUnitId("YOUR_CROP_INTERSTITIAL_AD_UNIT_ID");
        // A single request is built here and reused by every load in onStart.
        adRequest1 = new AdRequest
                .Builder()
                .build();

        display = getWindowManager().getDefaultDisplay();

        MobileAds.initialize(CropActivity.this, ADMOB_APP_ID);

        findViewById(R.id.cutImageWithLine).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (IsNativeAdVisible) return;

                // Tag 2 saves only a real crop; when SomeView returns no crop, onPostExecute
                // resets the view and asks the user to select an area.
                SendImage imageCrop = new SendImage(2);
                imageCrop.execute();
            }
        });


        findViewById(R.id.resetCutImage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (IsNativeAdVisible) return;

                someview.resetView();
            }
        });

        findViewById(R.id.nextDone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (IsNativeAdVisible) return;

                // Tag 1 falls back to saving the whole decoded bitmap when SomeView returns no
                // crop.
                SendImage imageCrop = new SendImage(1);
                imageCrop.execute();
            }
        });



        requestPopup = (LinearLayout) findViewById(R.id.popupButton);
        frameLayout = (FrameLayout)findViewById(R.id.popup_adplaceholder);
        layoutContainer = (LinearLayout) findViewById(R.id.layoutContainer);
        admobAds = new AdmobAds(this,layoutContainer);

        Bitmap image = BitmapFactory.decodeResource(CropActivity.this.getResources(), R.drawable.cropnext);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        params.width = image.getWidth();
        params.height = image.getWidth();

        // It starts hidden; onBackPressed treats VISIBLE as the native ad being on screen.
        layoutContainer.setVisibility(View.INVISIBLE);

    }




    @Override
    protected void onStart() {
        super.onStart();
        // Runs each time the activity becomes visible, so a fresh interstitial is requested after
        // returning from EraserActivity.
        interstitial.loadAd(adRequest1);
    }

    /**
     * Reads only the image bounds, then fits the longer side to MaxResolution and keeps the ratio.
     * For example, 4000x3000 with MaxResolution 1080 gives a ratio of 1.333, so 1080x810;
     * 3000x4000 gives 0.75, so 810x1080. A square image takes the else branch and becomes
     * 1080x1080.
     */
    private void getAspectRatio(final String filePath) {
        float wd = 0.0f;
        float hd = 0.0f;
        final BitmapFactory.Options option = new BitmapFactory.Options();
        option.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, option);
        final int imageHeight = option.outHeight;
        final int imageWidth = option.outWidth;
        final float width_height_ratio = (float) imageWidth / imageHeight;
        if (width_height_ratio > 1.0f) {
            wd = MaxResolution;
            hd = wd / width_height_ratio;
        } else {
            hd = MaxResolution;
            wd = width_height_ratio * hd;
        }
        imagwidth = (int) wd;
        imageheight = (int) hd;
    }


    /**
     * Returns the clockwise turn in degrees that the EXIF tag asks for; flip orientations, a
     * missing tag or an IOException all give 0.
     */
    private float getImageOrientation(String img) {
        float rotation = 0.0f;
        try {
            ExifInterface exif = new ExifInterface(img);

            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                rotation = 90.0f;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                rotation = 180.0f;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                rotation = 270.0f;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return rotation;
    }

    /**
     * Decodes in two passes: first the bounds, then pixels with a power-of-two sample size,
     * followed by an exact scale and rotation to imagwidth by imageheight. Returns null when the
     * file cannot be opened or read, or when it reports no size.
     */
    private Bitmap getResizedOriginalBitmap(final String imagePath, float rotation) {
        Bitmap bitmap = null;

        BitmapFactory.Options option = new BitmapFactory.Options();
        option.inJustDecodeBounds = true;
        try (FileInputStream stream = new FileInputStream(imagePath)) {
            BitmapFactory.decodeStream(stream, null, option);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (Exception e) {
            return null;
        }

        // Only rejects the image when both dimensions are non-positive.
        if ((option.outWidth <= 0) && (option.outHeight <= 0)) {
            return null;
        }

        int widthTmp = option.outWidth;
        int heightTmp = option.outHeight;
        int scale = 1;
        int requiredWidth = imagwidth;
        int requiredHeight = imageheight;

        // Let's calculate dynamic inSampleSize
        while (true) {
            if ((widthTmp / 2 <= requiredWidth)) {
                break;
            }
            widthTmp /= 2;
            heightTmp /= 2;
            scale *= 2;
        }

        // These scale the estimated sampled size to the target, for example 1080 / 2000 = 0.54.
        float resizeWidthFactor = (float) requiredWidth / (float) widthTmp;
        float resizeHeightFactor = (float) requiredHeight / (float) heightTmp;

        option.inJustDecodeBounds = false;
        option.inDither = false;
        option.inSampleSize = scale;
        option.inScaled = false;

        option.inPreferredConfig = Bitmap.Config.ARGB_8888;
        try (FileInputStream stream = new FileInputStream(imagePath)) {
            bitmap = BitmapFactory.decodeStream(stream, null, option);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        final Matrix matrix = new Matrix();
        matrix.postScale(resizeWidthFactor, resizeHeightFactor);
        // Rotation is applied after scaling, so for 90 or 270 degrees the result has width and
        // height swapped relative to imagwidth and imageheight.
        matrix.postRotate(rotation);

        Bitmap RotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        // The copy gives a mutable ARGB_8888 bitmap, which createBitmap alone may not return.
        return RotatedBitmap.copy(Bitmap.Config.ARGB_8888, true);
    }

    /**
     * Dispatches on the view's tag, which must parse as an integer: 1 saves the crop or the whole
     * image, 2 saves only the crop, 3 resets the selection, and any other number does nothing.
     */
    public void Crop_onClick(View view) {
        if (IsNativeAdVisible) return;

        final int tag = Integer.parseInt(view.getTag().toString());
        switch (tag) {
            case 1:
                if (IsNativeAdVisible) return;
                SendImage imageCrop = new SendImage(1);
                imageCrop.execute();
                break;
            case 2:
                if (IsNativeAdVisible) return;
                SendImage imageCrop1 = new SendImage(2);
                imageCrop1.execute();
                break;
            case 3:
                if (IsNativeAdVisible) return;
                someview.resetView();
                break;

        }
    }

    /**
     * The intent's "image" extra is read only while img_path is still null. Every failure shows a
     * toast and finishes the activity; OutOfMemoryError is an Error, not an Exception, so it needs
     * its own catch.
     */
    public void GetImage() {
        try {
            if (img_path == null) {
                final Intent intent = getIntent();
                img_path = intent.getStringExtra("image");
            }
            if (img_path != null) {
                float rotation = getImageOrientation(img_path);
                getAspectRatio(img_path);
                decodebitmap = getResizedOriginalBitmap(img_path, rotation);
                if (decodebitmap == null) {
                    Toast.makeText(getApplicationContext(), "Image format not supported", Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        } catch (OutOfMemoryError e) {
            Toast.makeText(getApplicationContext(), "Insufficient memory, please free some memory space", Toast.LENGTH_SHORT).show();
            finish();
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "Image format not supported", Toast.LENGTH_SHORT).show();
            finish();
        }

    }

    @Override
    protected void onDestroy() {
        // Frees the bitmap that SomeView was built with, once the activity is going away.
        if (decodebitmap != null && !decodebitmap.isRecycled()) {
            decodebitmap.recycle();
            decodebitmap = null;
            System.gc();
        }
        super.onDestroy();
    }

    /**
     * Writes the bitmap as APP_FOLDER + name + ".png" and returns that path. Every call here uses
     * "CropedImage", so each save replaces the last one.
     */
    public String StoreByteImage(String ImageName, int quality, Bitmap myImage) {
        final String path = MainAppUtils.APP_FOLDER + ImageName + ".png";
        new File(MainAppUtils.APP_FOLDER).mkdirs();
        FileOutputStream fout = null;
        try {

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 5;

            File file = new File(path);

            // An existing file is deleted and recreated so that no bytes from an earlier, larger
            // image remain.
            if (!file.exists()) {
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                file.delete();
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            fout = new FileOutputStream(file);
            BufferedOutputStream bos = new BufferedOutputStream(fout);

            try {
                // PNG is lossless, so compress ignores the quality argument.
                myImage.compress(Bitmap.CompressFormat.PNG, quality, bos);
                bos.flush();
            } catch (NullPointerException ex) {
            }
            bos.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The path is returned even when writing failed; onPostExecute only checks that the file
        // exists.
        return path;
    }


    /**
     * Produces the saved file's path off the main thread, or null when there is nothing to save;
     * tag 1 or 2 picks the fallback rule described at the button handlers.
     */
    private class SendImage extends AsyncTask<Void, Void, String> {

        int tag = 0;
        ProgressDialog dialog;
        Bitmap image1 = null;

        SendImage(int tag) {
            this.tag = tag;
        }

        @Override
        protected String doInBackground(Void... params) {

            String path = null;
            switch (tag) {
                case 1:
                    image1 = someview.getcropedimage();
                    if (image1 != null) {
                        path = StoreByteImage("CropedImage", 100, image1);
                    }
                    else {
                        path = StoreByteImage("CropedImage", 100, decodebitmap);
                    }
                    break;
                case 2:
                    image1 = someview.getcropedimage();
                    if (image1 != null) {
                        path = StoreByteImage("CropedImage", 100, image1);
                    }

                    break;
            }

            return path;
        }

        /**
         * Dismisses the dialog first, then on success opens EraserActivity with a file Uri, clears
         * the selection and shows the interstitial if it has loaded. Any exception here is
         * swallowed, so the screen simply stays as it is.
         */
        @Override
        protected void onPostExecute(String path) {

            super.onPostExecute(path);

            try {
                dialog.dismiss();
                if (path != null) {
                    File file = new File(path);
                    if (file.exists()) {
                        Uri uri = Uri.fromFile(file);

                        Intent receivedIntent = new Intent(CropActivity.this, EraserActivity.class);

                        receivedIntent.setData(uri);
                        startActivity(receivedIntent);

                        someview.resetView();

                        if (interstitial.isLoaded()) {
                            interstitial.show();
                        }
                    }
                } else {
                    // Only tag 2 can end with no path because of a missing crop, so it gets the
                    // select-an-area message; for tag 1, a null path means saving failed.
                    if(tag==2) {
                        someview.resetView();
                        Toast.makeText(getApplicationContext(), "Please select a specific area to crop.", Toast.LENGTH_SHORT).show();
                    }else Toast.makeText(getApplicationContext(), "Please try again.", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
            }

        }

        /**
         * A non-cancelable dialog blocks touches until onPostExecute dismisses it, which stops a
         * second task from starting.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new ProgressDialog(CropActivity.this);
            dialog.setMessage("Extracting image..");
            dialog.setCanceledOnTouchOutside(false);
            dialog.setIndeterminate(false);
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    /**
     * The first back press while the ad container is visible only hides it and re-enables the
     * buttons; the next one leaves the activity.
     */
    @Override
    public void onBackPressed() {


        if (layoutContainer.getVisibility() == View.VISIBLE) {

            frameLayout.removeAllViews();
            layoutContainer.setVisibility(View.GONE);
            IsNativeAdVisible = false;
            someview.checkAdVisibility(IsNativeAdVisible);

        }

        else {
            super.onBackPressed();
        }

    }
}
