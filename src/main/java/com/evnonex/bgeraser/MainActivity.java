/*
 * Runs the app's start screen. The start button or gallery tile asks for storage permission where
 * needed and opens the system image picker. The picked content URI becomes a file path, or, for
 * cloud-backed providers, a decoded bitmap saved to a fixed PNG. That path goes to UCrop, whose
 * output URI is forwarded to EraserActivity. Alongside this, the screen loads a promotional web
 * page when a network is up, a Facebook native ad into a container sized from the screen height,
 * and an AdMob native ad that the back-press exit dialog shows if it has already arrived. onCreate
 * must run first, because it sets context, width and height, which toasts, dialogs and crop sizing
 * read later.
 */
package com.evnonex.bgeraser;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.MediaView;
import com.facebook.ads.MediaViewListener;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Acts as the single click listener for the start button, the gallery tile and the custom dialog
 * buttons, all routed by view id in onClick.
 */
public class MainActivity extends Activity implements View.OnClickListener {

    private static final String ADMOB_APP_ID = "YOUR_ADMOB_APP_ID";
    /**
     * Ad unit handed to the AdLoader in refreshAd; the exit-dialog loader in refreshAd_dialog
     * passes its own unit string instead.
     */
    private static final String ADMOB_AD_UNIT_ID = "YOUR_ADMOB_AD_UNIT_ID";

    private Context context;
    private Display display;
    private ScrollView scrollView;
    private WebView webView;
    /**
     * Record which AdMob format arrived last: true for an app-install ad, false for a content ad.
     * showDialog reads the dialog flag to pick the layout and populate method.
     */
    boolean isNativeInstall, isNativeInstall_dialog;
    /**
     * Page loaded into webView by onCreate, only when isConnectedToInternet reports a connection.
     */
    String URL1 = "http://ads.example/BadgeAd/Android/startadsnew.php?id=com.evnonex.bgeraser";
    /**
     * Order matters: onClick checks index 0 and index 1 separately, and onRequestPermissionsResult
     * looks only at the first grant result, which is the write permission.
     */
    private static String[] PERMISSIONS_STORAGE = {android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE};
    /**
     * Request code for the image picker, kept distinct from UCrop.REQUEST_CROP so onActivityResult
     * can tell the two results apart.
     */
    private int RESULT_LOAD_IMAGE = 1;
    /**
     * Set from SDK_INT in onCreate and compared with HONEYCOMB before EXTRA_LOCAL_ONLY is added to
     * the picker intent.
     */
    int currentapiVersion;
    private LinearLayout layoutGallery;
    /**
     * Screen size in pixels, read in onCreate. It caps the crop output size in verifyImagePath,
     * and height also sizes the Facebook ad container.
     */
    private int width, height;
    protected Uri outputFileUri = null;
    /**
     * File path of the picked image, filled by getPath, by the URI-string parsing in
     * onActivityResult, or by DownloadTask after it saves a bitmap.
     */
    private String selectedImagePath;
    /**
     * Guard against opening the picker twice. It is set just before the picker starts and cleared
     * when the picker result returns OK or is cancelled.
     */
    private boolean isImageSelected = false;
    /*layout, featuredapps*/
    private Animation animation;
    /**
     * Filled with the loaded ad's icon or logo by the refreshAd callbacks.
     */
    private ImageView popUpImageView;
    /**
     * Hidden popup that refreshAd makes visible and animates once an ad loads.
     */
    private LinearLayout requestPopup;
    private boolean IsNativeAdVisible = false;
    /**
     * AdMob ads kept after loading so they can be bound to views later; the _dialog pair feeds
     * showDialog.
     */
    private NativeAppInstallAd adviewNative,adviewNative_dialog;
    private NativeContentAd adviewNativeContent, adviewNativeContent_dialog;
    /**
     * Emptied and hidden by the close buttons of the main-screen native ad views.
     */
    private FrameLayout frameLayout;
    private LinearLayout layoutContainer;

