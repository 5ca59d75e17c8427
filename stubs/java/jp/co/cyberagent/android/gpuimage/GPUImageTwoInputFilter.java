package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;

/**
 * Stand-in for GPUImage 1.x's GPUImageTwoInputFilter, computed on the CPU: a blend of the picture
 * with a second bitmap (stretched to the picture's size), pixel by pixel through {@link #blend}.
 */
public class GPUImageTwoInputFilter extends GPUImageFilter {
    private Bitmap bitmap;

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    @Override
    protected int[] filterPixels(int[] pixels, int width, int height) {
        if (bitmap == null) {
            return pixels;
        }
        Bitmap second = bitmap.getWidth() == width && bitmap.getHeight() == height
                ? bitmap : Bitmap.createScaledBitmap(bitmap, width, height, true);
        int[] overlay = new int[width * height];
        second.getPixels(overlay, 0, width, 0, 0, width, height);
        float[] base = new float[3];
        float[] top = new float[3];
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            int o = overlay[i];
            for (int k = 0; k < 3; k++) {
                base[k] = ((c >> (16 - 8 * k)) & 0xff) / 255f;
                top[k] = ((o >> (16 - 8 * k)) & 0xff) / 255f;
            }
            float alpha = (o >>> 24) / 255f;
            float[] blended = blend(base.clone(), top);
            pixels[i] = (c & 0xff000000) | (toByte(mix(base[0], blended[0], alpha)) << 16)
                    | (toByte(mix(base[1], blended[1], alpha)) << 8) | toByte(mix(base[2], blended[2], alpha));
        }
        return pixels;
    }

    /**
     * The blend of one picture colour with the second bitmap's colour (rgb in 0..1); the
     * second bitmap's alpha then mixes it over the picture. This base keeps the picture.
     */
    protected float[] blend(float[] base, float[] overlay) {
        return base;
    }
}
