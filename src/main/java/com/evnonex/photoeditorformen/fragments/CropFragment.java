/*
 * Loads the image named by the "srcUri" argument into a crop view, lets the user choose one of
 * nine aspect ratios, then crops, saves and reports the saved path to a listener before removing
 * itself. onViewCreated wires one shared click listener and starts an asynchronous load that
 * reports to mLoadCallback. Ratio taps recolor the labels and change the crop mode. The done tap
 * shows a progress dialog and starts an asynchronous crop whose callback saves the bitmap and ends
 * in setResult or removeFragment. Static helpers build a directory path and a MediaStore entry for
 * a new image file.
 */
package com.evnonex.photoeditorformen.fragments;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.isseiaoki.simplecropview.CropImageView;
import com.isseiaoki.simplecropview.callback.CropCallback;
import com.isseiaoki.simplecropview.callback.LoadCallback;
import com.isseiaoki.simplecropview.util.Logger;
import com.isseiaoki.simplecropview.util.Utils;
import com.evnonex.photoeditorformen.R;
import com.evnonex.photoeditorformen.util.AppUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public  class CropFragment extends FileFragment {
    /**
     * Layout inflated in onCreateView; it must contain every view id looked up there, or the casts
     * and listener setup fail.
     */
    public static final int LAYOUT_ID = R.layout.fragment_crop;
    /**
     * Request codes for the two ways of picking an image, 10011 and 10012; onActivityResult
     * ignores any other code.
     */
    private static final int REQUEST_PICK_IMAGE = 10011;
    private static final int REQUEST_SAF_PICK_IMAGE = REQUEST_PICK_IMAGE + 1;
    /**
     * Tag under which showProgress adds the dialog fragment, so dismissProgress can find the same
     * dialog again.
     */
    private static final String PROGRESS_DIALOG = "ProgressDialog";
    /**
     * Bundle keys written in onSaveInstanceState and read back in onViewCreated.
     */
    private static final String KEY_FRAME_RECT = "FrameRect";
    private static final String KEY_SOURCE_URI = "SourceUri";
    CropImageView cropImageView;
    TextView crop9x16Text, crop3x4Text, crop1x1Text, crop2x1Text, crop2x3Text, crop4x3Text, originalText, crop4x5Text, crop16x9Text;
    ImageView doneButton, clearButton;
    /**
     * Output format passed to createNewUri; JPEG gives a ".jpeg" file name and an "image/jpeg"
     * MIME type.
     */
    private Bitmap.CompressFormat mCompressFormat = Bitmap.CompressFormat.JPEG;
    /**
     * Starting crop frame handed to the load request; it stays null until restored from saved
     * state, and picking a new image clears it.
     */
    private RectF mFrameRect = null;
    /**
     * Image that both loading and cropping read from, so crop(mSourceUri) works on the same source
     * that was loaded.
     */
    private Uri mSourceUri = null;
    /**
     * May be null; every notification checks for null first, so the fragment still closes without
     * a listener.
     */
    private EffectsClickListner listner;
    /**
     * One listener is shared by all eleven clickable views and dispatches on the view id.
     */
    private final View.OnClickListener btnListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.img_crop_done:
                    // The done button is disabled before the asynchronous crop so repeated taps
                    // cannot start a second crop; only a successful crop callback enables it
                    // again.
                    doneButton.setEnabled(false);
                    cropImage();
                    break;
                case R.id.img_crop_clear:
                    removeFragment();
                    break;
                // Each ratio case first highlights its own label, then changes the crop frame.
                case R.id.text_crop_original:
                    activeOriginal();
                    cropImageView.setCropMode(CropImageView.CropMode.FIT_IMAGE);
                    break;
                case R.id.text_crop_1_1:
                    ativeCrop1_1();
                    cropImageView.setCropMode(CropImageView.CropMode.SQUARE);
                    break;
                case R.id.text_crop_4_5:
                    ativeCrop4_5();
                    // The 4:5, 2:1 and 2:3 ratios are set as custom width and height values
                    // through setCustomRatio rather than through a CropMode constant.
                    cropImageView.setCustomRatio(4, 5);
                    break;
                case R.id.text_crop_4_3:
                    ativeCrop4_3();
                    cropImageView.setCropMode(CropImageView.CropMode.RATIO_4_3);
                    break;
                case R.id.text_crop_2_1:
                    ativeCrop2_1();
                    cropImageView.setCustomRatio(2, 1);
                    break;
                case R.id.text_crop_2_3:
                    ativeCrop2_3();
                    cropImageView.setCustomRatio(2, 3);
                    break;
                case R.id.text_crop_16_9:
                    ativeCrop16_9();
                    cropImageView.setCropMode(CropImageView.CropMode.RATIO_16_9);
                    break;
                case R.id.text_crop_9_16:
                    ativeCrop9_16();
                    cropImageView.setCropMode(CropImageView.CropMode.RATIO_9_16);
                    break;
                case R.id.text_crop_3_4:
                    ativeCrop3_4();
                    cropImageView.setCropMode(CropImageView.CropMode.RATIO_3_4);
                    break;

            }
        }
    };


    /**
     * The load success case needs no work here; the image simply shows in the crop view.
     */
    private final LoadCallback mLoadCallback = new LoadCallback() {
        @Override public void onSuccess() {

        }

        @Override
        public void onError(Throwable e) {
            // A failed load closes the editor through the cancel path, so the listener gets
            // onEffectCancel.
            removeFragment();
            Toast.makeText(getActivity(), "unable to load crop", Toast.LENGTH_SHORT).show();
        }
    };

    private final CropCallback mCropCallback = new CropCallback() {
        @Override public void onSuccess(Bitmap cropped) {
            try {
                // The image is saved at quality 100. If the save fails or throws, the listener
                // gets onEffectCancel instead of a path and the fragment is removed, so a path is
                // reported only for a file that was written.
                String path = saveImageToSdcard(getActivity(), AppUtils.CROP, 100, cropped);
                // The progress dialog is dismissed before setResult removes this fragment, also
                // when the crop finishes while the fragment is paused.
                dismissProgress();
                // Re-enables the button disabled in the done handler; the fragment is removed on
                // both branches that follow.
                doneButton.setEnabled(true);
                if (path != null) {
                    setResult(path);
                } else {
                    removeFragment();
                }
            } catch (Exception e) {
                e.printStackTrace();
                dismissProgress();
                removeFragment();
            }
        }
        // A failed crop also dismisses the dialog first and then leaves through the cancel path.
        @Override public void onError(Throwable e) {
            dismissProgress();
            removeFragment();
        }
    };


    /**
     * Highlights only the Original label and dims the other eight; each ratio method below follows
     * the same pattern, so a new ratio label has to be added to every one of them and to
     * deSelectAll.
     */
    private void activeOriginal() {
        setCompoundDrawableColor(originalText, activeColor, activeColor);
        setCompoundDrawableColor(crop1x1Text, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(crop4x5Text, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(crop4x3Text, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(crop2x1Text, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(crop2x3Text, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(crop16x9Text, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(crop9x16Text, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(crop3x4Text, textDeactiveColor, drawableDeactiveColor);
    }


    private void ativeCrop16_9() {
        setCompoundDrawableColor(originalText, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(crop1x1Text, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(crop4x5Text, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(crop4x3Text, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(crop2x1Text, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(crop2x3Text, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(crop16x9Text, activeColor, activeColor);
        setCompoundDrawableColor(crop9x16Text, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(crop3x4Text, textDeactiveColor, drawableDeactiveColor);
    }

    private void ativeCrop1_1() {
        setCompoundDrawableColor(originalText, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(crop1x1Text, activeColor, activeColor);
        setCompoundDrawableColor(crop4x5Text, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(crop4x3Text, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(crop2x1Text, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(crop2x3Text, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(crop16x9Text, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(crop9x16Text, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(crop3x4Text, textDeactiveColor, drawableDeactiveColor);
    }

    private void ativeCrop2_1() {
        setCompoundDrawableColor(originalText, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(crop1x1Text, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(crop4x5Text, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(crop4x3Text, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(crop2x1Text, activeColor, activeColor);
        setCompoundDrawableColor(crop2x3Text, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(crop16x9Text, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(crop9x16Text, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(crop3x4Text, textDeactiveColor, drawableDeactiveColor);
    }


    private void ativeCrop2_3() {
        setCompoundDrawableColor(originalText, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(crop1x1Text, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(crop4x5Text, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(crop4x3Text, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(crop2x1Text, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(crop2x3Text, activeColor, activeColor);
        setCompoundDrawableColor(crop16x9Text, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(crop9x16Text, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(crop3x4Text, textDeactiveColor, drawableDeactiveColor);
    }

    private void ativeCrop4_3() {
        setCompoundDrawableColor(originalText, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(crop1x1Text, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(crop4x5Text, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(crop4x3Text, activeColor, activeColor);
        setCompoundDrawableColor(crop2x1Text, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(crop2x3Text, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(crop16x9Text, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(crop9x16Text, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(crop3x4Text, textDeactiveColor, drawableDeactiveColor);
    }

    private void ativeCrop4_5() {
        setCompoundDrawableColor(originalText, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(crop1x1Text, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(crop4x5Text, activeColor, activeColor);
        setCompoundDrawableColor(crop4x3Text, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(crop2x1Text, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(crop2x3Text, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(crop16x9Text, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(crop9x16Text, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(crop3x4Text, textDeactiveColor, drawableDeactiveColor);
    }

    private void ativeCrop9_16() {
        setCompoundDrawableColor(originalText, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(crop1x1Text, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(crop4x5Text, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(crop4x3Text, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(crop2x1Text, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(crop2x3Text, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(crop16x9Text, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(crop9x16Text, activeColor, activeColor);
        setCompoundDrawableColor(crop3x4Text, textDeactiveColor, drawableDeactiveColor);
    }


    private void ativeCrop3_4() {
        setCompoundDrawableColor(originalText, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(crop1x1Text, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(crop4x5Text, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(crop4x3Text, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(crop2x1Text, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(crop2x3Text, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(crop16x9Text, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(crop9x16Text, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(crop3x4Text, activeColor, activeColor);
    }

    /**
     * Inserts a MediaStore row describing a new image file and returns its content Uri, or
     * whatever insert returns if the row is not created. The title uses the pattern year, month,
     * day, underscore, hour, minute, second. The same format string is used as the file extension
     * and as the MIME subtype, so JPEG gives "scv" + title + ".jpeg" and "image/jpeg".
     */
    public static Uri createNewUri(Context context, Bitmap.CompressFormat format) {
        long currentTimeMillis = System.currentTimeMillis();
        Date today = new Date(currentTimeMillis);
        String title = new SimpleDateFormat("yyyyMMdd_HHmmss").format(today);
        String dirPath = getDirPath();
        String fileName = "scv" + title + "." + getMimeType(format);
        String path = dirPath + "/" + fileName;
        File file = new File(path);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, title);
        values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/" + getMimeType(format));
        values.put(MediaStore.Images.ImageColumns.DATA, path);
        // MediaStore date columns are in seconds; for example, 12,345 ms gives 12.
        long dateSeconds = currentTimeMillis / 1000;
        values.put(MediaStore.Images.ImageColumns.DATE_ADDED, dateSeconds);
        values.put(MediaStore.Images.ImageColumns.DATE_MODIFIED, dateSeconds);
        // The size is recorded only when a file already exists at the path; a new path gets no
        // SIZE column.
        if (file.exists()) {
            values.put(MediaStore.Images.ImageColumns.SIZE, file.length());
        }
        ContentResolver resolver = context.getContentResolver();
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        Logger.i("SaveUri = " + uri);
        return uri;
    }

    /**
     * Dims all nine labels; onViewCreated calls it so no ratio appears selected when the image
     * first loads.
     */
    private void deSelectAll() {
        setCompoundDrawableColor(originalText, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(crop1x1Text, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(crop4x5Text, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(crop4x3Text, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(crop2x1Text, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(crop2x3Text, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(crop16x9Text, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(crop9x16Text, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(crop3x4Text, textDeactiveColor, drawableDeactiveColor);
    }

    /**
     * Builds a "simplecropview" folder under external storage, creating it if needed. The result
     * stays empty when external storage is not writable or the folder is not writable after the
     * mkdirs attempt.
     */
    public static String getDirPath() {
        String dirPath = "";
        File imageDir = null;
        File extStorageDir = Environment.getExternalStorageDirectory();
        if (extStorageDir.canWrite()) {
            imageDir = new File(extStorageDir.getPath() + "/simplecropview");
        }
        if (imageDir != null) {
            if (!imageDir.exists()) {
                imageDir.mkdirs();
            }
            if (imageDir.canWrite()) {
                dirPath = imageDir.getPath();
            }
        }
        return dirPath;
    }

    /**
     * Maps JPEG to "jpeg" and PNG to "png"; any other format, such as WEBP, also falls to "png".
     */
    public static String getMimeType(Bitmap.CompressFormat format) {
        Logger.i("getMimeType CompressFormat = " + format);
        String mimeType;
        switch (format) {
            case JPEG:
                mimeType = "jpeg";
                break;
            case PNG:
                mimeType = "png";
                break;
            default:
                mimeType = "png";
                break;
        }
        return mimeType;
    }


    /**
     * Cancel path: the listener hears onEffectCancel before the removal is committed.
     * commitAllowingStateLoss keeps the removal from throwing when it runs after the activity has
     * saved its state, as it can from an asynchronous callback.
     */
    private void removeFragment() {

        if (listner != null)
            listner.onEffectCancel();

        getActivity().getSupportFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();

    }

    /**
     * Must run after onCreateView has assigned the views, which is why onViewCreated calls it.
     */
    private void setClickListeners() {

        doneButton.setOnClickListener(btnListener);
        clearButton.setOnClickListener(btnListener);
        originalText.setOnClickListener(btnListener);
        crop1x1Text.setOnClickListener(btnListener);
        crop4x5Text.setOnClickListener(btnListener);
        crop4x3Text.setOnClickListener(btnListener);
        crop2x1Text.setOnClickListener(btnListener);
        crop2x3Text.setOnClickListener(btnListener);
        crop16x9Text.setOnClickListener(btnListener);
        crop9x16Text.setOnClickListener(btnListener);
        crop3x4Text.setOnClickListener(btnListener);

    }

    /**
     * getCompoundDrawables returns the four side slots, with null for each empty slot, so those
     * are skipped. SRC_IN keeps each drawable's shape and alpha and replaces its color.
     */
    private void setCompoundDrawableColor(TextView textview, int txtcolor, int drawableColor) {
        textview.setTextColor(txtcolor);
        Drawable[] drawables = textview.getCompoundDrawables();
        for (Drawable drawable : drawables) {
            if (drawable != null) {
                drawable.setColorFilter(new PorterDuffColorFilter(drawableColor, PorterDuff.Mode.SRC_IN));
            }
        }
    }


    /**
     * Success path: the listener gets the saved path before the fragment removes itself, the
     * mirror of removeFragment.
     */
    private void setResult(final String path) {

        if (listner != null)
            listner.onEffectApplied(path);

        getActivity().getSupportFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();

    }

    /**
     * Builds a new MediaStore target using this fragment's output format; for example, JPEG leads
     * to a ".jpeg" name.
     */
    public Uri createSaveUri() {
        return createNewUri(this.getContext(), mCompressFormat);
    }


    /**
     * The dialog is shown before the crop starts because the crop runs asynchronously and ends in
     * mCropCallback.
     */
    public void cropImage() {
        showProgress();
        cropImageView.crop(mSourceUri).execute(mCropCallback);
    }

    /**
     * Removal uses commitAllowingStateLoss so it does not throw if state has already been saved.
     * It returns early when the fragment is not added or has no fragment manager.
     */
    public void dismissProgress() {
        // The fragment can be gone by the time a crop callback arrives, and getFragmentManager
        // would then not be usable.
        if (!isAdded()) return;
        FragmentManager fm = getFragmentManager();
        if (fm == null) {
            return;
        }
        ProgressDialogFragment f = (ProgressDialogFragment) fm.findFragmentByTag(PROGRESS_DIALOG);
        if (f != null) {
            getFragmentManager().beginTransaction().remove(f).commitAllowingStateLoss();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick leaves the current image and frame untouched.
        if (resultCode != Activity.RESULT_OK) return;
        // The frame is cleared before the request code is checked, so even an unknown request code
        // leaves it null.
        mFrameRect = null;
        Uri uri;
        switch (requestCode) {
            case REQUEST_PICK_IMAGE:
                uri = data.getData();
                break;
            case REQUEST_SAF_PICK_IMAGE:
                // A picker result from the storage access framework goes through the library's
                // Utils.ensureUriPermission, which returns the Uri to use, rather than being read
                // straight from the intent.
                uri = Utils.ensureUriPermission(this.getContext(), data);
                break;
            default:
                return;
        }
        mSourceUri = uri;
        // Loads the new source with the cleared frame and a thumbnail, and reports to the same
        // load callback as the first load.
        cropImageView.load(mSourceUri)
                .initialFrameRect(mFrameRect)
                .useThumbnail(true)
                .execute(mLoadCallback);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained instance keeps mSourceUri, mFrameRect and the listener across configuration
        // changes, while the views are recreated through onCreateView.
        this.setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; the container only hosts the returned view.
        View view = inflater.inflate(LAYOUT_ID, null, false);
        cropImageView = (CropImageView) view.findViewById(R.id.cropImageView);
        originalText = (TextView) view.findViewById(R.id.text_crop_original);
        crop1x1Text = (TextView) view.findViewById(R.id.text_crop_1_1);
        crop2x1Text = (TextView) view.findViewById(R.id.text_crop_2_1);
        crop2x3Text = (TextView) view.findViewById(R.id.text_crop_2_3);
        crop4x3Text = (TextView) view.findViewById(R.id.text_crop_4_3);
        crop4x5Text = (TextView) view.findViewById(R.id.text_crop_4_5);
        crop16x9Text = (TextView) view.findViewById(R.id.text_crop_16_9);
        crop9x16Text = (TextView) view.findViewById(R.id.text_crop_9_16);
        crop3x4Text = (TextView) view.findViewById(R.id.text_crop_3_4);
        doneButton = (ImageView) view.findViewById(R.id.img_crop_done);
        clearButton = (ImageView) view.findViewById(R.id.img_crop_clear);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A view gets key events only while it has focus, so it is made focusable in touch mode
        // and asked for focus each time the fragment resumes.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener((View v, int keyCode, KeyEvent event) -> {
            // Reacting only to ACTION_UP means one back press cancels once, even though both the
            // down and up events arrive here.
            if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {

                if (listner != null)
                    listner.onEffectCancel();

                // Unlike removeFragment, this path uses a plain commit; returning true consumes
                // the key so the activity does not also handle back.
                getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
                return true;
            }
            return false;
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the current crop rectangle and source so onViewCreated can pass the rectangle back
        // as the starting frame.
        outState.putParcelable(KEY_FRAME_RECT, cropImageView.getActualCropRect());
        outState.putParcelable(KEY_SOURCE_URI, cropImageView.getSourceUri());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setClickListeners();
        // Debug output is turned on only around the initial load request and turned off right
        // after it.
        cropImageView.setDebug(true);
        if (savedInstanceState != null) {
            mFrameRect = savedInstanceState.getParcelable(KEY_FRAME_RECT);
            mSourceUri = savedInstanceState.getParcelable(KEY_SOURCE_URI);
        }
        // The source always comes from the "srcUri" argument and replaces any restored value, so
        // only the restored frame rect carries over into the load.
        mSourceUri = Uri.parse(getArguments().getString("srcUri"));
        if (mSourceUri == null)
            removeFragment();

        cropImageView.load(mSourceUri).initialFrameRect(mFrameRect).useThumbnail(true).execute(mLoadCallback);
        cropImageView.setDebug(false);
        deSelectAll();
    }


    /**
     * Set before the user can finish or cancel; a listener set later misses any notification
     * already sent.
     */
    public void setOnEfectClickListner(EffectsClickListner listner) {
        this.listner = listner;
    }


    /**
     * Commits with commitAllowingStateLoss like the other transactions here; dismissProgress
     * removes the dialog by the same PROGRESS_DIALOG tag.
     */
    public void showProgress() {
        ProgressDialogFragment f = ProgressDialogFragment.getInstance();
        getFragmentManager().beginTransaction().add(f, PROGRESS_DIALOG).commitAllowingStateLoss();
    }

    /**
     * Each exit from the fragment calls exactly one of these methods: onEffectApplied with a saved
     * file path, or onEffectCancel on clear, back, load failure, crop failure or save failure.
     */
    public interface EffectsClickListner {

        /**
         * Receives the path returned by saveImageToSdcard; the crop callback calls this only when
         * that path is not null.
         */
        void onEffectApplied(String path);

        /**
         * Called before the fragment's removal is committed, on every path that leaves without a
         * saved file.
         */
        void onEffectCancel();
    }
}
