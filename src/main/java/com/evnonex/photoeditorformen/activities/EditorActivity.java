/*
 * Runs the photo editing screen, which takes an image path from the launching intent, scales the
 * image, saves a working copy and shows it under a sticker layer. resultPath and resultUri always
 * point at the current edited image; loadBitmap sets them first, and crop/rotate results and tool
 * fragments (through onEffectApplied) replace them later. Text and sticker activities return their
 * results in onActivityResult, and these are added to the StickerView over the picture. Sharing
 * renders the picture and its stickers together in SaveTask, writes the result to storage and
 * opens the share screen. Interstitial ads are shown after edits, cancels and on exit.
 */
package com.evnonex.photoeditorformen.activities;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.Layout;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.evnonex.global.stickers.ui.MainStickerActivity;
import com.evnonex.global.stickers.ui.MainStickerFragment;
import com.evnonex.global.stickers.ui.TextActivity;
import com.evnonex.newlaunchscreen.activity.FileHandlerActivity;
import com.evnonex.photoeditorformen.R;
import com.evnonex.photoeditorformen.fragments.AdjustFragment;
import com.evnonex.photoeditorformen.fragments.BlemishFragment;
import com.evnonex.photoeditorformen.fragments.BlurFragment;
import com.evnonex.photoeditorformen.fragments.CropFragment;
import com.evnonex.photoeditorformen.fragments.HairColorFragment;
import com.evnonex.photoeditorformen.fragments.LiveFiltersFragment;
import com.evnonex.photoeditorformen.fragments.MuscleFragment;
import com.evnonex.photoeditorformen.fragments.SkinColorFragment;
import com.evnonex.photoeditorformen.fragments.SlimFragment;
import com.evnonex.photoeditorformen.fragments.SmoothFragment;
import com.evnonex.photoeditorformen.util.AppUtils;
import com.evnonex.photoeditorformen.util.URotate;
import com.photo.sharekit.Photoshare;
import com.xiaopo.flying.sticker.BitmapStickerIcon;
import com.xiaopo.flying.sticker.Sticker;
import com.xiaopo.flying.sticker.StickerView;
import com.xiaopo.flying.sticker.TextSticker;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Serves as the single callback target for every tool fragment, which reports back through
 * onEffectApplied or onEffectCancel. It is also the target for the sticker picker fragment, which
 * reports through onStickerSelected.
 */
public class EditorActivity extends FileHandlerActivity implements View.OnClickListener, MainStickerFragment.StickerSelectedListner,
        AdjustFragment.EffectsClickListner,BlurFragment.EffectsClickListner,CropFragment.EffectsClickListner
