package jp.co.cyberagent.android.gpuimage;

/**
 * Stand-in for GPUImage 1.x's GPUImageMonochromeFilter, computed on the CPU: each colour becomes its grey tinted with one colour (overlay), mixed in by the intensity (0..1).
 */
public class GPUImageMonochromeFilter extends GPUImageFilter {
    private final float intensity;
    private final float[] color;

    public GPUImageMonochromeFilter(float intensity, float[] color) {
        this.intensity = intensity;
        this.color = color;
    }

    @Override
    protected void filterColor(float[] rgb, float u, float v) {
        float grey = luminance(rgb);
        for (int i = 0; i < 3; i++) {
            float tinted = grey < 0.5f ? 2f * grey * color[i] : 1f - 2f * (1f - grey) * (1f - color[i]);
            rgb[i] = mix(rgb[i], tinted, intensity);
        }
    }
}
