package com.evnonex.photoeditorformen.util;

import android.content.Context;

import com.evnonex.photoeditorformen.fragments.HairColorFragment;
import com.evnonex.photoeditorformen.fragments.SkinColorFragment;

import java.util.Arrays;

import jp.co.cyberagent.android.gpuimage.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageBulgeDistortionFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageColorBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageColorMatrixFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageExposureFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageGammaFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageHighlightShadowFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageHueFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageLevelsFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageMonochromeFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageRGBFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSepiaFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSharpenFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSoftLightBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageVignetteFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageWhiteBalanceFilter;

/**
 * The editor's filters: the adjustments by type, the sixteen looks by gallery position, and the
 * adjuster that maps a slider's 0..100 onto a filter's value.
 */
public class GPUImageFilterTools {

    public enum FilterType {
        BRIGHTNESS, CONTRAST, SATURATION, HUE, SHARPEN, WHITE_BALANCE, HIGHLIGHT_SHADOW, VIGNETTE, BULGE_DISTORTION
    }

    /**
     * Each type gives a filter of its own class, at the value that keeps the picture.
     */
    public static GPUImageFilter createFilterForType(Context context, FilterType type) {
        switch (type) {
            case BRIGHTNESS:
                return new GPUImageBrightnessFilter();
            case CONTRAST:
                return new GPUImageContrastFilter();
            case SATURATION:
                return new GPUImageSaturationFilter();
            case HUE:
                return new GPUImageHueFilter();
            case SHARPEN:
                return new GPUImageSharpenFilter();
            case WHITE_BALANCE:
                return new GPUImageWhiteBalanceFilter();
            case HIGHLIGHT_SHADOW:
                return new GPUImageHighlightShadowFilter();
            case VIGNETTE:
                return new GPUImageVignetteFilter();
            case BULGE_DISTORTION:
                return new GPUImageBulgeDistortionFilter();
            default:
                throw new IllegalStateException("No filter of that type!");
        }
    }

    public interface OnGpuImageFilterChosenListener {
        void onGpuImageFilterChosenListener(GPUImageFilter filter);
    }

    /**
     * Hands the look at the gallery position (0..15, in the order of the thumbnails: old, amaro,
     * brannan, earlybird, hefe, hudson, inkwell, lomo, lord kelvin, nashville, rise, sierra, sutro,
     * toaster, valencia, xpro) to the listener. Every look is a filter of another class. Other
     * positions (e.g. none) give nothing.
     */
    public void Applyeffects(int position, Context context, OnGpuImageFilterChosenListener listener) {
        GPUImageFilter filter;
        switch (position) {
            case 0:
                filter = new GPUImageSepiaFilter();
                break;
            case 1:
                filter = new GPUImageColorMatrixFilter(1f, new float[]{
                        0.9f, 0.1f, 0f, 0.08f,
                        0f, 0.95f, 0.05f, 0.06f,
                        0f, 0.1f, 0.8f, 0.04f,
                        0f, 0f, 0f, 1f});
                break;
            case 2:
                filter = new GPUImageContrastFilter(1.4f);
                break;
            case 3:
                filter = new GPUImageMonochromeFilter(0.5f, new float[]{0.95f, 0.75f, 0.55f});
                break;
            case 4:
                filter = new GPUImageSaturationFilter(1.6f);
                break;
            case 5:
                filter = new GPUImageWhiteBalanceFilter(3800f);
                break;
            case 6:
                filter = new GPUImageGrayscaleFilter();
                break;
            case 7:
                filter = new GPUImageVignetteFilter();
                break;
            case 8:
                filter = new GPUImageRGBFilter(1.15f, 1.0f, 0.75f);
                break;
            case 9:
                filter = new GPUImageHighlightShadowFilter(0.6f, 0.8f);
                break;
            case 10:
                filter = new GPUImageBrightnessFilter(0.12f);
                break;
            case 11:
                filter = new GPUImageGammaFilter(0.75f);
                break;
            case 12:
                filter = new GPUImageExposureFilter(-0.5f);
                break;
            case 13:
                filter = new GPUImageHueFilter(340f);
                break;
            case 14:
                GPUImageLevelsFilter levels = new GPUImageLevelsFilter();
                levels.setMin(0f, 1.2f, 1f, 0.1f, 0.95f);
                filter = levels;
                break;
            case 15:
                filter = new GPUImageFilterGroup(Arrays.asList(new GPUImageContrastFilter(1.3f),
                        new GPUImageSaturationFilter(1.4f), new GPUImageRGBFilter(1.05f, 1.0f, 0.85f)));
                break;
            default:
                return;
        }
        listener.onGpuImageFilterChosenListener(filter);
    }

