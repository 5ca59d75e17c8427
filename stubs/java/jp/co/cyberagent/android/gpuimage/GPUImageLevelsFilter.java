package jp.co.cyberagent.android.gpuimage;

/**
 * Stand-in for GPUImage 1.x's GPUImageLevelsFilter, computed on the CPU: maps the input range min..max through the middle gamma mid onto the output range minOut..maxOut (all 0..1; 0, 1, 1, 0, 1 keeps the picture).
 */
public class GPUImageLevelsFilter extends GPUImageFilter {
    private float min = 0f, mid = 1f, max = 1f, minOut = 0f, maxOut = 1f;

    public GPUImageLevelsFilter() {
    }

    public void setMin(float min, float mid, float max, float minOut, float maxOut) {
        this.min = min;
        this.mid = mid;
        this.max = max;
        this.minOut = minOut;
        this.maxOut = maxOut;
    }

    @Override
    protected void filterColor(float[] rgb, float u, float v) {
        for (int i = 0; i < 3; i++) {
            float t = Math.max(0f, Math.min(1f, (rgb[i] - min) / (max - min)));
            rgb[i] = mix(minOut, maxOut, (float) Math.pow(t, 1f / mid));
        }
    }
}