    /**
     * Dispatches by request code. A crop result goes to handleCropResult. A picker result takes
     * one of three routes chosen by the URI prefix: decode and save the stream, query MediaStore
     * for a path, or parse a path out of the URI string. Every route that finds a usable path ends
     * in verifyImagePath, which starts the crop.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {

            // UCrop returns here with its own request code after the crop screen started by
            // verifyImagePath finishes.
            if (requestCode == UCrop.REQUEST_CROP) {
                handleCropResult(data);
            }

            if (requestCode == RESULT_LOAD_IMAGE) {

                if (null != data) {
                    Uri selectedimage = data.getData();
                    if (selectedimage != null) {
                        // URIs from these two providers are read as a stream rather than by path.
                        // The decoded bitmap is written to disk by DownloadTask, which then crops
                        // the saved file.
                        if (selectedimage.toString().startsWith("content://com.google.android.apps.photos.content")
                                || selectedimage.toString().startsWith("content://com.google.android.apps.docs.storage/document")) {

                            try {
                                Bitmap bmp = decodeSampledBitmapFromResource(selectedimage);
                                // A null bitmap means decoding failed at every sample size;
                                // nothing further happens here, and
                                // decodeSampledBitmapFromResource has already shown any
                                // file-not-found toast.
                                if (bmp != null)
                                    new DownloadTask(bmp).execute();
                            } catch (Exception e) {
                                Toast.makeText(context, "unsupported media file.", Toast.LENGTH_SHORT).show();
                                isImageSelected = false;
                            } catch (OutOfMemoryError error) {
                            }

                        } else if (selectedimage.toString().startsWith("content://media/external/images/media")
                                || selectedimage.toString().startsWith("content://com.android.providers.media.documents/document")
                                || selectedimage.toString().startsWith("content://media/external/file")) {
                            // MediaStore URIs are resolved through the DATA column. A null path
                            // skips verifyImagePath silently, so no toast appears in that case.
                            try {
                                selectedImagePath = getPath(selectedimage);

                                if (selectedImagePath != null) {
                                    verifyImagePath(selectedImagePath);
                                }

                            } catch (Exception e) {
                                selectedImagePath = null;
                                Toast.makeText(getApplicationContext(), "Path not found.", Toast.LENGTH_SHORT).show();
                            }

                        } else {
                            if (isaccept(selectedimage.toString())) {
                                // Decodes percent-escapes first, so an escape such as %20 becomes
                                // a space before the path is cut out.
                                String pathvalue = URLDecoder.decode(selectedimage.toString());
                                try {
                                    String[] parts = pathvalue.split("//");
                                    String part1 = parts[0];
                                    String part2 = parts[1];
                                    selectedImagePath = "/" + part2.substring(part2.indexOf("/") + 1);
                                } catch (Exception e) {
                                    selectedImagePath = null;
                                }
                                verifyImagePath(selectedImagePath);

                            } else {
                                Toast.makeText(context, "unsupported media file.", Toast.LENGTH_SHORT).show();
                                isImageSelected = false;
                            }
                        }
                    } else {
                        Toast.makeText(context, "unsupported media file.", Toast.LENGTH_SHORT).show();
                        isImageSelected = false;
                    }
                } else {
                    Toast.makeText(context, "Path not found.", Toast.LENGTH_SHORT).show();
                }
                // Cleared on every picker outcome so the next tap can open the picker again.
                // Saving and cropping continue asynchronously after this point.
                isImageSelected = false;
            }

        } else if (resultCode == Activity.RESULT_CANCELED) {
            // A cancelled picker or crop also re-enables the picker.
            isImageSelected = false;
        }
    }

    /**
     * Sends the cropped image's URI to EraserActivity as intent data. It is reached only for an OK
     * crop result, so the intent is expected to be non-null.
     */
    private void handleCropResult(@NonNull Intent result) {
        final Uri resultUri = UCrop.getOutput(result);
        if (resultUri != null) {
            Intent nxtScreenIntent = new Intent(MainActivity.this, EraserActivity.class);
            nxtScreenIntent.setData(resultUri);
            startActivity(nxtScreenIntent);
        } else {
            Toast.makeText(MainActivity.this, "Crop error!!!", Toast.LENGTH_SHORT).show();
        }
    }

