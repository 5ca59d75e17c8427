/*
 * Runs the app's launch screen. It shows a full-screen loading interstitial, then fetches a list
 * of promoted apps in the background and shows them in a three-column grid, and it can open a
 * notification banner dialog. onCreate must store the screen size and context before
 * setUpLoadingTimeAd runs, because the overlay and banner sizes read those fields. The
 * interstitial's close and failure callbacks reveal the hidden content and only then call
 * fcmNotificationProccessing, so a notification banner waits for the loading ad to finish. Both
 * start buttons lead through a storage and camera permission check to LaunchActivityNew1. Back
 * presses open an exit dialog that deletes working folders before the activity finishes.
 */
package com.evnonex.bgeraser.newscreen;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.android.AdmobAds;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.evnonex.bgeraser.AdUtilsEraser;
import com.evnonex.bgeraser.ImageFilePath;
import com.evnonex.bgeraser.R;
import com.evnonex.bgeraser.fcm.AppInstalledReciever;
import com.evnonex.global.stickers.db.DbDataSource;
import com.evnonex.newlaunchscreen.activity.FileHandlerActivity;
import com.evnonex.newlaunchscreen.activity.LaunchActivityNew1;
import com.evnonex.photoeditorformen.util.AppUtils;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CrossPromoMainActivity extends FileHandlerActivity implements View.OnClickListener {

    /**
     * Passed to AdmobAds.refreshAd in onCreate, only on the online path.
     */
    public static final String ADMOB_AD_UNIT_ID = "YOUR_NATIVE_AD_UNIT_ID";
    /**
     * Request code for the permission request sent by both start buttons.
     * onRequestPermissionsResult matches it before opening LaunchActivityNew1.
     */
    private static final int PERMISSIONS_READ_EXTERNAL_STORAGE = 103;
    static ViewGroup.LayoutParams layoutParams;
    /**
     * Screen size in pixels, stored in onCreate. height sets the loading overlay's height, and
     * width sets the notification banner image's size.
     */
    public int height;
    public int width;
    /**
     * Backs the horizontal list in the exit dialog that takes no arguments. onCreate sets it to an
     * empty list, and onPostExecute replaces it only when launchDataListDialog holds items.
     */
    ArrayList<LaunchDataModel> final_data;
    String TAG = "com.example.abc";
    Animation animation;
    RecyclerView recycler_view_crosspromtionl;
    FirstScreenCrossPromoAdapter firstScreenCrossPromoAdapter;
    private UnifiedNativeAd adviewNative;
    private NativeAd nativeAd;
    FrameLayout frameLayout;
    boolean isNativeInstall;
    /**
     * Starts empty. onPostExecute copies it into final_data only when it has at least one element.
     */
    ArrayList<LaunchDataModel> launchDataListDialog = new ArrayList<LaunchDataModel>();
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    /**
     * onClick checks indexes 0 to 2 of this array. The request it sends lists the same three
     * permissions in a different order, which does not matter because onRequestPermissionsResult
     * needs all three grants.
     */
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA
    };
    private FirebaseAnalytics mFirebaseAnalytics;
    private InterstitialAd interstitial;
    private boolean adloaded = false;
    private LinearLayout nativeAdContainer, adView;
    private int testHeight = 0;
    /**
     * Created in setUpLoadingTimeAd and set to null in onStop. A load that finishes after the
     * activity has stopped finds null and is not shown.
     */
    private InterstitialAd mInterstitialAdloading;
    /**
     * Overlay that covers the screen while the loading interstitial is pending. onStop and both ad
     * callbacks hide it.
     */
    private RelativeLayout adLoadingLayout;
    /**
     * Created only when onCreate finds a network, so it stays null offline. onBackPressed checks
     * it for null before asking for a dialog ad.
     */
    private AdmobAds admobAdsObject = null;
    /**
     * Set on each back press from refreshAd_dialog and passed on as showAd. It stays false while
     * admobAdsObject is null.
     */
    boolean isAdmobAdLoaded_dialog = false;
    /**
     * Set to this in onCreate. The dialogs, the database helper and the file path lookups all read
     * it, so they need onCreate to have run first.
     */
    private Context context;
    private LinearLayout requestPopup, recyclerviewLayout;
    RecyclerView recyclerViewAdd;
    LinearLayoutManager managerAdd;
    MyAdapter myAdapter;
    private int currentApiVersion, currentapiVersion, videoDuration;
    private String duration;
    String videopath;
    Display display;
    private LayoutInflater inflater;
    private long dur;
    private Uri selectedVideoUri;
    /**
     * Package name and banner image URL from the notification extras. fcmNotificationProccessing
     * or onNewIntent fills them, and launchFCMDialog reads both.
     */
    String appPackageNameFromFCM = null, appPackageUrlFromFCM = null;
    private int screenwidth, screenheight, margin;
    /**
     * Converts a fixed 50 dp to pixels using the system display density. The result is truncated,
     * so density 2.75 gives 137.5 and then 137.
     */
    public static int dpToPx() {
        double scale =  Resources.getSystem().getDisplayMetrics().density;
        return (int)(50 * scale);
    }

    private String videoPath;
    /**
     * Links the gallery picker in getVideoFromGallery to its branch in onActivityResult.
     */
    private int REQUEST_CODE = 100;
    /**
     * Cleared when the user closes the native ad popup bound in populateUnifiedNativeAdView.
     */
    private boolean IsNativeAdVisible = false;
    LinearLayout layoutContainer;
    ImageView popUpImageView;

    /**
     * Opens the URL with ACTION_VIEW only when isConnectedToInternet reports a connected network;
     * otherwise it shows a toast. Any exception while starting the activity, such as no app
     * handling the URL, is printed and swallowed, so callers carry on and still finish.
     */
    private void actionView(String url) {

        if (isConnectedToInternet()) {

            try {

                Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                marketIntent.setData(Uri.parse(url));
                startActivity(marketIntent);

            } catch (Exception e) {

                e.printStackTrace();

            }

        } else {

            Toast.makeText(this, "Please Check Internet Connection..", Toast.LENGTH_SHORT).show();

        }

    }

    /**
     * Exit dialog used by onBackPressed. Both buttons delete the three working folders, close the
     * dialog and finish. Yes also locks the sticker categories and opens a store search before
     * finishing.
     */
    private void exitConfirmDialog(final boolean showAd) {

        final Dialog pauseDialog = new Dialog(context, R.style.Theme_Dialog);

        // The animation and transparent background are only cosmetic. A failure setting them is
        // printed and the dialog still opens.
        try {

            pauseDialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
            pauseDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        } catch (Exception e) {

            e.printStackTrace();

        }

        pauseDialog.setContentView(R.layout.exit_confirm_dialog_layout);
        pauseDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        pauseDialog.setCancelable(true);

        TextView btnYes = (TextView) pauseDialog.findViewById(R.id.btnYes);

        btnYes.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // This call sits outside the try, so a database exception here ends the click
                // before the folders are deleted or the dialog is dismissed.
                lockAllStickerCategories();

                try {

                    // All three deletions share one try. If one throws, the ones after it are
                    // skipped, but the dialog still closes and the activity still finishes.
                    deleteFolder(new File(AppUtils.BICHOOSER_PATH));
                    deleteFolder(new File(AppUtils.TEMP_PATH));
                    deleteFolder(new File(AppUtils.CROP_FOLDER));


                } catch (Exception e) {

                    e.printStackTrace();
                }
                pauseDialog.dismiss();
                // actionView runs before finish(). When offline it only shows a toast, and the
                // activity closes anyway.
                actionView("market://search?q=pub:Example Studio");
                finish();
            }
        });

        TextView btnNo = (TextView) pauseDialog.findViewById(R.id.btnNo);

        btnNo.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View view) {

                 try {

                     deleteFolder(new File(AppUtils.BICHOOSER_PATH));
                     deleteFolder(new File(AppUtils.TEMP_PATH));
                     deleteFolder(new File(AppUtils.CROP_FOLDER));


                 } catch (Exception e) {

                     e.printStackTrace();

                 }

                 pauseDialog.dismiss();
                 finish();
             }
        });

        LinearLayout layoutContainer = (LinearLayout) pauseDialog.findViewById(R.id.layoutContainer_dialog);

        // showAd is true only after refreshAd_dialog returned true on a non-null admobAdsObject,
        // so the call below has an object to use.
        if (showAd) {

            layoutContainer.setVisibility(View.VISIBLE);
            admobAdsObject.displayAdmobAdOnLoad_Dialog(layoutContainer);

        }

        pauseDialog.show();

    }

    /**
     * Opens the system picker for videos. The choice comes back to onActivityResult under
     * REQUEST_CODE. On API 11 and later, EXTRA_LOCAL_ONLY asks for items already on the device.
     */
    private void getVideoFromGallery() {

        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        photoPickerIntent.setType("video/*");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

            photoPickerIntent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);

        }

        startActivityForResult(photoPickerIntent, REQUEST_CODE);

    }

    /**
     * Returns true without checking on API 22 and below, where permissions are granted at install.
     * On newer versions it asks ActivityCompat whether the permission has been granted.
     */
    private boolean hasPermission(String perm) {

        return (!isAboveLollipop() || PackageManager.PERMISSION_GRANTED == ActivityCompat.checkSelfPermission(this, perm));

    }

    /**
     * True from API 23 onward, because it is strictly greater than LOLLIPOP_MR1 (22).
     */
    private boolean isAboveLollipop() {

        return Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1;

    }

    /**
     * Uses a new DbDataSource on each call: open, lock every category, then close.
     */
    private void lockAllStickerCategories() {

        DbDataSource dbDataSource = new DbDataSource(context);

        dbDataSource.openDatabase();
        dbDataSource.lockAllCategory();
        dbDataSource.closeDatabase();

    }

    /**
     * Shows the overlay at full screen height and loads an interstitial that is shown as soon as
     * it loads. On close or load failure it hides the overlay, reveals the main content and then
     * processes the notification extras. The height field must already be set.
     */
    private void setUpLoadingTimeAd() {

        adLoadingLayout = (RelativeLayout) findViewById(R.id.ad_loading_layout);
        adLoadingLayout.setVisibility(View.VISIBLE);

        recyclerviewLayout = (LinearLayout)findViewById(R.id.layout_recyclerView);

        // This local variable shadows the static field of the same name. Only the overlay's own
        // parameters change here.
        ViewGroup.LayoutParams layoutParams = adLoadingLayout.getLayoutParams();
        layoutParams.height = height;
        adLoadingLayout.setLayoutParams(layoutParams);

        mInterstitialAdloading = new InterstitialAd(this);
        mInterstitialAdloading.setAdUnitId("YOUR_LOADING_INTERSTITIAL_AD_UNIT_ID");

        mInterstitialAdloading.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {

                // Reveals the promo section, the native ad slot and the list that stayed hidden
                // while the ad covered the screen.
                adLoadingLayout.setVisibility(View.GONE);
                findViewById(R.id.trMorerelative).setVisibility(View.VISIBLE);
                findViewById(R.id.nativeAdContainer).setVisibility(View.VISIBLE);
                recyclerviewLayout.setVisibility(View.VISIBLE);
                fcmNotificationProccessing();
            }

            // Content is revealed only when online, so the offline layout built in onCreate stays
            // as it is. fcmNotificationProccessing still runs in both cases.
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                adLoadingLayout.setVisibility(View.GONE);
                if (isConnectedToInternet()) {

                    findViewById(R.id.nativeAdContainer).setVisibility(View.VISIBLE);
                    findViewById(R.id.trMorerelative).setVisibility(View.VISIBLE);
                    recyclerviewLayout.setVisibility(View.VISIBLE);
                }
                fcmNotificationProccessing();
            }

            @Override
            public void onAdLoaded() {

                super.onAdLoaded();

                // The null check covers onStop having cleared the field before the load completed.
                try {

                    if (mInterstitialAdloading != null && mInterstitialAdloading.isLoaded())
                        mInterstitialAdloading.show();

                } catch (Exception e) {

                    e.printStackTrace();
                }
            }
        });

        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAdloading.loadAd(adRequest);

    }

    /**
     * Full-screen exit dialog that shows final_data as a horizontal list. Yes locks the
     * categories, deletes the folders and then runs the default back behaviour. Tapping an item
     * opens that app's store page.
     */
    void exitConfirmDialog() {

        final Dialog pauseDialog = new Dialog(this, R.style.Theme_Dialog);
        pauseDialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
        pauseDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        pauseDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        pauseDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        pauseDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        pauseDialog.setContentView(R.layout.exit_confirm_dialog_layout_crosspromotion);
        pauseDialog.setCancelable(false);
        pauseDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        // This later call wins over the earlier setCancelable(false), so back or an outside touch
        // can dismiss the dialog.
        pauseDialog.setCancelable(true);


        recyclerViewAdd = (RecyclerView) pauseDialog.findViewById(R.id.recycler);
        managerAdd = new LinearLayoutManager(CrossPromoMainActivity.this, LinearLayoutManager.HORIZONTAL, false);
        myAdapter = new MyAdapter(CrossPromoMainActivity.this, final_data);
        recyclerViewAdd.setAdapter(myAdapter);
        recyclerViewAdd.setLayoutManager(managerAdd);


        Button btnYes = (Button) pauseDialog.findViewById(R.id.btnYes);
        btnYes.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                lockAllStickerCategories();

                try {

                    deleteFolder(new File(AppUtils.BICHOOSER_PATH));
                    deleteFolder(new File(AppUtils.TEMP_PATH));
                    deleteFolder(new File(AppUtils.CROP_FOLDER));

                } catch (Exception e) {

                    e.printStackTrace();
                }


                pauseDialog.dismiss();
                // Calls the superclass directly. Calling onBackPressed() would go through this
                // class's override and open another exit dialog.
                CrossPromoMainActivity.super.onBackPressed();
            }
        });


        recyclerViewAdd.addOnItemTouchListener(new RecyclerItemClickListener(this, new RecyclerItemClickListener.onItemClickListener() {
            @Override
            public void OnItem(View v, int position) {
                // position indexes final_data, the same list given to MyAdapter, so the tapped row
                // and its package match.
                String packageName = final_data.get(position).getApp_pakage();
                actionView("https://play.google.com/store/apps/details?id=" + packageName);

            }

        }));
        pauseDialog.show();
    }

    /**
     * Reads the package name and banner URL from the launch intent. When both are present it opens
     * the banner dialog and saves the package name in the cross-promo preferences. It runs from
     * the loading ad's callbacks, so the banner appears only after that ad closes or fails.
     */
    void fcmNotificationProccessing() {

        Intent intent = getIntent();
        if (intent != null) {
            appPackageNameFromFCM = intent.getStringExtra(AdUtilsEraser.APP_PACKAGE_NAME);
            appPackageUrlFromFCM = intent.getStringExtra(AdUtilsEraser.APP_BANNER_URL);

            if (appPackageNameFromFCM != null && appPackageUrlFromFCM != null) {
                launchFCMDialog();
                SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences(AdUtilsEraser.FCM_CROSS_PROMO_PREF, Context.MODE_PRIVATE).edit();
                editor.putString("appPackageNameFromFCM", appPackageNameFromFCM);
                editor.apply();
            }

        }

        Log.d("onCreate", "appPackageUrlFromFCM: " + appPackageNameFromFCM);
    }

    /**
     * Scans every network from getAllNetworkInfo and returns true at the first one in state
     * CONNECTED. For example, Wi-Fi disconnected and mobile connected gives true. A null manager,
     * a null array or any exception gives false.
     */
    @Override
    public boolean isConnectedToInternet() {

        try {

            ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivity != null) {

                NetworkInfo[] info = connectivity.getAllNetworkInfo();
                if (info != null) {
                    for (int i = 0; i < info.length; i++) {
                        if (info[i].getState() == NetworkInfo.State.CONNECTED) {

                            return true;
                        }
                    }
                }
            }

        } catch (Exception e) {

            return false;
        }

        return false;
    }
    /**
     * Full-screen dialog that loads the banner image from appPackageUrlFromFCM with Picasso. The
     * close button appears when loading ends. Tapping the image opens the store page for
     * appPackageNameFromFCM, dismisses the dialog and logs a SELECT_CONTENT analytics event.
     */
    void launchFCMDialog() {

        final Dialog pauseDialog = new Dialog(this, android.R.style.Theme_DeviceDefault_NoActionBar_Fullscreen);
        pauseDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        pauseDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        pauseDialog.getWindow().getAttributes().windowAnimations = R.style.FCMDialogAnimation;
        pauseDialog.setContentView(R.layout.launch_fcm_dialog);
        pauseDialog.setCancelable(false);
        pauseDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        pauseDialog.setCancelable(true);

        final ImageView ad_close = (ImageView) pauseDialog.findViewById(R.id.ad_close);
        ad_close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                pauseDialog.dismiss();

            }

        });

        FrameLayout layoutContainer = (FrameLayout) pauseDialog.findViewById(R.id.layoutContainer_dialog);
        layoutContainer.setVisibility(View.VISIBLE);
        ImageView image = (ImageView) layoutContainer.findViewById(R.id.image);
        // The view is 90% of the screen width by the full width, using integer division. A 1080 px
        // screen gives 1080 - 108 = 972 wide by 1080 tall. The resize below uses the same numbers
        // so the bitmap fits the view.
        image.getLayoutParams().width = width - ((width)/10);
        image.getLayoutParams().height = width;
        try{
        if (appPackageUrlFromFCM != null) {
            Picasso.with(this)
                    .load(appPackageUrlFromFCM)
                    .resize(width - ((width)/10), width)
                    .placeholder(R.drawable.progress_animation)
                    .error(R.drawable.error)
                    .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).into(image, new com.squareup.picasso.Callback() {

                @Override
                public void onSuccess() {
                    // The close button is revealed after a successful load. The onError branch
                    // reveals it after a failed one.
                    ad_close.setVisibility(View.VISIBLE);
                }

                @Override
                public void onError() {
                    ad_close.setVisibility(View.VISIBLE);


                }
            });


        }
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // With no app for store links the tap only closes the banner.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageNameFromFCM)));
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }

                pauseDialog.dismiss();

                // The analytics call has its own try, so a failure there cannot undo the dismissal
                // that has already happened. mFirebaseAnalytics is set in onCreate.
                try {
                    Bundle params = new Bundle();
                    params.putString(FirebaseAnalytics.Param.ITEM_ID, appPackageNameFromFCM);
                    params.putString(FirebaseAnalytics.Param.ITEM_NAME, "clicked");
                    params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "image");
                    mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);

                } catch (Exception e) {

                    e.printStackTrace();


                }


            }
        });
        } catch (Exception e){
            // Any failure while setting up the image or click handler is printed, and the dialog
            // is still shown.
            e.printStackTrace();
        }
        pauseDialog.show();

    }

    /**
     * For a picked video, this resolves a file path and reads its duration in milliseconds with
     * MediaMetadataRetriever. It converts that to whole seconds and shows a toast for zero seconds
     * or an unlisted extension. For example, "2500" gives 2 s and "800" gives 0 s, which shows
     * "File not supported". A missing duration makes parseInt throw, which shows "Corrupted file".
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {

            try {

                selectedVideoUri = data.getData();


                if (currentApiVersion >= Build.VERSION_CODES.KITKAT) {

                    try {

                        // Resolves the content URI to a file path through ImageFilePath, using the
                        // context saved in onCreate.
                        videopath = ImageFilePath.getPath(context, selectedVideoUri);
                        MediaMetadataRetriever mdr = new MediaMetadataRetriever();
                        try {
                            mdr.setDataSource(videopath);

                            duration = mdr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                        } finally {
                            // release() is in the finally block, so the retriever is freed even
                            // when setDataSource throws.
                            mdr.release();
                        }
                        dur = Integer.parseInt(duration);
                        videoDuration = (int) (dur / 1000);


                        if (videoDuration != 0) {


                            // Only all-lowercase or all-uppercase extensions match, so "clip.Mp4"
                            // fails this check.
                            if (videopath.endsWith("mp4") || videopath.endsWith("MP4") ||
                                    videopath.endsWith("avi") || videopath.endsWith("AVI") ||
                                    videopath.endsWith("wmv") || videopath.endsWith("WMV") ||
                                    videopath.endsWith("flv") || videopath.endsWith("FLV") ||
                                    videopath.endsWith("3gp") || videopath.endsWith("3GP") ||
                                    videopath.endsWith("mkv") || videopath.endsWith("MKV")) {


                            } else {

                                Toast.makeText(getApplicationContext(), "Supports mp4, avi, wmv, 3gp and mkv video formats only...", Toast.LENGTH_SHORT).show();
                            }

                        } else {

                            Toast.makeText(getApplicationContext(), "File not supported....", Toast.LENGTH_SHORT).show();
                        }

                    } catch (Exception e) {

                        e.printStackTrace();

                        Toast.makeText(getApplicationContext(), "Corrupted file...", Toast.LENGTH_SHORT).show();

                    }

                } else if (currentApiVersion < Build.VERSION_CODES.KITKAT) {

                    String selectedVideoPath;
                    try {

                        if (selectedVideoUri.toString().startsWith("file://")) {

                            String parts[] = selectedVideoUri.toString().split("//");

                            String part1 = parts[0];
                            Log.i("part1>>>>>>>>>>", part1);
                            System.out.println("---" + part1.toString());


                            String part2 = parts[1];
                            Log.i("part2>>>>>>>>>>", part2);
                            System.out.println("---" + part2.toString());

                            selectedVideoPath = part2.substring(part2.indexOf("/") + 1);

                            selectedVideoPath = URLDecoder.decode("/" + selectedVideoPath);

                        } else {

                            // Other schemes, such as content URIs, go through ImageFilePath the
                            // same way as the branch above.
                            selectedVideoPath = ImageFilePath.getPath(context, selectedVideoUri);
                        }


                        videopath = selectedVideoPath;
                        MediaMetadataRetriever mdr = new MediaMetadataRetriever();
                        try {
                            mdr.setDataSource(videopath);
                            duration = mdr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                        } finally {
                            mdr.release();
                        }
                        dur = Integer.parseInt(duration);
                        videoDuration = (int) (dur / 1000);

                        if (videoDuration != 0) {


                            if (videopath.endsWith("mp4") || videopath.endsWith("MP4") ||
                                    videopath.endsWith("avi") || videopath.endsWith("AVI") ||
                                    videopath.endsWith("wmv") || videopath.endsWith("WMV") ||
                                    videopath.endsWith("flv") || videopath.endsWith("FLV") ||
                                    videopath.endsWith("3gp") || videopath.endsWith("3GP") ||
                                    videopath.endsWith("mkv") || videopath.endsWith("MKV")) {


                            } else {

                                Toast.makeText(getApplicationContext(), "Video format not supported...", Toast.LENGTH_SHORT).show();

                            }

                        } else {

                            Toast.makeText(getApplicationContext(), "File not supported...", Toast.LENGTH_SHORT).show();

                        }

                    } catch (Exception e) {

                        e.printStackTrace();

                        Toast.makeText(getApplicationContext(), "Corrupted file...", Toast.LENGTH_SHORT).show();

                    }

                }

            } catch (Exception e) {
            }
        }

        // Runs for every request code and result, so the superclass still gets results this method
        // does not handle.
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * When admobAdsObject exists, this asks for a dialog ad and records whether one is ready.
     * Online, it shows the exit dialog with the ad if ready. Offline, it falls back to the default
     * back behaviour with no dialog.
     */
    @Override
    public void onBackPressed() {


        if (admobAdsObject != null)            isAdmobAdLoaded_dialog = admobAdsObject.refreshAd_dialog("YOUR_EXIT_DIALOG_AD_UNIT_ID");

        if (isConnectedToInternet())
            exitConfirmDialog(isAdmobAdLoaded_dialog);
        else
            super.onBackPressed();

    }

    /**
     * Both start buttons behave the same way. If all three permissions are held,
     * LaunchActivityNew1 opens. Otherwise a request is sent and onRequestPermissionsResult
     * finishes the flow. start_new is the button shown when offline.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.start:
                if (!hasPermission(PERMISSIONS_STORAGE[0]) ||
                        !hasPermission(PERMISSIONS_STORAGE[1]) || !hasPermission(PERMISSIONS_STORAGE[2])) {
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA},
                            PERMISSIONS_READ_EXTERNAL_STORAGE);
                } else {
                    Intent startIntent = new Intent(this, LaunchActivityNew1.class);
                    startActivity(startIntent);
                }
                break;
            case R.id.start_new:
                if (!hasPermission(PERMISSIONS_STORAGE[0]) ||
                        !hasPermission(PERMISSIONS_STORAGE[1]) || !hasPermission(PERMISSIONS_STORAGE[2])) {
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA},
                            PERMISSIONS_READ_EXTERNAL_STORAGE);
                } else {
                    Intent startIntent = new Intent(this, LaunchActivityNew1.class);
                    startActivity(startIntent);
                }
                break;


        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.app_bar_main_cross_promo);
        // A second launch that is not the task root finishes at once. The return skips all setup,
        // including the receiver registration, and onDestroy catches the resulting unregister
        // failure.
        if (!isTaskRoot()) {
            finish();
            return;
        }

        // A VmPolicy built with no detections replaces any VM policy set earlier. Checks such as
        // file URI exposure are then not applied.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        context = this;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // These must be set before setUpLoadingTimeAd, which sizes the overlay from height.
        width = displayMetrics.widthPixels;

        height = displayMetrics.heightPixels;
        Bitmap icon1 = BitmapFactory.decodeResource(getResources(), R.drawable.ic_action_ads);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // Both sides are 80% of the icon's width, truncated. A 96 px icon gives 76 by 76.
        params.width = (int) (icon1.getWidth() * 0.80);
        params.height = (int) (icon1.getWidth() * 0.80);


        findViewById(R.id.start).setOnClickListener(this);
        findViewById(R.id.start_new).setOnClickListener(this);


        final_data = new ArrayList<>();
        SharedPreferences pref = context.getSharedPreferences("nativeAd_pref", Context.MODE_PRIVATE);

        pref.getString("nativeAd_pref", "disabled");

        nativeAdContainer = (LinearLayout) findViewById(R.id.nativeAdContainer);
        inflater = (LayoutInflater) getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // The ad load starts before the connectivity check. Its callbacks later reveal content
        // that the offline branch may have hidden.
        setUpLoadingTimeAd();

        // Offline layout: hides the promo grid and ad slot, stretches the collapsing header to the
        // full screen height and swaps start for start_new. It also blocks dragging so the app bar
        // cannot be collapsed.
        if (!isConnectedToInternet()) {

            findViewById(R.id.trMorerelative).setVisibility(View.GONE);
            findViewById(R.id.tryMore).setBackgroundResource(R.drawable.test_bg);
            findViewById(R.id.recycler_view_crosspromtion).setVisibility(View.GONE);
            findViewById(R.id.nativeAdContainer).setVisibility(View.GONE);

            ViewGroup.LayoutParams layoutParams1 = findViewById(R.id.collapsingLayout).getLayoutParams();
            layoutParams1.height = context.getResources().getDisplayMetrics().heightPixels;
            findViewById(R.id.collapsingLayout).setLayoutParams(layoutParams1);
            findViewById(R.id.start_new).setVisibility(View.VISIBLE);
            findViewById(R.id.start).setVisibility(View.GONE);

            AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.appBarLayout);
            CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();
            // Installing a new Behavior ensures getBehavior below returns non-null, so the drag
            // callback can be attached.
            layoutParams.setBehavior(new AppBarLayout.Behavior() {
            });

            AppBarLayout.Behavior behavior = (AppBarLayout.Behavior) ((CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams()).getBehavior();
            behavior.setDragCallback(new AppBarLayout.Behavior.DragCallback() {
                @Override
                public boolean canDrag(@NonNull AppBarLayout appBarLayout) {
                    return false;
                }
            });

        } else {

            // Binds the native ad helper to its container. The same object later serves the exit
            // dialog ad in onBackPressed.
            admobAdsObject = new AdmobAds(context, nativeAdContainer);
            admobAdsObject.refreshAd(ADMOB_AD_UNIT_ID);

            findViewById(R.id.nativeAdContainer).setVisibility(View.VISIBLE);
            findViewById(R.id.collapsingLayout).setBackgroundResource(R.drawable.test_bg_half);
            findViewById(R.id.recycler_view_crosspromtion).setVisibility(View.VISIBLE);

        }

        // The fetch runs whether or not a network is present. Offline, the download fails, null
        // comes back and the grid is left empty.
        new LoadCrossPromotionAd().execute();

        // Package added or install broadcasts carry package: data URIs, so the filter needs the
        // "package" scheme to match them. The receiver is unregistered in onDestroy.
        IntentFilter filter = new IntentFilter();
        br = new AppInstalledReciever();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_INSTALL);
        filter.addDataScheme("package");
        registerReceiver(br, filter);
    }
    AppInstalledReciever br;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Also covers the early return in onCreate, where br was never registered.
            unregisterReceiver(br);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Handles a new intent delivered to the running activity. A "test type" extra shows its
     * message as a toast. Notification extras are saved and the banner opens at once, with no wait
     * for a loading ad as on first launch.
     */
    @Override
    public void onNewIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras != null) {

            if (extras.containsKey("type")) {
                if (extras.getString("type").equals("test type")) {
                    Toast.makeText(this, extras.getString("message"), Toast.LENGTH_SHORT).show();
                }
            }


            appPackageNameFromFCM = intent.getStringExtra(AdUtilsEraser.APP_PACKAGE_NAME);
            appPackageUrlFromFCM = intent.getStringExtra(AdUtilsEraser.APP_BANNER_URL);

            Log.d("onNewIntent", "appPackageNameFromFCM: " + appPackageNameFromFCM);
            if (appPackageNameFromFCM != null && appPackageUrlFromFCM != null) {

                SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences(AdUtilsEraser.FCM_CROSS_PROMO_PREF, Context.MODE_PRIVATE).edit();
                editor.putString("appPackageNameFromFCM", appPackageNameFromFCM);
                editor.apply();
                launchFCMDialog();
            }

        }

    }

    /**
     * For the start-button request, LaunchActivityNew1 opens only when the first three results are
     * all granted. Any denial leaves the user on this screen.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_EXTERNAL_STORAGE:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0) {

                    int readResult = grantResults[0];
                }
                break;
            case PERMISSIONS_READ_EXTERNAL_STORAGE:

                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED) {

                    Intent startIntent = new Intent(this, LaunchActivityNew1.class);
                    startActivity(startIntent);
                }
                break;


        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Dropping the reference stops a late-loading interstitial from showing. Hiding the
        // overlay keeps it from covering the screen when the user comes back.
        mInterstitialAdloading = null;
        adLoadingLayout.setVisibility(View.GONE);
    }

    /**
     * Binds a native ad into adView. Video ads use the media view; otherwise the first image goes
     * into an ImageView. Both are sized to a third of the screen height. The close button empties
     * nativeAdContainer, and the icon is hidden when the ad has none.
     */
    public void populateUnifiedNativeAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        // Set the media view. Media content will be automatically populated in the media view once
        // adView.setNativeAd() is called.

        VideoController vc = nativeAd.getVideoController();

        vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                // Publishers should allow native ads to complete video playback before refreshing
                // or replacing them with another ad in the same UI location.
                super.onVideoEnd();
            }
        });

        int screenheight = context.getResources().getDisplayMetrics().heightPixels;
        MediaView mediaView = (MediaView) adView.findViewById(R.id.popup_appinstall_image);

        ViewGroup.LayoutParams layoutParams = mediaView.getLayoutParams();
        // Floating division, then truncation: a 2340 px tall screen gives 780.
        layoutParams.height = (int) (screenheight / 3.0F);
        ImageView mainImage = (ImageView) adView.findViewById(R.id.popup_content_image);
        ViewGroup.LayoutParams layoutParamsImage = mainImage.getLayoutParams();

        layoutParamsImage.height = layoutParams.height;
        if (vc.hasVideoContent()) {
            mediaView.setLayoutParams(layoutParams);
            adView.setMediaView(mediaView);
            mainImage.setVisibility(View.GONE);
        } else {
            mainImage.setLayoutParams(layoutParamsImage);
            adView.setImageView(mainImage);
            mediaView.setVisibility(View.GONE);
            // An ad with no images leaves the ImageView empty. When there are several, only the
            // first is shown.
            List<NativeAd.Image> images = nativeAd.getImages();
            if (images.size() > 0) {
                mainImage.setImageDrawable(images.get(0).getDrawable());
            }

        }


        adView.setHeadlineView(adView.findViewById(R.id.popup_appinstall_headline));
        adView.setBodyView(adView.findViewById(R.id.popup_appinstall_body));
        adView.setCallToActionView(adView.findViewById(R.id.popup_appinstall_call_to_action));
        adView.setIconView(adView.findViewById(R.id.popup_appinstall_app_icon));


        View dismiss = adView.findViewById(R.id.close_ad_popup);

        dismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                nativeAdContainer.removeAllViews();
                nativeAdContainer.setVisibility(View.GONE);
                IsNativeAdVisible = false;
            }
        });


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

        // Called last, after every asset view has been registered and filled.
        adView.setNativeAd(nativeAd);
    }


    /**
     * Downloads the promo list off the main thread, parses it and builds the grid in onPostExecute
     * on the main thread. As a non-static inner class it holds a reference to the activity until
     * it finishes.
     */
    @SuppressLint("StaticFieldLeak")
    public class LoadCrossPromotionAd extends AsyncTask<Void, Void, ArrayList<LaunchDataModel>> {

        @Override
        protected void onPreExecute() {

            super.onPreExecute();

        }

        @Override
        protected ArrayList<LaunchDataModel> doInBackground(Void... voids) {

            return loadDataFromJson();

        }

        /**
         * Expects an object whose "item_array" holds objects with app_name, app_package and
         * icon_url. A missing key or malformed JSON returns null for the whole list, not a partial
         * one. An entry matching this app's own package is dropped, so 5 entries with one self
         * entry give 4.
         */
        private ArrayList<LaunchDataModel> fetchJsonData(String str) {

            ArrayList<LaunchDataModel> arrayList = new ArrayList<LaunchDataModel>();

            try {

                JSONObject reader = new JSONObject(str);
                JSONArray sites;
                sites = reader.getJSONArray("item_array");

                for (int i = 0; i < sites.length(); i++) {

                    LaunchDataModel launchDataModel = new LaunchDataModel();
                    launchDataModel.setApp_name(sites.getJSONObject(i).getString("app_name"));
                    launchDataModel.setApp_pakage(sites.getJSONObject(i).getString("app_package"));
                    launchDataModel.setIcon_url(sites.getJSONObject(i).getString("icon_url"));

                    // Skip this app itself in the cross promotion list
                    if (!sites.getJSONObject(i).getString("app_package").equals(getPackageName())) {

                        arrayList.add(launchDataModel);

                    }

                }

                return arrayList;

            } catch (Exception e) {

                e.printStackTrace();

                return null;

            }

        }

        /**
         * Sends a GET with 10-second connect and read timeouts and reads the body line by line,
         * adding a newline after each line. The raw text is saved in preferences before parsing,
         * so even unparsable text is stored. Any network or read failure returns null.
         */
        private ArrayList<LaunchDataModel> loadDataFromJson() {

            HttpURLConnection httpUrlConnection = null;
            try {

                URL url = new URL("https://cross-promo.example/mobilestores/cross_promo_photoapps/cross_promo_photo_apps.json");
                httpUrlConnection = (HttpURLConnection) url.openConnection();

                httpUrlConnection.setRequestMethod("GET");
                httpUrlConnection.setConnectTimeout(10000);
                httpUrlConnection.setReadTimeout(10000);
                httpUrlConnection.setDoInput(true);
                httpUrlConnection.connect();

                InputStream inputStream = httpUrlConnection.getInputStream();
                BufferedReader rd = new BufferedReader(new InputStreamReader(inputStream));
                String line = "";
                StringBuilder builder = new StringBuilder();

                while ((line = rd.readLine()) != null) {

                    builder.append(line).append("\n");

                }
                rd.close();

                String str = builder.toString();

                SharedPreferences.Editor editor = getSharedPreferences("string", Context.MODE_PRIVATE).edit();
                editor.putString("jsonstring", str);
                editor.apply();

                return fetchJsonData(str);

            } catch (Exception e) {

                e.printStackTrace();

                return null;

            } finally {

                // Also frees the socket when the read fails part way.
                if (httpUrlConnection != null) httpUrlConnection.disconnect();

            }

        }

        @Override
        protected void onPostExecute(final ArrayList<LaunchDataModel> data) {

            super.onPostExecute(data);

            // A null or empty list leaves the grid unbuilt, so nothing is shown in that case.
            if (data != null && data.size() > 0) {


                if (launchDataListDialog != null && launchDataListDialog.size() > 0) {


                    final_data = launchDataListDialog;
                }

                recycler_view_crosspromtionl = (RecyclerView) findViewById(R.id.recycler_view_crosspromtion);
                // Three columns per row; the adapter receives this fetch's list directly.
                GridLayoutManager gridLayoutManager = new GridLayoutManager(CrossPromoMainActivity.this, 3);
                recycler_view_crosspromtionl.setLayoutManager(gridLayoutManager);
                firstScreenCrossPromoAdapter = new FirstScreenCrossPromoAdapter(CrossPromoMainActivity.this, data);
                recycler_view_crosspromtionl.setAdapter(firstScreenCrossPromoAdapter);
                recycler_view_crosspromtionl.addOnItemTouchListener(new RecyclerItemClickListener(CrossPromoMainActivity.this, new RecyclerItemClickListener.onItemClickListener() {
                    @Override
                    public void OnItem(View v, int position) {
                        // data is the list given to the adapter, so position maps to the tapped
                        // cell's package.
                        String packageName = data.get(position).getApp_pakage();
                        actionView("https://play.google.com/store/apps/details?id=" + packageName);
                    }
                }));


            }

        }

    }
}
