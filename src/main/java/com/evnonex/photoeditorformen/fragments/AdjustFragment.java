/*
 * Lets the user pick one of eight adjustment tools, preview it live on a GPUImageView with a seek
 * bar, and save the result. onCreateView reads the "srcPath" and "srcUri" arguments, decodes a
 * scaled bitmap only to learn the aspect ratio, loads the image and starts on brightness. A tool
 * click goes through onClick to switchTofilter, which installs the filter and its FilterAdjuster;
 * onProgressChanged then feeds bar values through that adjuster. SaveTask renders the filtered
 * bitmap off the main thread, writes it and reloads it as the new base image. The final done
 * button reports the saved path through EffectsClickListner, while cancel, back or a failed load
 * report onEffectCancel; each of these removes the fragment.
 */
package com.evnonex.photoeditorformen.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.Log;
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
import com.evnonex.photoeditorformen.util.GPUImageFilterTools;
import com.evnonex.photoeditorformen.util.GPUImageFilterTools.FilterType;

import java.io.File;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

public class AdjustFragment extends FileFragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    public static final int LAYOUT_ID = R.layout.fragment_adjust;
    RelativeLayout adjustLayout;
    AppCompatSeekBar seekBar;
    TextView brightnessLabel, contrastLabel, saturationLabel, hueLabel, sharpenLabel, highlightsLabel, shadowsLabel, vignetteLabel;
    ImageView doneImage, clearImage;
    private GPUImageFilterTools.FilterAdjuster mFilterAdjuster;
    GPUImageView gpuImageView;
    private GPUImageFilter mFilter;
    /**
     * When either flag is set, bar progress is raised by 25 before it reaches the adjuster. A
     * 0..50 bar then drives 25..75, and a 0..75 bar drives 25..100.
     */
    private boolean isBrightness, isContrast;
    private Bitmap srcBitmap;
    private String srcPath, resultPath;
    private Uri srcUri;
    /**
     * Holds the bar maximum for the current tool. onClick resets it to 100 on every click, so
     * SaveTask's reset after a save also uses 100.
     */
    private int maxProgress = 100;
    private KProgressHUD progressHUD;
    /**
     * True for the intermediate save, which keeps the screen open. False for the final save, which
     * hands the path to the listener.
     */
    private boolean isPreview;
    private Context mContext;
    private EffectsClickListner listner;
    ImageView adjustDoneImage, adjustClearImage;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(LAYOUT_ID, container, false);
        seekBar = view.findViewById(R.id.adjust_seekbar);
        brightnessLabel = view.findViewById(R.id.text_brightness);
        contrastLabel = view.findViewById(R.id.text_contrast);
        saturationLabel = view.findViewById(R.id.text_saturation);
        hueLabel = view.findViewById(R.id.text_hue);
        sharpenLabel = view.findViewById(R.id.text_sharpen);
        highlightsLabel = view.findViewById(R.id.text_highlights);
        shadowsLabel = view.findViewById(R.id.text_shadows);
        vignetteLabel = view.findViewById(R.id.text_vignette);
        doneImage = view.findViewById(R.id.img_done);
        clearImage = view.findViewById(R.id.img_clear);
        adjustDoneImage = view.findViewById(R.id.img_adjust_done);
        adjustClearImage = view.findViewById(R.id.img_adjust_clear);
        adjustLayout = view.findViewById(R.id.adjustLayout);
        gpuImageView = view.findViewById(R.id.gpuimage);
        mContext = getActivity();

        progressHUD = KProgressHUD.create(getActivity()).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f);
        // Both argument keys must be present. The scaled bitmap is used only to measure the aspect
        // ratio.
        srcPath = getArguments().getString("srcPath");
        srcUri = Uri.parse(getArguments().getString("srcUri"));
        try {
            srcBitmap = getScaledBitamp(srcPath, width);
        } catch (Exception e) {
            e.printStackTrace();
            srcBitmap = null;
        }
        // The method still goes on to wire the listeners and apply brightness after this branch.
        if (srcUri == null || srcBitmap == null) {
            removeFragment();
        } else {
            // The ratio must be read before the bitmap is recycled. For example, 1200x800 gives
            // 1.5, and the view uses it to size itself.
            float ratio = srcBitmap.getWidth() / (float) srcBitmap.getHeight();
            recycleBitmap(srcBitmap);
            gpuImageView.setImage(srcUri);
            gpuImageView.setRatio(ratio);
        }
        brightnessLabel.setOnClickListener(this);
        contrastLabel.setOnClickListener(this);
        saturationLabel.setOnClickListener(this);
        hueLabel.setOnClickListener(this);
        sharpenLabel.setOnClickListener(this);
        highlightsLabel.setOnClickListener(this);
        shadowsLabel.setOnClickListener(this);
        vignetteLabel.setOnClickListener(this);
        seekBar.setOnSeekBarChangeListener(this);
        doneImage.setOnClickListener(this);
        clearImage.setOnClickListener(this);
        adjustClearImage.setOnClickListener(this);
        adjustDoneImage.setOnClickListener(this);

        // The screen opens with the brightness tool active and its filter installed.
        applyBrightness();
        return view;
    }

    /**
     * Colours the brightness label's text and icon with activeColor and greys the other seven
     * labels. The seven methods that follow do the same for their own tool.
     */
    private void activeBrightness() {
        setCompoundDrawableColor(brightnessLabel, activeColor, activeColor);
        setCompoundDrawableColor(contrastLabel, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(saturationLabel, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(sharpenLabel, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(hueLabel, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(highlightsLabel, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(shadowsLabel, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(vignetteLabel, textDeactiveColor, drawableDeactiveColor);
    }

    private void activeContrast() {
        setCompoundDrawableColor(brightnessLabel, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(contrastLabel, activeColor, activeColor);
        setCompoundDrawableColor(saturationLabel, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(sharpenLabel, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(hueLabel, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(highlightsLabel, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(shadowsLabel, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(vignetteLabel, textDeactiveColor, drawableDeactiveColor);
    }

    private void activeSaturation() {
        setCompoundDrawableColor(brightnessLabel, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(contrastLabel, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(saturationLabel, activeColor, activeColor);
        setCompoundDrawableColor(sharpenLabel, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(hueLabel, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(highlightsLabel, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(shadowsLabel, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(vignetteLabel, textDeactiveColor, drawableDeactiveColor);
    }

    private void activeHue() {
        setCompoundDrawableColor(brightnessLabel, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(contrastLabel, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(saturationLabel, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(sharpenLabel, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(hueLabel, activeColor, activeColor);
        setCompoundDrawableColor(highlightsLabel, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(shadowsLabel, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(vignetteLabel, textDeactiveColor, drawableDeactiveColor);
    }

    private void activeSharpen() {
        setCompoundDrawableColor(brightnessLabel, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(contrastLabel, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(saturationLabel, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(sharpenLabel, activeColor, activeColor);
        setCompoundDrawableColor(hueLabel, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(highlightsLabel, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(shadowsLabel, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(vignetteLabel, textDeactiveColor, drawableDeactiveColor);
    }

    private void activeHighlights() {
        setCompoundDrawableColor(brightnessLabel, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(contrastLabel, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(saturationLabel, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(sharpenLabel, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(hueLabel, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(highlightsLabel, activeColor, activeColor);
        setCompoundDrawableColor(shadowsLabel, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(vignetteLabel, textDeactiveColor, drawableDeactiveColor);
    }

    private void activeShadows() {
        setCompoundDrawableColor(brightnessLabel, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(contrastLabel, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(saturationLabel, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(sharpenLabel, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(hueLabel, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(highlightsLabel, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(shadowsLabel, activeColor, activeColor);
        setCompoundDrawableColor(vignetteLabel, textDeactiveColor, drawableDeactiveColor);
    }

    private void activeVignette() {
        setCompoundDrawableColor(brightnessLabel, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(contrastLabel, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(saturationLabel, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(sharpenLabel, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(hueLabel, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(highlightsLabel, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(shadowsLabel, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(vignetteLabel, activeColor, activeColor);
    }


    @Override
    public void onClick(View v) {
        // These values are reset on every click. Only the tool labels set filterType; the bar's
        // clear button drops the unsaved adjustment itself, and the save buttons never switch it.
        FilterType filterType = null;
        // A click that is not on a tool label leaves these defaults: a 100 range and no offset.
        maxProgress = 100;
        isBrightness = false;
        isContrast = false;

        switch (v.getId()) {
            case R.id.text_brightness:
                isBrightness = true;
                filterType = FilterType.BRIGHTNESS;
                // Brightness uses a 0..50 bar, raised to 25..75. Its midpoint of 25 becomes 50.
                maxProgress = 50;
                activeBrightness();
                break;
            case R.id.text_contrast:
                isContrast = true;
                filterType = FilterType.CONTRAST;
                // Contrast uses a 0..75 bar, raised to 25..100. Its midpoint of 37 becomes 62.
                maxProgress = 75;
                activeContrast();
                break;
            case R.id.text_saturation:
                filterType = FilterType.SATURATION;
                activeSaturation();
                break;
            case R.id.text_hue:
                filterType = FilterType.HUE;
                activeHue();
                break;
            case R.id.text_sharpen:
                filterType = FilterType.SHARPEN;
                activeSharpen();
                break;
            case R.id.text_highlights:
                // The label ids map to filters with different names: highlights drives
                // WHITE_BALANCE and shadows drives HIGHLIGHT_SHADOW.
                filterType = FilterType.WHITE_BALANCE;
                activeHighlights();
                break;
            case R.id.text_shadows:
                filterType = FilterType.HIGHLIGHT_SHADOW;
                activeShadows();
                break;
            case R.id.text_vignette:
                filterType = FilterType.VIGNETTE;
                maxProgress = 50;
                activeVignette();
                break;
            case R.id.img_done:
                // An intermediate save: the result becomes the new base image and the fragment
                // stays open.
                isPreview = true;
                new SaveTask().execute();
                break;
            case R.id.img_clear:
                // A plain GPUImageFilter has a different class from any tool filter, so
                // switchTofilter replaces the current filter and drops the unsaved adjustment.
                switchTofilter(new GPUImageFilter(), maxProgress);
                break;
            case R.id.img_adjust_clear:
                deactiveAll();
                // Leaves without saving and reports a cancel.
                removeFragment();
                break;
            case R.id.img_adjust_done:
                // A final save: once the file is written, onPostExecute passes its path to the
                // listener.
                isPreview = false;
                deactiveAll();
                new SaveTask().execute();
                break;
        }

        // Only the tool-label cases set filterType, so the save and clear buttons never install a
        // tool filter here.
        if (filterType != null) {
            switchTofilter(GPUImageFilterTools.createFilterForType(mContext, filterType), maxProgress);
        }

    }

    /**
     * Renders the view's image with the current filter applied and writes it with quality 100 in
     * the background. It returns the file path, or null if rendering or writing fails.
     */
    private class SaveTask extends AsyncTask<Void, Void, String> {

        private Bitmap resultBitmap;

        @Override
        protected String doInBackground(Void... voids) {
            String imagePath = null;
            try {
                // If this fails, resultBitmap stays null, nothing is written and null is returned.
                resultBitmap = gpuImageView.getGPUImage().getBitmapWithFilterApplied();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (resultBitmap != null) {
                    imagePath = saveImageToSdcard(getActivity(), AppUtils.ADJUST, 100, resultBitmap);
                }
            } catch (Exception e) {
                imagePath = null;
                e.printStackTrace();
            }
            return imagePath;
        }

        @Override
        protected void onPostExecute(String string) {
            super.onPostExecute(resultPath);
            try {
                // A null path makes new File throw. Control then lands in the catch, which hides
                // the HUD and removes the fragment.
                srcUri = Uri.fromFile(new File(string));
                resultPath = string;
                hideLoading();
                adjustLayout.setVisibility(View.INVISIBLE);
                // The saved file becomes the new base image. A plain filter is set next so the
                // saved adjustment is not applied a second time.
                gpuImageView.setImage(srcUri);
                switchTofilter(new GPUImageFilter(), maxProgress);
                // An intermediate save stops here and leaves the screen open for more adjustments.
                if (!isPreview) {
                    if (resultPath != null) {
                        recycleBitmap(srcBitmap);

                        setResult(resultPath);
                    } else {
                        removeFragment();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                hideLoading();
                removeFragment();
            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            showLoading();
        }

    }


    private void deactiveAll() {
        setCompoundDrawableColor(brightnessLabel, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(contrastLabel, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(saturationLabel, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(sharpenLabel, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(hueLabel, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(highlightsLabel, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(shadowsLabel, textDeactiveColor, drawableDeactiveColor);
        setCompoundDrawableColor(vignetteLabel, textDeactiveColor, drawableDeactiveColor);
    }

    private void applyBrightness() {
        isBrightness = true;
        FilterType filterType = FilterType.BRIGHTNESS;
        maxProgress = 50;
        activeBrightness();
        switchTofilter(GPUImageFilterTools.createFilterForType(mContext, filterType), maxProgress);

    }

    /**
     * Resets the bar to half of maxValue for the chosen range. It replaces the filter and adjuster
     * only when there is none yet or the new filter's class differs. Choosing the same tool again
     * keeps the current filter, so only the bar is reset.
     */
    private void switchTofilter(GPUImageFilter filter, int maxValue) {
        adjustLayout.setVisibility(View.VISIBLE);
        seekBar.setMax(maxValue);
        seekBar.setProgress(maxValue / 2);
        // setProgress notifies the listener only when the value changes, and it runs while the old
        // adjuster is still installed. A new filter therefore needs the explicit adjust below.
        if (mFilter == null
                || (filter != null && !mFilter.getClass().equals(filter.getClass()))) {
            mFilter = filter;
            gpuImageView.setFilter(mFilter);
            mFilterAdjuster = new GPUImageFilterTools.FilterAdjuster(mFilter);
            // A new filter starts at the bar's midpoint, offset as in onProgressChanged: for
            // example 50 for brightness, 62 for contrast and 50 for saturation.
            mFilterAdjuster.adjust(maxValue / 2 + (isBrightness || isContrast ? 25 : 0));
        }
        // Redraws so the change shows even when the filter was kept.
        gpuImageView.requestRender();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        Log.d("progress value : ", progress + "");
        // This runs for the bar changes made in switchTofilter as well as for drags. For example,
        // a brightness bar at 0 adjusts with 25, and at 50 with 75.
        if (isBrightness || isContrast) {
            progress = progress + 25;
        }
        // The adjuster is null until the first filter has been installed.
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

    /**
     * Takes focus so the back key reaches this view. Acting only on ACTION_UP handles each press
     * once. The listener is told of the cancel, the fragment is removed, and returning true
     * consumes the key.
     */
    @Override
    public void onResume() {
        super.onResume();
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    if (listner != null) {
                        listner.onEffectCancel();
                    }
                    getActivity().getSupportFragmentManager().beginTransaction().remove(AdjustFragment.this).commit();

                    return true;
                }

                return false;
            }
        });
    }

    /**
     * The HUD cannot be cancelled, so the user cannot dismiss it while a save is running.
     */
    private void showLoading() {
        progressHUD.setCancellable(false);
        progressHUD.setLabel("Please wait...");
        progressHUD.setDetailsLabel("");
        progressHUD.show();
    }

    private void hideLoading() {
        progressHUD.dismiss();
    }

    /**
     * Tells the listener, if one is set, that nothing was applied, then removes this fragment.
     */
    private void removeFragment() {
        if (listner != null) {
            listner.onEffectCancel();
        }
        getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();

    }

    /**
     * getCompoundDrawables gives the four side drawables, and empty sides are null and skipped.
     * SRC_IN keeps each icon's alpha and replaces its colour with drawableColor.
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
     * Passes the saved path to the listener, if one is set, then removes this fragment.
     */
    private void setResult(String path) {
        if (listner != null) {
            listner.onEffectApplied(path);
        }
        getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();

    }

    /**
     * With no listener set, results and cancels are not reported, but the fragment still removes
     * itself.
     */
    public void setOnEfectClickListner(EffectsClickListner callback) {
        this.listner = callback;
    }


    /**
     * onEffectApplied receives the saved file's path. onEffectCancel fires on cancel, on back, or
     * when the source image fails to load.
     */
    public interface EffectsClickListner {
        void onEffectApplied(String resultSrc);

        void onEffectCancel();
    }

}
