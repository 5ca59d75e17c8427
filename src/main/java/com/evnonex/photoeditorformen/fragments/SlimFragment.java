/*
 * Loads a source image scaled to a width, shows a spinner for a one-second countdown, then hands
 * the bitmap to a WarpView for interactive editing in one of three modes. The three tab labels
 * switch the view's mode and recolour themselves, and holding the compare view toggles a
 * comparison. Done captures the view's drawing into a new bitmap, saves it on a background task
 * and reports the file path to the listener. Cancel, back, a failed load or a failed save report
 * cancellation instead, and each of these paths removes the fragment through a transaction.
 */
package com.evnonex.photoeditorformen.fragments;

import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.evnonex.photoeditorformen.R;
import com.evnonex.photoeditorformen.util.AppUtils;
import com.evnonex.photoeditorformen.wrap.WarpView;

public class SlimFragment extends FileFragment implements View.OnClickListener, View.OnTouchListener {

    /**
     * Receives the editor's outcome: onEffectApplied with the saved path after a successful save,
     * or onEffectCancel when the editor closes any other way.
     */
    public interface EffectsClickListner {

        public void onEffectApplied(String file_path);

        public void onEffectCancel();
    }

    public static final int LAYOUT_ID = R.layout.fragment_slim;
    TextView refineLabel, reshapeLabel, restoreLabel;
    ImageView clearButton, doneButton,applyButton, cancelButton, compareView;
    RelativeLayout adjustLayout;
    WarpView warpView;
    private EffectsClickListner listner;
    private Bitmap srcBitmap;
    private Handler handler = new Handler();
    /**
     * Number of one-second ticks before the bitmap is handed to the view; with 1, the first tick
     * at 1000 ms reaches zero. It is never reset, so the hand-over happens once per instance.
     */
    private int DELAY_TIME = 1;
    private KProgressHUD progressHUD;

    // Counts down the loading delay, then hands the source bitmap to the warp view
    Runnable loadingTicker = new Runnable() {
        @Override
        public void run() {
            // Decrement before testing: starting from 1 the first run reaches 0 and loads, while a
            // larger start would re-post once per second until it does.
            DELAY_TIME--;
            if (DELAY_TIME == 0) {
                hideLoading();
                if (srcBitmap != null) {
                    // Mode 2 is the refine mode, matching the refine label that onCreateView
                    // highlights.
                    warpView.setMode(2);
                    warpView.setWarpBitmap(srcBitmap);
                    warpView.invalidate();
                } else {
                    removeFragment();
                }
                handler.removeCallbacks(loadingTicker);
            } else {
                handler.postDelayed(loadingTicker, 1000);
            }
        }
    };

