package jp.co.cyberagent.android.gpuimage;

/**
 * Stand-in for GPUImage 1.x's GPUImageBrightnessFilter, computed on the CPU: adds the brightness (-1..1, 0 keeps the picture) to each channel.
 */
public class GPUImageBrightnessFilter extends GPUImageFilter {
    private volatile float brightness;

    public GPUImageBrightnessFilter() {
        this(0f);
    }

    public GPUImageBrightnessFilter(float brightness) {
        this.brightness = brightness;
    }

    public void setBrightness(float brightness) {
        this.brightness = brightness;
    }

    @Override
    protected void filterColor(float[] rgb, float u, float v) {
        for (int i = 0; i < 3; i++) {
            rgb[i] += brightness;
        }
    }
}
