/*
 * Drives the app's launch screen: a sticker carousel with dot indicators, a row of editing tools,
 * a row of store links, a native ad slot and several interstitials. The first tool checks storage
 * permission and opens the gallery picker, whose callback validates the image and starts the
 * cut-and-crop screen; the second tool starts the template screen for result 187, whose saved file
 * is passed to the share screen. Two choice flags remember which tool asked for permission, so
 * onRequestPermissionsResult can resume it. The native slot tries a Facebook ad first and falls
 * back to an AdMob unified ad on error, while a separate AdMob ad is preloaded for a dialog. The
 * static recreation flag is shared with the two clear-folders listeners in this package, which
 * reset it before finishing.
 */
package com.evnonex.newlaunchscreen.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alnoza.templates.Activities.TemplateMainActivity;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.MediaView;
import com.facebook.ads.MediaViewListener;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdListener;
import com.facebook.android.AdmobAds;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.kbeanie.multipicker.api.CameraImagePicker;
import com.kbeanie.multipicker.api.ImagePicker;
import com.kbeanie.multipicker.api.callbacks.ImagePickerCallback;
import com.kbeanie.multipicker.api.entity.ChosenImage;
import com.evnonex.bgeraser.CutAndCropActivity;
import com.evnonex.bgeraser.R;
import com.evnonex.global.stickers.db.DbDataSource;
import com.evnonex.newlaunchscreen.adapter.CarouselPagerAdapter;
import com.evnonex.newlaunchscreen.adapter.CustomAdapter;
import com.evnonex.newlaunchscreen.notification.NotificationAlarmReceiver;
import com.evnonex.newlaunchscreen.utils.MainAppUtils;
import com.evnonex.newlaunchscreen.utils.RecyclerItemClickListener;
import com.photo.sharekit.Photoshare;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Receives picker results through ImagePickerCallback (onImagesChosen, onError) and carousel
 * selections through OnPageSelectListner (onPageSelect); deleteFolder, deleteFromGallery and
 * isConnectedToInternet are inherited.
 */