    @SuppressWarnings("deprecation")
    private String getPath(Uri uri) {
        String res = null;
        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            cursor = getContentResolver().query(uri, proj, null, null, null);
            int column_index = cursor
                    .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            res = cursor.getString(column_index);
            cursor.close();
            cursor = null;
        } catch (Exception e) {
            res = null;
        } finally {
            if (cursor != null) cursor.close();
        }
        return res;
    }

    /**
     * Writes the bitmap as a PNG to BackgroundRemover/CropedImage.png under external storage and
     * returns that path, or null if writing throws. Each call overwrites the same file.
     */
    private String saveBitmapToSdcard(Bitmap map) {
        String root1 = Environment.getExternalStorageDirectory().toString() + "/BackgroundRemover/";
        final File myDir = new File(root1);
        if (!myDir.exists()) {
            myDir.mkdirs();
        }
        // The same file name that verifyImagePath uses as the crop destination, so a saved copy
        // and its crop result share one file.
        String root = myDir + "/CropedImage" + ".png";
        try {
            FileOutputStream out = new FileOutputStream(root);
            map.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return root;
    }

    /**
     * Saves a decoded bitmap off the UI thread while a modal progress dialog is shown. The saved
     * path is then handed to verifyImagePath on the UI thread.
     */
    private class DownloadTask extends AsyncTask<Void, Void, String> {
        Bitmap bmp = null;
        ProgressDialog pdDialog;

        public DownloadTask(Bitmap bmp) {
            this.bmp = bmp;
        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                // Exceptions and OutOfMemoryError are caught below, so any failure reaches
                // onPostExecute as null.
                return saveBitmapToSdcard(bmp);
            } catch (Exception e) {

            } catch (OutOfMemoryError error) {

            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // Dismissed first so the dialog closes on both the success and failure paths.
                pdDialog.dismiss();
                if (result != null) {
                    selectedImagePath = result;
                    verifyImagePath(selectedImagePath);
                } else {
                    Toast.makeText(getApplicationContext(), "Problem while downloading image.", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {

            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Uses the activity context set in onCreate. Making the dialog non-cancelable keeps
            // the user from acting while the file is written.
            pdDialog = new ProgressDialog(context);
            pdDialog.setTitle("Downloading file");
            pdDialog.setMessage("please wait.");
            pdDialog.setCanceledOnTouchOutside(false);
            pdDialog.setIndeterminate(false);
            pdDialog.setCancelable(false);
            pdDialog.show();
        }
    }

    /**
     * True on API 23 and above, where runtime permission checks apply. For example, SDK 22 gives
     * false and SDK 23 gives true.
     */
    private boolean isAboveLollipop() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1)
            return true;
        else
            return false;
    }

    /**
     * Below API 23 the permission is treated as granted without asking the system.
     */
    private boolean hasPermission(String permissionToCheck) {
        if (isAboveLollipop())
            return (ActivityCompat.checkSelfPermission(this, permissionToCheck)
                    == PackageManager.PERMISSION_GRANTED);
        else
            return true;
    }

    /**
     * Handles only request code 132, issued by onClick. When permission is granted and no picker
     * is already open, it opens the same picker intent that onClick builds.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[], @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 132:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && !isImageSelected) {
                    isImageSelected = true;
                    Intent galleryIntent = new Intent(
                            Intent.ACTION_PICK,
                            android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    galleryIntent.setType("image/*");
                    // EXTRA_LOCAL_ONLY is added from API 11 on.
                    if (currentapiVersion >= Build.VERSION_CODES.HONEYCOMB)
                        galleryIntent.putExtra(
                                Intent.EXTRA_LOCAL_ONLY, true);
                    startActivityForResult(galleryIntent, RESULT_LOAD_IMAGE);
                }
                break;
        }
    }

    /**
     * Case-insensitive suffix test on the whole string. "IMG.JPG" passes, while "photo.webp" fails
     * and so does "a.jpg?x=1", because the query follows the extension.
     */
    public boolean isaccept(String file) {
        return file.toLowerCase(Locale.getDefault()).endsWith(".jpg") || file.toLowerCase(Locale.getDefault()).endsWith(".png")
                || file.toLowerCase(Locale.getDefault()).endsWith(".bmp") || file.toLowerCase(Locale.getDefault()).endsWith(".jpeg");
    }


    /**
     * Shows a toast for a null path or an unsupported extension. Otherwise it starts UCrop from
     * the file to the fixed PNG destination, and the result comes back to onActivityResult under
     * UCrop.REQUEST_CROP.
     */
    private void verifyImagePath(String selectedImage) {
        if (selectedImage != null) {
            if (isaccept(selectedImage)) {
                String root1 = Environment.getExternalStorageDirectory().toString() + "/BackgroundRemover/";
                final File myDir = new File(root1);
                if (!myDir.exists()) {
                    myDir.mkdirs();
                }
                String root = myDir + "/CropedImage" + ".png";
                final Uri sourceUri = Uri.fromFile(new File(selectedImage));
                final Uri destinationUri = Uri.fromFile(new File(root));
                UCrop.Options options = new UCrop.Options();
                // Sets a free-form crop frame and hides the bottom control bar.
                options.setFreeStyleCropEnabled(true);
                options.setHideBottomControls(true);
                // Caps output at the screen size read in onCreate; on a 1080x1920 screen the
                // result is at most 1080 by 1920 pixels.
                options.withMaxResultSize(width, height);
                // Starts the crop frame at the source image's own aspect ratio.
                UCrop.of(sourceUri, destinationUri).
                        useSourceImageAspectRatio().
                        withOptions(options).
                        start(MainActivity.this);
            } else {
                Toast.makeText(context, "Image format not supported.", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(context, "unsupported media file.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Decodes at full size. On OutOfMemoryError it reopens the stream and retries at inSampleSize
     * 2, then at 4. Each step halves both dimensions: a 4000x3000 image at 4 bytes per ARGB_8888
     * pixel needs about 48 MB, then 12 MB at 2000x1500, then 3 MB at 1000x750. It returns null if
     * every attempt fails or the stream cannot be decoded.
     */
    public Bitmap decodeSampledBitmapFromResource(Uri uri) {
        InputStream stream = null;
        try {
            stream = getContentResolver().openInputStream(uri);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            return BitmapFactory.decodeStream(stream, null, options);
        } catch (FileNotFoundException e) {
            Toast.makeText(context, "File not found.", Toast.LENGTH_SHORT)
                    .show();
            e.printStackTrace();
        } catch (Exception e) {

        } catch (OutOfMemoryError error) {
            // Retry with a smaller sample size
            try {
                // The failed decode has consumed the stream, so it is closed and opened again
                // before each retry.
                stream.close();
                stream = getContentResolver().openInputStream(uri);
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 2;
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                return BitmapFactory.decodeStream(stream, null, options);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (Exception e1) {

            } catch (OutOfMemoryError error1) {
                try {
                    stream.close();
                    stream = getContentResolver().openInputStream(uri);
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inSampleSize = 4;
                    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                    return BitmapFactory.decodeStream(stream, null, options);
                } catch (Exception e2) {

                } catch (OutOfMemoryError error2) {

                }
            }
        } finally {
            // Closes whichever stream was opened last, on success or failure.
            try {
                if (stream != null) stream.close();
            } catch (Exception e) {
            }
        }
        return null;
    }

    public void OnDestroy() {
        outputFileUri = null;
        selectedImagePath = null;
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, so this order has to stay.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);


        setContentView(R.layout.main_activity);

        // When launched again from the launcher while a task already exists underneath, this copy
        // finishes so the existing task is shown instead of a second start screen.
        if (!isTaskRoot()) {
            Intent intent = getIntent();
            String intentAction = intent.getAction();
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && intentAction != null && intentAction.equals(Intent.ACTION_MAIN)) {
                finish();
                return;
            }
        }

        // Must be set before anything shows a toast or dialog, since those calls read context.
        context = this;

        display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics dMetrics = new DisplayMetrics();
        display.getMetrics(dMetrics);

        // Screen metrics and the API level are captured once here and read by later picker, crop
        // and ad-sizing code.
        currentapiVersion = android.os.Build.VERSION.SDK_INT;

        width = dMetrics.widthPixels;
        height = dMetrics.heightPixels;

        /* Find Views */
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        // Resets the scroll position to the top on creation.
        scrollView.smoothScrollTo(0, 0);

        ImageButton btnStart = (ImageButton) findViewById(R.id.btnStart);
        webView = (WebView) findViewById(R.id.webView);
        btnStart.setOnClickListener(this);
        layoutGallery = (LinearLayout) findViewById(R.id.layoutGallery);
        layoutGallery.setOnClickListener(this);

        /* show web ads */
        try {

            if (isConnectedToInternet()) {
                ViewGroup.LayoutParams layoutParams = webView.getLayoutParams();
                // The web area is 72 percent of the screen width; a 1080-pixel-wide screen gives
                // 1080*72/100 = 777 pixels.
                layoutParams.height = width * 72 / 100;
                webView.setLayoutParams(layoutParams);
                webView.getSettings().setJavaScriptEnabled(true);
                webView.getSettings().setLoadWithOverviewMode(true);
                // Lets the page use its own viewport width and fit the WebView at overview zoom.
                webView.getSettings().setUseWideViewPort(true);
                webView.loadUrl(URL1);
                webView.setBackgroundColor(Color.TRANSPARENT);
                webView.setVisibility(View.VISIBLE);
                webView.setWebViewClient(new WebViewClient() {

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        // A tapped link opens outside (a store link in the store); the ad page stays.
                        actionView(url);
                        return true;

                    }

                });
            } else {
                // With no connection the web area is removed from layout entirely.
                webView.setVisibility(View.GONE);
            }
        } catch (Exception e) {

        }

        // Facebook native ad for the main screen, sized and requested through displayNativeAd.
        displayNativeAd();

        // Starts the AdMob dialog ad loading early so it may be ready when back is pressed.
        refreshAd_dialog();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * layoutGallery and btnStart share one branch that opens the picker, asking for storage
     * permission first on API 23 and above. The remaining ids either finish the activity or open a
     * store search through actionView.
     */
    @Override
    public void onClick(View v) {
        Intent nxtScreenIntent = null;
        switch (v.getId()) {
            case R.id.layoutGallery:
            case R.id.btnStart:
                if (isAboveLollipop()) {

                    // If either permission is missing, both are requested together, and the flow
                    // continues in onRequestPermissionsResult under code 132.
                    if (!hasPermission(PERMISSIONS_STORAGE[0]) || !hasPermission(PERMISSIONS_STORAGE[1])) {

                        ActivityCompat.requestPermissions(this, PERMISSIONS_STORAGE, 132);
                    } else {
                        // Opens the picker only if none is already pending.
                        if (!isImageSelected) {
                            isImageSelected = true;
                            nxtScreenIntent = new Intent(
                                    Intent.ACTION_PICK,
                                    android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            nxtScreenIntent.setType("image/*");
                            if (currentapiVersion >= Build.VERSION_CODES.HONEYCOMB)
                                nxtScreenIntent.putExtra(
                                        Intent.EXTRA_LOCAL_ONLY, true);
                            startActivityForResult(nxtScreenIntent, RESULT_LOAD_IMAGE);
                        }
                    }
                } else {
                    if (!isImageSelected) {
                        isImageSelected = true;
                        nxtScreenIntent = new Intent(
                                Intent.ACTION_PICK,
                                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        nxtScreenIntent.setType("image/*");
                        if (currentapiVersion >= Build.VERSION_CODES.HONEYCOMB)
                            nxtScreenIntent.putExtra(
                                    Intent.EXTRA_LOCAL_ONLY, true);
                        startActivityForResult(nxtScreenIntent, RESULT_LOAD_IMAGE);
                    }
                }
                break;
            case R.id.btnExit:
                MainActivity.this.finish();
                break;
            case R.id.btnOk:
                // Opens a store search and closes the app in one tap.
                actionView("market://search?q=pub:Jane+Doe");
                MainActivity.this.finish();
                break;
            case R.id.btnFree:
                actionView("market://search?q=pub:Jane+Doe");
                break;
            case R.id.btnMore:
                actionView("market://search?q=pub:SAMPLE STUDIO");
                break;
        }
    }

    /**
     * Back does not call super, so the activity stays open until a dialog button is chosen. The
     * dialog uses whatever ad already loaded; the refresh only affects later dialogs. Labels are
     * passed as textyes "No" and textno "Yes", so the view bound to txt_Yes reads "No" and only
     * finishes, while the one reading "Yes" opens the store search and then finishes.
     */
    @Override
    public void onBackPressed() {

        refreshAd_dialog();
        showDialog("Thanks for using this app", "Would you like to try more?", "No", "Yes", 4);

    }

    /**
     * Opens the URL with ACTION_VIEW only while a connection is reported. Failures to start an
     * activity, such as having no handler for the URL, are swallowed.
     */
    private void actionView(String url) {
        if (isConnectedToInternet()) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);
            } catch (Exception e) {
            }
        } else {
            Toast.makeText(MainActivity.this, "Please Check Internet Connection..", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds a dialog whose btnExit and btnOk buttons are routed to this activity's onClick.
     */
    private void launchAlertDidalog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View layout = getLayoutInflater().inflate(R.layout.customdialog, (ViewGroup) findViewById(R.id.mainLayout));
        Button btnExit = (Button) layout.findViewById(R.id.btnExit);
        Button btnOk = (Button) layout.findViewById(R.id.btnOk);
        btnExit.setBackgroundColor(Color.CYAN);
        btnOk.setBackgroundColor(Color.GREEN);
        btnExit.setOnClickListener(this);
        btnOk.setOnClickListener(this);
        builder.setView(layout);
        builder.show();
    }

    /**
     * Returns true if any known network reports the CONNECTED state. Any exception, or a null
     * service or list, gives false.
     */
    private boolean isConnectedToInternet() {
        android.net.ConnectivityManager cm = null;
        try {
            cm = (android.net.ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                NetworkInfo[] netInfo = cm.getAllNetworkInfo();
                if (netInfo != null) {
                    for (int i = 0; i < netInfo.length; i++)
                        if (netInfo[i].getState() == NetworkInfo.State.CONNECTED)
                            return true;
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Shows a full-screen confirm dialog. The ad area appears only when adloaded is true, with the
     * layout and populate method chosen by isNativeInstall_dialog. Otherwise the ad container
     * keeps its layout-defined visibility.
     */
    public void showDialog(String confirmtext, String descriptiontext, String textyes, String textno, final int id) {
        final Dialog picmaker_dialog = new Dialog(this,
                android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        picmaker_dialog.getWindow().setBackgroundDrawableResource(
                R.drawable.dialog_box);
        picmaker_dialog.setContentView(R.layout.pic_reset_dialog);
        TextView txt_PicMsg = (TextView) picmaker_dialog.findViewById(R.id.pic_reset_txt);
        TextView txt_Confirm = (TextView) picmaker_dialog.findViewById(R.id.pic_reset_confirm);

        // populate ad

        FrameLayout popupadplaceholder = (FrameLayout) picmaker_dialog.findViewById(R.id.popup_adplaceholder_dialog);
        LinearLayout dialogAdContainer = (LinearLayout) picmaker_dialog.findViewById(R.id.layoutContainer_dialog);
        View bottomline = picmaker_dialog.findViewById(R.id.bottomline);
        if (adloaded) {
            dialogAdContainer.setVisibility(View.VISIBLE);
            bottomline.setVisibility(View.VISIBLE);
            if (isNativeInstall_dialog) {
                NativeAppInstallAdView adView = (NativeAppInstallAdView) getLayoutInflater()
                        .inflate(R.layout.ad_app_install_popup_dialog, null);
                populateAppInstallAdView_dialog(adviewNative_dialog, adView);
                // Cleared first so the placeholder holds exactly one ad view each time the dialog
                // is built.
                popupadplaceholder.removeAllViews();
                popupadplaceholder.addView(adView);
            } else {
                NativeContentAdView adView = (NativeContentAdView) getLayoutInflater()
                        .inflate(R.layout.native_content_ads_dialog, null);
                showNativeContentAd_dialog(adviewNativeContent_dialog, adView);
                popupadplaceholder.removeAllViews();
                popupadplaceholder.addView(adView);
            }
        }
        txt_PicMsg.setText(descriptiontext);
        txt_Confirm.setText(confirmtext);

        TextView txt_Yes = (TextView) picmaker_dialog.findViewById(R.id.pic_dialog_yes);
        TextView txt_No = (TextView) picmaker_dialog.findViewById(R.id.pic_dialog_no);

        txt_Yes.setText(textyes);

        txt_No.setText(textno);

        // Closes the dialog and finishes the activity.
        txt_Yes.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                picmaker_dialog.cancel();
                MainActivity.this.finish();
                picmaker_dialog.dismiss();
            }
        });

        // Opens the store search, then finishes the activity.
        txt_No.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                picmaker_dialog.cancel();
                MainActivity.this.actionView("market://search?q=pub:SAMPLE STUDIO");
                MainActivity.this.finish();
            }
        });

        picmaker_dialog.show();

    }


    /**
     * Set by the refreshAd_dialog callbacks: true once either ad format has loaded and false after
     * a load failure. showDialog reads it when building the dialog.
     */
    boolean adloaded = false;


    /**
     * Requests an AdMob native ad in either format. Whichever callback runs stores the ad and sets
     * the flags; nothing is shown here, and showDialog binds the ad later.
     */
    private void refreshAd_dialog() {
        AdLoader.Builder builder = new AdLoader.Builder(getApplicationContext(),
                "YOUR_ADMOB_DIALOG_AD_UNIT_ID");

        builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
            @Override
            public void onAppInstallAdLoaded(NativeAppInstallAd appInstallAd) {
                adloaded = true;
                isNativeInstall_dialog = true;
                adviewNative_dialog = appInstallAd;

            }
        });
        builder.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
            @Override
            public void onContentAdLoaded(NativeContentAd contentAd) {
                adloaded = true;
                isNativeInstall_dialog = false;
                adviewNativeContent_dialog = contentAd;

            }
        });

        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                adloaded = false;
            }
        }).build();

        adLoader.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Requests a main-screen AdMob ad. On arrival it puts the ad's icon, or the content ad's logo,
     * into popUpImageView and reveals requestPopup with animation. The close buttons of the main
     * ad views call this again for a fresh ad.
     */
    private void refreshAd() {
        AdLoader.Builder builder = new AdLoader.Builder(getApplicationContext(),
                ADMOB_AD_UNIT_ID);

        builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
            @Override
            public void onAppInstallAdLoaded(NativeAppInstallAd appInstallAd) {
                isNativeInstall = true;
                // The icon drawable is cast to BitmapDrawable to get a Bitmap for the popup image.
                Bitmap bmp = ((BitmapDrawable) appInstallAd.getIcon().getDrawable()).getBitmap();
                popUpImageView.setImageBitmap(bmp);
                adviewNative = appInstallAd;
                requestPopup.setVisibility(View.VISIBLE);
                requestPopup.setEnabled(true);
                requestPopup.startAnimation(animation);
            }
        });
        builder.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
            @Override
            public void onContentAdLoaded(NativeContentAd contentAd) {
                isNativeInstall = false;
                Bitmap bmp = null;
                // Falls back to the bundled ic_action_ads image when the content ad has no logo or
                // reading it throws.
                try {
                    if (contentAd.getLogo() != null && contentAd.getLogo().getDrawable() != null)
                        bmp = ((BitmapDrawable) contentAd.getLogo().getDrawable()).getBitmap();

                    if (bmp == null)
                        bmp = BitmapFactory.decodeResource(getResources(),
                                R.drawable.ic_action_ads);
                } catch (Exception e) {
                    if (bmp == null)
                        bmp = BitmapFactory.decodeResource(getResources(),
                                R.drawable.ic_action_ads);
                }
                popUpImageView.setImageBitmap(bmp);
                adviewNativeContent = contentAd;
                requestPopup.setVisibility(View.VISIBLE);
                requestPopup.setEnabled(true);
                requestPopup.startAnimation(animation);
            }
        });

        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
            }
        }).build();

        adLoader.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Binds an app-install ad into its view: headline, body, call-to-action button, icon and a
     * media area sized from the display. The close button clears and hides the container and
     * requests another ad.
     */
    private void populateAppInstallAdView(NativeAppInstallAd nativeAd, final NativeAppInstallAdView adView) {

        adView.setHeadlineView(adView.findViewById(R.id.popup_appinstall_headline));
        adView.setBodyView(adView.findViewById(R.id.popup_appinstall_body));
        adView.setCallToActionView(adView.findViewById(R.id.popup_appinstall_call_to_action));
        adView.setIconView(adView.findViewById(R.id.popup_appinstall_app_icon));
        MediaView mainImageView = (MediaView) adView.findViewById(R.id.popup_appinstall_image_dialog);
        adView.findViewById(R.id.close_ad_popup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                frameLayout.removeAllViews();
                layoutContainer.setVisibility(View.GONE);
                IsNativeAdVisible = false;
                refreshAd();
            }
        });
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        ((Button) adView.getCallToActionView()).setVisibility(View.VISIBLE);
        ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());

        ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
        RelativeLayout.LayoutParams lpview = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The media area height is display height / 3.5; a 1920-pixel display gives 548 pixels
        // after truncation.
        lpview.height = (int) (display.getHeight() / 3.5f);

        mainImageView.setLayoutParams(lpview);
        // Registers the ad with the view after its asset views have been assigned.
        adView.setNativeAd(nativeAd);
    }

    /**
     * Binds a content ad: text, call to action, optional logo and the first image. The close
     * button clears the container and requests a new ad.
     */
    private void showNativeContentAd(NativeContentAd nativeContentAd, NativeContentAdView adView) {
        adView.setHeadlineView(adView.findViewById(R.id.contentAdsTitle));
        adView.setBodyView(adView.findViewById(R.id.contentAdsBody));
        adView.setImageView(adView.findViewById(R.id.contentAdsImage));
        adView.setCallToActionView(adView.findViewById(R.id.contentAction));
        adView.setLogoView(adView.findViewById(R.id.contentAdsLogo));
        adView.findViewById(R.id.close_ad_content).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                frameLayout.removeAllViews();
                layoutContainer.setVisibility(View.GONE);
                IsNativeAdVisible = false;
                refreshAd();
            }
        });
        ((TextView) adView.getHeadlineView()).setText(nativeContentAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeContentAd.getBody());
        ((Button) adView.getCallToActionView()).setVisibility(View.VISIBLE);
        ((Button) adView.getCallToActionView()).setText(nativeContentAd.getCallToAction());
        ((TextView) adView.getCallToActionView()).setText(nativeContentAd.getCallToAction());
        com.google.android.gms.ads.formats.NativeAd.Image logoImage = nativeContentAd.getLogo();

        // A missing logo hides its view instead of leaving an empty image.
        if (logoImage == null) {
            adView.getLogoView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getLogoView()).setImageDrawable(
                    logoImage.getDrawable());
            adView.getLogoView().setVisibility(View.VISIBLE);
        }

        // Only the first image of the ad is shown.
        if (nativeContentAd.getImages().size() > 0) {
            ((ImageView) adView.getImageView()).setImageDrawable(
                    nativeContentAd.getImages().get(0).getDrawable());
        }

        adView.setNativeAd(nativeContentAd);
    }

    /**
     * Dialog variant of the app-install binding. It adds a media view for video, and its
     * end-of-video callback only calls super.
     */
    private void populateAppInstallAdView_dialog(NativeAppInstallAd nativeAd, final NativeAppInstallAdView adView) {

        VideoController vc = nativeAd.getVideoController();

        vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });

        com.google.android.gms.ads.formats.MediaView mediaView = (com.google.android.gms.ads.formats.MediaView) adView.findViewById(R.id.popup_appinstall_image_dialog);
        adView.setMediaView(mediaView);
        adView.setHeadlineView(adView.findViewById(R.id.popup_appinstall_headline_dialog));
        adView.setBodyView(adView.findViewById(R.id.popup_appinstall_body_dialog));
        adView.setCallToActionView(adView.findViewById(R.id.popup_appinstall_call_to_action_dialog));
        adView.setIconView(adView.findViewById(R.id.popup_appinstall_app_icon_dialog));

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        ((Button) adView.getCallToActionView()).setVisibility(View.VISIBLE);
        ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
        adView.setNativeAd(nativeAd);
    }

    /**
     * Dialog variant of the content-ad binding, using the _dialog view ids inside
     * native_content_ads_dialog.
     */
    private void showNativeContentAd_dialog(NativeContentAd nativeContentAd, NativeContentAdView adView) {
        adView.findViewById(R.id.contentAdsImage_dialog);
        adView.setHeadlineView(adView.findViewById(R.id.contentAdsTitle_dialog));
        adView.setBodyView(adView.findViewById(R.id.contentAdsBody_dialog));
        adView.setImageView(adView.findViewById(R.id.contentAdsImage_dialog));
        adView.setCallToActionView(adView.findViewById(R.id.contentAction_dialog));
        adView.setLogoView(adView.findViewById(R.id.contentAdsLogo_dialog));

        ((TextView) adView.getHeadlineView()).setText(nativeContentAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeContentAd.getBody());
        ((Button) adView.getCallToActionView()).setVisibility(View.VISIBLE);
        ((Button) adView.getCallToActionView()).setText(nativeContentAd.getCallToAction());
        ((TextView) adView.getCallToActionView()).setText(nativeContentAd.getCallToAction());
        com.google.android.gms.ads.formats.NativeAd.Image logoImage = nativeContentAd.getLogo();


        if (logoImage == null) {
            adView.getLogoView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getLogoView()).setImageDrawable(
                    logoImage.getDrawable());
            adView.getLogoView().setVisibility(View.VISIBLE);
        }


        if (nativeContentAd.getImages().size() > 0) {
            ((ImageView) adView.getImageView()).setImageDrawable(
                    nativeContentAd.getImages().get(0).getDrawable());
        }

        adView.setNativeAd(nativeContentAd);
    }


    /* facebook native ad starts from here*/


    static ViewGroup.LayoutParams layoutParams;
    /**
     * Current Facebook ad. onAdLoaded compares the ad passed to it against this field, so only the
     * latest request is rendered.
     */
    private NativeAd nativeAd;
    /**
     * Created once and added at the top of the ad layout on the first successful load.
     */
    private AdChoicesView adChoicesView;
    private LinearLayout nativeAdContainer;
    private LinearLayout adView;

    /**
     * Obtained in displayNativeAd and used later by onAdLoaded to inflate the ad layout.
     */
    private LayoutInflater inflater;

    /**
     * Converts dp to pixels with the system display density and truncates; at density 3.0, 50 dp
     * gives 150 pixels.
     */
    public static int dpToPx(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Fills the Facebook ad layout with the advertiser name, body text and call to action. It
     * registers the icon, media and button as clickable and tags each component for the ad SDK.
     * The media listener only logs playback events.
     */
    public static void inflateAd(NativeAd nAd, View adView, Context context) {
        // Create native UI using the ad metadata.
        AdIconView nativeAdIcon = (AdIconView) adView.findViewById(R.id.nativeAdIcon);
        TextView nativeAdTitle = (TextView) adView.findViewById(R.id.nativeAdTitle);
        TextView nativeAdBody = (TextView) adView.findViewById(R.id.nativeAdBody);
        MediaView nativeAdMedia = (MediaView) adView.findViewById(R.id.nativeAdMedia);

        nativeAdMedia.setListener(new MediaViewListener() {
            @Override
            public void onVolumeChange(MediaView mediaView, float volume) {
                Log.i("facebook", "MediaViewEvent: Volume " + volume);
            }

            @Override
            public void onPause(MediaView mediaView) {
                Log.i("facebook", "MediaViewEvent: Paused");
            }

            @Override
            public void onPlay(MediaView mediaView) {
                Log.i("facebook", "MediaViewEvent: Play");
            }

            @Override
            public void onComplete(MediaView mediaView) {
                Log.i("facebook", "MediaViewEvent: Completed");
            }

            @Override
            public void onEnterFullscreen(MediaView mediaView) {
                Log.i("facebook", "MediaViewEvent: EnterFullscreen");
            }

            @Override
            public void onFullscreenBackground(MediaView mediaView) {
                Log.i("facebook", "MediaViewEvent: FullscreenBackground");
            }

            @Override
            public void onFullscreenForeground(MediaView mediaView) {
                Log.i("facebook", "MediaViewEvent: FullscreenForeground");
            }

            @Override
            public void onExitFullscreen(MediaView mediaView) {
                Log.i("facebook", "MediaViewEvent: ExitFullscreen");
            }
        });
        Button nativeAdCallToAction = (Button) adView.findViewById(R.id.nativeAdCallToAction);

        // Set the Text.
        nativeAdCallToAction.setText(nAd.getAdCallToAction());
        // INVISIBLE keeps the button's space, so the layout does not shift when an ad has no call
        // to action.
        nativeAdCallToAction.setVisibility(
                nAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdTitle.setText(nAd.getAdvertiserName());
        nativeAdBody.setText(nAd.getAdBodyText());

        // Create a list of clickable views
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdIcon);
        clickableViews.add(nativeAdMedia);
        clickableViews.add(nativeAdCallToAction);

        // Register the icon, media and CTA views to listen for clicks.
        nAd.registerViewForInteraction(
                adView,
                nativeAdMedia,
                nativeAdIcon,
                clickableViews);

        NativeAdBase.NativeComponentTag.tagView(nativeAdIcon, NativeAdBase.NativeComponentTag.AD_ICON);
        NativeAdBase.NativeComponentTag.tagView(nativeAdTitle, NativeAdBase.NativeComponentTag.AD_TITLE);
        NativeAdBase.NativeComponentTag.tagView(nativeAdBody, NativeAdBase.NativeComponentTag.AD_BODY);
        NativeAdBase.NativeComponentTag.tagView(nativeAdCallToAction, NativeAdBase.NativeComponentTag.AD_CALL_TO_ACTION);
    }

    /**
     * Sets the container height before requesting the ad: a third of the screen height, plus 50
     * dp, plus half of that, plus 15 pixels. For a 1920-pixel screen at density 3.0 that is 640 +
     * 150 + 75 + 15 = 880 pixels.
     */
    void displayNativeAd() {
        nativeAdContainer = (LinearLayout) findViewById(R.id.nativeAdContainer);
        layoutParams = nativeAdContainer.getLayoutParams();


        int imageheight = height / 3;
        int viewheight = dpToPx(50);
        // Integer division: 150 becomes 75, and an odd value drops its half pixel.
        int contentheight = viewheight / 2;
        int max = imageheight+viewheight+contentheight+15;

        layoutParams.height = max;

        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        showNativeAd();

    }

    /**
     * Creates a new Facebook native ad, attaches the listener and starts loading. Rendering
     * happens in onAdLoaded only when the loaded ad is still the one held in nativeAd.
     */
    private void showNativeAd() {
        nativeAd = new NativeAd(this, "YOUR_FACEBOOK_PLACEMENT_ID");

        nativeAd.setAdListener(new NativeAdListener() {

            @Override
            public void onError(Ad ad, AdError error) {
                // Ad error callback
                Log.i("Ad", "Error msg :" + error.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Ad loaded callback
                if (nativeAd == null || nativeAd != ad) {
                    // An ad other than the current one is only logged and never rendered.
                    Log.i("Ad", "AdLoaded");

                } else {
                    // Drops any earlier view registration before the ad is bound to a freshly
                    // inflated layout.
                    nativeAd.unregisterView();
                    // Inflating with a root attaches the layout to nativeAdContainer and returns
                    // that container, so adView is the container itself.
                    adView = (LinearLayout) inflater.inflate(R.layout.ad_unit_new, nativeAdContainer);
                    inflateAd(nativeAd, adView, context);

                    // Added only once, even if onAdLoaded runs again, so a second AdChoices view
                    // is not stacked.
                    if (adChoicesView == null) {
                        adChoicesView = new AdChoicesView(context, nativeAd);
                        adView.addView(adChoicesView, 0);
                    }

                    // Log touches on the ad
                    nativeAd.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                Log.i("Ad", "setOnTouchListener");
                            }
                            // Returning false lets the touch continue to the ad's own click
                            // handling.
                            return false;
                        }
                    });

                }
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
                Log.i("Ad", "onAdClicked");

            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
            }

            @Override
            public void onMediaDownloaded(Ad ad) {

            }
        });

        // Request an ad
        nativeAd.loadAd();
    }


}
