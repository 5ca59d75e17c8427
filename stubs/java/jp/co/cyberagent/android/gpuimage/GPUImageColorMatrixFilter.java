package jp.co.cyberagent.android.gpuimage;

/**
 * Stand-in for GPUImage 1.x's GPUImageColorMatrixFilter, computed on the CPU: multiplies each colour by a 4x4 matrix (rows give the new red, green, blue, alpha from r, g, b, 1) and mixes the result with the colour by the intensity (0..1).
 */
public class GPUImageColorMatrixFilter extends GPUImageFilter {
    private final float intensity;
    private final float[] colorMatrix;

    public GPUImageColorMatrixFilter(float intensity, float[] colorMatrix) {
        this.intensity = intensity;
        this.colorMatrix = colorMatrix;
    }

    @Override
    protected void filterColor(float[] rgb, float u, float v) {
        float[] m = colorMatrix;
        float r = m[0] * rgb[0] + m[1] * rgb[1] + m[2] * rgb[2] + m[3];
        float g = m[4] * rgb[0] + m[5] * rgb[1] + m[6] * rgb[2] + m[7];
        float b = m[8] * rgb[0] + m[9] * rgb[1] + m[10] * rgb[2] + m[11];
        rgb[0] = mix(rgb[0], r, intensity);
        rgb[1] = mix(rgb[1], g, intensity);
        rgb[2] = mix(rgb[2], b, intensity);
    }
}
