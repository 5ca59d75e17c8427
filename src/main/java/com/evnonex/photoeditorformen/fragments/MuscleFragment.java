/*
 * Lets the user bulge part of a photo with the filter created for the BULGE_DISTORTION type. The
 * seek bar sets its strength through a FilterAdjuster, and touching the image moves the bulge
 * center. The preview button saves the current render and reloads the saved file into the view, so
 * each preview becomes the base for the next bulge. The done button saves and returns the path
 * through EffectsClickListner. isPreview, set in onClick and read when SaveTask finishes, decides
 * which of the two happens.
 */
package com.evnonex.photoeditorformen.fragments;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatSeekBar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.evnonex.photoeditorformen.R;
import com.evnonex.photoeditorformen.util.AppUtils;
import com.evnonex.photoeditorformen.util.GPUImageFilterTools;

import java.io.File;

import jp.co.cyberagent.android.gpuimage.GPUImageBulgeDistortionFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

public class MuscleFragment extends FileFragment implements View.OnClickListener, View.OnTouchListener, SeekBar.OnSeekBarChangeListener {
    public static final int LAYOUT_ID = R.layout.fragment_muscle;
    AppCompatSeekBar seekBar;
    ImageView previewButton;
    ImageView clearButton;
    ImageView doneButton;
    ImageView muscleClearButton;
    RelativeLayout muscleLayout;
    GPUImageView gpuImageView;
    private KProgressHUD progressHUD;
    private EffectsClickListner listner;
    private Bitmap srcBitmap;
    private String srcPath;
    private Uri srcUri;
    private GPUImageFilter mFilter;
    /**
     * Top of the seek bar range: onCreateView installs the filter at this value, then sets both
     * the bar and the strength to half of it, 50.
     */
    private int maxProgress = 100;
    /**
     * Built together with the installed filter and used to turn seek bar progress into filter
     * settings; null until a filter is installed.
     */
    private GPUImageFilterTools.FilterAdjuster mFilterAdjuster;
    /**
     * True while the running save was started by the preview button; it tells onSaveFinished to
     * keep the fragment open.
     */
    private boolean isPreview;

    private void hideLoading() {
        progressHUD.dismiss();
    }

