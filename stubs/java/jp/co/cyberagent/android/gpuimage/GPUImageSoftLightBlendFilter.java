package jp.co.cyberagent.android.gpuimage;

/**
 * Stand-in for GPUImage 1.x's GPUImageSoftLightBlendFilter, computed on the CPU: the soft light
 * blend mode, the second bitmap's colour lightening or darkening the picture while its shading
 * stays.
 */
public class GPUImageSoftLightBlendFilter extends GPUImageTwoInputFilter {

    @Override
    protected float[] blend(float[] base, float[] overlay) {
        for (int k = 0; k < 3; k++) {
            float b = base[k];
            float s = overlay[k];
            if (s <= 0.5f) {
                base[k] = b - (1f - 2f * s) * b * (1f - b);
            } else {
                float d = b <= 0.25f ? ((16f * b - 12f) * b + 4f) * b : (float) Math.sqrt(b);
                base[k] = b + (2f * s - 1f) * (d - b);
            }
        }
        return base;
    }
}