,LiveFiltersFragment.EffectsClickListner
,BlemishFragment.EffectsClickListner,HairColorFragment.EffectsClickListner,SkinColorFragment.EffectsClickListner
,SmoothFragment.EffectsClickListner,MuscleFragment.EffectsClickListner,SlimFragment.EffectsClickListner
        {
    private InterstitialAd interstitialAd;
    private InterstitialAd interstitialShareAd;
    private AdRequest adRequest;
    private AdRequest adRequestShare;
    /**
     * Debounce flag shared by the Text and Stickers entries. After either one is tapped, both
     * ignore taps for one second, so a double tap cannot launch the same activity twice.
     */
    private boolean isClicked;
    /**
     * Path of the current image; each tool fragment and the rotate screen start from this file.
     * resultUri must always be updated together with it.
     */
    private String resultPath;
    private Uri resultUri;
    private static String ADD_UNIT_ID = "YOUR_ADMOB_AD_UNIT_ID";
    private static String APP_ID = "YOUR_ADMOB_APP_ID";
    /**
     * These ad unit IDs stay null until onCreate copies them from AppUtils, so loadInterstiatialAd
     * and the sticker launches must run after that copy.
     */
    private String FULLSCREEN_AD_ID = null;
    private String SHARE_NATIVE_AD_ID = null;
    private String STICKER_FULL_SCREEN_WITHOUT_VIDEO = null;
    private String STICKER_FULL_SCREEN_WITH_VIDEO = null;
    TextView adjustText;
    TextView filtersText;
    TextView textText;
    TextView stickersText;
    TextView focusText;
    TextView cropText;
    TextView rotateText;
    ImageView editImageView;
    FrameLayout editFragmentLayout;
    RelativeLayout stickerContainer;
    FloatingActionButton shareButton;
    FrameLayout textStickerLayout;
    private FloatingActionButton stickerDone, stickerCancel;
    /**
     * Done and Cancel share this listener, so both behave alike. They hide the sticker picker,
     * turn off the sticker controls and attach the activity as click listener for the tool entries
     * and the share button.
     */
    private View.OnClickListener floatingListner = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            stickerView.enableAll(false);
            stickerView.invalidate();
            findViewById(R.id.sticker_fragment_holder).setVisibility(View.GONE);
            stickerCancel.setVisibility(View.GONE);
            stickerDone.setVisibility(View.GONE);
            setonClickListners();

        }
    };
    /**
     * Raw AsyncTask, so the overrides take and return Object and cast to the real types.
     * onPreExecute grabs the render on the UI thread, doInBackground writes it to storage, and
     * onPostExecute releases the render and opens the share screen.
     */
    private class SaveTask extends AsyncTask
    {
        /**
         * Bitmap taken from the container's drawing cache in onPreExecute. It stays usable only
         * until destroyDrawingCache runs in handleSavedImage, which happens after the save has
         * finished.
         */
        private Bitmap capture;

        // Saves the capture of the sticker container to storage
        protected String saveImageInBackground(Void... params) {
            // The drawing cache holds the container as drawn, picture and stickers together. It is
            // built on the UI thread in onPreExecute and destroyed after the save, so the next
            // share captures a fresh render.
            return saveImageToSdcard(EditorActivity.this, AppUtils.APP_NAME, 100, capture);
        }

        // Opens the share screen for the saved image
        protected void handleSavedImage(String path) {
            super.onPostExecute(path);
            stickerContainer.destroyDrawingCache();
            hideLoading();
            shareButton.setEnabled(true);
            // A null path means the save returned nothing. Then the share screen does not open,
            // but the loading indicator has already been dismissed and the share button is enabled
            // again.
            if (path != null) {
                File file = new File(path);
                if (file.exists()) {
                    Uri uri = Uri.fromFile(file);
                    Intent intent = new Intent(EditorActivity.this, Photoshare.class);
                    intent.setData(uri);
                    intent.putExtra("NativeAdId", SHARE_NATIVE_AD_ID);
                    // onActivityResult has no branch for this request code, so a return from the
                    // share screen only makes the share button visible again.
                    startActivityForResult(intent, PHOTOSHARE_REQUEST_CODE);
                }
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // execute is called with new Void[0], which the raw varargs passes through unchanged
            // as the params array, so this cast holds.
            return saveImageInBackground((Void[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            handleSavedImage((String) result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoading();
            // Sticker borders and handles are turned off before the capture, so they do not appear
            // in the saved image.
            stickerView.enableAll(false);
            stickerView.invalidate();
            shareButton.setEnabled(false);
            // The drawing cache must be enabled before getDrawingCache, which builds the bitmap
            // here on the UI thread.
            stickerContainer.setDrawingCacheEnabled(true);
            capture = stickerContainer.getDrawingCache();
        }
    }
        private int count ;
    private final int STICKER_REQUEST_CODE=11;
    private final int PHOTOSHARE_REQUEST_CODE=12;

    /**
     * The tool shown last. swapToFragmentView sets it, and its enum name is the key used to search
     * the fragment back stack.
     */
    private FragmentsList currentFragment = FragmentsList.ADJUST;


    /**
     * Created in onCreate. showLoading and hideLoading both assume it exists, so SaveTask must not
     * run before that point.
     */
    private KProgressHUD progressHUD;
    private StickerView stickerView;
    public static int h1;
    public static int w1;

    /**
     * Adds output settings on top of the builder returned by basisConfig: lossless PNG at quality
     * 100, visible bottom controls and free-style cropping.
     */
    private URotate advancedConfig(@NonNull URotate uRotate) {
        URotate.Options options = new URotate.Options();
        options.setCompressionFormat(Bitmap.CompressFormat.PNG);
        options.setCompressionQuality(100);
        options.setHideBottomControls(false);
        options.setFreeStyleCropEnabled(true);
        return uRotate.withOptions(options);
    }

    /**
     * Gives the rotate screen a fixed 1:1 aspect ratio.
     */
    private URotate basisConfig(@NonNull URotate uRotate) { return uRotate.withAspectRatio(1, 1); }

    /**
     * Copies src to dst through a 1 KB buffer. dst is created or overwritten. The nested finally
     * blocks close the output even if a write fails, and close the input even if opening the
     * output fails. The loop stops when read returns -1 at end of file.
     */
    public static void copy(File src, File dst) throws IOException {
        InputStream in = new FileInputStream(src);
        try {
            OutputStream out = new FileOutputStream(dst);
            try {
                // Transfer bytes from in to out
                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    /**
     * Shows the ad only if one has finished loading; otherwise it does nothing and the action that
     * called it continues.
     */
    private void dispalyInterstitialAd() {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    private void dispalyShareInterstitialAd() {
        if (interstitialShareAd != null && interstitialShareAd.isLoaded()) {
            interstitialShareAd.show();
        }
    }

    /**
     * Builds a text sticker from the extras returned by TextActivity. A missing typeface extra
     * falls back to Typeface.DEFAULT. A colour of 0, which is also what getInt returns when the
     * extra is missing, becomes black. The sticker has a transparent drawable and centred text,
     * with a maximum text size of 98, and resizeText fits the text to it.
     */
    private void getText(Intent intent) {
        if (intent != null) {
            String text = intent.getExtras().getString("text");
            Typeface typeface = null;
            if (intent.getExtras().getString("typeface") == null) {
                typeface = Typeface.DEFAULT;
            } else {
                typeface = Typeface.createFromAsset(getAssets(), intent.getExtras().getString("typeface"));

            }
            int size = intent.getExtras().getInt("textsize");
            int textColor = intent.getExtras().getInt("textcolor");
            if (textColor == 0) {
                textColor = Color.BLACK;
            }
            TextSticker textSticker = new TextSticker(this);
            textSticker.setDrawable(ContextCompat.getDrawable(this, R.drawable.sticker_transparent_background));
            textSticker.setText(text);
            textSticker.setMaxTextSize(98);
            textSticker.setTextColor(textColor);
            textSticker.setTypeface(typeface);
            textSticker.setTextAlign(Layout.Alignment.ALIGN_CENTER);
            textSticker.resizeText();
            stickerView.addSticker(textSticker);
        }
    }

    /**
     * The share button was hidden when the tool opened, so it is shown again. The error from the
     * rotate screen is toasted; if there is none, a generic message is shown.
     */
    private void handleCropError(@NonNull Intent intent) {
        shareButton.setVisibility(View.VISIBLE);
        final Throwable cropError = URotate.getError(intent);
        if (cropError != null) {
            Toast.makeText(this, cropError.getMessage(), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(this, R.string.toast_unexpected_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The output URI is the file URI that startRotation gave the rotate screen, so getPath yields
     * a file path. That path becomes the new current image.
     */
    private void handleCropResult(@NonNull Intent intent) {
        shareButton.setVisibility(View.VISIBLE);
        Uri uri = URotate.getOutput(intent);
        Log.d("effected uri path : ", "" + uri);
        if (uri != null) {
            resultUri = uri;
            resultPath = uri.getPath();
            setResultBitmap(resultPath);
        } else {
            Toast.makeText(EditorActivity.this, R.string.roatateFail, Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * Shows only the entries the caller listed in the "editOptions" extra. Names are matched
     * case-insensitively against AppUtils.EDIT_OPTIONS by index: 0 adjust, 1 filters, 2 text, 3
     * stickers, 4 crop, 5 rotate, 6 focus. Unknown names are ignored, duplicates do no harm, and a
     * missing extra leaves everything hidden.
     */
    private void handleEditOptions(Intent intent) {
        String[] options = intent.getStringArrayExtra("editOptions");
        if (options != null)
            for (String option : options) {
                if (option.equalsIgnoreCase(AppUtils.EDIT_OPTIONS[0])) {
                    adjustText.setVisibility(View.VISIBLE);
                } else if (option.equalsIgnoreCase(AppUtils.EDIT_OPTIONS[1])) {
                    filtersText.setVisibility(View.VISIBLE);
                } else if (option.equalsIgnoreCase(AppUtils.EDIT_OPTIONS[2])) {
                    textText.setVisibility(View.VISIBLE);
                } else if (option.equalsIgnoreCase(AppUtils.EDIT_OPTIONS[3])) {
                    stickersText.setVisibility(View.VISIBLE);
                } else if (option.equalsIgnoreCase(AppUtils.EDIT_OPTIONS[4])) {
                    cropText.setVisibility(View.VISIBLE);
                } else if (option.equalsIgnoreCase(AppUtils.EDIT_OPTIONS[5])) {
                    rotateText.setVisibility(View.VISIBLE);
                } else if (option.equalsIgnoreCase(AppUtils.EDIT_OPTIONS[6])) {
                    focusText.setVisibility(View.VISIBLE);
                }


            }
    }

    /**
     * onCreate must call this before handleEditOptions, so that only the listed entries end up
     * visible. The six body tool entries are not touched here.
     */
    private void hideEditOptions() {
        adjustText.setVisibility(View.GONE);
        filtersText.setVisibility(View.GONE);
        textText.setVisibility(View.GONE);
        stickersText.setVisibility(View.GONE);
        cropText.setVisibility(View.GONE);
        rotateText.setVisibility(View.GONE);
        focusText.setVisibility(View.GONE);
    }

    private void hideLoading() { progressHUD.dismiss(); }

    /**
     * Sets up the sticker layer: stickers can be moved (it is not locked) and are constrained.
     * Tapping a sticker turns its controls on. Share, a tap on the container and the Done/Cancel
     * buttons turn them off again.
     */
    private void initStickerView() {
        // Transparent, so the picture under the sticker layer shows through.
        this.stickerView.setBackgroundColor(Color.TRANSPARENT);
        this.stickerView.setLocked(false);
        this.stickerView.controlBorders(true, true);
        this.stickerView.setConstrained(true);
        this.stickerView.setOnStickerOperationListener(new StickerView.OnStickerOperationListener() {


            @Override
            public void onStickerAdded(@NonNull Sticker sticker) {

            }

            @Override
            public void onStickerClicked(@NonNull Sticker sticker) {
                stickerView.enableAll(true);
                stickerView.invalidate();
            }

            @Override
            public void onStickerDeleted(@NonNull Sticker sticker) {

            }

            @Override
            public void onStickerDragFinished(@NonNull Sticker sticker) {

            }

            @Override
            public void onStickerZoomFinished(@NonNull Sticker sticker) {

            }

            @Override
            public void onStickerFlipped(@NonNull Sticker sticker) {

            }

            @Override
            public void onStickerDoubleTapped(@NonNull Sticker sticker) {

            }
        });
    }

    /**
     * Confirms leaving the screen. The action decides the cleanup. "editor_backpress" deletes the
     * chooser, crop and temp folders and shows an ad. "focusTemplate" deletes nothing and shows no
     * ad. Any other action deletes only the temp folder and shows an ad. A failed delete is
     * logged, and the screen still finishes.
     */
    private void launchExitDialog(final String action) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogTheme);
        final AlertDialog alertDialog = builder.create();
        builder.setTitle("Confirm");
        builder.setMessage("Do you really want to leave this page?");
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (action) {
                    case "editor_backpress":
                        try {
                            deleteFolder(new File(AppUtils.BICHOOSER_PATH));
                            deleteFolder(new File(AppUtils.CROP_FOLDER));
                            deleteFolder(new File(AppUtils.TEMP_PATH));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        dispalyInterstitialAd();
                        alertDialog.dismiss();
                        finish();
                        break;
                    case "focusTemplate":
                        alertDialog.dismiss();
                        finish();
                        break;
                    default:
                        try {

                            deleteFolder(new File(AppUtils.TEMP_PATH));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        dispalyInterstitialAd();
                        alertDialog.dismiss();
                        finish();
                        break;
                }
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Request code 8 is the branch in onActivityResult that decodes the returned sticker bytes.
     */
    private void launchStickers() {
        Intent intent = new Intent(this, MainStickerActivity.class);
        intent.putExtra("stickerInterstitialadid", STICKER_FULL_SCREEN_WITHOUT_VIDEO);
        intent.putExtra("rewardStickeradid", STICKER_FULL_SCREEN_WITH_VIDEO);
        startActivityForResult(intent, 8);
    }

    /**
     * Scales the picked image to the width field divided by 1.5; for example, a width of 1080
     * gives (int)(1080 / 1.5f) = 720. The scaled image is saved to TEMP_PATH, and that copy
     * becomes the current image, so edits never touch the source file. On failure it toasts,
     * finishes and returns null.
     */
    private Bitmap loadBitmap() {
        Bitmap bitmap = null;
        try {
            bitmap = getScaledBitamp(getIntent().getStringExtra("image_path"), (int) (width / 1.5f));
            resultPath = saveBitmap(AppUtils.TEMP_PATH, bitmap);
            resultUri = Uri.fromFile(new File(resultPath));
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "Unsupported file...", Toast.LENGTH_SHORT).show();
            finish();
        }
        return bitmap;
    }

    /**
     * Sets up two interstitials with the same unit ID, each with its own request. Each one reloads
     * with its stored request when it is closed, so a fresh ad is ready for the next show.
     */
    private void loadInterstiatialAd() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(FULLSCREEN_AD_ID);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                requestNewInerstitialAd();
            }
        });
        adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
        interstitialShareAd = new InterstitialAd(this);
        interstitialShareAd.setAdUnitId(FULLSCREEN_AD_ID);
        interstitialShareAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                requestNewInerstitialShareAd();
            }
        });
        adRequestShare = new AdRequest.Builder().build();
        interstitialShareAd.loadAd(adRequestShare);
    }

    /**
     * Takes the same path as onStickerSelected, so stickers returned by MainStickerActivity and
     * stickers picked in the embedded fragment are added the same way.
     */
    @SuppressLint("WrongConstant")
    private void loadStcker(Bitmap bitmap) { stickerView.addSticker(new BitmapStickerIcon(new BitmapDrawable(getResources(), bitmap), 17)); }


    private void requestNewInerstitialAd() {
        if (interstitialAd != null) {
            interstitialAd.loadAd(adRequest);
        }
    }

    private void requestNewInerstitialShareAd() {
        if (interstitialShareAd != null) {
            interstitialShareAd.loadAd(adRequestShare);
        }
    }

    /**
     * Shows the image at the given path. If decoding yields no bitmap, or an already recycled one,
     * it falls back to letting the ImageView load the path parsed as a URI.
     */
    private void setResultBitmap(String resultPath) {
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeFile(resultPath);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (bitmap != null && !bitmap.isRecycled()) {
            editImageView.setImageBitmap(bitmap);
        } else {
            editImageView.setImageURI(Uri.parse(resultPath));
        }
    }

    /**
     * The six body tools are attached by ID in a loop. Their views must carry tags that onClick
     * can turn into FragmentsList names.
     */
    private void setonClickListners() {
        adjustText.setOnClickListener(this);
        filtersText.setOnClickListener(this);
        textText.setOnClickListener(this);
        stickersText.setOnClickListener(this);
        cropText.setOnClickListener(this);
        rotateText.setOnClickListener(this);
        focusText.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        for (int id : new int[]{R.id.text_blemish, R.id.text_haircolor, R.id.text_skincolor, R.id.text_smooth, R.id.text_muscle, R.id.text_slim})
            findViewById(id).setOnClickListener(this);

    }

    /**
     * Cannot be cancelled, so the user cannot dismiss it while SaveTask is still writing.
     */
    private void showLoading() {
        this.progressHUD.setCancellable(false);
        this.progressHUD.setLabel("Please wait...");
        this.progressHUD.setDetailsLabel("");
        this.progressHUD.show();
    }

    /**
     * Creates TEMP_PATH if needed, then opens the rotate screen on the current image. Output goes
     * to TEMP_PATH/ROTATE + ".png", so each rotation overwrites the previous output. The result
     * comes back to onActivityResult under URotate.REQUEST_CROP.
     */
    private void startRotation(Uri uri) {
        File file = new File(AppUtils.TEMP_PATH);
        if (!file.exists()) {
            file.mkdirs();
        }


        this.advancedConfig(
                this.basisConfig(URotate.of(uri, Uri.fromFile(new File(AppUtils.TEMP_PATH,AppUtils.ROTATE+".png"))))
        ).start(this);
    }


    // Converts a dp value to pixels
    private int dpToPx(EditorActivity editorActivity, int size) {
        editorActivity.getResources();
        // Uses the system display density and truncates: at density 2.75, 4 dp gives 11 px and 109
        // dp gives (int) 299.75 = 299 px.
        return (int) (size * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Must run right after setContentView and before anything else in onCreate reads these fields.
     */
    void initViews(){
        this.stickerCancel = (FloatingActionButton) findViewById(R.id.floating_sticker_frag_done);
        this.stickerDone = (FloatingActionButton) findViewById(R.id.floating_sticker_frag_close);

        stickerDone.setOnClickListener(this.floatingListner);
        this.stickerCancel.setOnClickListener(this.floatingListner);
        this.textStickerLayout = (FrameLayout) findViewById(R.id.text_sticker_layout);
        this.stickerContainer = (RelativeLayout) findViewById(R.id.stickerContainer);
        this.stickerView = (StickerView) findViewById(R.id.sticker_view);
        this.editFragmentLayout = (FrameLayout) findViewById(R.id.edit_fragment_layout);
        this.adjustText = (TextView) findViewById(R.id.text_adjust);
        this.filtersText = (TextView) findViewById(R.id.text_filters);
        this.textText = (TextView) findViewById(R.id.text_text);
        this.stickersText = (TextView) findViewById(R.id.text_stickers);
        this.focusText = (TextView) findViewById(R.id.text_focus);
        this.cropText = (TextView) findViewById(R.id.text_crop);
        this.rotateText = (TextView) findViewById(R.id.text_rotate);
        this.editImageView = (ImageView) findViewById(R.id.edit_imageview);
        this.shareButton = (FloatingActionButton) findViewById(R.id.btn_share);

    }

    @Override
    @RequiresApi(api = android.os.Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // The share button is shown again for every returned result, whatever the request code and
        // whether it succeeded or was cancelled.
        shareButton.setVisibility(View.VISIBLE);
        // Crop errors are handled for any request code that returns RESULT_ERROR.
        if (resultCode == URotate.RESULT_ERROR) {
            handleCropError(intent);
        }
        // Request 2 returns text, 8 returns a sticker image as encoded bytes, and REQUEST_CROP
        // returns the crop/rotate output, which is followed by an interstitial.
        if (resultCode == RESULT_OK) {
            if (requestCode == 2) {
                getText(intent);
            } else if (requestCode == 8) {
                if (intent != null) {
                    byte[] stickerImage = intent.getByteArrayExtra("stickerImage");
                    // The sticker screen returns the image as encoded bytes under "stickerImage",
                    // and the whole array is decoded.
                    loadStcker(BitmapFactory.decodeByteArray(stickerImage, 0, stickerImage.length));
                }
            } else if (requestCode == URotate.REQUEST_CROP) {
                handleCropResult(intent);
                dispalyInterstitialAd();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back always asks for confirmation; leaving the screen happens only through the dialog.
        launchExitDialog("editor_backpress");
    }

    /**
     * Tool entries hide the share button with INVISIBLE, so the layout does not shift while a tool
     * is open. Fragment tools end in swapToFragmentView. Share, rotate, text and stickers start a
     * task or an activity and return early. A tap on the sticker container turns off the sticker
     * controls.
     */
    @Override
    public void onClick(View view) {
        FragmentsList fragmentsList;
        int id = view.getId();
        if (id != R.id.stickerContainer) {
            switch (id) {
                case R.id.btn_share:
                    stickerView.enableAll(false);
                    shareButton.setVisibility(View.VISIBLE);
                    new SaveTask().execute(new Void[0]);
                    return;
                case R.id.text_adjust:
                    shareButton.setVisibility(View.INVISIBLE);
                    fragmentsList = FragmentsList.ADJUST;
                    break;
                case R.id.text_crop:
                    shareButton.setVisibility(View.INVISIBLE);
                    fragmentsList = FragmentsList.CROP;
                    break;
                case R.id.text_filters:
                    shareButton.setVisibility(View.INVISIBLE);
                    fragmentsList = FragmentsList.FILTERS;
                    break;
                case R.id.text_focus:
                    shareButton.setVisibility(View.INVISIBLE);
                    fragmentsList = FragmentsList.FOCUS;
                    break;
                case R.id.text_rotate:
                    shareButton.setVisibility(View.INVISIBLE);
                    startRotation(resultUri);
                    return;
                // The six tool entries carry their FragmentsList name as the view's tag.
                case R.id.text_blemish:
                case R.id.text_haircolor:
                case R.id.text_skincolor:
                case R.id.text_smooth:
                case R.id.text_muscle:
                case R.id.text_slim:
                    shareButton.setVisibility(View.INVISIBLE);
                    // The tag must exactly match an enum constant name; otherwise valueOf throws
                    // IllegalArgumentException.
                    fragmentsList = FragmentsList.valueOf((String) view.getTag());
                    break;
                case R.id.text_stickers:
                    // isClicked is shared with the Text entry, so a Text tap within one second of
                    // a Stickers tap is also ignored.
                    if (!isClicked) {
                        isClicked = true;
                        view.postDelayed(new Runnable() {
                            public void run() {
                                isClicked = false;
                            }
                        }, 1000);
                        launchStickers();
                        return;
                    }
                    return;
                case R.id.text_text:
                    if (!isClicked) {
                        isClicked = true;
                        view.postDelayed(new Runnable() {
                            public void run() {
                                isClicked = false;
                            }
                        }, 1000);
                        startActivityForResult(new Intent(this, TextActivity.class), 2);
                        return;
                    }
                    return;
                default:
                    return;
            }
            swapToFragmentView(fragmentsList);
            return;
        }
        this.stickerView.enableAll(false);
        this.stickerView.invalidate();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editor);
        initViews();
        if(getSupportActionBar()!=null){
            getSupportActionBar().hide();
        }
        // The loading indicator is built here once and reused for every share.
        this.progressHUD = KProgressHUD.create(this).
                setStyle(KProgressHUD.Style.SPIN_INDETERMINATE).
                setAnimationSpeed(2).setDimAmount(0.5f);
        initStickerView();

        // The ad IDs are copied before loadInterstiatialAd, which reads FULLSCREEN_AD_ID.
        this.SHARE_NATIVE_AD_ID = AppUtils.FACEBOOK_STICKER_AD_ID;
        this.FULLSCREEN_AD_ID = AppUtils.INTERSTITIAL_VIDEO_AD_ID;
        this.STICKER_FULL_SCREEN_WITHOUT_VIDEO =AppUtils.INTERSTITIAL_VIDEO_AD_ID;
        this.STICKER_FULL_SCREEN_WITH_VIDEO =AppUtils.REWARD_VIDEO_AD_ID;

        loadInterstiatialAd();
        // loadBitmap may already have called finish on failure; this check also covers a bitmap
        // that decoded to null or was recycled.
        Bitmap bitmap = loadBitmap();
        if (bitmap == null || bitmap.isRecycled()) {
            Toast.makeText(this, "Unsupported file...", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            editImageView.setImageBitmap(bitmap);
            if (getIntent() == null || !getIntent().hasExtra("sticker_category")) {
                this.stickerDone.setVisibility(View.GONE);
                this.stickerCancel.setVisibility(View.GONE);
                findViewById(R.id.sticker_fragment_holder).setVisibility(View.GONE);
            } else {
                // The default of 5 applies only if the extra is present but not stored as an int,
                // because hasExtra was checked above.
                int stickerCategory = getIntent().getIntExtra("sticker_category", 5);
                MainStickerFragment mainStickerFragment = new MainStickerFragment();
                Bundle args = new Bundle();
                args.putInt("sticker_category", stickerCategory);
                args.putString("ad_unit_id", STICKER_FULL_SCREEN_WITHOUT_VIDEO);
                mainStickerFragment.setArguments(args);
                // commitAllowingStateLoss lets the picker be added without throwing if the state
                // has already been saved.
                getSupportFragmentManager().beginTransaction().add(R.id.sticker_fragment_holder, mainStickerFragment, MainStickerFragment.class.getSimpleName()).commitAllowingStateLoss();
                this.stickerDone.setVisibility(View.VISIBLE);
                this.stickerCancel.setVisibility(View.VISIBLE);
            }
            // Fit the sticker layers to the area the image is drawn in
            this.editImageView.getViewTreeObserver().addOnGlobalLayoutListener(() -> {

                try {
                    // The intrinsic drawable bounds are mapped through the image matrix to their
                    // on-screen size. For example, a 720x960 drawable scaled by 1.5 gives
                    // 1080x1440, and both sticker layers take that size. This listener is never
                    // removed, so it runs on every layout pass. Failures such as a missing
                    // drawable are logged.
                    RectF rectF = new RectF();
                    rectF.right = editImageView.getDrawable().getIntrinsicWidth();
                    rectF.bottom = editImageView.getDrawable().getIntrinsicHeight();
                    editImageView.getImageMatrix().mapRect(rectF);
                    stickerView.getLayoutParams().height = (int) rectF.height();
                    stickerView.getLayoutParams().width = (int) rectF.width();
                    textStickerLayout.getLayoutParams().height = (int) rectF.height();
                    textStickerLayout.getLayoutParams().width = (int) rectF.width();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            });
        }
        // Hiding first and then showing the listed entries means an intent without "editOptions"
        // leaves the seven main entries hidden.
        hideEditOptions();
        handleEditOptions(getIntent());
        // The static w1 and h1 are set to the width and height fields minus 4 dp and 109 dp, in
        // pixels.
        w1 = width - dpToPx(this, 4);
        h1 = height - dpToPx(this, 109);
        // Makes a tap on empty container space reach onClick, which turns off the sticker
        // controls.
        this.stickerContainer.setOnClickListener(this);

    }

    @Override
    public void onEffectApplied(String effectedImagePath) {

        shareButton.setVisibility(View.VISIBLE);
        this.resultPath=effectedImagePath;
        File yourFile = new File(resultPath);
        this.resultUri = Uri.fromFile(yourFile);
        Log.d("effected uri path : ", "" + resultPath);
        setResultBitmap(resultPath);
        dispalyInterstitialAd();

    }

    @Override
    public void onEffectCancel() {
        shareButton.setVisibility(View.VISIBLE);
        editFragmentLayout.setVisibility(View.GONE);
        dispalyInterstitialAd();
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onStickerSelected(Bitmap bitmap) {
        stickerView.addSticker(new BitmapStickerIcon(new BitmapDrawable(getResources(), bitmap), 17));
    }

    @SuppressLint("ResourceType")
    public void swapToFragmentView(FragmentsList screenList) {
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        Fragment fragment = null;
        Bundle b= new Bundle();

        if (FragmentsList.ADJUST == screenList) {

            fragment = supportFragmentManager.findFragmentById(AdjustFragment.LAYOUT_ID);
            if (fragment == null) {

                AdjustFragment adjustFragment = new AdjustFragment();
                b.putString("srcPath",resultPath);
                b.putString("srcUri",resultUri.toString());
                fragment = adjustFragment;
                adjustFragment.setArguments(b);
                adjustFragment.setOnEfectClickListner(this);
            }
        } else if (FragmentsList.FILTERS == screenList) {

            fragment = supportFragmentManager.findFragmentById(LiveFiltersFragment.LAYOUT_ID);
            if (fragment == null) {
                LiveFiltersFragment filtersFragment = new LiveFiltersFragment();
                b.putString("srcPath",resultPath);
                b.putString("srcUri",resultUri.toString());
                fragment = filtersFragment;
                filtersFragment.setArguments(b);
                filtersFragment.setOnEfectClickListner(this);

            }
        } else if (FragmentsList.CROP == screenList) {


            fragment = supportFragmentManager.findFragmentById(CropFragment.LAYOUT_ID);
            if (fragment == null) {
                CropFragment cropFragment = new CropFragment();
                b.putString("srcPath",resultPath);
                b.putString("srcUri",resultUri.toString());
                b.putString("bodyType","Beard");
                fragment = cropFragment;
                cropFragment.setArguments(b);
                cropFragment.setOnEfectClickListner(this);
            }



        } else if (FragmentsList.FOCUS == screenList) {


            fragment = supportFragmentManager.findFragmentById(BlurFragment.LAYOUT_ID);
            if (fragment == null) {
                BlurFragment focusFragment = new BlurFragment();
                b.putString("srcPath",resultPath);
                b.putString("srcUri",resultUri.toString());
                fragment = focusFragment;
                focusFragment.setArguments(b);
                focusFragment.setOnEfectClickListner(this);

            }
        } else if (FragmentsList.BLEMISH == screenList) {
            BlemishFragment blemishFragment = new BlemishFragment();
            blemishFragment.setOnEfectClickListner(this);
            fragment = blemishFragment;
        } else if (FragmentsList.HAIRCOLOR == screenList) {
            HairColorFragment hairColorFragment = new HairColorFragment();
            hairColorFragment.setOnEfectClickListner(this);
            fragment = hairColorFragment;
        } else if (FragmentsList.SKINCOLOR == screenList) {
            SkinColorFragment skinColorFragment = new SkinColorFragment();
            skinColorFragment.setOnEfectClickListner(this);
            fragment = skinColorFragment;
        } else if (FragmentsList.SMOOTH == screenList) {
            SmoothFragment smoothFragment = new SmoothFragment();
            smoothFragment.setOnEfectClickListner(this);
            fragment = smoothFragment;
        } else if (FragmentsList.MUSCLE == screenList) {
            MuscleFragment muscleFragment = new MuscleFragment();
            muscleFragment.setOnEfectClickListner(this);
            fragment = muscleFragment;
        } else if (FragmentsList.SLIM == screenList) {
            SlimFragment slimFragment = new SlimFragment();
            slimFragment.setOnEfectClickListner(this);
            fragment = slimFragment;
        } else {
            throw new IllegalStateException("Unrecognized ScreenList type");
        }
        // Only the six body tool fragments arrive here without arguments; they get the current
        // path and URI here.
        if (fragment.getArguments() == null) {
            b.putString("srcPath", resultPath);
            b.putString("srcUri", resultUri.toString());
            fragment.setArguments(b);
        }
        this.currentFragment = screenList;

        FragmentManager.BackStackEntry existingEntry = null;
        // Looks for a back stack entry named after the enum constant. If one exists, it is popped
        // together with everything above it, because the pop is inclusive.
        for (int i = 0; i < supportFragmentManager.getBackStackEntryCount(); i++) {
            FragmentManager.BackStackEntry entry = supportFragmentManager.getBackStackEntryAt(i);
            if (entry.getName().equals(this.currentFragment.name())) {
                existingEntry = entry;
                break;
            }
        }
        if (existingEntry != null) {
            supportFragmentManager.popBackStack(this.currentFragment.name(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        FragmentTransaction transaction = supportFragmentManager.beginTransaction();
        // The container is shown before the replace, so the new fragment slides in where it can be
        // seen. replace removes whichever tool fragment was there before.
        editFragmentLayout.setVisibility(View.VISIBLE);
        transaction.setCustomAnimations(R.anim.slide_in_bottom, R.anim.slide_out_top);
        transaction.replace(R.id.edit_fragment_layout, fragment);
        transaction.commit();
        invalidateOptionsMenu();
    }

    /**
     * Draws one line of text into a bitmap that fits it exactly. The baseline sits at |ascent|, so
     * the glyph tops touch y = 0. With ascent -37.1 and descent 9.8, the height is (int)(37.1 +
     * 9.8 + 0.5) = 47. Empty text measures 0 wide, so no bitmap is made and null is returned.
     */
    public Bitmap textAsBitmap(String text, float textSize, int textColor, Typeface typeface) {
        Paint paint = new Paint();
        paint.setTextSize(textSize);
        paint.setColor(textColor);
        paint.setTypeface(typeface);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        float baseline = Math.abs(paint.ascent());
        Bitmap bitmap = null;
        int textWidth = (int) (paint.measureText(text) + 0.5f);
        int textHeight = (int) (baseline + paint.descent() + 0.5f);
        if (textWidth != 0) {
            bitmap = Bitmap.createBitmap(textWidth, textHeight, Bitmap.Config.ARGB_8888);
            new Canvas(bitmap).drawText(text, 0.0f, baseline, paint);
        }
        return bitmap;
    }

    /**
     * The constant names are used as view tags for the six body tools in onClick and as back stack
     * names in swapToFragmentView, so renaming a constant breaks both lookups.
     */
    public enum FragmentsList {
        ADJUST,
        FILTERS,
        TEXT,
        STICKERS,
        CROP,
        ROTATE,
        FOCUS,
        BLEMISH, HAIRCOLOR, SKINCOLOR, SMOOTH, MUSCLE, SLIM
    }

}
