package jp.co.cyberagent.android.gpuimage;

/**
 * Stand-in for GPUImage 1.x's GPUImageHighlightShadowFilter, computed on the CPU: lifts the dark tones by the shadows (0..1, 0 keeps them) and lowers the bright tones as the highlights go from 1 (kept) to 0.
 */
public class GPUImageHighlightShadowFilter extends GPUImageFilter {
    private volatile float shadows;
    private volatile float highlights;

    public GPUImageHighlightShadowFilter() {
        this(0f, 1f);
    }

    public GPUImageHighlightShadowFilter(float shadows, float highlights) {
        this.shadows = shadows;
        this.highlights = highlights;
    }

    public void setShadows(float shadows) {
        this.shadows = shadows;
    }

    public void setHighlights(float highlights) {
        this.highlights = highlights;
    }

    @Override
    protected void filterColor(float[] rgb, float u, float v) {
        float lum = luminance(rgb);
        float dark = 1f - lum;
        float target = lum + 0.5f * shadows * dark * dark * dark - 0.5f * (1f - highlights) * lum * lum * lum;
        float scale = lum > 0.001f ? target / lum : 1f;
        for (int i = 0; i < 3; i++) {
            rgb[i] = lum > 0.001f ? rgb[i] * scale : target;
        }
    }
}
