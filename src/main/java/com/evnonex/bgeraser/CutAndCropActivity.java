/*
 * Shows a picked image scaled to the screen width and lets the user send it to a freeform crop
 * screen, a cut screen, or straight to the eraser. onCreate stores the screen width in
 * MaxResolution before GetImage runs. getAspectRatio turns that width into the target size
 * imagwidth by imageheight, and getResizedOriginalBitmap samples, scales and rotates the image to
 * that size. The path comes from the "image" intent extra and is reused by every button. A crop
 * result comes back through onActivityResult and opens the eraser, and the interstitial built in
 * onCreate is loaded again in each onStart.
 */
package com.evnonex.bgeraser;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.evnonex.newlaunchscreen.utils.MainAppUtils;
import com.evnonex.ucrop.UCropLocal;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class CutAndCropActivity extends Activity {

    /**
     * Full screen size in pixels, assigned in onCreate and used as the crop's maximum result size.
     */
    private int width;
    private int height;

    ImageView originalImage;

    TextView cropImage,cutImage;


    private AdRequest adRequest;
    private NativeAppInstallAd adviewNative;
    private NativeContentAd adviewNativeContent;
    private Display display;
    private InterstitialAd interstitial;
    boolean isNativeInstall;
    /**
     * Target decode size computed by getAspectRatio; MaxResolution is the screen width in pixels
     * and must be set before GetImage runs.
     */
    private int imagwidth, imageheight,MaxResolution;


    private static final String ADMOB_APP_ID = "ca-app-pub-0000000000000000~0000000000";
    private static final String ADMOB_AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";



    Animation animation;
    FrameLayout frameLayout;
    LinearLayout layoutContainer;
    /**
     * Image path; read once from the intent extra, then passed to whichever screen the user picks
     * next.
     */
    private String img_path = null;
    /**
     * Bitmap shown in originalImage; it is recycled in onDestroy.
     */
    private Bitmap decodebitmap = null;
    private boolean IsNativeAdVisible = false ;

    /**
     * Reads only the file's bounds and fits the longer side to MaxResolution, keeping the ratio.
     * Example with MaxResolution 1080: a 4000x3000 photo has ratio 1.333, giving 1080x810, and a
     * 3000x4000 photo gives 810x1080. A square image takes the else branch and becomes 1080x1080.
     */
    private void getAspectRatio(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(path, options);

        float width = options.outWidth;
        float height = options.outHeight;

        float ratio = width / height;

        if (ratio > 1) {

            width = MaxResolution;
            height = (width / ratio);

        } else {

            height = MaxResolution;
            width = (height * ratio);
        }


        // The casts drop fractions; 1080 / 1.333 gives 810.
        imagwidth = (int) width;
        imageheight = (int) height;



    }

    /**
     * Maps the EXIF orientation tag to 90, 180 or 270 degrees. Any other value, including the
     * mirrored orientations, returns 0, and so does a failed read.
     */
    private float getImageOrientation(String img_path) {
        float rotate = 0;

        try {
            ExifInterface exif = new ExifInterface(img_path);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                rotate = 90;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                rotate = 180;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                rotate = 270;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return rotate;
    }

    /**
     * Decodes in two passes, first the bounds and then the pixels with a power-of-two sample size.
     * A matrix then scales the sample to imagwidth by imageheight and rotates it by the EXIF
     * angle. Returns null if the file cannot be opened.
     */
    private Bitmap getResizedOriginalBitmap(String photoPath, float rotate) {

        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (FileInputStream stream = new FileInputStream(photoPath)) {
            BitmapFactory.decodeStream(stream, null, options);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (Exception e) {
            return null;
        }
        // Bails out only when neither dimension could be read.
        if (options.outWidth <= 0 && options.outHeight <= 0) {
            return null;
        }
        int width = options.outWidth;
        int height = options.outHeight;

        // Halve the size by powers of 2 while half the width is still larger than the target width.
        int sampleSize = 1;
        // Example with imagwidth 1080: a width of 4000 halves to 2000 because 2000 > 1080, then
        // stops because 1000 is not larger, leaving sampleSize 2.
        while (width / 2 > imagwidth) {
            width /= 2;
            height /= 2;
            sampleSize *= 2;
        }


        // Remaining factor from the sampled size to the target; a 2000x1500 sample and a 1080x810
        // target give 0.54 on both axes.
        float scaleWidth = (float) imagwidth / width;
        float scaleHeight = (float) imageheight / height;


        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        options.inDither = false;
        options.inSampleSize = sampleSize;
        options.inScaled = false;

        options.inPreferredConfig = Bitmap.Config.ARGB_8888;


        Bitmap sampledSrcBitmap = null;
        try (FileInputStream stream = new FileInputStream(photoPath)) {
            sampledSrcBitmap = BitmapFactory.decodeStream(stream, null, options);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        // The rotation comes after the scale, so at 90 or 270 degrees the resulting bitmap has its
        // width and height swapped.
        matrix.postRotate(rotate);

        Bitmap mutableBitmap = Bitmap.createBitmap(sampledSrcBitmap, 0, 0, sampledSrcBitmap.getWidth(), sampledSrcBitmap.getHeight(), matrix, true);
        // Returns a mutable ARGB_8888 copy of the transformed bitmap.
        return mutableBitmap.copy(Bitmap.Config.ARGB_8888, true);

    }

    /**
     * Takes img_path from the "image" extra only while it is still null, then reads the
     * orientation, the target size and the bitmap in that order, because the decode needs the size
     * from getAspectRatio. A null decode, an OutOfMemoryError or any other exception shows a toast
     * and finishes the activity. With no path, nothing is shown.
     */
    public void GetImage() {
        try {
            if (img_path == null)
                img_path = getIntent().getStringExtra("image");
            if (img_path != null) {
                float rotate_degree = getImageOrientation(img_path);


                getAspectRatio(img_path);

                decodebitmap = getResizedOriginalBitmap(img_path, rotate_degree);
                // The bitmap is set before the null check, so after a failed decode the view is
                // empty while the activity closes.
                originalImage.setImageBitmap(decodebitmap);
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


        // Frees the displayed bitmap's pixel memory when the screen closes; nulling it means a
        // repeat call will not recycle it twice.
        if (decodebitmap != null && !decodebitmap.isRecycled()) {
            decodebitmap.recycle();
            decodebitmap = null;
            System.gc();
        }


        super.onDestroy();


    }

    /**
     * Writes bitmap as a PNG to APP_FOLDER + ImageName + ".png", replacing any file of that name.
     * It returns that path even when writing failed. PNG is lossless, so QualityValue does not
     * change the output.
     */
    public String StoreByteImage(String ImageName, int QualityValue, Bitmap bitmap) {

        String AppPath = MainAppUtils.APP_FOLDER;

        // The folder and the name are joined directly, so APP_FOLDER must end with a separator for
        // the file to land inside the folder.
        String CroppedImagePath = AppPath + ImageName + ".png";
        File path2 = new File(AppPath);
        path2.mkdirs();

        try {

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 5;

            File imageFileFolder = new File(CroppedImagePath);

            if (!imageFileFolder.exists()) {
                try {
                    imageFileFolder.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                // Deleting first makes sure the file starts empty.
                imageFileFolder.delete();
                try {
                    imageFileFolder.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            FileOutputStream mFileOutputStream = new FileOutputStream(imageFileFolder);

            //****** Compress Image & Store ********
            BufferedOutputStream bos = new BufferedOutputStream(mFileOutputStream);

            try {

                // A null bitmap throws here and the exception is swallowed, leaving an empty file
                // whose path is still returned.
                bitmap.compress(Bitmap.CompressFormat.PNG, QualityValue, bos);

                bos.flush();
            } catch (NullPointerException err) {
            }

            bos.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return CroppedImagePath;
    }
    @Override
    public void onBackPressed() {
        // While the popup container is visible, back clears its ad views and hides it instead of
        // leaving the screen.
        if (layoutContainer.getVisibility() == View.VISIBLE) {

            frameLayout.removeAllViews();
            layoutContainer.setVisibility(View.GONE);
            IsNativeAdVisible = false ;

        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);


        setContentView(R.layout.activity_cut_and_crop);

        DisplayMetrics mDisplay = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(mDisplay);
        // The screen width in pixels caps the longer side of the displayed image, and it must be
        // set before GetImage.
        MaxResolution = mDisplay.widthPixels;

        originalImage =  findViewById(R.id.originalImageId);
        cropImage =  findViewById(R.id.cropImage);
        cutImage =  findViewById(R.id.cutImage);

     GetImage();

        cutImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The cut screen receives the original file path, not the rotated and resized
                // bitmap.
                startActivity(new Intent(CutAndCropActivity.this,CropActivity.class)
                .putExtra("image",img_path));
            }
        });
        cropImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String AppPath = MainAppUtils.APP_FOLDER;
                File imageFileFolder = new File(AppPath);

                if (!imageFileFolder.exists()){
                    imageFileFolder.mkdirs();
                }
                Uri Sourceuri = Uri.fromFile(new File(img_path));

                // Every crop targets the same file name in the app folder.
                String CroppedImagePath = imageFileFolder + "/CropedImage.png";
                Uri Destinationuri = Uri.fromFile(new File(CroppedImagePath));

                UCropLocal.Options options = new UCropLocal.Options();
                options.setFreeStyleCropEnabled(true);
                options.setHideBottomControls(true);
                // width and height are assigned further down in onCreate, so they are set by the
                // time a click runs.
                options.withMaxResultSize(width, height);
                // Starts the crop screen for a result, which onActivityResult matches by
                // REQUEST_CROP.
                UCropLocal.of(Sourceuri, Destinationuri)
                        .useSourceImageAspectRatio()
                        .withOptions(options)
                        .start(CutAndCropActivity.this);
            }
        });



        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        width = metrics.widthPixels;
        height = metrics.heightPixels;


        // Created here and loaded in onStart, which runs after onCreate, so interstitial is set
        // before it is loaded.
        interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId("ca-app-pub-0000000000000000/1111111111");
        adRequest = new AdRequest.Builder().build();
        display = getWindowManager().getDefaultDisplay();


        MobileAds.initialize(CutAndCropActivity.this, ADMOB_APP_ID);
        findViewById(R.id.next_direct).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CutAndCropActivity.this,EraserActivity.class);
                // Opens the eraser on the original file, skipping both crop and cut.
                intent.setData(Uri.fromFile(new File(img_path)));
               startActivity(intent);
            }
        });

        frameLayout = (FrameLayout) this.findViewById(R.id.popup_adplaceholder);
        layoutContainer = (LinearLayout) this.findViewById(R.id.layoutContainer);

        animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scale);

        Bitmap compBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cropnext);
        LinearLayout.LayoutParams marginLayoutParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Both sides take the drawable's width, which makes the size square.
        marginLayoutParam.width = compBitmap.getWidth();
        marginLayoutParam.height = compBitmap.getWidth();

        // The popup starts out invisible; onBackPressed intercepts back only while it is VISIBLE.
        layoutContainer.setVisibility(View.INVISIBLE);

        animation.setRepeatCount(Animation.INFINITE);

    }

    /**
     * Saves a bitmap through StoreByteImage behind a progress dialog the user cannot cancel, then
     * opens the eraser on the saved file. Tag 1 saves image1, or decodebitmap when image1 is null.
     * Tag 2 saves only image1 and returns null without it.
     */
    private class SendImage extends AsyncTask<Void, Void, String> {

        Bitmap image1 = null;
        int tag = 0;

        ProgressDialog dialog;

        SendImage(int tag) {
            this.tag = tag;
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new ProgressDialog(CutAndCropActivity.this);
            dialog.setMessage("Extracting image..");
            dialog.setCanceledOnTouchOutside(false);
            dialog.setIndeterminate(false);
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected String doInBackground(Void... voids) {

            String path = null;
            switch (tag) {

                case 1:
                    if (image1 != null) {
                        path = StoreByteImage("CropedImage", 100, image1);
                    } else {
                        path = StoreByteImage("CropedImage", 100, decodebitmap);
                    }
                    break;
                case 2:
                    if (image1 != null) {
                        path = StoreByteImage("CropedImage", 100, image1);
                    }
                    break;

            }
            return path;
        }

        @Override
        protected void onPostExecute(String path) {
            super.onPostExecute(path);
            try {
                dialog.dismiss();

                // A null path comes only from tag 2 without image1 or from a tag other than 1 or
                // 2, which is why the toast depends on the tag.
                if (path != null) {
                    File imgFile = new File(path);
                    // StoreByteImage returns the path even when writing failed, so the file's
                    // existence is checked before opening the eraser.
                    if (imgFile.exists()) {
                        Uri ImgUri = Uri.fromFile(imgFile);

                        Intent intent = new Intent(CutAndCropActivity.this,EraserActivity.class);
                        intent.setData(ImgUri);

                        startActivity(intent);

                        // The ad is shown over the eraser only if it has finished loading.
                        if(interstitial.isLoaded()){
                            interstitial.show();
                        }



                    }
                } else {
                    if (tag == 2) {
                        Toast.makeText(getApplicationContext(), "Please select a specific area to crop.", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getApplicationContext(), "Please try again.", Toast.LENGTH_SHORT).show();
                    }

                }
            } catch (Exception ignored) {

            }

        }
    }

    /**
     * The crop screen's result: the eraser opens on the cropped file.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed crop returns another result code and does nothing here.
        if (requestCode == UCropLocal.REQUEST_CROP && resultCode == RESULT_OK) {
            Intent intent = new Intent(CutAndCropActivity.this, EraserActivity.class);
            intent.setData(UCropLocal.getOutput(data));
            startActivity(intent);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Requests a new ad each time the screen becomes visible, so one may be ready when
        // SendImage finishes.
        interstitial.loadAd(adRequest);
    }
}
