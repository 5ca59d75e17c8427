package jp.co.cyberagent.android.gpuimage;

/**
 * Stand-in for GPUImage 1.x's GPUImageColorBlendFilter, computed on the CPU: the colour blend
 * mode, the second bitmap's hue and saturation with the picture's luminosity.
 */
public class GPUImageColorBlendFilter extends GPUImageTwoInputFilter {

    @Override
    protected float[] blend(float[] base, float[] overlay) {
        float d = lum(base) - lum(overlay);
        float[] c = {overlay[0] + d, overlay[1] + d, overlay[2] + d};
        float l = lum(c);
        float n = Math.min(c[0], Math.min(c[1], c[2]));
        float x = Math.max(c[0], Math.max(c[1], c[2]));
        for (int k = 0; k < 3; k++) {
            if (n < 0f) c[k] = l + (c[k] - l) * l / (l - n);
            if (x > 1f) c[k] = l + (c[k] - l) * (1f - l) / (x - l);
        }
        return c;
    }

    private static float lum(float[] c) {
        return 0.3f * c[0] + 0.59f * c[1] + 0.11f * c[2];
    }
}