    private void removeFragment() {
        if (listner != null) {
            listner.onEffectCancel();
        }
        getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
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

    /**
     * Always shows the seek bar layout and moves the bar to progress. Only when no filter is set
     * or the class changes does it install the filter, build a new adjuster and apply progress
     * here; the redraw request runs in every case.
     */
    private void switchTofilter(GPUImageFilter filter, int progress) {
        muscleLayout.setVisibility(View.VISIBLE);
        seekBar.setProgress(progress);
        if (mFilter == null || (filter != null && !mFilter.getClass().equals(filter.getClass()))) {
            this.mFilter = filter;

            gpuImageView.setFilter(this.mFilter);
            mFilterAdjuster = new GPUImageFilterTools.FilterAdjuster(this.mFilter);
            mFilterAdjuster.adjust(progress);
        }
        gpuImageView.requestRender();

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(LAYOUT_ID, container, false);
        seekBar = (AppCompatSeekBar) contentView.findViewById(R.id.muscle_seekbar);
        previewButton = (ImageView) contentView.findViewById(R.id.img_done);
        clearButton = (ImageView) contentView.findViewById(R.id.img_clear);
        doneButton = (ImageView) contentView.findViewById(R.id.img_muscle_done);
        muscleClearButton = (ImageView) contentView.findViewById(R.id.img_muscle_clear);
        muscleLayout = (RelativeLayout) contentView.findViewById(R.id.muscleLayout);
        gpuImageView = (GPUImageView) contentView.findViewById(R.id.gpuimage);
        this.progressHUD = KProgressHUD.create(getActivity())
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f);
        // The scaled decode is used only for the aspect ratio, because the view loads the image
        // itself from srcUri. Touch handling is attached only when both the URI and the bitmap are
        // present.
        srcPath = getArguments().getString("srcPath");
        srcUri = Uri.parse(getArguments().getString("srcUri"));
        try {
            srcBitmap = getScaledBitamp(srcPath, width);

        } catch (Exception e) {
            e.printStackTrace();
            srcBitmap = null;
        }
        if (srcUri == null || srcBitmap == null) {
            removeFragment();
        } else {
            // Example: a 1080x1440 decode gives a ratio of 0.75.
            float ratio = srcBitmap.getWidth() / (float) srcBitmap.getHeight();
            recycleBitmap(srcBitmap);
            gpuImageView.setRatio(ratio);//set the Image width/height ratio
            gpuImageView.setImage(srcUri);
            gpuImageView.setOnTouchListener(this);
        }
        switchTofilter(GPUImageFilterTools.createFilterForType(getActivity(), GPUImageFilterTools.FilterType.BULGE_DISTORTION), maxProgress);
        // The change listener is not registered yet, so this setProgress does not reach
        // onProgressChanged. The strength is set to 50 by the explicit adjust call below, and the
        // listener is attached only after that.
        seekBar.setProgress(maxProgress / 2);
        if (mFilterAdjuster != null) {
            mFilterAdjuster.adjust(maxProgress / 2);
        }
        gpuImageView.requestRender();
        seekBar.setOnSeekBarChangeListener(this);
        // Tints the preview icon with textDeactiveColor, which is not declared in this class.
        previewButton.setColorFilter(new PorterDuffColorFilter(textDeactiveColor, PorterDuff.Mode.SRC_IN));
        previewButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        muscleClearButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);
        return contentView;
    }

    /**
     * Moves the bulge only while the current filter is a GPUImageBulgeDistortionFilter; with any
     * other filter a touch has no effect.
     */
    void setBulgeCenter(PointF pointF) {
        if (mFilter instanceof GPUImageBulgeDistortionFilter) {
            ((GPUImageBulgeDistortionFilter) mFilter).setCenter(pointF);
            gpuImageView.requestRender();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Focus lets the root view receive the back key; its release is consumed and reported as a
        // cancel before the fragment is removed.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener((view, keyCode, keyEvent) -> {
            if (keyEvent.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                if (listner != null)
                    listner.onEffectCancel();
                getActivity().getSupportFragmentManager()
                        .beginTransaction()
                        .remove(MuscleFragment.this)
                        .commit();
                return true;
            }
            return false;
        });
    }


    @Override
    public void onClick(View view) {
        SaveTask saveTask;
        switch (view.getId()) {
            // Preview: saves without disabling the done button and keeps the fragment open when
            // the save finishes.
            case R.id.img_done:
                isPreview = true;
                saveTask = new SaveTask();
                saveTask.execute();
                break;
            case R.id.img_muscle_clear:
                removeFragment();
                break;
            // Final save: the button stays disabled unless the save succeeds, and a failed save
            // closes the fragment anyway.
            case R.id.img_muscle_done:
                isPreview = false;
                doneButton.setEnabled(false);
                saveTask = new SaveTask();
                saveTask.execute();
                break;
            default:
                break;
        }
    }

    public void setOnEfectClickListner(EffectsClickListner listner) {
        this.listner = listner;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Runs for user drags and for programmatic setProgress calls alike, since fromUser is not
        // checked; with no adjuster yet it only redraws.
        if (mFilterAdjuster != null) {
            mFilterAdjuster.adjust(progress);
        }
        gpuImageView.requestRender();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Converts the touch into fractions of the view's size; for example, a touch at (540, 300)
        // in a 1080x600 view gives (0.5, 0.5), the middle. Returning true claims the whole
        // gesture, so move events keep arriving and the center follows a drag.
        setBulgeCenter(new PointF(motionEvent.getX() / view.getWidth(), motionEvent.getY() / view.getHeight()));
        return true;
    }

    /**
     * Host callback: onEffectApplied receives the saved path after a final save, and
     * onEffectCancel follows clear, back or a failed final save.
     */
    public interface EffectsClickListner {
        public void onEffectApplied(String path);

        public void onEffectCancel();
    }

    private class SaveTask extends AsyncTask<Void, Integer, String> {
        private Bitmap resultBitmap;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoading();
        }


        @Override
        protected String doInBackground(Void... params) {
            try {
                // Renders the current filter and strength over the loaded image; a failure here,
                // or while saving under AppUtils.MUSCLE, returns null.
                resultBitmap = gpuImageView.getGPUImage().getBitmapWithFilterApplied();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (resultBitmap != null)

                    return saveImageToSdcard(getActivity(), AppUtils.MUSCLE, 100, resultBitmap);
                else
                    return null;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(String resultPath) {
            super.onPostExecute(resultPath);
            onSaveFinished(resultPath);
        }

        protected void onSaveFinished(String resultPath) {
            hideLoading();
            if (resultPath != null) {
                // On success the saved file becomes the view's image, so the next preview or final
                // save renders on top of the bulges already applied.
                srcUri = Uri.fromFile(new File(resultPath));
                gpuImageView.setImage(srcUri);
                doneButton.setEnabled(true);
            }
            // Only a final save hands the path to the listener and closes the fragment; a
            // preview keeps editing. A failed final save closes it as a cancel.
            if (!isPreview) {
                if (resultPath != null) {
                    recycleBitmap(srcBitmap);
                    setResult(resultPath);
                } else {
                    removeFragment();
                }
            }

        }
    }
}
