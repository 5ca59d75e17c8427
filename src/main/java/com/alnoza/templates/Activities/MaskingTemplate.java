/*
 * Builds an editable photo template from a JSON layout, lets the user fill its slots with gallery
 * photos, and saves and shares the composed picture. onCreate opens the byte cache and, when
 * online, requests a native ad whose loaded or failed callback starts LoadJsonandUpdateUI. Its
 * background step ParseJson fills getJsonLayoutList, and its UI step prepareMaskLayout turns each
 * item into views inside Inflatelayout. Tapping a slot records ClickedViewId and opens the picker,
 * and the chosen file passes through verifyImagePath into AsynTaskAfterOnActivity, which places a
 * SandboxView. A share tap snapshots fullimageview, and FinalTask saves it before Photoshare
 * opens.
 */
package com.alnoza.templates.Activities;

import agilie.RotatableAutofitEditText;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageView;
import android.text.InputFilter;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alnoza.templates.Math_classes.Vector2D;
import com.alnoza.templates.POJO_classes.JsonLayouts;
import com.alnoza.templates.POJO_classes.MasterJsonModel;
import com.alnoza.templates.Utils_Classes.AppUtils;
import com.alnoza.templates.Utils_Classes.MaskableFrameLayout;
import com.alnoza.templates.Utils_Classes.ResizeImage;
import com.alnoza.templates.Utils_Classes.ScanFile;
import com.alnoza.templates.Utils_Classes.SquareLayout;
import com.alnoza.templates.Utils_Classes.TouchManager;
import com.alnoza.templates.db.DbDataSource;
import com.alnoza.templates.model.DatabaseImgModel;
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
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.gson.Gson;
import com.kbeanie.multipicker.api.ImagePicker;
import com.kbeanie.multipicker.api.callbacks.ImagePickerCallback;
import com.kbeanie.multipicker.api.entity.ChosenImage;
import com.photo.sharekit.Photoshare;
import com.photo.sharekit.R;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * The activity is the click and touch listener for the slots it creates and the picker's callback,
 * so the template views, the ad overlay and the picked-photo pipeline all report back to these
 * overridden methods and share the fields below.
 */
public class MaskingTemplate extends AppCompatActivity implements View.OnClickListener, View.OnTouchListener, ImagePickerCallback {

    /**
     * Guards against opening the picker twice. openImagePicker sets it, and it is cleared again on
     * a cancelled result, in onError, and once onImagesChosen has read a path.
     */
    boolean isPickingImage = false;
    /**
     * Built and configured in onCreate only when the device is online. onActivityResult builds a
     * fresh one if it is still null when a picker result arrives.
     */
    private ImagePicker imagePicker;
    /**
     * URL-keyed byte store used as a cache for the template JSON, slot images, mask images and
     * fonts. getImageByUrl is always tried first; on a miss the downloaded bytes are stored with
     * insertImage, so the next opening reads them locally.
     */
    private DbDataSource dataSource;
    private ProgressDialog dialog;
    private Context context;
    /**
     * Scratch fields that hold the most recently decoded bitmap of each kind while
     * prepareMaskLayout walks the items. Each item overwrites them, so recycleBitmaps only reaches
     * the last value of each.
     */
    private Bitmap imageurlbmp = null;
    private Bitmap subimagemaskurlbmp = null;
    private Bitmap imagemaskurlbmp = null;

    /**
     * Written to the saved instance state under the key picker_path and read back from it, so the
     * value survives the activity being recreated.
     */
    private String outputPath;
    private LinearLayout MainLinearLayout;
    private FrameLayout Inflatelayout;
    /**
     * Filled by ParseJson on the AsyncTask's worker thread and read by prepareMaskLayout in
     * onPostExecute. AsyncTask runs onPostExecute after doInBackground returns, so the list is
     * complete by the time views are built.
     */
    private ArrayList<JsonLayouts> getJsonLayoutList;

    private FrameLayout fullimageview;
    /**
     * Screen size in pixels, set once in onCreate. The slot scale factor and the ad media heights
     * are computed from it.
     */
    private static int displaywidth;
    private static int displayheight;
    /**
     * Last touch-down point, in the touched view's own coordinates. It is written by onTouch and
     * by SandboxView.onTouch, and onClick reads it to sample the slot's pixel under the finger.
     */
    private int positionX;
    private int positionY;
    /**
     * Ids generated for unmasked user-photo slots. onClick checks membership here before sampling
     * a pixel to decide whether to open the picker.
     */
    private List<Integer> NormalViewIds = new ArrayList<>();
    /**
     * Ids of every SandboxView created, both gray placeholders and placed photos.
     * SandboxView.onTouch only reacts to taps once its view's id is found here.
     */
    private List<Integer> SandboxViewIds = new ArrayList<>();

    /**
     * Shared scratch results of every coordinates loop in prepareMaskLayout, reused in turn for
     * the item, subimage, mask and text rectangles. A coordinates array shorter than four entries
     * leaves the remaining fields holding the previous rectangle's values.
     */
    private int newX = 0;
    private int newY = 0;
    private int newImgWidth = 0;
    private int newImgHeight = 0;
    /**
     * Ratio between the screen width and a 1200-unit design width, set in onCreate. On a 1080 px
     * wide screen it is 0.9, so a template coordinate of 600 lands at 540 px.
     */
    private float scale = 0;
    private int REQUEST_CODE_PICKER = 1010;
    /**
     * Id of the view the user last tapped to pick a photo. AsynTaskAfterOnActivity looks it up
     * with findViewById to decide where the new SandboxView goes.
     */
    private int ClickedViewId = 0;

    /**
     * Resized photo produced by AsynTaskAfterOnActivity. Each placement copies it before applying
     * effects, and recycleBitmaps releases it.
     */
    private Bitmap mCurrentBitmap = null;
    /**
     * ScriptIntrinsicBlur accepts radii up to 25, so this is the strongest blur the intrinsic
     * allows.
     */
    private static final float BLUR_RADIUS = 25f;
    /**
     * Recreated before each execute by the ad callbacks, because an AsyncTask instance can be
     * executed only once.
     */
    private LoadJsonandUpdateUI mLoadJsonandUpdateUI = null;
    private LinearLayout mAdView;
    private LayoutInflater inflater;
    private NativeAd nativeAd;
    private LinearLayout adView;
    private LinearLayout nativeAdContainer;
    private AdChoicesView adChoicesView;
    private FrameLayout mWatermark;

    private TextView nativeAdLoadingProgressBar;
    /**
     * Controls on the ad overlay. The apply button stays invisible until LoadJsonandUpdateUI
     * finishes, and its visibility is also what onBackPressed tests to decide whether back closes
     * the overlay.
     */
    private TextView txtNativeAdDone, txtStickerApply;
    /**
     * Set when a unified native ad loads in refreshAd, together with isNativeInstall_dialog and
     * adloaded.
     */
    private com.google.android.gms.ads.formats.UnifiedNativeAd adviewNative_dialog;
    private NativeContentAd adviewNativeContent_dialog;
    private boolean isNativeInstall_dialog;
    private RelativeLayout nativeAdRootLayout;
    private InterstitialAd mInterstitialAd;
    /**
     * Request code used to start Photoshare. onActivityResult checks it before looking at the
     * result code.
     */
    private static int SHAREACTIVITYREQUESTCODE = 1010;
    /**
     * Uptime of the last accepted share tap, used to ignore repeated share taps within 2000 ms.
     */
    private long mLastClickTime = 0;
    /**
     * Cleared in the interstitial's onAdClosed. onBackPressed only finishes the activity while it
     * is false.
     */
    private boolean mAdClosed = false;
    /**
     * File URI of the last saved picture. FinalTask sets it when the saved file exists and sends
     * it as the data of the share intent.
     */
    private Uri share_imageuri = null;
    private boolean adloaded = false;

