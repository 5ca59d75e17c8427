package jp.co.cyberagent.android.gpuimage;

import android.graphics.PointF;

/**
 * Stand-in for GPUImage 1.x's GPUImageBulgeDistortionFilter, computed on the CPU. Within the
 * radius of the centre each pixel is taken from nearer the centre, so that spot swells (a scale
 * above 0) or, below 0, shrinks. Centre in 0..1 of the picture, radius in 0..1 of its width;
 * defaults: centre (0.5, 0.5), radius 0.25, scale 0.5.
 */
public class GPUImageBulgeDistortionFilter extends GPUImageFilter {
    private PointF center = new PointF(0.5f, 0.5f);
    private float radius = 0.25f;
    private float scale = 0.5f;

    public void setCenter(PointF center) {
        this.center = center;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    @Override
    protected int[] filterPixels(int[] pixels, int width, int height) {
        int[] out = new int[pixels.length];
        float aspect = height / (float) width;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                float u = (x + 0.5f) / width;
                float v = (y + 0.5f) / height;
                float dx = u - center.x;
                float dy = (v - center.y) * aspect;
                float dist = (float) Math.sqrt(dx * dx + dy * dy);
                if (dist < radius) {
                    float percent = 1f - ((radius - dist) / radius) * scale;
                    percent *= percent;
                    u = center.x + (u - center.x) * percent;
                    v = center.y + (v - center.y) * percent;
                }
                int sx = Math.min(width - 1, Math.max(0, (int) (u * width)));
                int sy = Math.min(height - 1, Math.max(0, (int) (v * height)));
                out[y * width + x] = pixels[sy * width + sx];
            }
        }
        return out;
    }
}
