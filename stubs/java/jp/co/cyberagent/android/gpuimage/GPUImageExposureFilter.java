package jp.co.cyberagent.android.gpuimage;

/**
 * Stand-in for GPUImage 1.x's GPUImageExposureFilter, computed on the CPU: multiplies each channel by 2 to the power of the exposure in stops (0 keeps the picture).
 */
public class GPUImageExposureFilter extends GPUImageFilter {
    private final float exposure;

    public GPUImageExposureFilter(float exposure) {
        this.exposure = exposure;
    }

    @Override
    protected void filterColor(float[] rgb, float u, float v) {
        float factor = (float) Math.pow(2, exposure);
        for (int i = 0; i < 3; i++) {
            rgb[i] *= factor;
        }
    }
}