public class LaunchActivityNew1 extends FileHandlerActivity implements ImagePickerCallback,
        CarouselPagerAdapter.OnPageSelectListner {

    private ImagePicker imagePicker;
    private CameraImagePicker cameraimagePicker;
    private CustomAdapter customAdapterObj;
    private RecyclerView recycler_view_apps, recycler_view_stickers;
    /**
     * Parallel resource arrays: entry i of an images array goes with entry i of its titles array,
     * and each adapter reads them by position; the advertise list also receives
     * appTemplateDescriptions.
     */
    TypedArray appTemplateImages, advertiseTemplateImages;
    String[] appTemplateTitles, advertiseTemplateTitles, appTemplateDescriptions;
    private InterstitialAd mInterstitialAd, mInterstitialAdAtLaunch;
    private InterstitialAd mInterstitialAdBackPress;
    private InterstitialAd interstitialAd;
    /**
     * Each tool click sets one of these true and the other false, so a later storage grant resumes
     * the right action: the gallery pick for the first, the template screen for the second. Before
     * any click both are false and a grant does nothing.
     */
    private boolean IsTextOnPicchoosen;
    private boolean IsTemplateChoosen;
    /**
     * Page the carousel opens on; setUiPageViewController highlights dot 2 by literal index, so
     * the two values must agree.
     */
    public static int DEFAULT_PAGE_INDICATOR = 2;
    private LinearLayout dotsLayout;
    public ViewPager pager;
    public CarouselPagerAdapter adapter;
    private ImageView dots[];
    private int dotsCount;
    LinearLayout stickersLayout, templatesLayout;
    int screenWidth, screenHeight;
    int carouselOffset;
    ProgressDialog progressDialog;
    Context appContext;
    private MyScrollView scrollView;
    private AdRequest adRequest;
    /**
     * All three are requested in one dialog, but hasPermission is only asked about index 0, so
     * write access alone decides whether a picker or the template screen opens.
     */
    private static String[] PERMISSIONS_STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
    /**
     * Static and package-visible so the clear-folders listeners can set it false before finishing;
     * this class sets it true when the launch interstitial closes, fails to load, or is shown from
     * onResume. Being static, it outlives any one activity instance.
     */
    static boolean IsActivityRecreated = false;
    private boolean IsAdPaused;
    private LinearLayout nativeAdContainer;
    static ViewGroup.LayoutParams adContainerLayoutParams;
    LayoutInflater layoutInflater;
    private AdChoicesView adChoicesView;
    int sdkVersion;
    /**
     * Both tool paths request permissions with this code; it is the only code that leads to an
     * action in onRequestPermissionsResult.
     */
    private static final int PERMISSIONS_WRITE_EXTERNAL_STORAGE_Gallery = 100;
    private static final int PERMISSIONS_WRITE_EXTERNAL_STORAGE_Camera = 101;
    /**
     * Path returned by CameraImagePicker.pickImage; it is saved in onSaveInstanceState and
     * restored in onRestoreInstanceState, so a camera picker rebuilt in onActivityResult after
     * recreation can be reinitialized with it.
     */
    String cameraPickerPath;
    private NativeAd nativeAd;
    private LinearLayout adView;
    boolean isAppInstallAd;
    AdmobAds admobAds;
    /**
     * Screen height left over once initNativeAdContainer has sized the ad slot.
     */
    int remainingAdHeight = 0;

    /**
     * Dialog-ad state written only by refreshAd_dialog's callbacks: isDialogAdLoaded says an ad is
     * ready, and isAppInstallAd says whether adviewNative_dialog or adviewNativeContent_dialog
     * holds it.
     */
    boolean isDialogAdLoaded = false;
    private NativeAppInstallAd adviewNative_dialog;
    private NativeContentAd adviewNativeContent_dialog;
    final String dialogTag = "dialog";

    /**
     * Builds the screen in dependency order: screen metrics are read before initViewPager and
     * initNativeAdContainer because both size views from screenWidth and screenHeight, and the
     * image picker exists before the tool row can call openOnClick. It ends by scheduling the
     * daily notification and starting the dialog-ad load.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_launch_screen);

        scrollView = (MyScrollView) findViewById(R.id.mainScollview);
        scrollView.setScrolling(true);

        // mkdir creates only the last directory of APP_FOLDER, not missing parents; any exception
        // here is swallowed so startup continues.
        try {
            File f = new File(MainAppUtils.APP_FOLDER);
            if (!f.exists()) {
                f.mkdir();
            }
        } catch (Exception Ex) {

        }

        sdkVersion = android.os.Build.VERSION.SDK_INT;

        appTemplateImages = getResources().obtainTypedArray(R.array.apps_template_image);
        appTemplateTitles = getResources().getStringArray(R.array.apps_template_texView);
        appTemplateDescriptions = getResources().getStringArray(R.array.apps_template_desc);

        advertiseTemplateImages = getResources().obtainTypedArray(R.array.advertise_template_image);
        advertiseTemplateTitles = getResources().getStringArray(R.array.advertise_template_textView);

        // Loaded now and reloaded from onAdClosed, so a fresh load is started after each showing.
        mInterstitialAdBackPress = new InterstitialAd(this);
        mInterstitialAdBackPress.setAdUnitId("YOUR_ADMOB_INTERSTITIAL_AD_UNIT_ID");
        mInterstitialAdBackPress.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewBackPressInterstitial();
            }
        });
        requestNewBackPressInterstitial();

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        screenHeight = metrics.heightPixels;
        screenWidth = metrics.widthPixels;

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        initViewPager();

        carouselOffset = (int) (screenWidth - screenWidth / 1.045f);
        carouselOffset = 0;
        // Read by the item-click listeners, showDialog, lockAllStickerCategories and refreshAd, so
        // it must be set before any of them can run.
        appContext = LaunchActivityNew1.this;

        initNativeAdContainer();

        // Shown after an image is handed to the cut-and-crop screen and after a template result is
        // shared; each close starts a new load.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("YOUR_ADMOB_INTERSTITIAL_AD_UNIT_ID");
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();

        // Gallery picker with metadata and thumbnail generation off; its results come back through
        // onImagesChosen or onError on this activity.
        imagePicker = new ImagePicker(LaunchActivityNew1.this);
        imagePicker.shouldGenerateMetadata(false);
        imagePicker.shouldGenerateThumbnails(false);
        imagePicker.setImagePickerCallback(this);

        recycler_view_apps = (RecyclerView) findViewById(R.id.recycler_view_apps);
        LinearLayoutManager horizontalLayoutManagaer = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        recycler_view_apps.setLayoutManager(horizontalLayoutManagaer);
        templatesLayout = (LinearLayout) findViewById(R.id.recycler_view_templates_lay);
        customAdapterObj = new CustomAdapter(this, appTemplateImages, appTemplateTitles, appTemplateDescriptions, "apps_templates", LaunchActivityNew1.this);
        recycler_view_apps.setAdapter(customAdapterObj);
        recycler_view_apps.addOnItemTouchListener(
                new RecyclerItemClickListener(appContext, new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // Position 0 starts the photo flow; position 1 starts the template flow
                        // only when sdkVersion is above JELLY_BEAN, that is API 17 or later, and
                        // otherwise shows a toast. Taps on other positions do nothing.
                        switch (position) {
                            case 0:
                                IsTextOnPicchoosen = true;
                                IsTemplateChoosen = false;
                                openOnClick();
                                break;
                            case 1:
                                if (sdkVersion > Build.VERSION_CODES.JELLY_BEAN) {
                                    IsTextOnPicchoosen = false;
                                    IsTemplateChoosen = true;
                                    openOnClickTemplate();
                                } else {
                                    Toast.makeText(getApplicationContext(), "Collage supports From version 17", Toast.LENGTH_SHORT).show();
                                }
                                break;
                        }
                    }
                })
        );

        recycler_view_stickers = (RecyclerView) findViewById(R.id.recycler_view_stickers);
        LinearLayoutManager horizontalLayoutManagaer1 = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        recycler_view_stickers.setLayoutManager(horizontalLayoutManagaer1);
        stickersLayout = (LinearLayout) findViewById(R.id.recycler_view_sticker_lay);
        // customAdapterObj is reassigned here, so the field ends up holding this list's adapter
        // while the first one stays attached to recycler_view_apps.
        customAdapterObj = new CustomAdapter(this, advertiseTemplateImages, advertiseTemplateTitles, appTemplateDescriptions, "advertise_templates", LaunchActivityNew1.this);
        recycler_view_stickers.setAdapter(customAdapterObj);
        recycler_view_stickers.addOnItemTouchListener(
                new RecyclerItemClickListener(appContext, new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        String url = "";
                        // Positions 0 and 1 open fixed links from MainAppUtils; position 2 reads
                        // the title shown in the tapped cell and picks one of two store listings
                        // by comparing it with a literal. Any other position returns before
                        // actionView, so nothing opens.
                        switch (position) {
                            case 0:
                                url = MainAppUtils.PIXEL_APPS;
                                break;
                            case 1:
                                url = MainAppUtils.PAVAN_APPS;
                                break;
                            case 2:
                                TextView tvApps = (TextView) view.findViewById(R.id.advertise_textView);
                                String tv = tvApps.getText().toString();
                                if ("PicStun".equals(tv)) {
                                    url = "market://details?id=com.evnonex.videoonphoto";
                                } else {
                                    url = "market://details?id=com.evnonex.cookinggame";
                                }
                                break;
                            default:
                                return;
                        }
                        actionView(url);
                    }
                })
        );

        scheduleDailyNotification();

        // Starts the dialog native ad load; the result is kept in the dialog-ad fields rather than
        // shown here.
        refreshAd_dialog();
    }

    /**
     * Deletes depth-first because File.delete fails on a non-empty directory: every child is
     * removed before its parent, and each child's path is also passed to deleteFromGallery. A
     * plain file skips the loop and is deleted directly.
     */
    private void DeleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()) {
            for (File child : fileOrDirectory.listFiles()) {
                DeleteRecursive(child);
                deleteFromGallery(child.getPath());
            }
        }
        fileOrDirectory.delete();
    }

    /**
     * Progress dialog shown while a picker processes its result; back and outside touches cannot
     * cancel it, so only dismissDialog from onImagesChosen or onError closes it. Each call
     * replaces progressDialog with a new dialog.
     */
    private void showDialog() {
        progressDialog = new ProgressDialog(appContext);
        progressDialog.setTitle("Downloading file");
        progressDialog.setMessage("please wait.");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    private void dismissDialog() {
        // The catch also covers a call made before showDialog ever ran, while progressDialog is
        // still null.
        try {
            progressDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onImagesChosen(List<ChosenImage> list) {
        dismissDialog();
        try {
            String imagePath = list.get(0).getOriginalPath();
            verifyImagePath(imagePath);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(LaunchActivityNew1.this, "Unsupported file.", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onError(String s) {
        // Closes the progress dialog and shows the picker's own error message.
        dismissDialog();
        Toast.makeText(LaunchActivityNew1.this, s, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case PERMISSIONS_WRITE_EXTERNAL_STORAGE_Gallery: {
                // grantResults is empty when the permission dialog was interrupted, so the length
                // is checked before index 0 is read.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (IsTextOnPicchoosen) {
                        imagePicker.pickImage();
                    } else if (IsTemplateChoosen) {
                        launchTemplate();
                    }
                }
                return;
            }
            case PERMISSIONS_WRITE_EXTERNAL_STORAGE_Camera: {
                if (grantResults.length > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    }
                }
            }
        }
    }

    /**
     * Reads only the image header through inJustDecodeBounds, so no pixel memory is allocated. If
     * the file cannot be opened, the options are never filled, outWidth stays at its default of 0
     * and the result is false; a readable 800 x 600 image gives true.
     */
    private boolean verifyImageHeightAndWidth(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        try (FileInputStream stream = new FileInputStream(path)) {
            BitmapFactory.decodeStream(stream, null, options);
        } catch (IOException e) {
            e.printStackTrace();
        }
        float imageWidth = options.outWidth;
        float imageHeight = options.outHeight;

        if (imageWidth == 0 || imageHeight == 0) return false;

        return true;
    }

    /**
     * Turns a picked path into either the editor screen or an unsupported-format toast: a null
     * path and an image with zero width or height both give the toast. All UI work goes through
     * runOnUiThread, so this can be called from whichever thread the picker callback uses.
     */
    private void verifyImagePath(final String path) {
        if (path != null) {
            if (verifyImageHeightAndWidth(path)) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ShowAd(path);
                    }
                });
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(LaunchActivityNew1.this, "Image format not supported..", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(LaunchActivityNew1.this, "Image format not supported..", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Starts CutAndCropActivity with the path in the "image" extra first, then shows the
     * interstitial on top if one is loaded; if none is loaded the editor simply opens without an
     * ad.
     */
    public void ShowAd(String path) {
        Intent in = new Intent(LaunchActivityNew1.this, CutAndCropActivity.class);
        in.putExtra("image", path);
        startActivity(in);
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }

    /**
     * Builds the request with a test device id and loads it into mInterstitialAd; called from
     * onCreate and again from onAdClosed, so each showing is followed by a new load.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID")
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Plain request with no test device; reloads mInterstitialAdBackPress after each close.
     */
    private void requestNewBackPressInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAdBackPress.loadAd(adRequest);
    }

    /**
     * Creates a fresh launch interstitial and shows it as soon as it loads. When it closes or
     * fails to load, scrolling is re-enabled and IsActivityRecreated becomes true; onRestart and
     * onResume show this same object later if it is still loaded.
     */
    private void loadInterstiatialAd() {
        mInterstitialAdAtLaunch = new InterstitialAd(this);
        mInterstitialAdAtLaunch.setAdUnitId("YOUR_ADMOB_INTERSTITIAL_AD_UNIT_ID");
        mInterstitialAdAtLaunch.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                scrollView.setScrolling(true);
                IsActivityRecreated = true;
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                scrollView.setScrolling(true);
                IsActivityRecreated = true;
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                dispalyInterstitialAd();
                scrollView.setScrolling(true);
            }
        });
        adRequest = new AdRequest.Builder().build();
        mInterstitialAdAtLaunch.loadAd(adRequest);
    }

    private void dispalyInterstitialAd() {
        // Guards against a call before loadInterstiatialAd has created the ad and against an ad
        // that is not ready yet.
        if (mInterstitialAdAtLaunch != null && mInterstitialAdAtLaunch.isLoaded()) {
            mInterstitialAdAtLaunch.show();
        }
    }

    /**
     * Sizes the native slot to a third of the screen plus one and a half 50dp units plus 15
     * pixels, and keeps the rest in remainingAdHeight. At screenHeight 1920 and density 3,
     * adUnitHeight is 150, so 640 + 150 + 75 + 15 = 880 pixels, leaving 1040. It must run after
     * screenHeight is set in onCreate.
     */
    void initNativeAdContainer() {
        nativeAdContainer = (LinearLayout) findViewById(R.id.nativeAdContainer);
        adContainerLayoutParams = nativeAdContainer.getLayoutParams();
        int adUnitHeight = dpToPx();
        int adContainerHeight = screenHeight / 3 + adUnitHeight + adUnitHeight / 2 + 15;
        adContainerLayoutParams.height = adContainerHeight;
        remainingAdHeight = screenHeight - adContainerHeight;
        // Kept in a field because showNativeAd's onAdLoaded callback inflates the Facebook layout
        // with it later.
        layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        adChoicesView = null;
        showNativeAd();
    }

    // Repeats every day at 9:00, starting tomorrow.
    void scheduleDailyNotification() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // The day is moved forward before the time is fixed, so the first alarm is the next day's
        // 09:00 even when 09:00 today is still ahead; at 07:30 on the 5th the first trigger is
        // 09:00:00 on the 6th.
        calendar.add(Calendar.DAY_OF_YEAR, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 9);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        Intent notificationIntent = new Intent(this, NotificationAlarmReceiver.class);
        // The same receiver intent and request code 100 give an equal PendingIntent each time, and
        // AlarmManager replaces an alarm set with an equal PendingIntent, so calling this on every
        // create keeps a single alarm.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this,
                100, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP uses wall-clock time and wakes the device; the broadcast then repeats every
        // INTERVAL_DAY.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
                AlarmManager.INTERVAL_DAY, pendingIntent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultIntent) {
        super.onActivityResult(requestCode, resultCode, resultIntent);

        if (resultCode == RESULT_OK) {
            if (requestCode == 3111) {
                showDialog();
                // Guard so submit never runs on a null picker; a new picker is given this activity
                // as its callback first.
                if (imagePicker == null) {
                    imagePicker = new ImagePicker(this);
                    imagePicker.setImagePickerCallback(this);
                }
                imagePicker.submit(resultIntent);
            } else if (requestCode == 4222) {
                showDialog();
                // cameraimagePicker is only assigned in cameraPicker, so after recreation it is
                // null; the rebuilt picker is reinitialized with the path saved before the
                // activity was destroyed.
                if (cameraimagePicker == null) {
                    cameraimagePicker = new CameraImagePicker(this);
                    cameraimagePicker.setImagePickerCallback(this);
                    cameraimagePicker.reinitialize(cameraPickerPath);
                }
                cameraimagePicker.submit(resultIntent);
            }
        }
        // Checked apart from the picker block, so the template result is handled regardless of the
        // branches above.
        if (requestCode == 187) {
            if (resultCode == RESULT_OK) {
                if (resultIntent != null) {

                    String path = resultIntent.getStringExtra("STORED_FILE_PATH");

                    File imgFile = new File(path);
                    Uri uri = null;
                    // If the stored file is missing, uri stays null and Photoshare is still
                    // started, with no data.
                    if (imgFile.exists()) {
                        uri = Uri.fromFile(imgFile);
                    }
                    Intent in = new Intent(LaunchActivityNew1.this, Photoshare.class);
                    in.setData(uri);
                    startActivity(in);
                    if (mInterstitialAd.isLoaded()) {
                        mInterstitialAd.show();
                    }

                }
            }

        }

    }

    /**
     * Adds one unselected dot per adapter page, then selects dot 2; the adapter must therefore
     * supply at least three pages.
     */
    private void setUiPageViewController() {
        dotsCount = adapter.getCount();
        dots = new ImageView[dotsCount];

        for (int i = 0; i < dotsCount; i++) {
            dots[i] = new ImageView(this);
            dots[i].setImageDrawable(getResources().getDrawable(R.drawable.nonselecteditem_dot));

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );

            // setMargins takes pixels, so the 4-pixel spacing does not scale with density.
            params.setMargins(4, 0, 4, 0);

            dotsLayout.addView(dots[i], params);
        }

        dots[2].setImageDrawable(getResources().getDrawable(R.drawable.selecteditem_dot));
    }

    /**
     * Makes the pager screenHeight / 2.5 tall and gives it a negative page margin of half the
     * screen width so neighbouring pages overlap the current one; on 1920 x 1080 that is 768
     * pixels tall and a margin of -(270 x 2) = -540. It must run after the screen size is read.
     */
    private void initViewPager() {
        pager = (ViewPager) findViewById(R.id.viewpager);
        dotsLayout = (LinearLayout) findViewById(R.id.viewPagerCountDots);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.height = (int) (screenHeight / 2.5f);
        pager.setLayoutParams(params);

        int margin = (screenWidth / 4) * 2;
        pager.setPageMargin(-margin);

        // The adapter is given this activity, which implements its OnPageSelectListner, and is
        // registered as the pager's page-change listener.
        adapter = new CarouselPagerAdapter(this, getSupportFragmentManager(), getResources().obtainTypedArray(R.array.sticker_images));
        pager.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        pager.addOnPageChangeListener(adapter);

        // Runs before the dots exist; onPageSelect checks dots for null, so a selection reported
        // at this point is skipped.
        pager.setCurrentItem(DEFAULT_PAGE_INDICATOR);

        // Keeps three pages on each side of the current one attached.
        pager.setOffscreenPageLimit(3);

        setUiPageViewController();
    }

    /**
     * Always converts 50dp using the system display density rather than the activity's resources;
     * at density 2.0 that is 100 pixels, at 3.0 it is 150.
     */
    public static int dpToPx() {
        Resources r = Resources.getSystem();
        return (int) (50 * r.getDisplayMetrics().density);
    }

    /**
     * Fills the Facebook ad layout: the advertiser name as title, the body text, and a
     * call-to-action button that is hidden but keeps its space when the ad has none. Only the
     * icon, media and button are registered as clickable, and the component tags mark each view's
     * role for the ad library; the media listener only logs.
     */
    public static void inflateAd(NativeAd nativeAd, View adView, final Context mContext) {
        AdIconView nativeAdIcon = (AdIconView) adView.findViewById(R.id.nativeAdIcon);
        TextView nativeAdTitle = (TextView) adView.findViewById(R.id.nativeAdTitle);
        TextView nativeAdBody = (TextView) adView.findViewById(R.id.nativeAdBody);
        MediaView nativeAdMedia = (MediaView) adView.findViewById(R.id.nativeAdMedia);

        nativeAdMedia.setListener(new MediaViewListener() {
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

            @Override
            public void onPause(MediaView mediaView) {
                Log.i("facebook", "MediaViewEvent: Paused");
            }

            @Override
            public void onPlay(MediaView mediaView) {
                Log.i("facebook", "MediaViewEvent: Play");
            }

            @Override
            public void onVolumeChange(MediaView mediaView, float volume) {
                Log.i("facebook", "MediaViewEvent: Volume " + volume);
            }
        });

        Button nativeAdCallToAction = (Button) adView.findViewById(R.id.nativeAdCallToAction);
        nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
        nativeAdCallToAction.setVisibility(
                nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);

        nativeAdTitle.setText(nativeAd.getAdvertiserName());
        nativeAdBody.setText(nativeAd.getAdBodyText());

        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdIcon);
        clickableViews.add(nativeAdMedia);
        clickableViews.add(nativeAdCallToAction);

        // Registered after the text is set; the list limits clicks to the icon, media and
        // call-to-action views.
        nativeAd.registerViewForInteraction(adView, nativeAdMedia, nativeAdIcon, clickableViews);
        NativeAdBase.NativeComponentTag.tagView(nativeAdIcon, NativeAdBase.NativeComponentTag.AD_ICON);
        NativeAdBase.NativeComponentTag.tagView(nativeAdTitle, NativeAdBase.NativeComponentTag.AD_TITLE);
        NativeAdBase.NativeComponentTag.tagView(nativeAdBody, NativeAdBase.NativeComponentTag.AD_BODY);
        NativeAdBase.NativeComponentTag.tagView(nativeAdCallToAction, NativeAdBase.NativeComponentTag.AD_CALL_TO_ACTION);
    }

    @Override
    public void onPageSelect(int position) {
        if (dots != null) {
            for (int i = 0; i < dotsCount; i++) {
                dots[i].setImageDrawable(getResources().getDrawable(R.drawable.nonselecteditem_dot));
            }
            Log.i("LauncherAcitivity", "position is" + position);
            dots[position].setImageDrawable(getResources().getDrawable(R.drawable.selecteditem_dot));
        }
    }

    final void actionView(String playStoreUrl) {
        if (isConnectedToInternet()) {
            try {
                Intent myIntent = new Intent(Intent.ACTION_VIEW);
                myIntent.setData(Uri.parse(playStoreUrl));
                startActivity(myIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(LaunchActivityNew1.this, "Please Check Internet Connection.." , Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens the sticker database, locks every category and closes it again; both clear-folders
     * listeners call this before the activity finishes.
     */
    final void lockAllStickerCategories() {
        DbDataSource db = new DbDataSource(appContext);
        db.openDatabase();
        db.lockAllCategory();
        db.closeDatabase();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("picker_path", cameraPickerPath);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("picker_path")) {
                cameraPickerPath = savedInstanceState.getString("picker_path");
            }
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (IsAdPaused && mInterstitialAdAtLaunch != null && mInterstitialAdAtLaunch.isLoaded()) {
            mInterstitialAdAtLaunch.show();
            IsActivityRecreated = true;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (mInterstitialAdAtLaunch != null && mInterstitialAdAtLaunch.isLoaded()) {
            IsAdPaused = true;
        }
    }

    /**
     * Opens the gallery picker at once when write storage is granted; otherwise it asks for all
     * three permissions, and onRequestPermissionsResult opens the picker after a grant because
     * IsTextOnPicchoosen is set.
     */
    public void openOnClick() {
        if (hasPermission(PERMISSIONS_STORAGE[0])) {
            imagePicker.pickImage();
        } else {
            ActivityCompat.requestPermissions(LaunchActivityNew1.this, PERMISSIONS_STORAGE, PERMISSIONS_WRITE_EXTERNAL_STORAGE_Gallery);
        }
    }

    /**
     * True from API 23, the first level above LOLLIPOP_MR1, where dangerous permissions are
     * granted at run time.
     */
    private boolean isAboveLollipop() {
        return android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1;
    }

    /**
     * Starts the template screen for result 187 with the "AD" extra; called after a permission
     * grant, while openOnClickTemplate builds the same intent inline.
     */
    private void launchTemplate() {
        Intent in = new Intent(LaunchActivityNew1.this, TemplateMainActivity.class);
        in.putExtra("AD", "facebook");
        startActivityForResult(in, 187);
    }

    public void openOnClickTemplate() {
        if (hasPermission(PERMISSIONS_STORAGE[0])) {
            Intent in = new Intent(LaunchActivityNew1.this, TemplateMainActivity.class);
            in.putExtra("AD", "facebook");
            startActivityForResult(in, 187);
        } else {
            ActivityCompat.requestPermissions(LaunchActivityNew1.this, PERMISSIONS_STORAGE, PERMISSIONS_WRITE_EXTERNAL_STORAGE_Gallery);
        }
    }

    /**
     * Below API 23 permissions are granted at install, so the check is skipped and the answer is
     * true.
     */
    private boolean hasPermission(String permission) {
        if (isAboveLollipop()) {
            return ActivityCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
        }
        return true;
    }

    /**
     * Builds a camera picker with metadata and thumbnails on, starts the capture and keeps the
     * returned path in cameraPickerPath, which survives recreation through the saved instance
     * state; onActivityResult passes request code 4222 to this picker.
     */
    private void cameraPicker() {
        cameraimagePicker = new CameraImagePicker(this);
        cameraimagePicker.setDebugglable(true);
        cameraimagePicker.setCacheLocation(200);
        cameraimagePicker.setImagePickerCallback(this);
        cameraimagePicker.shouldGenerateMetadata(true);
        cameraimagePicker.shouldGenerateThumbnails(true);
        cameraPickerPath = cameraimagePicker.pickImage();
    }


    /**
     * Makes the slot visible and starts a Facebook native ad load; on error it falls back to an
     * AdMob unified native ad through refreshAd, and on success it inflates the ad layout into the
     * slot.
     */
    private void showNativeAd() {


        admobAds = new AdmobAds(LaunchActivityNew1.this, nativeAdContainer);

        nativeAdContainer.setVisibility(View.VISIBLE);
        nativeAd = new NativeAd(this, "YOUR_FACEBOOK_NATIVE_PLACEMENT_ID");
        nativeAd.setAdListener(new NativeAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {

                Log.e("facebook", "adError:" + adError.getErrorMessage() + adError.getErrorCode() );
                refreshAd("YOUR_ADMOB_NATIVE_AD_UNIT_ID");
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Ignores a load callback that is not for the current nativeAd object, leaving the
                // slot visible but unfilled.
                if (nativeAd == null || nativeAd != ad) {
                    nativeAdContainer.setVisibility(View.VISIBLE);
                    return;
                }
                nativeAdContainer.setBackgroundResource(R.drawable.fb_native_ad_bg);
                // Drops any earlier view registration before inflateAd registers the new views.
                nativeAd.unregisterView();

                // With a non-null root, inflate attaches the layout to nativeAdContainer and
                // returns that root, so adView is the container itself and later findViewById
                // calls search the whole slot.
                adView = (LinearLayout) layoutInflater.inflate(R.layout.ad_unit_new, nativeAdContainer);

                inflateAd(nativeAd, adView, LaunchActivityNew1.this);

                LinearLayout adChoicesLayout = (LinearLayout) adView.findViewById(R.id.adChoiceNSponsorLayout);

                // The AdChoices view is created once and placed first in its layout; later loads
                // skip this step.
                if (adChoicesView == null) {
                    adChoicesView = new AdChoicesView(LaunchActivityNew1.this, nativeAd, true);
                    adChoicesLayout.addView(adChoicesView, 0);
                }


                // Returning false lets every touch continue to the ad's normal click handling; the
                // ACTION_DOWN branch takes no action.
                nativeAd.setOnTouchListener(new View.OnTouchListener() {
                    @SuppressLint("ClickableViewAccessibility")
                    @Override
                    public boolean onTouch(View view, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {

                        }
                        return false;
                    }
                });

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

    /**
     * Binds a unified native ad into ad_unified: the media area is a third of the display height,
     * 640 pixels on a 1920-pixel screen, and the video media view is used when the ad has video,
     * otherwise the image view with its first image. The close button is hidden, the icon is
     * hidden when missing, and setNativeAd comes last, after every asset view is set.
     */
    public void populateUnifiedNativeAdView(UnifiedNativeAd nativeAd,
                                            UnifiedNativeAdView adView) {
        final VideoController vc = nativeAd.getVideoController();
        vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });

        ViewGroup.LayoutParams layoutParams;

        int height = appContext.getResources().getDisplayMetrics().heightPixels;

        com.google.android.gms.ads.formats.MediaView mediaView = (com.google.android.gms.ads.formats.MediaView) adView.findViewById(R.id.popup_appinstall_image);
        layoutParams = mediaView.getLayoutParams();
        layoutParams.height = (int) (height / 3f);

        ImageView contentView = (ImageView) adView.findViewById(R.id.popup_content_image);
        ViewGroup.LayoutParams params = contentView.getLayoutParams();
        // The image view takes the same height, so both variants fill the same space.
        params.height = layoutParams.height;

        if (vc.hasVideoContent()) {
            mediaView.setLayoutParams(layoutParams);
            adView.setMediaView(mediaView);
            contentView.setVisibility(View.GONE);
        } else {
            contentView.setLayoutParams(params);
            adView.setImageView(contentView);
            mediaView.setVisibility(View.GONE);

            List<com.google.android.gms.ads.formats.NativeAd.Image> images = nativeAd.getImages();
            // An ad with no images leaves the image view empty.
            if (images.size() > 0) {
                contentView.setImageDrawable(images.get(0).getDrawable());
            }
        }


        adView.setHeadlineView(adView.findViewById(R.id.popup_appinstall_headline));
        adView.setBodyView(adView.findViewById(R.id.popup_appinstall_body));
        adView.setCallToActionView(adView.findViewById(R.id.popup_appinstall_call_to_action));
        adView.setIconView(adView.findViewById(R.id.popup_appinstall_app_icon));

        adView.findViewById(R.id.close_ad_popup).setVisibility(View.INVISIBLE);

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());

        com.google.android.gms.ads.formats.NativeAd.Image icon = nativeAd.getIcon();

        if (icon == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(icon.getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        // Binds the populated view to this native ad.
        adView.setNativeAd(nativeAd);
    }

    /**
     * Loads an AdMob unified native ad for unitId; on success the inflated view is appended after
     * any children already in nativeAdContainer. Each failure calls refreshAd again with the same
     * unit id at once, so loading repeats until an ad arrives.
     */
    public void refreshAd(final String unitId) {

        AdLoader.Builder builder = new AdLoader.Builder(appContext, unitId);
        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                // Inflated without a parent, so the returned view is the UnifiedNativeAdView
                // itself and is attached by addView below.
                UnifiedNativeAdView adView = (UnifiedNativeAdView) LayoutInflater.from(appContext).inflate(R.layout.ad_unified, null);
                populateUnifiedNativeAdView(unifiedNativeAd, adView);
                nativeAdContainer.setVisibility(View.VISIBLE);
                nativeAdContainer.addView(adView);
            }
        });

        // Video ads start muted.
        VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();
        NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();

        builder.withNativeAdOptions(adOptions);
        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.d("AdTest", "Admob failed");
                refreshAd(unitId);
            }
        }).build();
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Preloads one dialog native ad of either kind: an app-install result sets isAppInstallAd true
     * and fills adviewNative_dialog, a content result sets it false and fills
     * adviewNativeContent_dialog, and either sets isDialogAdLoaded. A failed load only clears
     * isDialogAdLoaded.
     */
    private void refreshAd_dialog() {
        AdLoader.Builder builder = new AdLoader.Builder(getApplicationContext(), "YOUR_ADMOB_DIALOG_NATIVE_AD_UNIT_ID");

        builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
            @Override
            public void onAppInstallAdLoaded(NativeAppInstallAd appInstallAd) {
                isDialogAdLoaded = true;
                isAppInstallAd = true;
                adviewNative_dialog = appInstallAd;
            }

        });

        builder.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
            @Override
            public void onContentAdLoaded(NativeContentAd nativeContentAd) {
                isDialogAdLoaded = true;
                isAppInstallAd = false;
                adviewNativeContent_dialog = nativeContentAd;
            }
        });

        VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();
        NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();
        builder.withNativeAdOptions(adOptions);

        AdLoader adLoader = builder.withAdListener(new AdListener() {

            @Override
            public void onAdFailedToLoad(int errorCode) {
                isDialogAdLoaded = false;
            }
        }).build();
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Binds an app-install ad into the dialog layout with the media view screenHeight / 3.5 tall,
     * 548 pixels on a 1920-pixel screen after the cast. The call-to-action is made visible, and
     * setNativeAd is called after every asset view is set.
     */
    private void populateAppInstallAdView_dialog(NativeAppInstallAd ad, NativeAppInstallAdView view) {
        ad.getVideoController().setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });
        view.setHeadlineView(view.findViewById(R.id.popup_appinstall_headline_dialog));

        com.google.android.gms.ads.formats.MediaView mediaView = (com.google.android.gms.ads.formats.MediaView) view.findViewById(R.id.popup_appinstall_image_dialog);
        ViewGroup.LayoutParams layoutParams = mediaView.getLayoutParams();

        layoutParams.height = (int) (screenHeight / 3.5f);
        mediaView.setLayoutParams(layoutParams);
        view.setMediaView(mediaView);
        view.setBodyView(view.findViewById(R.id.popup_appinstall_body_dialog));
        view.setCallToActionView(view.findViewById(R.id.popup_appinstall_call_to_action_dialog));
        view.setIconView(view.findViewById(R.id.popup_appinstall_app_icon_dialog));

        ((TextView) view.getHeadlineView()).setText(ad.getHeadline());
        ((TextView) view.getBodyView()).setText(ad.getBody());
        view.getCallToActionView().setVisibility(View.VISIBLE);
        ((Button) view.getCallToActionView()).setText(ad.getCallToAction());
        ((ImageView) view.getIconView()).setImageDrawable(ad.getIcon().getDrawable());

        view.setNativeAd(ad);

    }

    /**
     * Binds a content ad into the dialog layout: the image gets new RelativeLayout parameters
     * screenHeight / 3.5 tall, so its parent is expected to be a RelativeLayout. The logo is
     * hidden when the ad has none, the first image is shown when there is one, and setNativeAd is
     * called last.
     */
    private void showNativeContentAd_dialog(NativeContentAd nativeContentAd, NativeContentAdView adView) {


        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        params.height = (int) (screenHeight / 3.5f);
        View contentImage = adView.findViewById(R.id.contentAdsImage_dialog);
        contentImage.setLayoutParams(params);

        adView.setHeadlineView(adView.findViewById(R.id.contentAdsTitle_dialog));
        adView.setBodyView(adView.findViewById(R.id.contentAdsBody_dialog));
        adView.setImageView(adView.findViewById(R.id.contentAdsImage_dialog));
        adView.setCallToActionView(adView.findViewById(R.id.contentAction_dialog));
        adView.setLogoView(adView.findViewById(R.id.contentAdsLogo_dialog));


        ((TextView) adView.getHeadlineView()).setText(nativeContentAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeContentAd.getBody());
        adView.getCallToActionView().setVisibility(View.VISIBLE);
        ((Button) adView.getCallToActionView()).setText(nativeContentAd.getCallToAction());
        ((TextView) adView.getCallToActionView()).setText(nativeContentAd.getCallToAction());

        com.google.android.gms.ads.formats.NativeAd.Image logoImage = nativeContentAd.getLogo();

        if (logoImage == null) {
            adView.getLogoView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getLogoView()).setImageDrawable(logoImage.getDrawable());
            adView.getLogoView().setVisibility(View.VISIBLE);
        }

        if (nativeContentAd.getImages().size() > 0) {
            ((ImageView) adView.getImageView()).setImageDrawable(nativeContentAd.getImages().get(0).getDrawable());
        }

        adView.setNativeAd(nativeContentAd);
    }


}
