package jp.co.cyberagent.android.gpuimage;

/**
 * Stand-in for GPUImage 1.x's GPUImageSepiaFilter, computed on the CPU: the colour matrix of old brown photographs, mixed in by the intensity (0..1).
 */
public class GPUImageSepiaFilter extends GPUImageColorMatrixFilter {

    public GPUImageSepiaFilter() {
        this(1f);
    }

    public GPUImageSepiaFilter(float intensity) {
        super(intensity, new float[]{
                0.39f, 0.77f, 0.19f, 0f,
                0.35f, 0.69f, 0.17f, 0f,
                0.27f, 0.53f, 0.13f, 0f,
                0f, 0f, 0f, 1f});
    }
}
