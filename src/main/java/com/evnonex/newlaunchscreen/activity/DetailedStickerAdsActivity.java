/*
 * Shows one sticker category's banner and sticker grid, and lets the user pick a gallery photo to
 * open in the editor with that category. onCreate reads the category id, banner URI and expected
 * sticker count from the launching intent, opens the database and reads the lock type. The
 * stickers come from the database or from the API. Grid taps and the apply button both go through
 * checkLockStatusAndShowAd, which either blocks, shows a promotion, starts DownloadStickerActivity
 * or opens the picker. The picker result goes through onActivityResult, onImagesChosen and
 * verifyImagePath before openEditor starts EditorActivity and finishes this screen.
 */
package com.evnonex.newlaunchscreen.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.kbeanie.multipicker.api.ImagePicker;
import com.kbeanie.multipicker.api.callbacks.ImagePickerCallback;
import com.kbeanie.multipicker.api.entity.ChosenImage;
import com.evnonex.bgeraser.R;
import com.evnonex.global.stickers.adapter.StickerAdapter;
import com.evnonex.global.stickers.api.ApiClient;
import com.evnonex.global.stickers.api.ApiInterface;
import com.evnonex.global.stickers.app_util.AppUtils;
import com.evnonex.global.stickers.db.DbDataSource;
import com.evnonex.global.stickers.model.Ads_Model;
import com.evnonex.global.stickers.model.StickerItem;
import com.evnonex.global.stickers.model.StickerMain;
import com.evnonex.global.stickers.syncdb.StoreStickersService;
import com.evnonex.newlaunchscreen.utils.AdvertiseUtils;
import com.evnonex.photoeditorformen.activities.EditorActivity;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DetailedStickerAdsActivity extends Activity implements ImagePickerCallback
{
    /**
     * openGalary checks only index 0 for the grant but requests both entries, so the write
     * permission must stay first.
     */
    private static String[] PERMISSIONS_STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    private static final int PERMISSIONS_EXTERNAL_STORAGE = 100;

    private ImageView imgViewBanner;
    private GridView gridView;
    private Context mContext;
    private TextView tvHint;
    private DbDataSource dataSource;
    private InterstitialAd interstitialAd;
    private AdRequest adRequest;
    private ProgressDialog progressDialog;
    private ImagePicker imagePicker;
    private AlertDialog alertDialog;
    private static final String TAG = "InAppBilling";
    private static final int DOWNLOAD_STICKER_REQUEST_CODE = 145;
    /**
     * Read from the database in onCreate; when the stored value is 11 it is replaced by the intent
     * extra, defaulting to 1.
     */
    private int lockType;
    /**
     * Overwritten in onCreate from the intent, which also falls back to 5; it is the key for every
     * lock check, unlock and promotion record.
     */
    private int currentCatId=5;
    private Button btnStickerApply;
    private String mAdUnitId;
    private ApiInterface apiInterface;
    private Call<StickerMain> callMainSticker;
    /**
     * Every grid cell runs the same lock gate, whatever its position, so no per-sticker choice is
     * made here.
     */
    private AdapterView.OnItemClickListener adapterListner = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            checkLockStatusAndShowAd();
        }

    };
    private View.OnClickListener btnApplyListner = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            checkLockStatusAndShowAd();
        }
    };

    /**
     * Unlocked categories open the picker: lockType 0 always does, and 1, 2 and 3 do once the
     * database reports the category unlocked. While locked, 2 just returns and 1 starts the
     * download screen, whose OK result unlocks it in onActivityResult. For 3 it returns only if
     * showPromotionalAlert showed a dialog, so with every promoted app installed the picker still
     * opens. Any other lock type never reaches the picker.
     */
    private void checkLockStatusAndShowAd()
    {
        if (lockType != 0)
        {
            if (lockType == 2)
            {
                if (!dataSource.isCategoryLockStatusUnlocked(currentCatId))
                {
                    return;
                }
            } else if (lockType == 3)
            {
                //check for lock and show promotion
                if (!dataSource.isCategoryLockStatusUnlocked(currentCatId)) {
                    if(showPromotionalAlert())
                     return;
                }
            } else if (lockType == 1)
            {
                if (!dataSource.isCategoryLockStatusUnlocked(currentCatId))
                {
                    startActivityForResult(new Intent(this, DownloadStickerActivity.class), DOWNLOAD_STICKER_REQUEST_CODE);
                    return;
                }
            } else
            {
                return;
            }
        }
        openGalary();
    }

    /**
     * progressDialog is only created by showDialog, so a picker callback without it throws here;
     * the empty catch absorbs that.
     */
    private void dismissDialog(){
        try {
            progressDialog.dismiss();
        } catch (Exception ignored) {

        }
    }

    private void dispalyInterstitialAd()
    {
        // Showing is skipped when no ad has finished loading; the ad is not queued for later.
        if (interstitialAd != null && interstitialAd.isLoaded())
        {
            interstitialAd.show();
        }
    }

    private boolean hasPermission(String permission)
    {
        // Runtime permissions start above API 22, so at or below it every permission counts as
        // granted.
        return Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1 || ActivityCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
    }

    private void initUi()
    {
        imgViewBanner = (ImageView) findViewById(R.id.bannerImageView);
        gridView = (GridView) findViewById(R.id.gridView);
        gridView.setOnItemClickListener(adapterListner);
        tvHint = (TextView) findViewById(R.id.tvStickerHint);
        btnStickerApply = (Button) findViewById(R.id.sticker_apply_btn);
    }

    /**
     * Metadata and thumbnails are turned off so only the original path is needed in
     * onImagesChosen.
     */
    private void initializeImageChooser() {
        imagePicker = new ImagePicker(this);
        imagePicker.shouldGenerateMetadata(false);
        imagePicker.shouldGenerateThumbnails(false);
        imagePicker.setImagePickerCallback(this);
    }

    private boolean isAboveLollipop()
    {
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1;
    }

    /**
     * Compares the number after the last underscore: "a_5" against "a_7" gives true, equal or
     * lower gives false. Any id that fails to parse counts as changed.
     */
    private boolean isAdsChanged(String oldAdsId, String newAdsId)
    {
        try
        {
            int oldAdsDateToken = Integer.parseInt(oldAdsId.substring(oldAdsId.lastIndexOf("_") + 1));
            int newAdsDateToken = Integer.parseInt(newAdsId.substring(newAdsId.lastIndexOf("_") + 1));
            if (newAdsDateToken > oldAdsDateToken)
            {
                return true;
            }
        } catch (Exception e)
        {
            return true;
        }
        return false;
    }

    private boolean isCategoryChanged(String oldCategory, String newCategory) {
        try {
            // The count runs from index 2 to the next underscore: "ab12_x" yields 12.
            int oldCatCount = Integer.parseInt(oldCategory.substring(2, oldCategory.indexOf("_", 2)));
            int newCatCount = Integer.parseInt(newCategory.substring(2, newCategory.indexOf("_", 2)));
            if (oldCatCount < newCatCount) {
                return true;
            }
        } catch (Exception e) {
            // A null or unparsable name counts as a change, so it is treated like a higher count.
            return true;
        }
        return false;
    }

    private void loadInterstiatialAd() {
        interstitialAd = new InterstitialAd(mContext);
        // The listener is set before loadAd so a close always triggers the reload in
        // requestNewInerstitialAd.
        interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // Reuses the AdRequest built below, so one interstitial is loaded after each
                // close.
                requestNewInerstitialAd();
            }
        });
        adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }

    private boolean isClicked = false;

    private void openGalary()
    {
        // Debounce: the flag is cleared a second later, so a second tap within 1000 ms is ignored,
        // even a tap that led to a permission request.
        if(isClicked)return;
        isClicked = true;
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                isClicked = false;
            }
        }, 1000);
        if (isAboveLollipop() && !hasPermission(PERMISSIONS_STORAGE[0]))
        {
            // The pick resumes in onRequestPermissionsResult once the first permission is granted.
            ActivityCompat.requestPermissions(this, PERMISSIONS_STORAGE, PERMISSIONS_EXTERNAL_STORAGE);
        } else
        {
            imagePicker.pickImage();
        }
    }

    private void requestNewInerstitialAd() {
        if (interstitialAd != null) {
            interstitialAd.loadAd(adRequest);
        }
    }

    private void showAccessDialog() {
        // The dialog is built once and reused, and the isShowing check keeps repeated calls from
        // stacking it.
        if (alertDialog == null) {
            AlertDialog.Builder builder;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                builder = new AlertDialog.Builder(DetailedStickerAdsActivity.this, R.style.MyDialogTheme);
            } else {
                builder = new AlertDialog.Builder(DetailedStickerAdsActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
            }
            builder.setMessage("Download stickers to use.")
                    .setPositiveButton("Proceed", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(DetailedStickerAdsActivity.this,DownloadStickerActivity.class);
                            startActivityForResult(intent,DOWNLOAD_STICKER_REQUEST_CODE);
                        }
                    })
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_alert);
            alertDialog = builder.create();
        }
        if (!alertDialog.isShowing()) {
            alertDialog.show();
        }
    }

    private void showBannerAndStickers(int catId, String bannerUri, int catCount) {
        showBannerImage(bannerUri);
        //check if Category is updated or not
        StickerItem[] cachedStickers = dataSource.getImagesByCatId(catId, DbDataSource.STICKER_IMAGE_TYPE);
        // Fetches from the API when the cache is null or empty, or when online and the cached
        // count differs from catCount. Example: 10 cached and catCount 12 fetches when online, but
        // shows the 10 cached ones offline. A matching count always uses the cache.
        if ((AppUtils.isNetworkAvailable(this) && cachedStickers != null && cachedStickers.length != catCount)
                || cachedStickers == null || cachedStickers!=null && cachedStickers.length<=0) {
            callMainSticker = apiInterface.getStickerMain(catId);
            callMainSticker.enqueue(callbackStickers);
        } else {
            StickerAdapter adapter = new StickerAdapter(cachedStickers,DetailedStickerAdsActivity.this);
            tvHint.setVisibility(View.GONE);
            gridView.setVisibility(View.VISIBLE);
            gridView.setAdapter(adapter);
            // The progress dialog is only dismissed if one is showing; none is created on this
            // path from onCreate.
            if(progressDialog!=null && progressDialog.isShowing())
                progressDialog.dismiss();
        }
    }

    /**
     * One shared callback for the sticker call; both paths swap which of the grid and the hint
     * text is visible.
     */
    private Callback<StickerMain> callbackStickers = new Callback<StickerMain>() {
        @Override
        public void onResponse(Call<StickerMain> call, Response<StickerMain> response) {
            if(response!=null && response.body()!=null) {
                StickerMain stickerMain = response.body();
                StickerAdapter adapter = new StickerAdapter(stickerMain.getItems(), DetailedStickerAdsActivity.this);
                gridView.setVisibility(View.VISIBLE);
                tvHint.setVisibility(View.GONE);
                gridView.setAdapter(adapter);
                // The fetched StickerMain is handed to StoreStickersService in the intent extra;
                // the grid is filled straight from the response.
                Intent intent = new Intent(DetailedStickerAdsActivity.this, StoreStickersService.class);
                intent.putExtra("sticker_main", stickerMain);
                startService(intent);
                if(progressDialog!=null && progressDialog.isShowing())
                    progressDialog.dismiss();
            } else {
                // An error status has no body: shown as a failed request.
                onFailure(call, null);
            }
        }

        @Override
        public void onFailure(Call<StickerMain> call, Throwable t) {
            // INVISIBLE keeps the grid's layout space while the hint explains that nothing loaded.
            gridView.setVisibility(View.INVISIBLE);
            tvHint.setVisibility(View.VISIBLE);
            if(progressDialog!=null && progressDialog.isShowing())
                progressDialog.dismiss();
        }
    };

    private void showBannerImage(String url) {
        try {
            byte[] bytes=null ;
            // Bytes stored in the database under the URL are used first; Picasso loads the URL
            // only when none are found.
            bytes = dataSource.getImageByUrl(url);
            if (bytes != null) {
                Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                imgViewBanner.setImageBitmap(bitmap);
            } else {
                Picasso.with(this).load(url)
                        .placeholder(R.drawable.place_holder)
                        .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                        .error(R.drawable.error).into(imgViewBanner);
            }
        } catch (OutOfMemoryError om) {

        }
    }
    private void showDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("Downloading file");
        progressDialog.setMessage("please wait.");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setIndeterminate(false);
        // Not cancelable, so it stays until dismissDialog or onActivityResult's picker flow ends.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * Returns true only when it showed a dialog: the ads are walked in database order and the
     * first whose package is not installed is shown, then the loop breaks. An empty list, or one
     * whose packages are all installed, returns false.
     */
    private boolean showPromotionalAlert() {
        ArrayList<Ads_Model> list = dataSource.getAdsInAscendingOrder();
        boolean result = false;
        if(list!=null && list.size()>0){
            for (int i=0;i<list.size();i++){
              boolean isInstalled = AppUtils.isPackageInstalled(list.get(i).getPackage_id(), getPackageManager());
                if(!isInstalled){
                    final Ads_Model ads_model = list.get(i);
                    final Dialog dialog_ads = new Dialog(this);
                    dialog_ads.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog_ads.setContentView(R.layout.global_promotion_ad);
                    TextView textView = (TextView) dialog_ads.findViewById(R.id.adsTitle);
                    textView.setText(ads_model.getName());
                    TextView tvDesc = (TextView) dialog_ads.findViewById(R.id.adsDesc);
                    tvDesc.setText(ads_model.getDescription());

                    ImageView imgViewIcon = (ImageView) dialog_ads.findViewById(R.id.adsIcon);
                    ImageView imgViewBanner = (ImageView) dialog_ads.findViewById(R.id.adsBanner);
                    Picasso.with(this).load(ads_model.getIcon_url()).placeholder(R.drawable.place_holder)
                            .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).into(imgViewIcon);
                    Picasso.with(this).load(ads_model.getBanner_url()).placeholder(R.drawable.place_holder)
                            .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).into(imgViewBanner);
                    Button btnInstall = (Button) dialog_ads.findViewById(R.id.adsInstall);
                    btnInstall.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String package_id = ads_model.getPackage_id();
                            // The package and category are recorded before leaving for the store.
                            AppUtils.storePromotionalAppPackageAndCatID(DetailedStickerAdsActivity.this,package_id,currentCatId);
                            try{
                                // The market scheme is tried first; if starting it throws, the web
                                // store URL is opened instead. The finally block dismisses the
                                // dialog either way.
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + package_id)));
                            }catch (Exception e){
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + package_id)));
                            }finally {
                                dialog_ads.dismiss();
                            }
                        }
                    });
                    dialog_ads.show();
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Decodes bounds only, so no pixel memory is used. An IOException leaves both fields at their
     * default 0, so the method returns false.
     */
    private boolean verifyImageHeightAndWidth(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (FileInputStream stream = new FileInputStream(path)) {
            BitmapFactory.decodeStream(stream, null, options);
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (options.outWidth == 0 || options.outHeight == 0) {
            return false;
        }
        return true;
    }

    private void verifyImagePath(final String path) {
        if (path != null) {
            if (verifyImageHeightAndWidth(path)) {
                // Both outcomes are posted with runOnUiThread, so this works on whichever thread
                // the picker calls back on.
                runOnUiThread(new Runnable()
                {
                    public void run()
                    {
                        openEditor(path);
                    }
                });
            } else {
                runOnUiThread(new Runnable()
                {
                    public void run() {
                        Toast.makeText(getApplicationContext(), "Image format not supported..", Toast.LENGTH_SHORT).show();
                    }
                });
            }

        } else
        {
            runOnUiThread(new Runnable() {
                public void run()
                {
                    Toast.makeText(DetailedStickerAdsActivity.this, "Image format not supported..", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
    /**
     * Passes the edit options, the picked path and currentCatId to EditorActivity. finish()
     * removes this screen, so Back from the editor does not come here.
     */
    public void openEditor(String imagePath) {
        String[] editOptions = new String[]{"ADJUST", "FILTERS", "TEXT", "STICKERS", "CROP", "ROTATE", "FOCUS"};
        Intent intent = new Intent(DetailedStickerAdsActivity.this, EditorActivity.class);
        intent.putExtra("editOptions", editOptions);
        intent.putExtra("image_path", imagePath);
        intent.putExtra("sticker_category", currentCatId);
        startActivity(intent);
        finish();
    }

    /**
     * The match is case-sensitive: ".gif" and ".GIF" are rejected, but ".Gif" is not.
     */
    public boolean dontaccept(String img) {
        if (img.endsWith(".GIF") || img.endsWith(".gif")) {
            return true;
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // 3111 is handled as the picker's result.
        if (requestCode == DOWNLOAD_STICKER_REQUEST_CODE && resultCode == RESULT_OK)
        {
            // An OK result from the download screen unlocks the category; onResume, which runs
            // after this, then changes the button label.
            dataSource.unLockCategory(currentCatId, "");
        } else if (requestCode == 3111 && resultCode == RESULT_OK)
        {
            // The dialog is shown before submit and closed by onImagesChosen or onError.
            showDialog();
            if (imagePicker == null)
            {
                // Rebuilt when the picker was lost; unlike initializeImageChooser, the metadata
                // and thumbnail flags are not set on this instance.
                imagePicker = new ImagePicker(this);
                imagePicker.setImagePickerCallback(this);
            }
            imagePicker.submit(data);
        }
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        // Runs after super, so the interstitial is shown while the activity is already finishing.
        dispalyInterstitialAd();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // requestWindowFeature must come before setContentView, or the window rejects it.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.detailed_sticker_ads_activity);
        // mContext must be set before loadInterstiatialAd, which builds the ad with it.
        mContext = this;
        initUi();
        initializeImageChooser();
        loadInterstiatialAd();
        apiInterface = ApiClient.getClient().create(ApiInterface.class);
        // The database must be open before getCategoryLockType, showBannerAndStickers and the lock
        // checks use it.
        dataSource = new DbDataSource(this);
        dataSource.openDatabase();
        currentCatId = getIntent().getIntExtra(AdvertiseUtils.KEY_STICKER_CAT_ID, 5);
        String bannerUri = getIntent().getStringExtra(AdvertiseUtils.KEY_STICKER_BANNER_URI);
        int stickerCount = getIntent().getIntExtra(AdvertiseUtils.KEY_STICKER_COUNT,0);
        lockType = dataSource.getCategoryLockType(currentCatId);
        if (lockType == 11)
        {
            // The intent supplies the lock type only when the database reports 11, with 1 as the
            // default.
            lockType = getIntent().getIntExtra(AdvertiseUtils.KEY_STICKER_CATEGORY_LOCK_TYPE, 1);
        }
        // Set after initUi so the button exists; grid taps were wired in initUi.
        btnStickerApply.setOnClickListener(btnApplyListner);
        showBannerAndStickers(currentCatId, bannerUri, stickerCount);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (dataSource != null) {
            // The database opened in onCreate is closed once the activity is destroyed.
            dataSource.closeDatabase();
        }
    }

    @Override
    public void onError(String s) {
        // A picker error only closes the progress dialog; no message is shown.
        dismissDialog();
    }

    @Override
    public void onImagesChosen(List<ChosenImage> list) {
        try{
            // Only the first chosen image is used; an empty list throws, and the catch reports it
            // as unsupported.
            String previewImage = list.get(0).getOriginalPath();
            dismissDialog();
            verifyImagePath(previewImage);
        }catch (Exception e){
            dismissDialog();
            Toast.makeText(this,"image format not supported",Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
    {
        switch (requestCode)
        {
            case PERMISSIONS_EXTERNAL_STORAGE:
                // Only the first result is checked, which matches the write permission requested
                // first.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    imagePicker.pickImage();
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rechecked on every resume so the label follows an unlock made while the download screen
        // was open.
        if (!dataSource.isCategoryLockStatusUnlocked(currentCatId)) {
            btnStickerApply.setText("Free");
        }else{
            btnStickerApply.setText("Apply");
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }
    @Override
    protected void onStop() {
        super.onStop();
    }
}