    /**
     * The hair colour (the colour blend mode) over HairColorFragment.colorBitmap: its hue and
     * saturation with the photo's lightness.
     */
    public GPUImageFilter ApplyHairColorBlending(Context context) {
        GPUImageColorBlendFilter filter = new GPUImageColorBlendFilter();
        filter.setBitmap(HairColorFragment.colorBitmap);
        return filter;
    }

    /**
     * The skin tone (the soft light blend mode) over SkinColorFragment.colorBitmap: it lightens or
     * darkens and tints the photo, whose shading stays.
     */
    public GPUImageFilter ApplySkinColorBlending(Context context) {
        GPUImageSoftLightBlendFilter filter = new GPUImageSoftLightBlendFilter();
        filter.setBitmap(SkinColorFragment.colorBitmap);
        return filter;
    }

    /**
     * Sets a filter's value from a percentage. Where the effect goes both ways, 50 keeps the
     * picture: brightness -1..1, contrast 0..2, saturation 0..2, sharpness -1..1, temperature
     * 2000..8000 K. Hue turns once round (0..360 degrees, 0 and 100 keep the picture). Shadows lift
     * from 0 (kept) to 1. The vignette closes in from none at 0 (start 0.75) to strong at 50 (start
     * 0.25). The bulge swells from none at 0 to full at 100. Other filters (e.g. the plain
     * GPUImageFilter) are not changed.
     */
    public static class FilterAdjuster {
        private interface Adjuster {
            void adjust(int percent);
        }

        private final Adjuster adjuster;

        public FilterAdjuster(GPUImageFilter filter) {
            if (filter instanceof GPUImageBrightnessFilter) {
                adjuster = p -> ((GPUImageBrightnessFilter) filter).setBrightness(range(p, -1f, 1f));
            } else if (filter instanceof GPUImageContrastFilter) {
                adjuster = p -> ((GPUImageContrastFilter) filter).setContrast(range(p, 0f, 2f));
            } else if (filter instanceof GPUImageSaturationFilter) {
                adjuster = p -> ((GPUImageSaturationFilter) filter).setSaturation(range(p, 0f, 2f));
            } else if (filter instanceof GPUImageHueFilter) {
                adjuster = p -> ((GPUImageHueFilter) filter).setHue(range(p, 0f, 360f));
            } else if (filter instanceof GPUImageSharpenFilter) {
                adjuster = p -> ((GPUImageSharpenFilter) filter).setSharpness(range(p, -1f, 1f));
            } else if (filter instanceof GPUImageWhiteBalanceFilter) {
                adjuster = p -> ((GPUImageWhiteBalanceFilter) filter).setTemperature(range(p, 2000f, 8000f));
            } else if (filter instanceof GPUImageHighlightShadowFilter) {
                adjuster = p -> ((GPUImageHighlightShadowFilter) filter).setShadows(range(p, 0f, 1f));
            } else if (filter instanceof GPUImageVignetteFilter) {
                adjuster = p -> ((GPUImageVignetteFilter) filter).setVignetteStart(range(p, 0.75f, -0.25f));
            } else if (filter instanceof GPUImageBulgeDistortionFilter) {
                adjuster = p -> ((GPUImageBulgeDistortionFilter) filter).setScale(range(p, 0f, 1f));
            } else {
                adjuster = null;
            }
        }

        public void adjust(int percent) {
            if (adjuster != null) {
                adjuster.adjust(percent);
            }
        }

        private static float range(int percent, float start, float end) {
            return start + (end - start) * percent / 100f;
        }
    }
}
