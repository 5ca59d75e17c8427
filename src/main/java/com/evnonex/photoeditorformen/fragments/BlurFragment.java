/*
 * Blurs a photo and saves the result. The source bitmap comes from the "srcPath" argument. A
 * BlurTask copies it off the UI thread, blurs the copy with GaussianBlur.fastblur at the seek bar
 * intensity, and hands the result to a BlurUtil built with blurLayout, which also receives the
 * photo's touch events. Three mode flags are set by the round and linear buttons and read when
 * each BlurTask finishes to choose the BlurUtil blur type. Done captures photoLayout's drawing
 * cache in SaveTask, saves it and reports the path to the listener, while clear or back reports a
 * cancel; either way the fragment removes itself.
 */
package com.evnonex.photoeditorformen.fragments;

import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatSeekBar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.evnonex.photoeditorformen.R;
import com.evnonex.photoeditorformen.util.AppUtils;
import com.evnonex.photoeditorformen.util.BlurUtil;
import com.evnonex.photoeditorformen.util.GaussianBlur;
import com.evnonex.photoeditorformen.view.SquareImageView;
import com.evnonex.photoeditorformen.view.SquareRelativeLayout;

import java.lang.ref.WeakReference;

public class BlurFragment extends FileFragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    SquareImageView photoView;
    SquareRelativeLayout photoLayout;
    AppCompatSeekBar intensitySeekBar;
    TextView roundBlurText;
    TextView linearBlurText;
    RelativeLayout blurLayout;
    RelativeLayout adjustLayout;
    ImageView clearView;
    ImageView doneView;
    /**
     * Second argument to GaussianBlur.fastblur. The seek bar keeps it between 0 and 70, starting
     * at 30.
     */
    private int blurIntensity = 30;
    /**
     * Mode flags read by onBlurResult in the order none, circular, linear. onClick sets all three
     * together, and circular starts true to match the first BlurTask in onCreateView.
     */
    private boolean isBlurNone;
    private boolean isCircularBlur = true;
    private boolean isLinearBlur;
    /**
     * Becomes true once the user moves the seek bar and is passed to BlurUtil.setBitmaps with
     * every later result. It stays false for the first blur because the listener is attached after
     * setProgress.
     */
    private boolean isProgressChanged;
    private View view;
    private BlurUtil blurUtil;
    private EffectsClickListner listner;
    private Bitmap srcBitmap, finalBitmap, tempBitmap;
    private KProgressHUD progressHUD;
    private int ID_TEXT_BLUR_ROUND = R.id.text_blur_round;
    private int ID_TEXT_BLUR_LINEAR = R.id.text_blur_linear;
    private int ID_TEXT_BLUR_CLEAR = R.id.img_blur_clear;
    private int ID_TEXT_BLUR_DONE = R.id.img_blur_done;
    public static final int LAYOUT_ID = R.layout.fragment_blur;

    private void activeCircular() {
        setCompoundDrawableColor(roundBlurText, activeColor, activeColor);
        setCompoundDrawableColor(linearBlurText, textDeactiveColor, drawableDeactiveColor);
    }

    private void activeLinear() {
        setCompoundDrawableColor(roundBlurText, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(linearBlurText, activeColor, activeColor);
    }

    /**
     * Recycles the previous blur output, both before a new blur is made and after a save.
     */
    private void clearBitmaps() {
        recycleBitmap(tempBitmap);
        recycleBitmap(finalBitmap);
    }

    private void deactiveAll() {
        setCompoundDrawableColor(roundBlurText, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(linearBlurText, textDeactiveColor, drawableDeactiveColor);
    }

    private void hideLoading() {
        progressHUD.dismiss();
    }

    private void removeFragment() {

        if (listner != null) {
            listner.onEffectCancel();
        }
        getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
    }


    /**
     * Sets the text colour, then tints each non-null compound drawable (left, top, right, bottom)
     * with SRC_IN. SRC_IN keeps each icon's shape and replaces its colour, so text and icons can
     * differ, as in the deactivated state.
     */
    private void setCompoundDrawableColor(TextView textView, int textColor, int drawableColor) {
        textView.setTextColor(textColor);
        Drawable[] drawables = textView.getCompoundDrawables();
        for (Drawable drawable : drawables) {
            if (drawable != null) {
                drawable.setColorFilter(new PorterDuffColorFilter(drawableColor, PorterDuff.Mode.SRC_IN));
            }
        }
    }

    /**
     * Only the layout is passed here, held weakly. The capture itself happens in
     * SaveTask.onPreExecute on the UI thread.
     */
    private void setResult() {
        try {
            SaveTask task = new SaveTask(photoLayout);
            task.execute(new Void[0]);
        } catch (Exception e) {
            e.printStackTrace();
            removeFragment();
        }
    }

    private void setResult(String path) {
        if (listner != null) {
            listner.onEffectApplied(path);
        }
        getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
    }

    private void showLoading() {
        progressHUD.setCancellable(false);
        progressHUD.setLabel("Please wait...");
        progressHUD.setDetailsLabel("");
        progressHUD.show();
    }

    void initViews() {
        photoView = (SquareImageView) view.findViewById(R.id.blur_photo);
        photoLayout = (SquareRelativeLayout) view.findViewById(R.id.blur_layout_photo);
        intensitySeekBar = (AppCompatSeekBar) view.findViewById(R.id.blur_intensity_seekbar);
        roundBlurText = (TextView) view.findViewById(R.id.text_blur_round);
        linearBlurText = (TextView) view.findViewById(R.id.text_blur_linear);
        blurLayout = (RelativeLayout) view.findViewById(R.id.layout_blur);
        adjustLayout = (RelativeLayout) view.findViewById(R.id.adjustLayout);
        clearView = (ImageView) view.findViewById(R.id.img_blur_clear);
        doneView = (ImageView) view.findViewById(R.id.img_blur_done);
    }

    @Override
    public void onClick(View v) {
        BlurTask task;

        // Flags are set first, because a BlurTask started here reads them in onBlurResult. When
        // blurLayout already has children, only the BlurUtil type is switched (2 for round, 1 for
        // linear) and no new blur is computed.
        if (v.getId() == ID_TEXT_BLUR_ROUND) {
            activeCircular();
            isBlurNone = false;
            isCircularBlur = true;
            isLinearBlur = false;
            adjustLayout.setVisibility(View.VISIBLE);
            if (blurLayout.getChildCount() > 0) {
                blurUtil.setBlurType(2);
            } else {
                task = new BlurTask();
                task.execute();
            }
        } else if (v.getId() == ID_TEXT_BLUR_LINEAR) {
            activeLinear();
            isBlurNone = false;
            isCircularBlur = false;
            isLinearBlur = true;
            adjustLayout.setVisibility(View.VISIBLE);
            if (blurLayout.getChildCount() > 0) {
                blurUtil.setBlurType(1);
            } else {
                task = new BlurTask();
                task.execute();
            }
        } else if (v.getId() == ID_TEXT_BLUR_CLEAR) {
            // Both tabs are greyed before the fragment is removed on clear, or before the save
            // begins on done. Done is disabled so repeat taps cannot start a second save.
            deactiveAll();
            removeFragment();
        } else if (v.getId() == ID_TEXT_BLUR_DONE) {
            deactiveAll();
            doneView.setEnabled(false);
            setResult();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(LAYOUT_ID, container, false);

        progressHUD = KProgressHUD.create(getActivity()).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f);

        initViews();
        String srcPath;
        try {
            srcPath = getArguments().getString("srcPath");
            // Any failure leaves srcBitmap null and removes the fragment, but the setup below
            // still runs on the inflated view.
            srcBitmap = getScaledBitamp(srcPath,width);
        } catch (Exception e) {
            e.printStackTrace();
            srcBitmap = null;
        }

        if (srcBitmap != null) {
            photoView.setImageBitmap(srcBitmap);
        } else {
            removeFragment();
        }
        blurUtil = new BlurUtil(this, blurLayout);
        // Every touch on the photo goes to BlurUtil, and its return value decides whether the
        // event is consumed.
        photoView.setOnTouchListener((v, event) -> blurUtil.handleTouchEvent(event));


        activeCircular();
        // The first blur starts as soon as the view is built, in circular mode.
        new BlurTask().execute();
        clearView.setOnClickListener(this);
        doneView.setOnClickListener(this);
        roundBlurText.setOnClickListener(this);
        linearBlurText.setOnClickListener(this);
        // Progress is set before the max; 30 fits both the default max of 100 and 70. The listener
        // is attached last, so this initial value does not set isProgressChanged.
        intensitySeekBar.setProgress(30);
        intensitySeekBar.setMax(70);
        intensitySeekBar.setOnSeekBarChangeListener(this);

        return view;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only records the value. The blur is recomputed once, in onStopTrackingTouch when the
        // drag ends, not on every step.
        blurIntensity = progress;
        isProgressChanged = true;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Focus is required for the root view to get key events. The listener consumes only the
        // key-up of back, reporting a cancel before the fragment is removed.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener( new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    if (listner != null) {
                        listner.onEffectCancel();
                    }
                    getActivity().getSupportFragmentManager().beginTransaction().remove(BlurFragment.this).commit();
                    return true;
                }

                return false;
            }
        } );
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Each drag end starts a new BlurTask with the latest blurIntensity.
        new BlurTask().execute();
    }

    public void setOnEfectClickListner(EffectsClickListner listner) {
        this.listner = listner;
    }

    public interface EffectsClickListner {
        void onEffectApplied(String path);

        void onEffectCancel();
    }

    private class BlurTask extends AsyncTask<Void, Void, Bitmap[]> {

        /**
         * When the blur fails, bitmaps is null and nothing is applied; the HUD is hidden either way.
         */
        protected void onBlurResult(Bitmap[] bitmaps) {
            super.onPostExecute(bitmaps);
            hideLoading();
            if (bitmaps != null) {
                // The same blurred bitmap fills both slots. The type choice mirrors onClick: 0 for
                // none, 2 for circular, 1 for linear. If no flag is true, no type is set.
                blurUtil.setBitmaps(isProgressChanged, bitmaps[0], bitmaps[1]);
                blurUtil.initBlurUtil();
                if (isBlurNone) {
                    blurUtil.setBlurType(0);
                } else if (isCircularBlur) {
                    blurUtil.setBlurType(2);
                } else if (isLinearBlur) {
                    blurUtil.setBlurType(1);
                }
            }
        }

        protected Bitmap[] generateBlur(Void... param) {
            try {
                // Runs off the UI thread. The previous run's bitmaps are recycled first, then
                // srcBitmap is copied as a mutable ARGB_8888 bitmap. The copy, not srcBitmap, goes
                // to fastblur, so srcBitmap stays available for later runs at other intensities.
                clearBitmaps();
                tempBitmap = srcBitmap.copy(Bitmap.Config.ARGB_8888, true);
                finalBitmap = GaussianBlur.fastblur(tempBitmap,blurIntensity);
                recycleBitmap(tempBitmap);

                return new Bitmap[]{finalBitmap, finalBitmap};
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A null result makes onBlurResult hide the HUD and apply nothing.
            return null;
        }

        @Override
        protected Bitmap[] doInBackground(Void... params) {
            return generateBlur(params);
        }

        @Override
        protected void onPostExecute(Bitmap[] bitmaps) {
            onBlurResult(bitmaps);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoading();
        }
    }

    private class SaveTask extends AsyncTask {
        /**
         * Held weakly so the pending task does not keep the layout alive; onPreExecute resolves it
         * into layout.
         */
        private final WeakReference<SquareRelativeLayout> reference;
        private SquareRelativeLayout layout;
        private Bitmap resultBitmap;

        public SaveTask(SquareRelativeLayout photoLayout) {
            this.reference = new WeakReference<SquareRelativeLayout>(photoLayout);
        }

        /**
         * resultBitmap is the drawing cache taken in onPreExecute. srcBitmap is recycled before
         * writing, because the written image comes only from that capture. Returns null when
         * nothing was captured or saving throws.
         */
        protected String saveResult(Void... voids) {
            String savedPath = null;
            try {
                if (resultBitmap != null) {
                    recycleBitmap(srcBitmap);
                    savedPath = saveImageToSdcard(getActivity(), AppUtils.BLUR, 100, resultBitmap);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return savedPath;
        }

        protected void onSaveFinished(String path) {
            super.onPostExecute(path);
            hideLoading();
            // The drawing cache is destroyed once the capture has been written. A path then
            // reports success and null reports a cancel, and both remove the fragment.
            clearBitmaps();
            doneView.setEnabled(true);
            if (layout != null) {
                layout.destroyDrawingCache();
            }
            if (path != null) {
                setResult(path);
            } else {
                removeFragment();
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return saveResult((Void[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            onSaveFinished((String) o);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoading();
            // Runs on the UI thread before doInBackground, so the view capture happens there. If
            // the layout has already been collected, resultBitmap stays null and the save returns
            // null.
            this.layout = reference.get();
            if (layout != null) {
                layout.setDrawingCacheEnabled(true);
                resultBitmap = layout.getDrawingCache();
            }
        }
    }
}
