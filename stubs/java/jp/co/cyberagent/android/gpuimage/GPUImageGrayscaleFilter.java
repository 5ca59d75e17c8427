package jp.co.cyberagent.android.gpuimage;

/**
 * Stand-in for GPUImage 1.x's GPUImageGrayscaleFilter, computed on the CPU: each colour becomes its grey.
 */
public class GPUImageGrayscaleFilter extends GPUImageFilter {

    @Override
    protected void filterColor(float[] rgb, float u, float v) {
        float grey = luminance(rgb);
        rgb[0] = grey;
        rgb[1] = grey;
        rgb[2] = grey;
    }
}
