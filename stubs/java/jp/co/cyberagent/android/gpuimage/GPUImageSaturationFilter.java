package jp.co.cyberagent.android.gpuimage;

/**
 * Stand-in for GPUImage 1.x's GPUImageSaturationFilter, computed on the CPU: moves each colour away from (or towards) its grey by the saturation (0 grey, 1 keeps the picture, 2 doubles).
 */
public class GPUImageSaturationFilter extends GPUImageFilter {
    private volatile float saturation;

    public GPUImageSaturationFilter() {
        this(1f);
    }

    public GPUImageSaturationFilter(float saturation) {
        this.saturation = saturation;
    }

    public void setSaturation(float saturation) {
        this.saturation = saturation;
    }

    @Override
    protected void filterColor(float[] rgb, float u, float v) {
        float grey = luminance(rgb);
        for (int i = 0; i < 3; i++) {
            rgb[i] = mix(grey, rgb[i], saturation);
        }
    }
}
