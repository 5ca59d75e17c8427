package jp.co.cyberagent.android.gpuimage;

/**
 * Stand-in for GPUImage 1.x's GPUImageVignetteFilter, computed on the CPU: darkens towards the edges: nothing inside vignetteStart (distance from the centre, 0..1 of the picture), the full vignette colour (black) from vignetteEnd outwards, a smooth step between.
 */
public class GPUImageVignetteFilter extends GPUImageFilter {
    private volatile float vignetteStart = 0.3f;
    private volatile float vignetteEnd = 0.75f;

    public GPUImageVignetteFilter() {
    }

    public void setVignetteStart(float vignetteStart) {
        this.vignetteStart = vignetteStart;
    }

    @Override
    protected void filterColor(float[] rgb, float u, float v) {
        float d = (float) Math.hypot(u - 0.5f, v - 0.5f);
        float t = Math.max(0f, Math.min(1f, (d - vignetteStart) / Math.max(vignetteEnd - vignetteStart, 0.0001f)));
        float amount = 1f - t * t * (3f - 2f * t);
        for (int i = 0; i < 3; i++) {
            rgb[i] *= amount;
        }
    }
}