    /**
     * Recycles the bitmap unless it is null or already recycled, so recycleBitmaps and blur can
     * pass a bitmap that was released before without error. Only the local parameter is nulled;
     * the caller's field keeps its reference.
     */
    private void clearBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
        }
    }

    /**
     * Removes a picture by path. It first looks for a MediaStore image row whose DATA column
     * equals the path and deletes that row through its content URI. When no row matches, the file
     * is deleted directly and ScanFile is asked to refresh the gallery for that path.
     */
    private void deleteFromGallery(String _path) {
        int sdkVersion = Build.VERSION.SDK_INT;
        String[] projection = new String[]{MediaStore.Images.Media._ID};

        String selection = MediaStore.Images.Media.DATA + " = ?";
        String[] selectionArgs = new String[]{_path};
        Uri queryUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        ContentResolver contentResolver = getContentResolver();
        Cursor c = contentResolver.query(queryUri, projection, selection, selectionArgs, null);

        if (c.moveToFirst()) {
            long id = c.getLong(c.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
            Uri deleteUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
            contentResolver.delete(deleteUri, null, null);
        } else {
            File file = new File(_path);
            file.delete();
            new ScanFile().refreshGallery(context, _path, sdkVersion);
        }
        // Closed on both branches, after the delete has run.
        c.close();
    }

    /**
     * Any exception from dismissing, such as the dialog never having been created by showDialog,
     * is printed and ignored, so error paths can call this freely.
     */
    private void dismissDialog() {
        try {
            dialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Flattens a view tree so every view can be invalidated before a snapshot. A non-group returns
     * a list holding only itself. A group returns, for each child, the group followed by that
     * child's flattened subtree: a group G with leaf children A and B gives [G, A, G, B], and a
     * group with no children gives an empty list.
     */
    private ArrayList<View> getAllChildren(View v) {
        if (!(v instanceof ViewGroup)) {
            ArrayList<View> viewArrayList = new ArrayList<>();
            viewArrayList.add(v);
            return viewArrayList;
        }
        ArrayList<View> result = new ArrayList<>();
        ViewGroup viewGroup = (ViewGroup) v;
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View child = viewGroup.getChildAt(i);
            ArrayList<View> viewArrayList = new ArrayList<>();
            viewArrayList.add(v);
            viewArrayList.addAll(getAllChildren(child));
            result.addAll(viewArrayList);
        }
        return result;
    }

    /**
     * PNG is lossless, and the quality value is ignored for it, so the cached bytes decode back to
     * the same pixels. A failed download gives a null bitmap and null bytes, which the cache does
     * not store, so the next opening fetches it again.
     */
    private byte[] getByteArray(Bitmap bitmap) {
        if (bitmap == null) return null;
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        return stream.toByteArray();
    }

    /**
     * Draws the bitmap through a saturation-0 color matrix, which maps each pixel to its
     * luminance. The output uses RGB_565, so it has no alpha channel. The input is recycled, so
     * callers replace their reference with the returned bitmap.
     */
    private Bitmap getGrayscale_ColorMatrixColorFilter(Bitmap bmp) {
        Bitmap bmpGrayscale = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.RGB_565);
        Canvas c = new Canvas(bmpGrayscale);
        Paint paint = new Paint();
        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(0);
        ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
        paint.setColorFilter(f);
        c.drawBitmap(bmp, 0, 0, paint);

        bmp.recycle();
        bmp = null;
        return bmpGrayscale;
    }

    /**
     * Mirrors left to right. preScale(-1, 1) negates x, and createBitmap with a matrix shifts the
     * result back into positive coordinates, keeping the same width and height. The source is
     * recycled, so only the returned bitmap may be used afterwards.
     */
    private Bitmap getHorizontalFlippedBitmap(Bitmap source) {
        Matrix matrix = new Matrix();
        matrix.preScale(-1.0f, 1.0f);
        Bitmap mirrorBitmap = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
        source.recycle();
        return mirrorBitmap;
    }

    /**
     * Works like the horizontal flip but with preScale(1, -1), mirroring top to bottom. The source
     * is recycled here as well.
     */
    private Bitmap getVerticalFlippedBitmap(Bitmap source) {
        Matrix matrix = new Matrix();
        matrix.preScale(1.0f, -1.0f);
        Bitmap mirrorBitmap = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
        source.recycle();
        return mirrorBitmap;
    }

    /**
     * Binds a loaded com.facebook.ads native ad to the views of an already inflated ad layout,
     * found by id. It registers the icon, media and call-to-action views as the clickable parts
     * and tags each component with its role. The media listener only logs playback events.
     */
    public static void inflateAd(NativeAd nativeAd, View adView, Context context) {
        // Create native UI using the ad metadata.
        AdIconView nativeAdIcon = adView.findViewById(R.id.nativeAdIcon);
        TextView nativeAdTitle = adView.findViewById(R.id.nativeAdTitle);
        TextView nativeAdBody = adView.findViewById(R.id.nativeAdBody);
        MediaView nativeAdMedia = adView.findViewById(R.id.nativeAdMedia);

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
            public void onExitFullscreen(MediaView mediaView) {
                Log.i("facebook", "MediaViewEvent: ExitFullscreen");

            }

            @Override
            public void onFullscreenBackground(MediaView mediaView) {
                Log.i("facebook", "MediaViewEvent: FullscreenBackground");

            }

            @Override
            public void onFullscreenForeground(MediaView mediaView) {
                Log.i("facebook", "MediaViewEvent: FullscreenForeground");

            }

        });

        Button nativeAdCallToAction = adView.findViewById(R.id.nativeAdCallToAction);
        nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
        // INVISIBLE rather than GONE keeps the button's space in the layout when the ad has no
        // call to action.
        nativeAdCallToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdTitle.setText(nativeAd.getAdvertiserName());
        nativeAdBody.setText(nativeAd.getAdBodyText());
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdIcon);
        clickableViews.add(nativeAdMedia);
        clickableViews.add(nativeAdCallToAction);
        nativeAd.registerViewForInteraction(
                adView, nativeAdMedia, nativeAdIcon, clickableViews);
        NativeAdBase.NativeComponentTag.tagView(nativeAdIcon, NativeAdBase.NativeComponentTag.AD_ICON);
        NativeAdBase.NativeComponentTag.tagView(nativeAdTitle, NativeAdBase.NativeComponentTag.AD_TITLE);
        NativeAdBase.NativeComponentTag.tagView(nativeAdBody, NativeAdBase.NativeComponentTag.AD_BODY);
        NativeAdBase.NativeComponentTag.tagView(nativeAdCallToAction, NativeAdBase.NativeComponentTag.AD_CALL_TO_ACTION);
    }

    /**
     * Initializes the gms.ads SDK, finds the ad container views and requests a unified native ad.
     * refreshAd's load or failure callback is what starts the template loading.
     */
    private void initAdMobNativeAdvancedAd() {
        MobileAds.initialize(this, AppUtils.APP_ID);
        LayoutInflater inflater = getLayoutInflater();
        mAdView = findViewById(com.alnoza.templates.R.id.adView);
        nativeAdContainer = findViewById(com.alnoza.templates.R.id.mNativeAdContainer);
        refreshAd(AppUtils.AD_UNIT_ID_TEMPLATE);
    }

    /**
     * Prepares the inflater field that onAdLoaded uses and requests a com.facebook.ads native ad
     * into the shared container. Both its error callback and its loaded callback start the
     * template loading.
     */
    private void initFacebookNativeAd() {
        inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        nativeAdContainer = (LinearLayout) findViewById(com.alnoza.templates.R.id.mNativeAdContainer);
        refreshFacebookNativeAd();
    }

    /**
     * Binds the views from template_activity_masking. The share icon and its surrounding layout
     * both route to onClick. The watermark starts hidden, and the apply button stays invisible
     * until LoadJsonandUpdateUI finishes, while the Done label is shown at once.
     */
    private void initView() {
        MainLinearLayout = findViewById(com.alnoza.templates.R.id.mainlinearlayout);
        Inflatelayout = (SquareLayout) findViewById(com.alnoza.templates.R.id.Inflatelayout);
        fullimageview = (SquareLayout) findViewById(com.alnoza.templates.R.id.fullimageview);

        mWatermark = (FrameLayout) findViewById(com.alnoza.templates.R.id.watermark);
        mWatermark.setVisibility(View.GONE);
        ImageView share = (ImageView) findViewById(com.alnoza.templates.R.id.btnshare);
        LinearLayout share_layout = (LinearLayout) findViewById(com.alnoza.templates.R.id.layout_share);
        share_layout.setOnClickListener(this);
        share.setOnClickListener(this);
        nativeAdRootLayout = findViewById(com.alnoza.templates.R.id.native_ad_root_layout);
        nativeAdLoadingProgressBar = findViewById(com.alnoza.templates.R.id.native_ad_loading_progress);
        txtNativeAdDone = findViewById(com.alnoza.templates.R.id.native_ad_done);
        txtNativeAdDone.setVisibility(View.VISIBLE);
        txtStickerApply = findViewById(com.alnoza.templates.R.id.native_ad_apply_now);
        txtStickerApply.setOnClickListener(this);
        txtStickerApply.setVisibility(View.INVISIBLE);

    }

    /**
     * Treats a gesture as a tap when the finger moved at most 5 px on both axes. A down at (10,
     * 10) and an up at (14, 15) is a tap; an up at (14, 16) is not, because the 6 px vertical move
     * exceeds the limit.
     */
    private boolean isAClick(float startX, float endX, float startY, float endY) {
        float differenceX = Math.abs(startX - endX);
        float differenceY = Math.abs(startY - endY);
        if (differenceX > 5 || differenceY > 5) {
            return false;
        }
        return true;
    }

    /**
     * Binds a gms.ads app-install ad. Each asset view is registered with the ad view before its
     * text or drawable is set, and the media view height is a fixed fraction of the screen height.
     */
    private void populateAppInstallAdView(NativeAppInstallAd nativeAppInstallAd,
                                          NativeAppInstallAdView adView) {
        VideoController vc = nativeAppInstallAd.getVideoController();
        vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });
        adView.setHeadlineView(adView.findViewById(com.alnoza.templates.R.id.popup_appinstall_headline));
        com.google.android.gms.ads.formats.MediaView mediaView = (com.google.android.gms.ads.formats.MediaView)
                adView.findViewById(com.alnoza.templates.R.id.popup_app_install_media);

        ViewGroup.LayoutParams layoutParams = mediaView.getLayoutParams();
        // The media height is the screen height over 3.5: on a 1920 px tall screen, 1920 / 3.5 =
        // 548.57, truncated to 548 px.
        layoutParams.height = (int) (displayheight / 3.5f);
        mediaView.setLayoutParams(layoutParams);

        adView.setMediaView(mediaView);
        adView.setBodyView(adView.findViewById(com.alnoza.templates.R.id.popup_appinstall_body));
        adView.setCallToActionView(adView.findViewById(com.alnoza.templates.R.id.popup_appinstall_call_to_action));
        adView.setIconView(adView.findViewById(com.alnoza.templates.R.id.popup_appinstall_app_icon));

        ((TextView) adView.getHeadlineView()).setText(nativeAppInstallAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAppInstallAd.getBody());
        adView.getCallToActionView().setVisibility(View.VISIBLE);
        ((Button) adView.getCallToActionView()).setText(nativeAppInstallAd.getCallToAction());
        ((ImageView) adView.getIconView()).setImageDrawable(
                nativeAppInstallAd.getIcon().getDrawable());

        // setNativeAd comes last, after every asset view has been registered and filled.
        adView.setNativeAd(nativeAppInstallAd);
    }

    /**
     * Turns getJsonLayoutList into views on the UI thread, adding each item to Inflatelayout in
     * list order, so later items draw above earlier ones. Image items are sorted by whether mask
     * and subimage hold the text null; text items become RotatableAutofitEditText views. Missing
     * images, masks and fonts are fetched synchronously through the cache. A normal run returns
     * early, while a JSON or other exception shows a toast, recycles the bitmaps and finishes the
     * activity.
     */
    private void prepareMaskLayout() {
        try {
            for (int s = 0; s < getJsonLayoutList.size(); s++) {
                if (getJsonLayoutList.get(s).get_type().equalsIgnoreCase("image")) {
                    FrameLayout MainImageLayout;
                    // mask and subimage are compared with the literal text null that ParseJson
                    // copies from the JSON, not with Java null. The item is a plain slot only when
                    // both hold that text.
                    if (getJsonLayoutList.get(s).get_mask().equalsIgnoreCase("null") && getJsonLayoutList.get(s).get_subimage().equalsIgnoreCase("null")) {
                        // A user slot: a plain FrameLayout that the user taps to place a photo,
                        // registered for touch and click handling below.
                        if (getJsonLayoutList.get(s).get_imagesource().equalsIgnoreCase("user")) {
                            MainImageLayout = new FrameLayout(context);
                            if (!getJsonLayoutList.get(s).get_imageurl().equalsIgnoreCase("null")) {
                                // Cache-first fetch. Stored bytes are decoded directly; on a miss
                                // the image is downloaded synchronously and its PNG encoding is
                                // stored under the same URL.
                                byte[] cachedImageBytes = dataSource.getImageByUrl(getJsonLayoutList.get(s).get_imageurl());
                                if (cachedImageBytes != null) {
                                    imageurlbmp = BitmapFactory.decodeByteArray(cachedImageBytes, 0, cachedImageBytes.length);
                                } else {
                                    // permitAll lifts the thread policy, so StrictMode does not
                                    // block the synchronous network load on this UI-thread path.
                                    // The policy stays relaxed for the rest of the thread's life.
                                    StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                                    StrictMode.setThreadPolicy(policy);
                                    imageurlbmp = ImageLoader.getInstance().loadImageSync(getJsonLayoutList.get(s).get_imageurl());
                                    DatabaseImgModel databaseImgModel = new DatabaseImgModel();
                                    databaseImgModel.setUrl(getJsonLayoutList.get(s).get_imageurl());
                                    databaseImgModel.setImageBytes(getByteArray(imageurlbmp));
                                    databaseImgModel.setType(getJsonLayoutList.get(s).get_type());
                                    dataSource.insertImage(databaseImgModel);
                                }
                                try {
                                    // When the download failed, imageurlbmp is null. Any exception
                                    // from building the drawable is only logged, and the slot
                                    // keeps its default background.
                                    MainImageLayout.setBackground(new BitmapDrawable(imageurlbmp));
                                } catch (Exception e) {
                                    Log.i("TAG", "onPostExecute: 1 is null");
                                }
                            }
                            // The color string is stored without a leading #, so one is added
                            // before parsing: FF8800 becomes #FF8800. A set color replaces the
                            // image background set just above; with no color and no image URL the
                            // slot is transparent.
                            if (!getJsonLayoutList.get(s).get_backgroundcolor().equalsIgnoreCase("null")) {
                                MainImageLayout.setBackgroundColor(Color.parseColor("#" + getJsonLayoutList.get(s).get_backgroundcolor()));
                            } else {
                                if (getJsonLayoutList.get(s).get_imageurl().equalsIgnoreCase("null")) {
                                    MainImageLayout.setBackgroundColor(Color.TRANSPARENT);
                                }
                            }
                            // Coordinates are read as x, y, width and height in design units, and
                            // each is scaled and rounded. With scale 0.9, [100, 200, 500, 400]
                            // gives x 90, y 180, width 450 and height 360.
                            for (int cordinates = 0; cordinates < getJsonLayoutList.get(s).get_coordinates().length(); cordinates++) {
                                if (cordinates == 0) {
                                    newX = Math.round(getJsonLayoutList.get(s).get_coordinates().getInt(cordinates) * scale);
                                } else if (cordinates == 1) {
                                    newY = Math.round(getJsonLayoutList.get(s).get_coordinates().getInt(cordinates) * scale);
                                } else if (cordinates == 2) {
                                    newImgWidth = Math.round(getJsonLayoutList.get(s).get_coordinates().getInt(cordinates) * scale);
                                } else if (cordinates == 3) {
                                    newImgHeight = Math.round(getJsonLayoutList.get(s).get_coordinates().getInt(cordinates) * scale);
                                }
                            }

                            // The margins place the slot inside the Inflatelayout frame; its width
                            // and height come from the scaled rectangle.
                            FrameLayout.LayoutParams MainImageLayoutParams = new FrameLayout.LayoutParams(newImgWidth, newImgHeight);
                            MainImageLayoutParams.leftMargin = newX;
                            MainImageLayoutParams.topMargin = newY;
                            MainImageLayout.setLayoutParams(MainImageLayoutParams);
                            // onTouch records the touch-down point and turns short taps into
                            // performClick, which reaches onClick. onClick then samples the pixel
                            // under that point.
                            MainImageLayout.setOnTouchListener(this);
                            MainImageLayout.setOnClickListener(this);
                            // The keyed tag carries the layout item, so later photo placement can
                            // read its blur, greyscale and flip settings.
                            MainImageLayout.setTag(com.alnoza.templates.R.id.template_item, getJsonLayoutList.get(s));
                            // A generated id lets onClick recognise this slot through
                            // NormalViewIds and lets AsynTaskAfterOnActivity find it again with
                            // findViewById.
                            int normalviewid = View.generateViewId();
                            MainImageLayout.setId(normalviewid);
                            NormalViewIds.add(normalviewid);
                            // gray placeholder; onClick opens the picker when this color is touched
                            MainImageLayout.setBackgroundColor(Color.GRAY);
                            // Fades the slot out and in twice over about a second, ending opaque.
                            makeMeBlink(MainImageLayout);
                            Inflatelayout.addView(MainImageLayout);
                        } else if (getJsonLayoutList.get(s).get_imagesource().equalsIgnoreCase("server")) {
                            MainImageLayout = new SquareLayout(context);
                            if (!getJsonLayoutList.get(s).get_imageurl().equalsIgnoreCase("null")) {
                                byte[] cachedImageBytes = dataSource.getImageByUrl(getJsonLayoutList.get(s).get_imageurl());
                                if (cachedImageBytes != null) {
                                    imageurlbmp = BitmapFactory.decodeByteArray(cachedImageBytes, 0, cachedImageBytes.length);
                                } else {
                                    StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                                    StrictMode.setThreadPolicy(policy);
                                    imageurlbmp = ImageLoader.getInstance().loadImageSync(getJsonLayoutList.get(s).get_imageurl());
                                    DatabaseImgModel databaseImgModel = new DatabaseImgModel();
                                    databaseImgModel.setUrl(getJsonLayoutList.get(s).get_imageurl());
                                    databaseImgModel.setImageBytes(getByteArray(imageurlbmp));
                                    databaseImgModel.setType(getJsonLayoutList.get(s).get_type());
                                    dataSource.insertImage(databaseImgModel);
                                }
                                try {
                                    MainImageLayout.setBackground(new BitmapDrawable(imageurlbmp));
                                } catch (Exception e) {
                                    Log.i("TAG", "onPostExecute: 2 is null");
                                }
                                Inflatelayout.addView(MainImageLayout);
                            }
                        } else if (getJsonLayoutList.get(s).get_imagesource().equalsIgnoreCase("none") || getJsonLayoutList.get(s).get_imagesource().equalsIgnoreCase("null")) {
                            // Items with image source none or null become a plain colored layer,
                            // also added without coordinates. With a null color the layer stays
                            // empty.
                            MainImageLayout = new SquareLayout(context);
                            if (!getJsonLayoutList.get(s).get_backgroundcolor().equalsIgnoreCase("null")) {
                                MainImageLayout.setBackgroundColor(Color.parseColor("#" + getJsonLayoutList.get(s).get_backgroundcolor()));
                            }
                            Inflatelayout.addView(MainImageLayout);
                        }
                    } else { // masking or sub image
                        // Masked or sub-image slot. The outer SquareLayout carries the item's
                        // image or color and its rectangle, and gets a sub-image layer, a masked
                        // placeholder, or both, as children.
                        MainImageLayout = new SquareLayout(context);
                        //extract and apply
                        if (!getJsonLayoutList.get(s).get_imageurl().equalsIgnoreCase("null")) {
                            byte[] cachedImageBytes = dataSource.getImageByUrl(getJsonLayoutList.get(s).get_imageurl());
                            if (cachedImageBytes != null) {
                                imageurlbmp = BitmapFactory.decodeByteArray(cachedImageBytes, 0, cachedImageBytes.length);
                            } else {
                                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                                StrictMode.setThreadPolicy(policy);
                                imageurlbmp = ImageLoader.getInstance().loadImageSync(getJsonLayoutList.get(s).get_imageurl());
                                DatabaseImgModel databaseImgModel = new DatabaseImgModel();
                                databaseImgModel.setUrl(getJsonLayoutList.get(s).get_imageurl());
                                databaseImgModel.setImageBytes(getByteArray(imageurlbmp));
                                databaseImgModel.setType(getJsonLayoutList.get(s).get_type());
                                dataSource.insertImage(databaseImgModel);
                            }
                            try {
                                MainImageLayout.setBackground(new BitmapDrawable(imageurlbmp));
                            } catch (Exception e) {
                                Log.i("TAG", "onPostExecute: 3 is null");
                            }
                        }
                        if (!getJsonLayoutList.get(s).get_backgroundcolor().equalsIgnoreCase("null")) {
                            MainImageLayout.setBackgroundColor(Color.parseColor("#" + getJsonLayoutList.get(s).get_backgroundcolor()));
                        } else {
                            if (getJsonLayoutList.get(s).get_imageurl().equalsIgnoreCase("null")) {
                                MainImageLayout.setBackgroundColor(Color.TRANSPARENT);
                            }
                        }
                        // The item's own rectangle is computed first. The sub-image and mask loops
                        // below reuse the same scratch fields, so the outer params have to be
                        // built before those loops run.
                        for (int cordinates = 0; cordinates < getJsonLayoutList.get(s).get_coordinates().length(); cordinates++) {
                            if (cordinates == 0) {
                                newX = Math.round(getJsonLayoutList.get(s).get_coordinates().getInt(cordinates) * scale);
                            } else if (cordinates == 1) {
                                newY = Math.round(getJsonLayoutList.get(s).get_coordinates().getInt(cordinates) * scale);
                            } else if (cordinates == 2) {
                                newImgWidth = Math.round(getJsonLayoutList.get(s).get_coordinates().getInt(cordinates) * scale);
                            } else if (cordinates == 3) {
                                newImgHeight = Math.round(getJsonLayoutList.get(s).get_coordinates().getInt(cordinates) * scale);
                            }
                        }
                        FrameLayout.LayoutParams MainImageLayoutParams = new FrameLayout.LayoutParams(newImgWidth, newImgHeight);
                        MainImageLayoutParams.leftMargin = newX;
                        MainImageLayoutParams.topMargin = newY;
                        MainImageLayout.setLayoutParams(MainImageLayoutParams);
                        // ParseJson stores the marker subimage when the item holds a subimage
                        // object, and the literal text otherwise, so only an object reaches this
                        // branch.
                        if (!getJsonLayoutList.get(s).get_subimage().equalsIgnoreCase("null")) {

                            //subimage child
                            if (getJsonLayoutList.get(s).get_subimage_coordinates() != null && getJsonLayoutList.get(s).get_subimage_coordinates().length() > 0) {
                                try {
                                    for (int cordinates = 0; cordinates < getJsonLayoutList.get(s).get_subimage_coordinates().length(); cordinates++) {
                                        if (cordinates == 0) {
                                            newX = Math.round(getJsonLayoutList.get(s).get_subimage_coordinates().getInt(cordinates) * scale);
                                        } else if (cordinates == 1) {
                                            newY = Math.round(getJsonLayoutList.get(s).get_subimage_coordinates().getInt(cordinates) * scale);
                                        } else if (cordinates == 2) {
                                            newImgWidth = Math.round(getJsonLayoutList.get(s).get_subimage_coordinates().getInt(cordinates) * scale);
                                        } else if (cordinates == 3) {
                                            newImgHeight = Math.round(getJsonLayoutList.get(s).get_subimage_coordinates().getInt(cordinates) * scale);
                                        }
                                    }

                                    // The sub-image rectangle places a SquareLayout inside the
                                    // outer slot, so its margins are relative to the slot, not to
                                    // the whole template.
                                    FrameLayout.LayoutParams MainSubImageLayoutParams = new FrameLayout.LayoutParams(newImgWidth, newImgHeight);
                                    MainSubImageLayoutParams.leftMargin = newX;
                                    MainSubImageLayoutParams.topMargin = newY;
                                    FrameLayout MainSubImageLayout = new SquareLayout(context);

                                    MainSubImageLayout.setLayoutParams(MainSubImageLayoutParams);
                                    // A sub-image color uses the same hex format without # as the
                                    // item color.
                                    if (!getJsonLayoutList.get(s).get_subimage_backgroundcolor().equalsIgnoreCase("null")) {
                                        MainSubImageLayout.setBackgroundColor(Color.parseColor("#" + getJsonLayoutList.get(s).get_subimage_backgroundcolor()));
                                    }

                                    //mask on subimage parent

                                    if (!getJsonLayoutList.get(s).get_subimage_mask().equalsIgnoreCase("null")) {
                                        // A sub-image mask is only built when its coordinates
                                        // array is non-empty. Its rectangle is relative to the
                                        // sub-image layout.
                                        if (getJsonLayoutList.get(s).get_subimage_mask_coordinates() != null && getJsonLayoutList.get(s).get_subimage_mask_coordinates().length() > 0) {
                                            try {
                                                for (int cordinates = 0; cordinates < getJsonLayoutList.get(s).get_subimage_mask_coordinates().length(); cordinates++) {
                                                    if (cordinates == 0) {
                                                        newX = Math.round(getJsonLayoutList.get(s).get_subimage_mask_coordinates().getInt(cordinates) * scale);
                                                    } else if (cordinates == 1) {
                                                        newY = Math.round(getJsonLayoutList.get(s).get_subimage_mask_coordinates().getInt(cordinates) * scale);
                                                    } else if (cordinates == 2) {
                                                        newImgWidth = Math.round(getJsonLayoutList.get(s).get_subimage_mask_coordinates().getInt(cordinates) * scale);
                                                    } else if (cordinates == 3) {
                                                        newImgHeight = Math.round(getJsonLayoutList.get(s).get_subimage_mask_coordinates().getInt(cordinates) * scale);
                                                    }
                                                }

                                                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(newImgWidth, newImgHeight);
                                                layoutParams.leftMargin = newX;
                                                layoutParams.topMargin = newY;

                                                // get subimage mask mask url; without one the layout stays unmasked
                                                subimagemaskurlbmp = null;
                                                if (!getJsonLayoutList.get(s).get_subimage_mask_maskurl().equalsIgnoreCase("null")) {
                                                    byte[] cachedImageBytes = dataSource.getImageByUrl(getJsonLayoutList.get(s).get_subimage_mask_maskurl());
                                                    if (cachedImageBytes != null) {
                                                        subimagemaskurlbmp = BitmapFactory.decodeByteArray(cachedImageBytes, 0, cachedImageBytes.length);
                                                    } else {
                                                        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                                                        StrictMode.setThreadPolicy(policy);
                                                        subimagemaskurlbmp = ImageLoader.getInstance().loadImageSync(getJsonLayoutList.get(s).get_subimage_mask_maskurl());
                                                        DatabaseImgModel databaseImgModel = new DatabaseImgModel();
                                                        databaseImgModel.setUrl(getJsonLayoutList.get(s).get_subimage_mask_maskurl());
                                                        databaseImgModel.setImageBytes(getByteArray(subimagemaskurlbmp));
                                                        databaseImgModel.setType(getJsonLayoutList.get(s).get_type());
                                                        dataSource.insertImage(databaseImgModel);
                                                    }
                                                }

                                                //setting subimage sub layout with mask
                                                View view1 = LayoutInflater.from(MaskingTemplate.this).inflate(com.alnoza.templates.R.layout.template_maskableframelayout, MainSubImageLayout);
                                                // Inflating with MainSubImageLayout as root attaches
                                                // the template_maskableframelayout content to it and
                                                // returns that root, so the mask layout is found
                                                // inside it by id.
                                                MaskableFrameLayout mfl1 = (MaskableFrameLayout) view1.findViewById(com.alnoza.templates.R.id.mask);
                                                mfl1.setLayoutParams(layoutParams);
                                                mfl1.setTag(com.alnoza.templates.R.id.template_item, getJsonLayoutList.get(s));
                                                // && binds tighter than ||, so the mask is skipped
                                                // when the bitmap is null or when both its width and
                                                // height are not positive. In every other case it
                                                // becomes the layout's mask.
                                                if (subimagemaskurlbmp == null || subimagemaskurlbmp.getWidth() <= 0 && subimagemaskurlbmp.getHeight() <= 0) {
                                                    Log.i("TAG", "onPostExecute: 4 is null");
                                                } else {
                                                    mfl1.setMask(new BitmapDrawable(subimagemaskurlbmp));
                                                }

                                                // The placeholder is a solid gray ARGB_8888 bitmap
                                                // the size of the mask rectangle; a picked photo
                                                // later takes its place.
                                                Bitmap mutableBitmap = Bitmap.createBitmap(newImgWidth, newImgHeight, Bitmap.Config.ARGB_8888);
                                                Canvas canvas = new Canvas(mutableBitmap);
                                                Paint paint = new Paint();
                                                paint.setColor(Color.GRAY); // Set the color
                                                paint.setStyle(Paint.Style.FILL); // Set the paint style Fill, Stroke etc
                                                canvas.drawPaint(paint); // Fill the whole canvas with paint
                                                // Registered in SandboxViewIds so that its own
                                                // onTouch accepts taps. That handler then samples
                                                // the mask under the finger to decide whether to
                                                // open the picker.
                                                SandboxView img = new SandboxView(context, mutableBitmap);
                                                int sandboxid = View.generateViewId();
                                                img.setId(sandboxid);
                                                SandboxViewIds.add(sandboxid);
                                                makeMeBlink(img);
                                                // Both layouts are cleared before adding, so the
                                                // mask layout holds only the placeholder and the
                                                // sub-image layout holds only the mask layout.
                                                mfl1.removeAllViews();
                                                mfl1.addView(img);
                                                MainSubImageLayout.removeAllViews();
                                                MainSubImageLayout.addView(mfl1);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                                Log.i("TAG", "onPostExecute: 5 is null");
                                            }

                                        }

                                    }


                                    // The sub-image layout is attached to the slot whether or not
                                    // a sub-image mask was built.
                                    MainImageLayout.addView(MainSubImageLayout);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Log.i("TAG", "onPostExecute: 6 is null");

                                }

                            }


                        }


                        // Main mask. Its rectangle is relative to the outer slot, and the masked
                        // placeholder becomes the slot's content.
                        if (!getJsonLayoutList.get(s).get_mask().equalsIgnoreCase("null")) {
                            if (getJsonLayoutList.get(s).get_mask_coordinates() != null && getJsonLayoutList.get(s).get_mask_coordinates().length() > 0) {
                                try {
                                    for (int cordinates = 0; cordinates < getJsonLayoutList.get(s).get_mask_coordinates().length(); cordinates++) {
                                        if (cordinates == 0) {
                                            newX = Math.round(getJsonLayoutList.get(s).get_mask_coordinates().getInt(cordinates) * scale);
                                        } else if (cordinates == 1) {
                                            newY = Math.round(getJsonLayoutList.get(s).get_mask_coordinates().getInt(cordinates) * scale);
                                        } else if (cordinates == 2) {
                                            newImgWidth = Math.round(getJsonLayoutList.get(s).get_mask_coordinates().getInt(cordinates) * scale);
                                        } else if (cordinates == 3) {
                                            newImgHeight = Math.round(getJsonLayoutList.get(s).get_mask_coordinates().getInt(cordinates) * scale);
                                        }
                                    }

                                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(newImgWidth, newImgHeight);
                                    layoutParams.leftMargin = newX;
                                    layoutParams.topMargin = newY;
                                    // As with the sub-image mask, inflating into MainImageLayout
                                    // attaches the mask layout, which is then fetched by id and
                                    // given the item as its keyed tag.
                                    View view = LayoutInflater.from(MaskingTemplate.this).inflate(com.alnoza.templates.R.layout.template_maskableframelayout, MainImageLayout);
                                    MaskableFrameLayout mfl = (MaskableFrameLayout) view.findViewById(com.alnoza.templates.R.id.mask);
                                    mfl.setLayoutParams(layoutParams);
                                    mfl.setTag(com.alnoza.templates.R.id.template_item, getJsonLayoutList.get(s));

                                    // main child added
                                    Bitmap mutableBitmap = Bitmap.createBitmap(newImgWidth, newImgHeight, Bitmap.Config.ARGB_8888);
                                    Canvas canvas = new Canvas(mutableBitmap);
                                    Paint paint = new Paint();
                                    paint.setColor(Color.GRAY); // Set the color
                                    paint.setStyle(Paint.Style.FILL); // Set the paint style Fill, Stroke etc
                                    canvas.drawPaint(paint); // Fill the whole canvas with paint
                                    // Uses the same gray placeholder as the sub-image mask,
                                    // registered in SandboxViewIds and blinked.
                                    SandboxView img = new SandboxView(context, mutableBitmap);
                                    int sandboxid = View.generateViewId();
                                    img.setId(sandboxid);
                                    SandboxViewIds.add(sandboxid);
                                    makeMeBlink(img);
                                    // mask image; without a mask url the slot stays unmasked
                                    imagemaskurlbmp = null;
                                    if (!getJsonLayoutList.get(s).get_mask_imageurl().equalsIgnoreCase("null")) {
                                        byte[] cachedImageBytes = dataSource.getImageByUrl(getJsonLayoutList.get(s).get_mask_imageurl());
                                        if (cachedImageBytes != null) {
                                            imagemaskurlbmp = BitmapFactory.decodeByteArray(cachedImageBytes, 0, cachedImageBytes.length);
                                        } else {
                                            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                                            StrictMode.setThreadPolicy(policy);
                                            imagemaskurlbmp = ImageLoader.getInstance().loadImageSync(getJsonLayoutList.get(s).get_mask_imageurl());
                                            DatabaseImgModel databaseImgModel = new DatabaseImgModel();
                                            databaseImgModel.setUrl(getJsonLayoutList.get(s).get_mask_imageurl());
                                            databaseImgModel.setImageBytes(getByteArray(imagemaskurlbmp));
                                            databaseImgModel.setType(getJsonLayoutList.get(s).get_type());
                                            dataSource.insertImage(databaseImgModel);
                                        }
                                    }
                                    // The mask bitmap is applied only if one of its dimensions is
                                    // positive. With both at zero, or with no mask bitmap, the gray
                                    // placeholder is shown unmasked.
                                    if (imagemaskurlbmp == null || imagemaskurlbmp.getWidth() <= 0 && imagemaskurlbmp.getHeight() <= 0) {
                                        Log.i("TAG", "onPostExecute: 7 is null");
                                    } else {
                                        mfl.setMask(new BitmapDrawable(imagemaskurlbmp));
                                    }
                                    mfl.removeAllViews();
                                    mfl.addView(img);
                                    MainImageLayout.removeAllViews();
                                    MainImageLayout.addView(mfl);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Log.i("TAG", "onPostExecute: 8 is null");

                                }
                            }
                        }
                        // The outer slot is added in every masked or sub-image case, even when
                        // neither child was built.
                        Inflatelayout.addView(MainImageLayout);
                    }
                } else if (getJsonLayoutList.get(s).get_type().equalsIgnoreCase("text")) {
                    // Text item: an auto-fitting, rotatable edit text placed by translation, whose
                    // font is downloaded into the cache directory.
                    final RotatableAutofitEditText editText = new RotatableAutofitEditText(MaskingTemplate.this);
                    // Each text item gets its own font file named after its list index, such as
                    // test0.TTF and test1.TTF, recreated empty here. onDestroy deletes the whole
                    // cache directory.
                    File cache = context.getCacheDir();
                    final File f = new File(cache.getPath() + "/" + "test" + s + ".TTF");
                    if (f.exists()) {
                        f.delete();
                    }
                    f.createNewFile();
                    if (getJsonLayoutList.get(s).getTextcoordinates() != null && getJsonLayoutList.get(s).getTextcoordinates().length() > 0) {
                        try {
                            for (int cordinates = 0; cordinates < getJsonLayoutList.get(s).getTextcoordinates().length(); cordinates++) {
                                if (cordinates == 0) {
                                    newX = Math.round(getJsonLayoutList.get(s).getTextcoordinates().getInt(cordinates) * scale);
                                } else if (cordinates == 1) {
                                    newY = Math.round(getJsonLayoutList.get(s).getTextcoordinates().getInt(cordinates) * scale);
                                } else if (cordinates == 2) {
                                    newImgWidth = Math.round(getJsonLayoutList.get(s).getTextcoordinates().getInt(cordinates) * scale);
                                } else if (cordinates == 3) {
                                    newImgHeight = Math.round(getJsonLayoutList.get(s).getTextcoordinates().getInt(cordinates) * scale);
                                }
                            }
                            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(newImgWidth, newImgHeight);
                            editText.setLayoutParams(layoutParams);

                            // The position is set with setX and setY rather than with margins, so
                            // the view is placed by translation. setShouldTranslate below decides
                            // whether the user can move it.
                            editText.setX(newX);
                            editText.setY(newY);
                            // The maximum text size is scaled like the coordinates: a fontsize of
                            // 60 with scale 0.9 gives 54.
                            editText.setMaxTextSize(Math.round(getJsonLayoutList.get(s).getTextFontsize() * scale));
                            editText.setText(getJsonLayoutList.get(s).getTextDefaulttext());
                            editText.setCursorVisible(true);
                            // On each focus change the keyboard request is posted to the view's
                            // queue, so it runs after the focus handling has finished.
                            editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                                @Override
                                public void onFocusChange(View v, boolean hasFocus) {
                                    editText.post(new Runnable() {

                                        @Override
                                        public void run() {
                                            ((InputMethodManager) context.getSystemService(INPUT_METHOD_SERVICE)).showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);

                                        }
                                    });

                                }
                            });
                            editText.setTextColor(Color.parseColor("#" + getJsonLayoutList.get(s).getTextColor()));
                            // Alignment values other than the five listed leave the edit text's
                            // default gravity.
                            if (getJsonLayoutList.get(s).getTextAlignment().equalsIgnoreCase("center")) {
                                editText.setGravity(Gravity.CENTER);
                            } else if (getJsonLayoutList.get(s).getTextAlignment().equalsIgnoreCase("right")) {
                                editText.setGravity(Gravity.RIGHT);
                            } else if (getJsonLayoutList.get(s).getTextAlignment().equalsIgnoreCase("left")) {
                                editText.setGravity(Gravity.LEFT);
                            } else if (getJsonLayoutList.get(s).getTextAlignment().equalsIgnoreCase("top")) {
                                editText.setGravity(Gravity.TOP);
                            } else if (getJsonLayoutList.get(s).getTextAlignment().equalsIgnoreCase("bottom")) {
                                editText.setGravity(Gravity.BOTTOM);
                            }
                            //extract save and apply
                            byte[] cachedFontBytes = dataSource.getImageByUrl(getJsonLayoutList.get(s).getTextFontUrl());
                            // The font follows the same cache-first rule as the images. Cached
                            // bytes are written to the file; otherwise Downloader writes the file
                            // and returns the same bytes for storing.
                            if (cachedFontBytes != null) {
                                writeToFile(cachedFontBytes, f);
                            } else {
                                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                                StrictMode.setThreadPolicy(policy);
                                byte[] data = Downloader.downloadToFile(getJsonLayoutList.get(s).getTextFontUrl(), f, MaskingTemplate.this);
                                DatabaseImgModel databaseImgModel = new DatabaseImgModel();
                                databaseImgModel.setUrl(getJsonLayoutList.get(s).getTextFontUrl());
                                databaseImgModel.setImageBytes(data);
                                databaseImgModel.setType(getJsonLayoutList.get(s).get_type());
                                dataSource.insertImage(databaseImgModel);

                            }

                            // The file exists here because it was created above. When
                            // createFromFile throws, as it can for an empty or unreadable file,
                            // the default sans-serif typeface is used instead.
                            if (f.exists()) {
                                Typeface myfont;
                                try {
                                    myfont = Typeface.createFromFile(f.getPath());
                                } catch (RuntimeException r) {
                                    r.printStackTrace();
                                    Log.i("TAG", "native typeface cannot be made");
                                    myfont = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);
                                }
                                // The typeface is applied only when the style matches one of the
                                // four names; any other style leaves the edit text's default
                                // typeface.
                                if (getJsonLayoutList.get(s).getTextStyle().equalsIgnoreCase("bold")) {
                                    editText.setTypeface(myfont, Typeface.BOLD);
                                } else if (getJsonLayoutList.get(s).getTextStyle().equalsIgnoreCase("italic")) {
                                    editText.setTypeface(myfont, Typeface.ITALIC);
                                } else if (getJsonLayoutList.get(s).getTextStyle().equalsIgnoreCase("bold_italic")) {
                                    editText.setTypeface(myfont, Typeface.BOLD_ITALIC);
                                } else if (getJsonLayoutList.get(s).getTextStyle().equalsIgnoreCase("regular")) {
                                    editText.setTypeface(myfont, Typeface.NORMAL);
                                }
                            }

                            // The AllCaps input filter turns typed and set text into upper case.
                            if (getJsonLayoutList.get(s).getTextCapson()) {
                                editText.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
                            }
                            // Only the positioninparent value free lets the view be translated.
                            if (getJsonLayoutList.get(s).getTextPositionParent().equalsIgnoreCase("free")) {
                                editText.setShouldTranslate(true);
                            } else {
                                editText.setShouldTranslate(false);
                            }
                            if (getJsonLayoutList.get(s).getTextEditable()) {
                                editText.setEnabled(true);
                            } else {
                                editText.setEnabled(false);
                            }
                            // The JSON angle is applied as a rotation in degrees.
                            editText.setRotation(getJsonLayoutList.get(s).getTextAngle());
                            Inflatelayout.addView(editText);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.i("TAG", "onPostExecute: 9 is null");
                        }
                    }
                }

            }
            // Returning here skips the error handling below, which runs only when an exception has
            // left the loop.
            return;
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(MaskingTemplate.this, "Problem occurred while creating template, please try again.", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Toast.makeText(MaskingTemplate.this, "Problem occurred while saving template, please try again.", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
        // After a failed build the bitmaps are released and the activity closes.
        recycleBitmaps();
        finish();
    }

    /**
     * Loads a com.facebook.ads native ad. Both its error callback and its loaded callback start
     * LoadJsonandUpdateUI, so the template loads whether or not an ad arrives.
     */
    private void refreshFacebookNativeAd() {
        nativeAd = new NativeAd(this, AppUtils.FB_AD_ID);
        nativeAd.setAdListener(new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {
                // Native ad finished downloading all assets
            }

            @Override
            public void onError(Ad ad, AdError error) {
                // Native ad failed to load
                mLoadJsonandUpdateUI = new LoadJsonandUpdateUI();
                mLoadJsonandUpdateUI.execute();
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Ignore callbacks for any ad other than the current one
                if (nativeAd == null || nativeAd != ad) {
                    return;
                }
                // Unregister last ad
                nativeAd.unregisterView();

                // Add the Ad view into the ad container.
                nativeAdContainer.removeAllViews();
                // Inflating with the container as root attaches the ad layout and returns the
                // root, which is cast to LinearLayout.
                adView = (LinearLayout) inflater.inflate(com.alnoza.templates.R.layout.template_ad_unit_new, nativeAdContainer);

                // Create native UI using the ad metadata.
                inflateAd(nativeAd, adView, context);
                // The AdChoices view is created once and placed first in the ad layout.
                if (adChoicesView == null) {
                    adChoicesView = new AdChoicesView(context, nativeAd);
                    adView.addView(adChoicesView, 0);
                }
                // The listener only logs which part of the ad was pressed and returns false, so
                // the ad's own click handling still runs.
                nativeAd.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                            int viewId = view.getId();
                            String touchedRegion;
                            if (viewId == com.alnoza.templates.R.id.nativeAdCallToAction) {
                                touchedRegion = "Call to action button clicked";
                            } else if (viewId == com.alnoza.templates.R.id.nativeAdMedia) {
                                touchedRegion = "Main image clicked";
                            } else {
                                touchedRegion = "Other ad component clicked";
                            }
                            Log.d("nativeAd", touchedRegion);
                        }
                        return false;
                    }
                });
                mLoadJsonandUpdateUI = new LoadJsonandUpdateUI();
                mLoadJsonandUpdateUI.execute();
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Native ad clicked
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Native ad impression
            }
        });

        // Request an ad
        nativeAd.loadAd();
    }

    /**
     * Requests a new interstitial with a test-device entry. It is called at startup and again
     * after each close.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID")
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Writes the bitmap as a JPEG with a random UUID name under BackgroundRemover on external
     * storage, registers it with the media scanner and returns the path. The path is assigned
     * before the stream opens, so it is returned even when writing fails. The finally block
     * recycles the bitmap on every path, so callers must not use it afterwards.
     */
    private String saveImage(int quality, Bitmap bitmap) {
        FileOutputStream output;
        // Find the SD Card path
        String filepath = Environment.getExternalStorageDirectory() + File.separator + "BackgroundRemover" + File.separator;
        // Create the folder.
        File folder = new File(filepath);
        if (!folder.exists()) {
            folder.mkdirs();
        }

        String output_filepath = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 5;
            // Create the name of the file
            output_filepath = filepath + UUID.randomUUID().toString() + ".jpeg";
            File fileSave = new File(output_filepath);
            // With a random UUID name an existing file is unlikely; if one does exist, it is
            // deleted and recreated empty.
            if (!fileSave.exists()) {
                try {
                    fileSave.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                fileSave.delete();
                try {
                    fileSave.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // Save the Image
            output = new FileOutputStream(fileSave);
            BufferedOutputStream bos = new BufferedOutputStream(output);
            try {
                // A null bitmap throws NullPointerException here, which is caught, leaving an
                // empty file.
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bos);
                bos.flush();
            } catch (NullPointerException e) {

            }
            bos.close();

            // Add the Image into Gallery
            MediaScannerConnection.scanFile(context, new String[]{fileSave.toString()}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {

                        }
                    });

        } catch (FileNotFoundException e) {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
                bitmap = null;
            }
        } catch (IOException e) {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
                bitmap = null;
            }
        } finally {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
                bitmap = null;
            }
        }
        return output_filepath;

    }

    /**
     * Shows a progress dialog for the picker round trip that neither a touch outside nor back can
     * cancel. dismissDialog closes it after placement or on any rejection.
     */
    private void showDialog() {
        dialog = new ProgressDialog(context);
        dialog.setTitle("Downloading file");
        dialog.setMessage("please wait.");
        dialog.setCanceledOnTouchOutside(false);
        dialog.setIndeterminate(false);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Binds a gms.ads content ad. It registers the headline, body, image, call-to-action and logo
     * views, hides the logo when the ad has none, and shows only the first of the ad's images.
     */
    private void showNativeContentAd(NativeContentAd ad, NativeContentAdView contentAdView) {
        contentAdView.setHeadlineView(contentAdView.findViewById(com.alnoza.templates.R.id.contentAdsTitle));
        contentAdView.setBodyView(contentAdView.findViewById(com.alnoza.templates.R.id.contentAdsBody));
        ImageView imageView = (ImageView) contentAdView.findViewById(com.alnoza.templates.R.id.contentAdsImage);
        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        // Uses the same height rule as the app-install media: the screen height divided by 3.5,
        // truncated.
        layoutParams.height = (int) (displayheight / 3.5f);
        imageView.setLayoutParams(layoutParams);

        contentAdView.setImageView(imageView);
        contentAdView.setCallToActionView(contentAdView.findViewById(com.alnoza.templates.R.id.contentAction));
        contentAdView.setLogoView(contentAdView.findViewById(com.alnoza.templates.R.id.contentAdsLogo));

        ((TextView) contentAdView.getHeadlineView()).setText(ad.getHeadline());
        ((TextView) contentAdView.getBodyView()).setText(ad.getBody());
        contentAdView.getCallToActionView().setVisibility(View.VISIBLE);
        ((Button) contentAdView.getCallToActionView()).setText(ad.getCallToAction());
        ((TextView) contentAdView.getCallToActionView()).setText(ad.getCallToAction());
        com.google.android.gms.ads.formats.NativeAd.Image logoImage = ad.getLogo();
        try {
            if (logoImage == null) {
                contentAdView.getLogoView().setVisibility(View.GONE);
            } else {
                ((ImageView) contentAdView.getLogoView()).setImageDrawable(logoImage.getDrawable());
                contentAdView.getLogoView().setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        List<com.google.android.gms.ads.formats.NativeAd.Image> images = ad.getImages();
        if (images.size() > 0) {
            ((ImageView) contentAdView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }
        contentAdView.setNativeAd(ad);
    }

    /**
     * Reads only the image header, because inJustDecodeBounds fills outWidth and outHeight without
     * allocating pixels. Both start at 0, so a file that cannot be opened leaves them at 0 and the
     * method returns false.
     */
    private boolean verifyImageHeightAndWidth(String originalPath) {
        boolean isCorurrect = true;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (FileInputStream in = new FileInputStream(originalPath)) {
            BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (options.outWidth == 0 || options.outHeight == 0) {
            isCorurrect = false;
        }
        return isCorurrect;
    }

    /**
     * Decides what to do with a picked path, running each outcome through runOnUiThread. A null
     * path, an image with 0 width or height, or a GIF closes the dialog with a toast; any other
     * path starts AsynTaskAfterOnActivity.
     */
    private void verifyImagePath(final String originalPath) {
        if (originalPath != null) {
            if (!verifyImageHeightAndWidth(originalPath)) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissDialog();
                        Toast.makeText(context, "Image format not supported..", Toast.LENGTH_SHORT).show();
                    }
                });
            } else if (!dontaccept(originalPath)) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new AsynTaskAfterOnActivity().execute(originalPath);
                    }
                });
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissDialog();
                        Toast.makeText(context, "Image format not supported..", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismissDialog();
                    Toast.makeText(context, "Image format not supported..", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Runs on LoadJsonandUpdateUI's worker thread. It reads the base URL, loads the template JSON
     * from the cache or by HTTP GET, and converts each entry of layout.items into a JsonLayouts
     * appended to getJsonLayoutList. Parse, timeout and I/O failures show a toast on the UI
     * thread, recycle the bitmaps and finish.
     */
    public void ParseJson(String filepath) {
        try {
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            Gson gson = new Gson();
            // The model is stored as Gson JSON under MasterJsonModelObject, and its base URL is
            // the prefix for every relative URL below.
            String json = settings.getString("MasterJsonModelObject", null);
            MasterJsonModel model = gson.fromJson(json, MasterJsonModel.class);
            String baseurl = model.getBaseUrl();

            String readdata = "";

            byte[] cachedJsonBytes = dataSource.getImageByUrl(filepath);
            // On a cache miss the file is fetched with 10-second connect and read timeouts, and
            // the text is stored under the same path, so later openings skip the network.
            if (cachedJsonBytes == null) {
                java.net.URL url = new URL(filepath);
                HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                httpURLConnection.setRequestMethod("GET");
                httpURLConnection.setConnectTimeout(10000);
                httpURLConnection.setReadTimeout(10000);
                httpURLConnection.connect();
                InputStream inputStream = null;
                inputStream = httpURLConnection.getInputStream();
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                StringBuffer stringBuffer = new StringBuffer();
                String line = "";
                // Each line is re-terminated with a newline, so CRLF endings become LF; the JSON
                // parser ignores the difference.
                while ((line = bufferedReader.readLine()) != null) {
                    stringBuffer.append(line + "\n");
                }
                bufferedReader.close();
                httpURLConnection.disconnect();
                readdata = stringBuffer.toString();
                DatabaseImgModel databaseImgModel = new DatabaseImgModel();
                databaseImgModel.setUrl(filepath);
                // getBytes here and new String below both use the platform default charset, so the
                // cached text decodes back as it was stored.
                databaseImgModel.setImageBytes(readdata.getBytes());
                databaseImgModel.setType("json");
                dataSource.insertImage(databaseImgModel);
            } else {
                readdata = new String(cachedJsonBytes);
            }

            JSONObject scriptobject = new JSONObject(readdata);
            // The layout value is read as text and parsed again, so it may be either a nested
            // object or a string holding JSON.
            String value = scriptobject.getString("layout");
            JSONObject jsonobject = new JSONObject(value);
            JSONArray jsonarray = jsonobject.getJSONArray("items");
            for (int x = 0; x < jsonarray.length(); x++) {
                JsonLayouts jsonLayouts = new JsonLayouts();
                JSONObject jobject = jsonarray.getJSONObject(x);
                jsonLayouts.set_type(jobject.getString("type"));
                // Items whose type is not image are read as text items, so every other type must
                // carry the font and text fields.
                if (jobject.getString("type").equalsIgnoreCase("image")) {
                    // Only real URLs get the base URL prefix; the text null is stored unchanged so
                    // that prepareMaskLayout can test for it. A base ending in a slash and an
                    // imageurl of a.png give that base followed by a.png.
                    if (jobject.getString("imageurl").equalsIgnoreCase("null")) {
                        jsonLayouts.set_imageurl(jobject.getString("imageurl"));
                    } else {
                        jsonLayouts.set_imageurl(baseurl + jobject.getString("imageurl"));
                    }
                    jsonLayouts.set_imagesource(jobject.getString("imagesource"));
                    jsonLayouts.set_backgroundcolor(jobject.getString("backgroundcolor"));
                    // Blur, greyscale and flip are read here but applied only when a photo is
                    // placed into the slot. Placement matches flip against vertical and
                    // horizontal.
                    jsonLayouts.set_blur(jobject.getBoolean("blur"));
                    jsonLayouts.set_greyscale(jobject.getBoolean("greyscale"));
                    jsonLayouts.set_flip(jobject.getString("flip"));

                    jsonLayouts.set_coordinates(jobject.getJSONArray("coordinates"));
                    // subimage may be an object or a plain value. optJSONObject returns null for a
                    // plain value, whose text is then stored, while an object sets the marker
                    // subimage and copies its fields.
                    JSONObject jobjectsubimage = jobject.optJSONObject("subimage");
                    if (jobjectsubimage == null) {
                        jsonLayouts.set_subimage(jobject.getString("subimage"));
                    } else {
                        jsonLayouts.set_subimage("subimage");
                        jsonLayouts.set_subimage_type(jobjectsubimage.getString("type"));
                        if (jobjectsubimage.getString("imageurl").equalsIgnoreCase("null")) {
                            jsonLayouts.set_subimage_imageurl(jobjectsubimage.getString("imageurl"));
                        } else {
                            jsonLayouts.set_subimage_imageurl(baseurl + jobjectsubimage.getString("imageurl"));
                        }
                        jsonLayouts.set_subimage_imagesource(jobjectsubimage.getString("imagesource"));
                        jsonLayouts.set_subimage_backgroundcolor(jobjectsubimage.getString("backgroundcolor"));
                        jsonLayouts.set_subimage_blur(jobjectsubimage.getBoolean("blur"));
                        jsonLayouts.set_subimage_greyscale(jobjectsubimage.getBoolean("greyscale"));
                        jsonLayouts.set_subimage_coordinates(jobjectsubimage.getJSONArray("coordinates"));
                        // A sub-image mask follows the same rule, using the marker subimage-mask.
                        JSONObject jobjectsubimagemask = jobjectsubimage.optJSONObject("mask");
                        if (jobjectsubimagemask == null) {
                            jsonLayouts.set_subimage_mask(jobjectsubimage.getString("mask"));
                        } else {
                            jsonLayouts.set_subimage_mask("subimage-mask");
                            jsonLayouts.set_subimage_mask_type(jobjectsubimagemask.getString("type"));
                            if (jobjectsubimagemask.getString("maskurl").equalsIgnoreCase("null")) {
                                jsonLayouts.set_subimage_mask_maskurl(jobjectsubimagemask.getString("maskurl"));
                            } else {
                                jsonLayouts.set_subimage_mask_maskurl(baseurl + jobjectsubimagemask.getString("maskurl"));
                            }
                            jsonLayouts.set_subimage_mask_coordinates(jobjectsubimagemask.getJSONArray("coordinates"));
                        }
                    }

                    // The main mask follows the same rule, using the marker mask.
                    JSONObject jobjectmask = jobject.optJSONObject("mask");
                    if (jobjectmask == null) {
                        jsonLayouts.set_mask(jobject.getString("mask"));
                    } else {
                        jsonLayouts.set_mask("mask");
                        jsonLayouts.set_mask_type(jobjectmask.getString("type"));
                        if (jobjectmask.getString("maskurl").equalsIgnoreCase("null")) {
                            jsonLayouts.set_mask_imageurl(jobjectmask.getString("maskurl"));
                        } else {
                            jsonLayouts.set_mask_imageurl(baseurl + jobjectmask.getString("maskurl"));
                        }
                        jsonLayouts.set_mask_coordinates(jobjectmask.getJSONArray("coordinates"));
                    }
                } else {
                    // Text fields; fonturl gets the base URL prefix unless it holds the text null.
                    jsonLayouts.setTextFontname(jobject.getString("fontname"));
                    if (jobject.getString("fonturl").equalsIgnoreCase("null")) {
                        jsonLayouts.setTextFontUrl(jobject.getString("fonturl"));
                    } else {
                        jsonLayouts.setTextFontUrl(baseurl + jobject.getString("fonturl"));
                    }
                    jsonLayouts.setTextAlignment(jobject.getString("alignment"));
                    jsonLayouts.setTextStyle(jobject.getString("style"));
                    jsonLayouts.setTextDefaulttext(jobject.getString("defaulttext"));
                    jsonLayouts.setTextPositionParent(jobject.getString("positioninparent"));
                    jsonLayouts.setTextCapson(jobject.getBoolean("capson"));
                    jsonLayouts.setTextEditable(jobject.getBoolean("editable"));
                    jsonLayouts.setTextFontsize(jobject.getInt("fontsize"));
                    jsonLayouts.setTextColor(jobject.getString("textcolor"));
                    jsonLayouts.setTextAngle(jobject.getInt("angle"));
                    jsonLayouts.setTextcoordinates(jobject.getJSONArray("coordinates"));
                }
                getJsonLayoutList.add(jsonLayouts);
            }


        } catch (JSONException e) {
            // Each failure shows its toast and recycles the bitmaps on the UI thread, and finish
            // is then called from this worker thread.
            e.printStackTrace();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(MaskingTemplate.this, "Problem occurred while parsing json, please try again.", Toast.LENGTH_SHORT).show();
                    recycleBitmaps();
                }
            });
            finish();
        } catch (SocketTimeoutException e) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, "Connection time out, please try again.", Toast.LENGTH_SHORT).show();
                    recycleBitmaps();
                }
            });
            finish();
            e.printStackTrace();
        } catch (IOException e) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(MaskingTemplate.this, "Problem occurred while saving template, please try again.", Toast.LENGTH_SHORT).show();
                    recycleBitmaps();
                }
            });
            finish();
            e.printStackTrace();
        }
    }


    /**
     * Launches the picker unless one is already open; the flag is set after the launch call.
     */
    void openImagePicker() {
        if (!isPickingImage) {
            imagePicker.pickImage();
            isPickingImage = true;
        }
    }

    /**
     * Deletes a file or a whole directory depth first and removes each deleted path from the
     * gallery. A missing directory reports isDirectory false, so only the delete calls run. An
     * exception is printed and ends only the call where it occurs.
     */
    void deleteRecursively(File file) {
        try {
            if (file.isDirectory())
                for (File child : file.listFiles()) {
                    deleteRecursively(child);
                    deleteFromGallery(child.getPath());
                }
            file.delete();
            deleteFromGallery(file.getPath());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Recycles the four bitmap fields, each through clearBitmap, so nulls and bitmaps that were
     * already recycled are skipped.
     */
    void recycleBitmaps() {
        try {
            clearBitmap(imageurlbmp);
            clearBitmap(subimagemaskurlbmp);
            clearBitmap(imagemaskurlbmp);
            clearBitmap(mCurrentBitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes depth first, because File.delete only removes a directory once it is empty.
     * onDestroy uses it on the cache directory.
     */
    void deleteFileTree(File fileorDir) {
        try {
            if (fileorDir.isDirectory()) { // if its a directory need to get the files under and delete them
                for (File file : fileorDir.listFiles()) {
                    deleteFileTree(file);
                }
            }
            fileorDir.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Gaussian blur through RenderScript's blur intrinsic. Input and output allocations wrap the
     * two bitmaps, the script writes the blurred pixels into the output allocation, and copyTo
     * moves them into outputBitmap. The U8_4 element matches four-byte pixels such as ARGB_8888.
     * The input is recycled and the RenderScript objects are destroyed afterwards; a null input
     * returns null.
     */
    public Bitmap blur(Bitmap inputBitmap) {
        if (inputBitmap == null)
            return null;

        Bitmap outputBitmap = Bitmap.createBitmap(inputBitmap);
        final RenderScript rs = RenderScript.create(this);
        final Allocation input = Allocation.createFromBitmap(rs, inputBitmap);
        final Allocation output = Allocation.createFromBitmap(rs, outputBitmap);
        final ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        script.setRadius(BLUR_RADIUS);
        script.setInput(input);
        script.forEach(output);
        output.copyTo(outputBitmap);
        try {
            clearBitmap(inputBitmap);
            rs.destroy();
            input.destroy();
            output.destroy();
            script.destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return outputBitmap;
    }

    /**
     * Hides the cursor of every RotatableAutofitEditText that is a direct child of Inflatelayout
     * and disables it, so the share snapshot is taken without a cursor. enableall undoes this
     * after saving.
     */
    public void disableall() {
        for (int j = 0; j < Inflatelayout.getChildCount(); j++) {
            if (Inflatelayout.getChildAt(j) instanceof RotatableAutofitEditText) {
                ((RotatableAutofitEditText) Inflatelayout.getChildAt(j)).setCursorVisible(false);
                ((RotatableAutofitEditText) Inflatelayout.getChildAt(j)).setEnabled(false);
            }
        }
    }

    /**
     * Rejects only paths ending in .gif or .GIF. Other spellings such as .Gif, and GIF files with
     * another extension, pass.
     */
    public boolean dontaccept(String imagepath) {
        boolean reject = false;
        if (imagepath.endsWith(".GIF") || imagepath.endsWith(".gif")) {
            reject = true;
        }

        return reject;
    }

    public void enableall() {
        for (int j = 0; j < Inflatelayout.getChildCount(); j++) {
            if (Inflatelayout.getChildAt(j) instanceof RotatableAutofitEditText) {
                ((RotatableAutofitEditText) Inflatelayout.getChildAt(j)).setCursorVisible(true);
                ((RotatableAutofitEditText) Inflatelayout.getChildAt(j)).setEnabled(true);
            }
        }
    }

    /**
     * Reports whether an active network is connected. Any exception, including a missing service,
     * counts as offline.
     */
    public boolean isConnectedToInternet() {
        try {
            ConnectivityManager connectivityManager
                    = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            return activeNetworkInfo != null && activeNetworkInfo.isConnected();
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Fades the view from opaque to transparent in 250 ms after a 20 ms offset, reversing on each
     * repeat. Three repeats give four runs (out, in, out, in), so the view ends opaque after about
     * one second.
     */
    public void makeMeBlink(View view) {
        Animation anim = new AlphaAnimation(1.0f, 0.0f);
        anim.setDuration(250);
        anim.setStartOffset(20);
        anim.setRepeatMode(Animation.REVERSE);
        anim.setRepeatCount(3);
        view.startAnimation(anim);
    }

    /**
     * The share request code is checked before the result code, so any return from Photoshare
     * lands in the first branch. Request code 3111 with RESULT_OK shows the progress dialog and
     * submits the data to the picker, which answers through onImagesChosen or onError. A cancelled
     * result clears isPickingImage so the next tap can open the picker.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent in) {
        super.onActivityResult(requestCode, resultCode, in);
        if (requestCode == SHAREACTIVITYREQUESTCODE) {
            mInterstitialAd.isLoaded();
        } else if (resultCode == RESULT_OK) {
            // image picked from the device
            if (requestCode == 3111) {
                try {
                    showDialog();
                    if (imagePicker == null) {
                        imagePicker = new ImagePicker(this);
                        imagePicker.setImagePickerCallback(this);
                    }
                    imagePicker.submit(in);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (resultCode == RESULT_CANCELED){
            isPickingImage = false;
        }
    }

    /**
     * While the ad overlay and its apply button are both visible, back only closes the overlay and
     * shows the template. While the overlay is visible but the apply button is still invisible, as
     * during loading, back does nothing. In any other state, and while mAdClosed is false, the
     * activity finishes and the Background Remover pictures folder is deleted along with its
     * gallery entries.
     */
    @Override
    public void onBackPressed() {
        if (nativeAdRootLayout.getVisibility() == View.VISIBLE && txtStickerApply.getVisibility() == View.VISIBLE) {
            txtStickerApply.setVisibility(View.INVISIBLE);
            txtNativeAdDone.setVisibility(View.INVISIBLE);
            nativeAdRootLayout.setVisibility(View.INVISIBLE);
            MainLinearLayout.setVisibility(View.VISIBLE);
        } else if ((nativeAdRootLayout.getVisibility() != View.VISIBLE || txtStickerApply.getVisibility() != View.INVISIBLE) && !mAdClosed) {
            super.onBackPressed();
            try {
                String directory = Environment.getExternalStorageDirectory() + "/Background Remover/Background Remover Pictures/";
                File dir = new File(directory);
                try {
                    deleteRecursively(dir);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Handles three kinds of click in turn. The apply button closes the ad overlay, and a view
     * whose plain tag parses to 402 starts the share capture. A user slot listed in NormalViewIds
     * opens the picker when the pixel under the recorded touch-down point is exactly Color.GRAY,
     * the placeholder color.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        boolean isNormalViewGettingClicked = false;
        if (id == com.alnoza.templates.R.id.native_ad_apply_now) {
            txtStickerApply.setVisibility(View.INVISIBLE);
            txtNativeAdDone.setVisibility(View.INVISIBLE);
            nativeAdRootLayout.setVisibility(View.INVISIBLE);
            MainLinearLayout.setVisibility(View.VISIBLE);
        }
        //share clicked
        if (v.getTag() != null && Integer.parseInt(v.getTag().toString()) == 402) {
            // A share tap less than 2000 ms after the last accepted one is ignored: a tap at 1500
            // ms returns here, while one at 2100 ms proceeds and resets the timer.
            if (SystemClock.elapsedRealtime() - mLastClickTime < 2000) {
                return;
            }
            mLastClickTime = SystemClock.elapsedRealtime();

            // The text fields are disabled before the views are invalidated and captured, so no
            // cursor shows in the snapshot.
            disableall();

            List<View> allViews = new ArrayList<>();
            allViews = getAllChildren(fullimageview);

            for (int i = 0; i < allViews.size(); i++) {
                allViews.get(i).invalidate();
            }

            fullimageview.postInvalidate();
            fullimageview.setDrawingCacheEnabled(true);
            fullimageview.buildDrawingCache();
            // createBitmap copies the drawing cache, so the cache can be destroyed right away
            // while FinalTask saves the copy in the background.
            Bitmap bm = Bitmap.createBitmap(fullimageview.getDrawingCache());
            FinalTask finalTask = new FinalTask();
            finalTask.execute(bm);
            fullimageview.setDrawingCacheEnabled(false);
            fullimageview.destroyDrawingCache();

        }

        for (Integer i : NormalViewIds) {
            if (i.equals(v.getId())) {
                isNormalViewGettingClicked = true;
                break;
            }
        }
        if (isNormalViewGettingClicked) {
            v.setDrawingCacheEnabled(true);
            v.buildDrawingCache();
            Bitmap bm = v.getDrawingCache();
            // The recorded point must lie strictly inside the view, so a point on the left or top
            // edge, where a coordinate is 0, is skipped.
            if (positionX > 0 && positionY > 0 && positionX < v.getWidth()
                    && positionY < v.getHeight()) {
                int pixel = bm.getPixel(positionX, positionY);
                // Only the gray placeholder opens the picker. Once a photo covers the slot the
                // pixel is the photo's, and taps on it are handled by its SandboxView.
                if (pixel == Color.GRAY) {
                    ClickedViewId = v.getId();
                    openImagePicker();
                }
            }
            v.destroyDrawingCache();
            if (bm != null && !bm.isRecycled()) {
                bm.recycle();
                bm = null;
            }
        }
    }

    /**
     * requestWindowFeature runs before setContentView, as the platform requires, and the byte
     * cache is opened before anything can read it. Without the TEMPLATE_FILE_PATH extra, or
     * without a connection, the activity finishes at once. Otherwise the ads, the scale factor and
     * the picker are set up, and the template loads once the native ad request completes, whether
     * it succeeds or fails.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(com.alnoza.templates.R.layout.template_activity_masking);
        initView();
        context = MaskingTemplate.this;

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        displaywidth = displayMetrics.widthPixels;
        displayheight = displayMetrics.heightPixels;

        getJsonLayoutList = new ArrayList<JsonLayouts>();

        dataSource = new DbDataSource(this);
        dataSource.openDatabase();

        if (getIntent().getStringExtra("TEMPLATE_FILE_PATH") != null) {
            boolean isNetAvailable = isConnectedToInternet();
            if (isNetAvailable) {
                //Admob
                initAdMobNativeAdvancedAd();
                //Full Screen Ad (AdMob)
                mInterstitialAd = new InterstitialAd(this);
                mInterstitialAd.setAdUnitId(AppUtils.FULL_SCREEN_AD_ID);
                requestNewInterstitial();
                mInterstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        Log.i("TAG", "onAdClosed: ");
                        mAdClosed = false;
                        requestNewInterstitial();
                    }
                });
                // scale is only set on the online path; the offline path finishes before any
                // layout is built.
                scale = (float) displaywidth / 1200;

                imagePicker = new ImagePicker(this);
                imagePicker.shouldGenerateMetadata(false);
                imagePicker.shouldGenerateThumbnails(false);
                imagePicker.setImagePickerCallback(this);

            } else {
                Toast.makeText(this, "Please check internet connection.", Toast.LENGTH_SHORT).show();

                recycleBitmaps();
                finish();
            }
        } else {
            recycleBitmaps();
            finish();
        }
    }

    /**
     * Deletes the whole cache directory, including the downloaded font files, and the Templates
     * folder on external storage with its gallery entries, then recycles the bitmaps before the
     * platform teardown.
     */
    @Override
    protected void onDestroy() {
        try {
            File cache = context.getCacheDir();
            deleteFileTree(cache);
            String directory = Environment.getExternalStorageDirectory() + "/Templates/";

            File dir = new File(directory);
            try {
                deleteRecursively(dir);
            } catch (Exception e) {
                e.printStackTrace();
            }
            recycleBitmaps();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Picker failure: clears the picking flag, closes the progress dialog and shows the picker's
     * message. If that itself throws, a generic toast is shown instead.
     */
    @Override
    public void onError(String s) {
        try {
            isPickingImage = false;
            dismissDialog();
            Toast.makeText(this, s, Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "image format not supported", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Only the first chosen image is used. An empty list throws inside the try and ends in the
     * generic unsupported-format toast.
     */
    @Override
    public void onImagesChosen(List<ChosenImage> list) {
        try {
            String path = list.get(0).getOriginalPath();
            isPickingImage = false;
            verifyImagePath(path);
        } catch (Exception e) {
            dismissDialog();
            Toast.makeText(this, "image format not supported", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        try {
            if (savedInstanceState != null && savedInstanceState.containsKey("picker_path")) {
                outputPath = savedInstanceState.getString("picker_path");
            }
            super.onRestoreInstanceState(savedInstanceState);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        try {
            outState.putString("picker_path", outputPath);
            super.onSaveInstanceState(outState);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Records the touch-down point and, on release, calls performClick when the finger moved no
     * more than 5 px. Returning true consumes every event, so the view's own click detection never
     * runs and performClick here is the only route to onClick.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        super.onTouchEvent(event);

        // Masking strips the pointer index from the action, so the switch matches on the action
        // type alone.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                positionX = (int) event.getX();
                positionY = (int) event.getY();
                break;
            case MotionEvent.ACTION_UP:
                float x = event.getX();
                float y = event.getY();
                boolean myClick = isAClick(positionX, x, positionY, y);
                if (myClick) {
                    v.performClick();
                }
                break;
        }
        return true;
    }

    /**
     * Binds a unified native ad. The media view and the image view both get a quarter of the
     * screen height, 480 px on a 1920 px screen. A video ad shows the media view and hides the
     * image; any other ad shows its first image and hides the media view. The close button is
     * hidden, and so is the icon when the ad has none.
     */
    public void populateUnifiedNativeAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        VideoController vc = nativeAd.getVideoController();
        vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });

        int height = context.getResources().getDisplayMetrics().heightPixels;
        com.google.android.gms.ads.formats.MediaView mediaView = adView.findViewById(com.alnoza.templates.R.id.popup_appinstall_image);
        ViewGroup.LayoutParams layoutParams = mediaView.getLayoutParams();
        layoutParams.height = (int) (height / 4.0f);

        ImageView imageView = adView.findViewById(R.id.popup_content_image);
        ViewGroup.LayoutParams layoutparamskitkat = imageView.getLayoutParams();
        layoutparamskitkat.height = layoutParams.height;

        if (vc.hasVideoContent()) {
            mediaView.setLayoutParams(layoutParams);
            adView.setMediaView(mediaView);
            imageView.setVisibility(View.GONE);
        } else {
            imageView.setLayoutParams(layoutparamskitkat);
            adView.setImageView(imageView);
            mediaView.setVisibility(View.GONE);

            List<com.google.android.gms.ads.formats.NativeAd.Image> images = nativeAd.getImages();

            if (images.size() > 0) {
                imageView.setImageDrawable(images.get(0).getDrawable());
            }
        }
        adView.setHeadlineView(adView.findViewById(com.alnoza.templates.R.id.popup_appinstall_headline));
        adView.setBodyView(adView.findViewById(com.alnoza.templates.R.id.popup_appinstall_body));
        adView.setCallToActionView(adView.findViewById(com.alnoza.templates.R.id.popup_appinstall_call_to_action));
        adView.setIconView(adView.findViewById(com.alnoza.templates.R.id.popup_appinstall_app_icon));

        View closebutton = adView.findViewById(com.alnoza.templates.R.id.close_ad_popup);
        closebutton.setVisibility(View.INVISIBLE);

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());

        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(
                    nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }
        adView.setNativeAd(nativeAd);
    }

    /**
     * Requests one unified native ad, with video starting muted. On load the ad view is built and
     * swapped into mAdView, and the template loading starts. On failure adloaded is cleared and
     * the template loading starts as well, so the template loads whether or not an ad arrives.
     */
    public void refreshAd(String adId) {
        AdLoader.Builder builder = new AdLoader.Builder(context, adId);
        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {

            // OnUnifiedNativeAdLoadedListener implementation.
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {

                UnifiedNativeAdView adView = (UnifiedNativeAdView) LayoutInflater.from(context).
                        inflate(com.alnoza.templates.R.layout.ad_unified, null);
                populateUnifiedNativeAdView(unifiedNativeAd, adView);
                mAdView.removeAllViews();
                mAdView.addView(adView);
                adloaded = true;
                isNativeInstall_dialog = true;
                adviewNative_dialog = unifiedNativeAd;
                mLoadJsonandUpdateUI = new LoadJsonandUpdateUI();
                mLoadJsonandUpdateUI.execute();
            }

        });

        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(true)
                .build();

        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .build();

        builder.withNativeAdOptions(adOptions);

        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.d("AdTest", "Admob failed");
                adloaded = false;
                mLoadJsonandUpdateUI = new LoadJsonandUpdateUI();
                mLoadJsonandUpdateUI.execute();
            }
        }).build();
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Writes the whole array to the file, replacing its previous contents.
     */
    public void writeToFile(byte[] data, File file) throws IOException {
        FileOutputStream fos = new FileOutputStream(file);
        fos.write(data);
        fos.close();
    }

    /**
     * Places a picked photo. The background step resizes the file; onPostExecute, on the UI
     * thread, puts a new SandboxView into the slot found by ClickedViewId and applies the item's
     * effects to the enclosing layout's background. The progress dialog is dismissed on every
     * path.
     */
    class AsynTaskAfterOnActivity extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... strings) {
            // ResizeImage receives displaywidth / 1.5 as its size argument, which is 720.0 on a
            // 1080 px screen.
            mCurrentBitmap = new ResizeImage(context).getBitmap(strings[0], displaywidth / 1.5);

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            if (mCurrentBitmap != null) {
                SandboxView img = new SandboxView(context, mCurrentBitmap);
                int sandboxviewid = View.generateViewId();
                img.setId(sandboxviewid);
                SandboxViewIds.add(sandboxviewid);

                // A tapped FrameLayout is a user slot from NormalViewIds. If its first child is a
                // mask layout, the photo replaces the mask's content; otherwise the photo replaces
                // the slot's children directly, with no effects.
                if (findViewById(ClickedViewId) instanceof FrameLayout) {
                    FrameLayout Fl = findViewById(ClickedViewId);
                    if (Fl.getChildAt(0) instanceof MaskableFrameLayout) {
                        MaskableFrameLayout mfl = (MaskableFrameLayout) Fl.getChildAt(0);
                        if (mfl != null) {
                            mfl.removeAllViews();
                            mfl.addView(img);

                            // The enclosing layout is cast to SquareLayout to receive the effect
                            // backgrounds. The copy keeps mCurrentBitmap intact, because each
                            // effect recycles its input.
                            SquareLayout sl = (SquareLayout) Fl.getParent();
                            Bitmap bitmap = mCurrentBitmap.copy(mCurrentBitmap.getConfig(), mCurrentBitmap.isMutable());
                            // The blur, greyscale and flip settings are read from the tapped slot's
                            // layout item, kept in the mask layout's tags. They are applied in
                            // the order blur, greyscale, vertical flip, horizontal flip. Each step
                            // sets its result as the background of the enclosing square layout,
                            // behind the masked photo.
                            JsonLayouts item = (JsonLayouts) mfl.getTag(com.alnoza.templates.R.id.template_item);
                            if (item.get_blur()) {
                                bitmap = blur(bitmap);
                                if (sl != null) {
                                    sl.setBackground(new BitmapDrawable(context.getResources(), bitmap));
                                }
                            }
                            if (item.get_greyscale()) {
                                bitmap = getGrayscale_ColorMatrixColorFilter(bitmap);
                                if (sl != null) {
                                    sl.setBackground(new BitmapDrawable(context.getResources(), bitmap));
                                }
                            }

                            if (item.get_flip().equalsIgnoreCase("vertical")) {
                                bitmap = getVerticalFlippedBitmap(bitmap);
                                if (sl != null) {
                                    sl.setBackground(new BitmapDrawable(context.getResources(), bitmap));
                                }
                            }
                            if (item.get_flip().equalsIgnoreCase("horizontal")) {
                                bitmap = getHorizontalFlippedBitmap(bitmap);
                                if (sl != null) {
                                    sl.setBackground(new BitmapDrawable(context.getResources(), bitmap));
                                }
                            }
                        }
                    } else {
                        Fl.removeAllViews();
                        Fl.addView(img);
                    }
                } else if (findViewById(ClickedViewId) instanceof SandboxView) {
                    // A tapped SandboxView, whether a placeholder or an earlier photo, is replaced
                    // inside its parent when that parent is a FrameLayout. The layout item is read
                    // from the parent's keyed tag, and the effects run in the same order as above.
                    SandboxView sv = findViewById(ClickedViewId);
                    if (sv.getParent() instanceof FrameLayout) {
                        FrameLayout Fl = (FrameLayout) sv.getParent();
                        Fl.removeAllViews();
                        Fl.addView(img);
                        SquareLayout sl = (SquareLayout) Fl.getParent();
                        Bitmap bitmap = mCurrentBitmap.copy(mCurrentBitmap.getConfig(), mCurrentBitmap.isMutable());
                        JsonLayouts item = (JsonLayouts) Fl.getTag(com.alnoza.templates.R.id.template_item);
                        if (item.get_blur()) {
                            bitmap = blur(bitmap);
                            if (sl != null) {
                                sl.setBackground(new BitmapDrawable(context.getResources(), bitmap));
                            }
                        }
                        if (item.get_greyscale()) {
                            bitmap = getGrayscale_ColorMatrixColorFilter(bitmap);
                            if (sl != null) {
                                sl.setBackground(new BitmapDrawable(context.getResources(), bitmap));
                            }
                        }

                        if (item.get_flip().equalsIgnoreCase("vertical")) {
                            bitmap = getVerticalFlippedBitmap(bitmap);
                            if (sl != null) {
                                sl.setBackground(new BitmapDrawable(context.getResources(), bitmap));
                            }
                        }
                        if (item.get_flip().equalsIgnoreCase("horizontal")) {
                            bitmap = getHorizontalFlippedBitmap(bitmap);
                            if (sl != null) {
                                sl.setBackground(new BitmapDrawable(context.getResources(), bitmap));
                            }
                        }
                    }
                }
            } else {
                // A null resize result means the file could not be turned into a bitmap.
                // runOnUiThread runs the toast immediately, because onPostExecute is already on
                // the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(MaskingTemplate.this, "Image format not supported.", Toast.LENGTH_SHORT).show();
                    }
                });
            }
            // Reached on every path, closing the dialog opened in onActivityResult.
            dismissDialog();
        }
    }

    /**
     * Downloads a URL with 10-second timeouts, writing each chunk both to the file and to an
     * in-memory buffer, and returns the buffered bytes. Any failure returns null, and a timeout
     * also shows a toast.
     */
    public static class Downloader {

        static byte[] downloadToFile(String downloadUrl, File toFile, Context context) {
            byte[] downloadedBytes = null;
            try {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                FileOutputStream fos = new FileOutputStream(toFile);
                java.net.URL url = new URL(downloadUrl);
                HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                httpURLConnection.setRequestMethod("GET");
                httpURLConnection.setConnectTimeout(10000);
                httpURLConnection.setReadTimeout(10000);
                httpURLConnection.connect();
                InputStream inputStream = null;
                inputStream = httpURLConnection.getInputStream();
                byte[] buffer = new byte[1024];

                int bytesRead = 0;

                // Copies chunks of up to 1024 bytes until read stops returning data.
                while ((bytesRead = inputStream.read(buffer)) > 0) {
                    fos.write(buffer, 0, bytesRead);
                    bos.write(buffer, 0, bytesRead);
                }
                downloadedBytes = bos.toByteArray();
                fos.close();
                inputStream.close();
                httpURLConnection.disconnect();
            } catch (SocketTimeoutException e) {

                Toast.makeText(context, "Connection time out, please try again.", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {

                e.printStackTrace();
            }
            return downloadedBytes;
        }
    }

    /**
     * Hides the main layout, parses the template on a worker thread, then builds the views on the
     * UI thread and reveals the apply button and the Done label. The main layout becomes visible
     * again when the user taps apply or presses back.
     */
    class LoadJsonandUpdateUI extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
            MainLinearLayout.setVisibility(View.INVISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {
            ParseJson(getIntent().getStringExtra("TEMPLATE_FILE_PATH"));
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            prepareMaskLayout();
            // Hints the runtime to collect garbage after the many bitmaps decoded during the
            // build.
            System.gc();
            nativeAdLoadingProgressBar.setVisibility(View.INVISIBLE);
            txtStickerApply.setVisibility(View.VISIBLE);
            txtNativeAdDone.setVisibility(View.VISIBLE);
            txtNativeAdDone.setText("Done");
        }
    }

    /**
     * Image view that draws its bitmap with its own translation, rotation and scale instead of the
     * view's scale type. It turns touches into drags, pinch zoom, rotation, and taps that open the
     * picker.
     */
    public class SandboxView extends AppCompatImageView implements View.OnClickListener, View.OnTouchListener {
        public TouchManager touchManager = new TouchManager(2);
        boolean isSandboxViewTouched = false;
        private final Bitmap bitmap;
        private final int width;
        private final int height;
        Paint paint;
        private Matrix transform = new Matrix();
        private Vector2D position = new Vector2D();
        /**
         * Zoom factor of this view alone, starting at 1; it shadows the activity's scale field.
         */
        private float scale = 1f;
        /**
         * Rotation in radians, converted to degrees when drawing.
         */
        private float angle = 0f;
        private boolean isInitialized = false;
        private Vector2D vca = null;
        private Vector2D vcb = null;
        private Vector2D vpa = null;
        private Vector2D vpb = null;
        private Boolean shouldClick = false;
        private GestureDetector gestureDetector;

        /**
         * Records the bitmap size once, and onDraw centers the bitmap using those dimensions.
         */
        public SandboxView(Context context, Bitmap bitmap) {
            super(context);

            this.bitmap = bitmap;
            width = bitmap.getWidth();
            height = bitmap.getHeight();

            setOnTouchListener(this);
            paint = new Paint();
            paint.setFilterBitmap(true);
            paint.setAntiAlias(true);
            paint.setDither(true);
            gestureDetector = new GestureDetector(MaskingTemplate.this, new SingleTapConfirm());
        }

        /**
         * Converts radians to degrees: π/2 gives 90.
         */
        private float getDegreesFromRadians(float angle) {
            return (float) ((double) angle * 180 / Math.PI);
        }

        @Override
        public void onClick(View v) {

        }

        // Draws the bitmap with the current translation, rotation and scale
        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // Center the bitmap once the view size is known
            if (!isInitialized) {
                int cw = getWidth();
                int ch = getHeight();
                position.set(cw / 2, ch / 2);
                isInitialized = true;
            }

            // The matrix moves the bitmap's center to the origin, rotates and scales around it,
            // then moves it to position. For a 200 by 100 bitmap at position (300, 300) with scale
            // 2 and no rotation, the top-left corner maps to (-100, -50), then to (-200, -100),
            // then to (100, 200).
            transform.reset();
            transform.postTranslate(-width / 2.0f, -height / 2.0f);
            transform.postRotate(getDegreesFromRadians(angle));
            transform.postScale(scale, scale);
            transform.postTranslate(position.getX(), position.getY());

            canvas.drawBitmap(bitmap, transform, paint);
        }

        // This method handles the scales, translations and rotations to this sign.

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // The gesture detector returns true on the release that ends a tap, because
            // SingleTapConfirm answers true only in onSingleTapUp.
            shouldClick = gestureDetector.onTouchEvent(event) ? true : false;
            // The view counts as a placeholder or photo once its id is found in SandboxViewIds.
            for (Integer i : SandboxViewIds) {
                if (i.equals(v.getId())) {
                    isSandboxViewTouched = true;
                    break;
                }
            }
            if (isSandboxViewTouched) {
                // The point is in this view's coordinates and is shared through the activity's
                // position fields.
                positionX = (int) (event.getX());
                positionY = (int) (event.getY());
                if (v.getParent() instanceof MaskableFrameLayout) {
                    MaskableFrameLayout mfl = (MaskableFrameLayout) v.getParent();
                    if (positionX > 0 && positionY > 0 && positionX < v.getWidth()
                            && positionY < v.getHeight()) {
                        // The mask bitmap is sampled at the view coordinates, but only while they
                        // lie within the view's bounds.
                        int pixel = mfl.getMaskBitmap().getPixel(positionX, positionY);

                        switch (pixel) {
                            // A fully transparent mask pixel returns false before the transform
                            // update, so the event is not consumed and views beneath can take it.
                            case Color.TRANSPARENT:
                                // transparent part of the mask
                                return false;
                            // Only exact opaque black opens the picker, and only on a confirmed
                            // tap. Other mask colors, such as partly transparent edge pixels, fall
                            // through to the move and zoom handling.
                            case Color.BLACK:
                                // black part of the mask
                                if (shouldClick) {
                                    ClickedViewId = v.getId();
                                    openImagePicker();
                                }
                                break;
                            default:
                                break;

                        }


                    }
                } else if (v.getParent() instanceof FrameLayout) {
                    // Outside a mask layout, a tap opens the picker on release.
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        if (shouldClick) {
                            ClickedViewId = v.getId();
                            openImagePicker();
                        }
                    }

                }
            }


            // The field vectors are cleared on every event and refilled only when one or two
            // pointers are pressed.
            vca = null;
            vcb = null;
            vpa = null;
            vpb = null;

            try {
                touchManager.update(event);

                // One pointer drags the bitmap by its move since the previous event. Two pointers
                // scale by the ratio of their current to their previous distance, so fingers
                // moving from 100 px to 150 px apart multiply the scale by 1.5, and they rotate by
                // the signed angle between the two pointer vectors. The zero check avoids dividing
                // by a zero previous distance.
                if (touchManager.getPressCount() == 1) {
                    vca = touchManager.getPoint(0);
                    vpa = touchManager.getPreviousPoint(0);
                    position.add(touchManager.moveDelta(0));
                } else if (touchManager.getPressCount() == 2) {
                    vca = touchManager.getPoint(0);
                    vpa = touchManager.getPreviousPoint(0);

                    vcb = touchManager.getPoint(1);
                    vpb = touchManager.getPreviousPoint(1);

                    // These locals shadow the fields of the same names and hold the vector between
                    // the two pointers rather than a single point.
                    Vector2D vca = touchManager.getVector(0, 1);
                    Vector2D vpa = touchManager.getPreviousVector(0, 1);

                    float la = vca.getLength();
                    float lp = vpa.getLength();

                    if (lp != 0) {
                        scale = scale * (la / lp);
                    }

                    angle = angle - Vector2D.getSignedAngleBetween(vca, vpa);
                }
                // invalidate schedules onDraw with the new transform.
                invalidate();
            } catch (Throwable t) {
            }

            // Returning true consumes every event except in the transparent-mask case, which keeps
            // the whole gesture on this view.
            return true;
        }

        /**
         * Reports only single-tap releases as handled.
         */
        private class SingleTapConfirm extends GestureDetector.SimpleOnGestureListener {

            @Override
            public boolean onSingleTapUp(MotionEvent event) {
                return true;
            }
        }

    }

    /**
     * Saves the captured template picture and opens Photoshare. A non-cancellable dialog shows
     * while, on a worker thread, the JPEG is written and the Templates folders are cleared. The
     * share screen then starts for a result, and the text fields are re-enabled.
     */
    private class FinalTask extends AsyncTask<Bitmap, String, String> {
        Bitmap bmp = null;
        ProgressDialog progressDialog;
        String filepath;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("Please wait, saving image.");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }


        @Override
        protected String doInBackground(Bitmap... bitmaps) {
            bmp = bitmaps[0];
            // Quality 100 is the highest JPEG quality; saveImage has recycled bmp by the time it
            // returns.
            filepath = saveImage(100, bmp);

            try {
                // After the save, both the Templates Pictures folder and its parent Templates
                // folder are deleted along with their gallery entries.
                String directory = Environment.getExternalStorageDirectory() + "/Templates/Templates Pictures/";

                File dir = new File(directory);
                try {
                    deleteRecursively(dir);

                    String directory1 = Environment.getExternalStorageDirectory() + "/Templates/";
                    File dir1 = new File(directory1);
                    deleteRecursively(dir1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return filepath;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            progressDialog.dismiss();
            File file = new File(s);
            if (file.exists()) {
                // The URI is set only when the saved file exists.
                share_imageuri = Uri.fromFile(file);
            }
            // saveImage has already recycled this bitmap, and the isRecycled check keeps it from
            // being recycled a second time.
            if (bmp != null && !bmp.isRecycled()) {
                bmp.recycle();
                bmp = null;
            }
            Intent intent = new Intent(MaskingTemplate.this, Photoshare.class);
            intent.putExtra("NativeAdId", AppUtils.NATIVE_AD_SHARE);
            intent.setData(share_imageuri);
            // Started for a result with the share request code, which onActivityResult checks
            // first.
            startActivityForResult(intent, SHAREACTIVITYREQUESTCODE);
            enableall();
        }
    }
}