    private void activeRefine() {
        setCompoundDrawableColor(refineLabel, activeColor, activeColor);
        setCompoundDrawableColor(reshapeLabel, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(restoreLabel, textDeactiveColor, drawableDeactiveColor);
    }

    private void activeReshape() {
        setCompoundDrawableColor(refineLabel, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(reshapeLabel, activeColor, activeColor);
        setCompoundDrawableColor(restoreLabel, textDeactiveColor, drawableDeactiveColor);
    }

    private void activeRestore() {
        setCompoundDrawableColor(refineLabel, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(reshapeLabel, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(restoreLabel, activeColor, activeColor);
    }

    private void deactiveAll() {
        setCompoundDrawableColor(refineLabel, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(reshapeLabel, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(restoreLabel, textDeactiveColor, drawableDeactiveColor);

    }

    private void hideLoading() {
        progressHUD.dismiss();
    }

    private void removeFragment() {
        if(listner!=null)listner.onEffectCancel();
        getActivity().getSupportFragmentManager().beginTransaction().remove(SlimFragment.this).commit();
    }

    /**
     * getCompoundDrawables returns four slots (left, top, right, bottom), unset ones null. SRC_IN
     * keeps each drawable's alpha shape but paints it in drawable_color, so icons take the same
     * tint whatever their own colours.
     */
    private void setCompoundDrawableColor(TextView v, int text_color, int drawable_color) {
        v.setTextColor(text_color);
        for (Drawable drawable : v.getCompoundDrawables()) {
            if (drawable != null) {
                drawable.setColorFilter(new PorterDuffColorFilter(drawable_color, PorterDuff.Mode.SRC_IN));
            }
        }
    }

    /**
     * The capture runs on the calling UI thread and only the file writing goes to SaveTask; an
     * exception during capture closes the editor as a cancel.
     */
    private void setResult() {
        try {
            Bitmap resultBitmap = getWarpBitmap();
            new SaveTask(resultBitmap).execute(new Void[0]);
        } catch (Exception e) {
            e.printStackTrace();
            removeFragment();
        }
    }

    private void setResult(String file_path) {
        if(listner!=null)listner.onEffectApplied(file_path);
        getActivity().getSupportFragmentManager().beginTransaction().remove(SlimFragment.this).commit();
    }

    private void showLoading() {
        progressHUD.setCancellable(false);
        progressHUD.setLabel("Please wait...");
        progressHUD.setDetailsLabel("");
        progressHUD.show();
    }

    /**
     * createBitmap copies the drawing cache, so destroying the cache afterwards leaves the
     * returned bitmap intact. srcBitmap is passed to recycleBitmap only after the copy is taken.
     */
    public Bitmap getWarpBitmap() {
        warpView.postInvalidate();
        warpView.setDrawingCacheEnabled(true);
        warpView.buildDrawingCache();
        Bitmap bmp = Bitmap.createBitmap(warpView.getDrawingCache());
        warpView.destroyDrawingCache();
        recycleBitmap(srcBitmap);
        return bmp;
    }

    @Override
    public void onClick(View view) {
        // Mode numbers per tab: refine 2, reshape 0, restore 3. The img_done button only clears
        // the highlight and does not save; saving is on img_slim_done.
        int id = view.getId();

        if (id == R.id.text_slim_refine) {
            activeRefine();
            warpView.setMode(2);
        } else if (id == R.id.text_slim_reshape) {
            activeReshape();
            warpView.setMode(0);
        } else if (id == R.id.text_slim_restore) {
            activeRestore();
            warpView.setMode(3);
        } else if (id == R.id.img_done) {
            deactiveAll();
        } else if (id == R.id.img_slim_clear || id == R.id.img_clear) {
            deactiveAll();
            removeFragment();
        } else if (id == R.id.img_slim_done) {
            deactiveAll();
            // Disabled so repeated taps cannot start a second SaveTask; finishSave enables it
            // again once the save ends.
            doneButton.setEnabled(false);
            setResult();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(LAYOUT_ID, container, false);

        refineLabel = (TextView) v.findViewById(R.id.text_slim_refine);
        reshapeLabel = (TextView) v.findViewById(R.id.text_slim_reshape);
        restoreLabel = (TextView) v.findViewById(R.id.text_slim_restore);
        clearButton = (ImageView) v.findViewById(R.id.img_slim_clear);
        doneButton = (ImageView) v.findViewById(R.id.img_slim_done);
        applyButton = (ImageView) v.findViewById(R.id.img_done);
        cancelButton = (ImageView) v.findViewById(R.id.img_clear);
        compareView = (ImageView) v.findViewById(R.id.compare_slim);
        adjustLayout = (RelativeLayout) v.findViewById(R.id.adjustLayout);
        warpView = (WarpView) v.findViewById(R.id.signature_canvas);

        // Built before the source is read, because both showLoading here and hideLoading in the
        // ticker rely on it.
        progressHUD = KProgressHUD.create(getActivity())
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f);
        try {
            String srcPath = getArguments().getString("srcPath");
            // The width field and getScaledBitamp come from the FileFragment superclass; any
            // exception while reading the path or decoding is treated the same as a null bitmap.
            srcBitmap = getScaledBitamp(srcPath, width);
        } catch (Exception e) {
            e.printStackTrace();
            srcBitmap = null;
        }
        // A missing or unreadable source closes the editor at once, before the loading ticker
        // starts. The ticker also checks for null before using the bitmap.
        if (srcBitmap == null) {
            removeFragment();
            return v;
        }
        showLoading();
        // The first tick runs after one second; the listeners below are wired while the spinner is
        // still showing.
        handler.postDelayed(loadingTicker, 1000);

        refineLabel.setOnClickListener(this);
        reshapeLabel.setOnClickListener(this);
        restoreLabel.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        applyButton.setOnClickListener(this);
        compareView.setOnTouchListener(this);

        // Refine starts highlighted, matching mode 2 that the ticker sets when it loads the
        // bitmap.
        activeRefine();
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The view must be focusable and focused for the key listener below to receive the back
        // key.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener((v1, keyCode, event) -> {
            // Acting only on ACTION_UP makes one press close the editor once, since the matching
            // ACTION_DOWN falls through and returns false.
            if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                if(listner!=null)listner.onEffectCancel();
                getActivity().getSupportFragmentManager().beginTransaction().remove(SlimFragment.this).commit();
                return true;
            }
            return false;
        });
    }

    @Override
    public boolean onTouch(View v, MotionEvent motionEvent) {
        // Returning true consumes ACTION_DOWN, which is what makes the later ACTION_UP arrive
        // here; the comparison stays on only while the finger is down.
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                warpView.compareWarp(true);
                break;
            case MotionEvent.ACTION_UP:
                warpView.compareWarp(false);
                break;
        }
        return true;
    }

    public void setOnEfectClickListner(EffectsClickListner listner) {
        this.listner = listner;
    }

    /**
     * Raw AsyncTask: it is executed with an empty Void array, so the cast in doInBackground holds,
     * and saveImage returns a String or null, so the cast in onPostExecute holds.
     */
    private class SaveTask extends AsyncTask {
        private Bitmap resultBitmap;

        public SaveTask(Bitmap resultBitmap) {
            this.resultBitmap = resultBitmap;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            deactiveAll();
            showLoading();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return saveImage((Void[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            finishSave((String) o);
        }

        /**
         * Runs on the main thread after the background save. A null path, from a null bitmap or a
         * failed write, closes the editor as a cancel rather than an apply.
         */
        protected void finishSave(String file_path) {
            super.onPostExecute(file_path);
            doneButton.setEnabled(true);
            try {
                hideLoading();
                if (file_path != null) {
                    setResult(file_path);
                } else {
                    removeFragment();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Passes quality 100 and the SLIM tag from AppUtils to saveImageToSdcard; any exception is
         * swallowed and turned into null so finishSave can choose the cancel path.
         */
        protected String saveImage(Void... params) {
            try {
                if (resultBitmap != null) {
                    return saveImageToSdcard(getActivity(), AppUtils.SLIM, 100, resultBitmap);
                } else {
                    return null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
    }

}
