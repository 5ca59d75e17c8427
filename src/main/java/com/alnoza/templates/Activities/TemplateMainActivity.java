/*
 * Shows template categories as tabs in a ViewPager, built from a master JSON that lists the
 * categories and from one JSON per category that lists its templates. onCreate first checks
 * connectivity, and when offline it only swaps the tabs for a no-internet layout. Online, it sets
 * up an interstitial that is shown on each activity result and reloaded after each close. It then
 * either rebuilds the tabs from the Gson copies cached in default SharedPreferences, when they
 * were saved less than a day ago and are non-empty, or starts DownloadMasterJsonFileFromServer.
 * That task fetches the master JSON, and fetchJsonData then parses it, downloads every category on
 * the same background thread and caches both models, after which onPostExecute builds the adapter.
 * The screen height stored in onCreate sizes the native ad views, which refreshAdMobAdvanceAd
 * fills into mAdView, and download or parse failures end in a toast and finish().
 */
package com.alnoza.templates.Activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alnoza.templates.Adapters.ViewPagerAdapter;
import com.alnoza.templates.POJO_classes.CategoryModel;
import com.alnoza.templates.POJO_classes.MasterJsonModel;
import com.alnoza.templates.R;
import com.alnoza.templates.Utils_Classes.AppUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class TemplateMainActivity extends AppCompatActivity {
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private ViewPagerAdapter adapter;
    /**
     * Static and public, so it keeps the last value any instance set. onCreate sets it only on the
     * online path, and until then it holds the int default 0.
     */
    public static int mWatermarkDrawable;
    /**
     * Filled either from the cached JSON in onCreate or afresh in fetchJsonData, then handed to
     * the adapter as the serializable "CATEGORY" extra. Index i lines up with category i of
     * masterJsonModel.
     */
    private ArrayList<CategoryModel> mCategoryModels = new ArrayList<>();
    private Context context;
    /**
     * Set from the display metrics in onCreate. height / 3.5 sizes the ad media and image views;
     * for example, a 1920 px screen gives (int) 548.57 = 548 px.
     */
    private static int width, height;
    private NativeAd nativeAd;
    private NativeAppInstallAd adviewNative_dialog;
    private NativeContentAd adviewNativeContent_dialog;
    /**
     * adloaded tells whether the last native ad request succeeded, and isNativeInstall_dialog
     * tells which of the two native formats arrived last (true for app install, false for
     * content).
     */
    private boolean isNativeInstall_dialog, adloaded = false;
    private LinearLayout nativeAdContainer;
    /**
     * Holds three keys: "time" (the millis of the last download attempt), "MasterJsonModelObject"
     * and "ArrayListCategoryModelObject" (Gson strings written by fetchJsonData and read back in
     * onCreate).
     */
    private SharedPreferences mSharedPreferences;
    /**
     * Prefix joined to every category codefile and to every template preview and metafile path, so
     * those JSON values are stored as full URLs.
     */
    public String mBaseUrl = null;
    private MasterJsonModel masterJsonModel;
    private RelativeLayout mNoInternet;
    public static int CALLING_MASKINGSAMPLE = 101;
    /**
     * Created only on the online path of onCreate, so it stays null after an offline start;
     * onActivityResult guards for that.
     */
    private InterstitialAd mInterstitialAd;
    private FrameLayout mAdView;

    /**
     * this method will initialize all views.
     */
    void initViews() {
        // Needs setContentView to have run first, because findViewById searches the inflated
        // template_activity_main layout.
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        mNoInternet = (RelativeLayout) findViewById(R.id.rl_nointernet);
    }

    /**
     * this method will check whether the internet is connected or not.
     */
    public boolean isConnectedToInternet() {
        // Stays false when there is no active network, when it is not yet connected, or when the
        // service lookup throws.
        boolean isConnected = false;
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager)
                    getSystemService(Context.CONNECTIVITY_SERVICE);
            // getActiveNetworkInfo returns null when no default network exists; isConnected() also
            // rules out a network that is only connecting.
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            isConnected = networkInfo != null && networkInfo.isConnected();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isConnected;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // An interstitial is shown on every return from a started activity, whatever the
            // request code. The null check covers an offline start, and isLoaded() keeps show()
            // from being called before a load has finished.
            if (mInterstitialAd != null && mInterstitialAd.isLoaded())
                mInterstitialAd.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since window features cannot be requested after content
        // has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.template_activity_main);
        context = TemplateMainActivity.this;
        initViews();
        DisplayMetrics metrics = new DisplayMetrics();
        // Pixel size of the default display, stored in the static width and height fields for
        // sizing the ad views later.
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        height = metrics.heightPixels;
        width = metrics.widthPixels;
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // The place_holder drawable shows while an image loads and when its URI is empty, and the
        // error drawable shows when loading fails. Results are cached both in memory and on disk.
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.place_holder)
                .showImageForEmptyUri(R.drawable.place_holder)
                .showImageOnFail(R.drawable.error).cacheInMemory(true)
                .cacheOnDisk(true).bitmapConfig(Bitmap.Config.ARGB_8888).build();
        // The memory cache is an LRU of 2 * 1024 * 1024 = 2,097,152 bytes. The disk cache is
        // limited to 50 MiB and 100 files.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this).memoryCache(new LruMemoryCache(2 * 1024 * 1024))
                .memoryCacheSize(2 * 1024 * 1024).memoryCacheSizePercentage(13)
                .diskCacheSize(50 * 1024 * 1024).diskCacheFileCount(100).defaultDisplayImageOptions(defaultOptions)
                .build();
        // ImageLoader is a process-wide singleton, so this configuration serves every image load
        // that uses getInstance().
        ImageLoader.getInstance().init(config);
        if (isConnectedToInternet()) {
            mWatermarkDrawable = R.mipmap.watermark;
            // The listener reloads after each close, so a fresh ad is ready for the next
            // onActivityResult.
            mInterstitialAd = new InterstitialAd(this);
            mInterstitialAd.setAdUnitId(AppUtils.FULL_SCREEN_AD_ID);
            requestNewInterstitial();
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    requestNewInterstitial();
                }
            });
            // cached data is reused for one day before downloading again
            if (System.currentTimeMillis() - mSharedPreferences.getLong("time", 0) < DateUtils.DAY_IN_MILLIS) {
                try {
                    // Gson returns null for a null string. If no cache was ever written,
                    // masterJsonModel is null and the getBaseUrl call below throws, which sends
                    // control to the catch and so to a fresh download.
                    Gson gson = new Gson();
                    masterJsonModel = gson.fromJson(
                            mSharedPreferences.getString("MasterJsonModelObject", null),
                            MasterJsonModel.class);
                    mBaseUrl = masterJsonModel.getBaseUrl();
                    mCategoryModels = gson.fromJson(
                            mSharedPreferences.getString("ArrayListCategoryModelObject", null),
                            new TypeToken<ArrayList<CategoryModel>>() {
                            }.getType());
                    // The cache is reused only when both objects parsed, the master lists at least
                    // one category and the first category has templates. If mCategoryModels is
                    // empty, get(0) throws, and the catch downloads again.
                    if ((null != masterJsonModel) && (null != mCategoryModels) &&
                            (masterJsonModel.getCategoryList().size() > 0) && (mCategoryModels.get(0).getTemplateList().size() > 0)) {
                        Bundle bundle = new Bundle();
                        // Both this path and onPostExecute build the adapter the same way, so
                        // cached and downloaded data give identical tabs.
                        bundle.putSerializable("CATEGORY", mCategoryModels);
                        adapter = new ViewPagerAdapter(masterJsonModel, bundle, getSupportFragmentManager());
                        viewPager.setAdapter(adapter);
                        tabLayout.setupWithViewPager(viewPager);
                    } else {
                        // The timestamp is written before the download starts, so it marks the
                        // attempt rather than a successful save. A failed download leaves the
                        // previous cache keys untouched.
                        SharedPreferences.Editor editor = mSharedPreferences.edit();
                        editor.putLong("time", System.currentTimeMillis());
                        editor.commit();
                        // onPreExecute shows the blocking progress dialog on the UI thread before
                        // doInBackground starts.
                        new DownloadMasterJsonFileFromServer().execute(AppUtils.MASTER_JSON_URL);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    SharedPreferences.Editor editor = mSharedPreferences.edit();
                    editor.putLong("time", System.currentTimeMillis());
                    editor.commit();
                    new DownloadMasterJsonFileFromServer().execute(AppUtils.MASTER_JSON_URL);
                }
            } else {
                // Reached when the stored time is a day old or more, or was never written (default
                // 0), so a first launch always downloads.
                SharedPreferences.Editor editor = mSharedPreferences.edit();
                editor.putLong("time", System.currentTimeMillis());
                editor.commit();
                new DownloadMasterJsonFileFromServer().execute(AppUtils.MASTER_JSON_URL);
            }
        } else {
            // No download is started and no adapter is set, so the pager stays empty behind the
            // no-internet layout.
            tabLayout.setVisibility(View.GONE);
            mNoInternet.setVisibility(View.VISIBLE);
        }
    }

    /**
     * this method will display an admobs app install ad.
     *
     * @param ad   the admobs app install ad object.
     * @param view the admobs app install ad view.
     */
    private void populateAppInstallAdView(NativeAppInstallAd ad, NativeAppInstallAdView view) {
        VideoController vc = ad.getVideoController();
        // The callback only calls the superclass method, so the end of a video triggers nothing
        // here.
        vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });
        // Every asset view is registered with the ad view and filled before setNativeAd is called
        // last.
        view.setHeadlineView(view.findViewById(R.id.popup_appinstall_headline));
        MediaView mediaView = (MediaView) view
                .findViewById(R.id.popup_app_install_media);
        ViewGroup.LayoutParams layoutParams = mediaView.getLayoutParams();
        // The media view gets the same height rule as the content ad image; for example, a 1280 px
        // screen gives (int) 365.71 = 365 px.
        layoutParams.height = (int) (height / 3.5f);
        mediaView.setLayoutParams(layoutParams);
        view.setMediaView(mediaView);
        view.setBodyView(view.findViewById(R.id.popup_appinstall_body));
        view.setCallToActionView(view
                .findViewById(R.id.popup_appinstall_call_to_action));
        view.setIconView(view.findViewById(R.id.popup_appinstall_app_icon));
        ((TextView) view.getHeadlineView()).setText(ad.getHeadline());
        ((TextView) view.getBodyView()).setText(ad.getBody());
        view.getCallToActionView().setVisibility(View.VISIBLE);
        ((Button) view.getCallToActionView()).setText(ad.getCallToAction());
        ((ImageView) view.getIconView())
                .setImageDrawable(ad.getIcon().getDrawable());
        view.setNativeAd(ad);
    }

    /**
     * this method will show admobs ad.
     */
    private void refreshAdMobAdvanceAd() {
        // One loader accepts both native formats. Each listener clears mAdView before adding its
        // view, so only the newest ad is ever shown.
        AdLoader.Builder builder = new AdLoader.Builder(getApplicationContext(), AppUtils.AD_UNIT_ID);
        builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {

            @Override
            public void onAppInstallAdLoaded(NativeAppInstallAd ad) {
                NativeAppInstallAdView adView = (NativeAppInstallAdView) getLayoutInflater()
                        .inflate(R.layout.template_ad_app_install_popup, null);
                nativeAdContainer.setVisibility(View.VISIBLE);
                populateAppInstallAdView(ad, adView);
                mAdView.removeAllViews();
                mAdView.addView(adView);
                // These fields record the loaded ad and its format, so the last ad object remains
                // reachable after display.
                adloaded = true;
                isNativeInstall_dialog = true;
                adviewNative_dialog = ad;
            }
        });
        builder.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {

            @Override
            public void onContentAdLoaded(NativeContentAd ad) {
                NativeContentAdView adView = (NativeContentAdView) getLayoutInflater()
                        .inflate(R.layout.template_ad_app_native_content_ads, null);
                nativeAdContainer.setVisibility(View.VISIBLE);
                showNativeContentAd(ad, adView);
                mAdView.removeAllViews();
                mAdView.addView(adView);
                adloaded = true;
                isNativeInstall_dialog = false;
                adviewNativeContent_dialog = ad;
            }
        });
        // Video assets in either native format start muted.
        VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();
        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setVideoOptions(videoOptions).build();
        builder.withNativeAdOptions(adOptions);
        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                // A failure only clears the flag. Any ad view added earlier stays in mAdView.
                adloaded = false;
            }
        }).build();
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    /**
     * this method will request a new interstitial.
     */
    private void requestNewInterstitial() {
        // The request marks the given string as a test device and otherwise uses default
        // targeting.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID").build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * this method will show admobs content ad view.
     *
     * @param ad   admobs ad unified content .
     * @param view admobs ad unified content  view.
     */
    private void showNativeContentAd(NativeContentAd ad, NativeContentAdView view) {
        // Mirrors populateAppInstallAdView: views are registered, their heights are set from the
        // screen height, text is filled in, and setNativeAd comes last.
        view.setHeadlineView(view.findViewById(R.id.contentAdsTitle));
        view.setBodyView(view.findViewById(R.id.contentAdsBody));
        ImageView imageView = (ImageView) view.findViewById(R.id.contentAdsImage);
        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        layoutParams.height = (int) (height / 3.5f);
        imageView.setLayoutParams(layoutParams);
        view.setImageView(imageView);
        view.setCallToActionView(view.findViewById(R.id.contentAction));
        view.setLogoView(view.findViewById(R.id.contentAdsLogo));
        ((TextView) view.getHeadlineView()).setText(ad.getHeadline());
        ((TextView) view.getBodyView()).setText(ad.getBody());
        view.getCallToActionView().setVisibility(View.VISIBLE);
        ((Button) view.getCallToActionView()).setText(ad.getCallToAction());
        ((TextView) view.getCallToActionView())
                .setText(ad.getCallToAction());
        // A content ad may come without a logo, in which case the logo view is hidden. Any
        // exception while setting it is logged, and the rest of the ad still populates.
        NativeAd.Image logoImage = ad.getLogo();
        try {
            if (logoImage == null) {
                view.getLogoView().setVisibility(View.GONE);
            } else {
                ((ImageView) view.getLogoView())
                        .setImageDrawable(logoImage.getDrawable());
                view.getLogoView().setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Only the first image is used. With no images, the image view keeps whatever the layout
        // gave it.
        if (ad.getImages().size() > 0)
            ((ImageView) view.getImageView()).setImageDrawable(ad.getImages()
                    .get(0).getDrawable());
        view.setNativeAd(ad);
    }

    @Override
    protected void onDestroy() {
        // Nothing cancels a running download task, so onPostExecute checks isDestroyed itself
        // before touching the dialog.
        super.onDestroy();
    }

    /**
     * this method will parse the master json and fetch each category's data from server.
     *
     * @param masterJsonString the json string.
     */
    private void fetchJsonData(String masterJsonString) {
        // Runs on the AsyncTask background thread, called from doInBackground. Any missing key or
        // failed request jumps to the catch at the end.
        try {
            // The master JSON must have "version", "baseurl", "category_count" and a "categories"
            // array whose entries carry "Cat_Name" and "codefile". getString and getInt throw
            // JSONException when a key is absent.
            JSONObject jsonObject = new JSONObject(masterJsonString);
            masterJsonModel = new MasterJsonModel();
            masterJsonModel.setVersion(jsonObject.getString("version"));
            masterJsonModel.setBaseUrl(jsonObject.getString("baseurl"));
            mBaseUrl = masterJsonModel.getBaseUrl();
            masterJsonModel.setCategoryCount(jsonObject.getInt("category_count"));
            List<MasterJsonModel.Category> categories = new ArrayList<>();
            for (int i = 0; i < jsonObject.getJSONArray("categories").length(); i++) {
                MasterJsonModel.Category category = new MasterJsonModel.Category();
                category.setCategoryName(jsonObject.getJSONArray("categories").getJSONObject(i).getString("Cat_Name"));
                // Category URL is plain string concatenation; base "B/" and codefile "c.json" give
                // "B/c.json", so the base URL must carry its own trailing separator.
                category.setCategoryUrl(mBaseUrl + jsonObject.getJSONArray("categories").getJSONObject(i).getString("codefile"));
                categories.add(category);
            }
            masterJsonModel.setCategoryArray(categories);
            List<MasterJsonModel.Category> categoryList = masterJsonModel.getCategoryList();
            // The list is filled afresh, replacing any stale list read from the cache in onCreate.
            mCategoryModels = new ArrayList<>();
            // Each category is fetched in turn on the calling background thread. A
            // MalformedURLException or IOException (including a read timeout) or a JSONException
            // from a category's content escapes to the outer catch, which abandons the whole
            // fetch, so the tabs never get another category's templates.
            for (int i = 0; i < categoryList.size(); i++) {
                JSONObject json;
                HttpURLConnection con = null;
                try {
                    // The policy applies only to the calling thread and is set again for each
                    // category.
                    StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                    StrictMode.setThreadPolicy(policy);
                    URL url = new URL(categoryList.get(i).getCategoryUrl());
                    con = (HttpURLConnection) url.openConnection();
                    con.setRequestMethod("GET");
                    // Connect and read each wait at most 10 s. A timeout here abandons the whole
                    // fetch like any other IOException.
                    con.setConnectTimeout(10000);
                    con.setReadTimeout(10000);
                    con.connect();
                    InputStream in = con.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                    StringBuffer sb = new StringBuffer();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        // Lines are rejoined with "\n", so the body keeps its line breaks and
                        // always gains a trailing newline, which JSONObject ignores.
                        sb.append(line).append("\n");
                    }
                    reader.close();
                    final String res = sb.toString();
                    json = new JSONObject(res);
                    CategoryModel categoryModel = new CategoryModel();
                    // Each category JSON needs "categoryname", "count" and a "templates" array
                    // whose items have "preview", "metafile" and an int "lock". Preview and
                    // metafile are prefixed with mBaseUrl in the same way as the category URL.
                    categoryModel.setCatName(json.getString("categoryname"));
                    categoryModel.setCatCount(json.getInt("count"));
                    List<CategoryModel.Templates> templateList = new ArrayList<>();
                    for (int j = 0; j < json.getJSONArray("templates").length(); j++) {
                        CategoryModel.Templates templates = new CategoryModel.Templates();
                        templates.setTemplatePreview(mBaseUrl + json.getJSONArray("templates").getJSONObject(j).getString("preview"));
                        templates.setTemplateMetafile(mBaseUrl + json.getJSONArray("templates").getJSONObject(j).getString("metafile"));
                        templates.setTemplateLock(json.getJSONArray("templates").getJSONObject(j).getInt("lock"));
                        templateList.add(templates);
                    }
                    categoryModel.setTemplateArray(templateList);
                    // Models are appended in categoryList's order, so an index here matches it.
                    mCategoryModels.add(categoryModel);
                } finally {
                    // Runs whether the category succeeded or threw, so the connection is released
                    // before an exception moves on to the outer catch.
                    if (con != null) con.disconnect();
                }
            }
            // The cache is written only after every category has downloaded. The reuse check in
            // onCreate inspects only the first category's templates.
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            // The two Gson strings use the same keys that onCreate reads back. commit() writes
            // synchronously, which blocks only this background thread.
            Gson gson = new Gson();
            String json = gson.toJson(masterJsonModel);
            editor.putString("MasterJsonModelObject", json);
            json = gson.toJson(mCategoryModels);
            editor.putString("ArrayListCategoryModelObject", json);
            editor.commit();
        } catch (Exception e) {
            // The toast is posted to the UI thread because this code runs in the background. The
            // progress dialog is left for onPostExecute to dismiss.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, "Problem while fetching Masterjson data.", Toast.LENGTH_SHORT).show();
                }
            });
            e.printStackTrace();
            finish();
        }
    }

    /**
     * this class will download master json using async task.
     */
    class DownloadMasterJsonFileFromServer extends AsyncTask<String, Void, String> {

        /**
         * Created in onPreExecute and dismissed either by an error runnable below or in
         * onPostExecute.
         */
        MaterialDialog progressDialog;

        @Override
        protected void onPreExecute() {
            // Neither back nor an outside touch closes the dialog, so it stays up until the task
            // finishes.
            progressDialog = new MaterialDialog.Builder(context)
                    .backgroundColor(ContextCompat.getColor(context, R.color.white))
                    .title(R.string.fetching)
                    .titleColor(ContextCompat.getColor(context, R.color.textColorSecondary))
                    .content(R.string.please_wait)
                    .contentColor(ContextCompat.getColor(context, R.color.textColorSecondary))
                    .canceledOnTouchOutside(false)
                    .cancelable(false)
                    .show();
        }

        @Override
        protected String doInBackground(String... urls) {
            try {
                // Only the first URL passed to execute() is read.
                URL masterJsonUrl = new URL(urls[0]);
                HttpURLConnection connection = (HttpURLConnection) masterJsonUrl.openConnection();
                connection.setRequestMethod("GET");
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                connection.connect();
                InputStream in = connection.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                StringBuffer sb = new StringBuffer();
                String line;
                while ((line = reader.readLine()) != null) {
                    sb.append(line).append("\n");
                }
                reader.close();
                connection.disconnect();
                final String res = sb.toString();
                if (null != res) {
                    // fetchJsonData catches its own exceptions, so a failure while downloading the
                    // categories never reaches the catches below.
                    fetchJsonData(res);
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context, "Problem occurred while connecting to server, please try again.", Toast.LENGTH_SHORT).show();
                            if (isFinishing())
                                return;
                            progressDialog.dismiss();
                        }
                    });
                    finish();
                }
            } catch (SocketTimeoutException e) {
                // Listed before the IOException catch because SocketTimeoutException is a subclass
                // of it, and this order gives timeouts their own message.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, "Connection time out, please try again.", Toast.LENGTH_SHORT).show();
                        // Skips the dismiss once finish() has taken effect; onPostExecute still
                        // runs afterwards and tries again unless the activity is destroyed.
                        if (isFinishing())
                            return;
                        progressDialog.dismiss();
                    }
                });
                finish();
                e.printStackTrace();
            } catch (IOException e) {
                // Covers every other IOException, including a MalformedURLException from a bad URL
                // and failures while connecting or reading.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, "Problem occurred while saving master json, please try again.", Toast.LENGTH_SHORT).show();
                        if (isFinishing())
                            return;
                        progressDialog.dismiss();
                    }
                });
                finish();
                e.printStackTrace();
            } catch (Exception e) {
                // Catches runtime failures that are not IOExceptions; the user sees the same
                // toast-and-finish result as for the other errors.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, "Problem occurred while connecting to server, please try again.", Toast.LENGTH_SHORT).show();
                        if (isFinishing())
                            return;
                        progressDialog.dismiss();
                    }
                });
                finish();
                e.printStackTrace();
            }
            // The result is always null, and onPostExecute never reads it; the parsed data reaches
            // it through the activity fields.
            return null;
        }

        /**
         * This runs after doInBackground even when it already called finish(), so masterJsonModel
         * may be null or partly filled here. The catch keeps an adapter failure from crashing, and
         * the dialog is dismissed unless the activity is already destroyed.
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // The adapter is built from the fields fetchJsonData set, even if that call failed
                // partway.
                Bundle bundle = new Bundle();
                bundle.putSerializable("CATEGORY", mCategoryModels);
                adapter = new ViewPagerAdapter(masterJsonModel, bundle, getSupportFragmentManager());
                viewPager.setAdapter(adapter);
                tabLayout.setupWithViewPager(viewPager);
                // Checked after the pager is updated, so on a destroyed activity only the dialog
                // dismissal is skipped.
                if (isDestroyed()) {
                    return;
                }
                progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
                if (isDestroyed()) {
                    return;
                }
                progressDialog.dismiss();
                // If the activity is already finishing because of an earlier error, this skips the
                // second toast and finish().
                if (isFinishing()) {
                    return;
                }
                Toast.makeText(context, "Problem occurred while connecting to server, please try again.", Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }
}
