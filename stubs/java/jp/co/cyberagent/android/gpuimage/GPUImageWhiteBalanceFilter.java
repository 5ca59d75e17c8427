package jp.co.cyberagent.android.gpuimage;

/**
 * Stand-in for GPUImage 1.x's GPUImageWhiteBalanceFilter, computed on the CPU: warms (more red, less blue) or cools the picture by its colour temperature in kelvin (2000..8000; 5000 keeps the picture).
 */
public class GPUImageWhiteBalanceFilter extends GPUImageFilter {
    private volatile float temperature;

    public GPUImageWhiteBalanceFilter() {
        this(5000f);
    }

    public GPUImageWhiteBalanceFilter(float temperature) {
        this.temperature = temperature;
    }

    public void setTemperature(float temperature) {
        this.temperature = temperature;
    }

    @Override
    protected void filterColor(float[] rgb, float u, float v) {
        float warmth = (temperature - 5000f) / 3000f;
        rgb[0] *= 1f + 0.25f * warmth;
        rgb[1] *= 1f + 0.05f * warmth;
        rgb[2] *= 1f - 0.25f * warmth;
    }
}
