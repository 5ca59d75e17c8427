package jp.co.cyberagent.android.gpuimage;

/**
 * Stand-in for GPUImage 1.x's GPUImageHueFilter, computed on the CPU: turns every colour round the colour wheel by the hue in degrees, keeping its brightness (YIQ space; 0 and 360 keep the picture).
 */
public class GPUImageHueFilter extends GPUImageFilter {
    private volatile float hue;
    public GPUImageHueFilter() {
        this(0f);
    }

    public GPUImageHueFilter(float hue) {
        this.hue = hue;
    }

    public void setHue(float hue) {
        this.hue = hue;
    }

    @Override
    protected int[] filterPixels(int[] pixels, int width, int height) {
        double angle = Math.toRadians(hue);
        cos = (float) Math.cos(angle);
        sin = (float) Math.sin(angle);
        return super.filterPixels(pixels, width, height);
    }

    private float cos = 1f, sin;

    @Override
    protected void filterColor(float[] rgb, float u, float v) {
        float y = 0.299f * rgb[0] + 0.587f * rgb[1] + 0.114f * rgb[2];
        float i = 0.596f * rgb[0] - 0.274f * rgb[1] - 0.322f * rgb[2];
        float q = 0.211f * rgb[0] - 0.523f * rgb[1] + 0.312f * rgb[2];
        float i2 = i * cos - q * sin;
        float q2 = i * sin + q * cos;
        rgb[0] = y + 0.956f * i2 + 0.621f * q2;
        rgb[1] = y - 0.272f * i2 - 0.647f * q2;
        rgb[2] = y - 1.106f * i2 + 1.703f * q2;
    }
}
