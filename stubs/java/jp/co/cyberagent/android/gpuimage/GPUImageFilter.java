package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;

/**
 * Stand-in for GPUImage 1.x's GPUImageFilter, computed on the CPU (there is no OpenGL here).
 * This class passes the picture through unchanged and is the base of the other filters: a colour
 * filter overrides {@link #filterColor}, a filter that reads neighbouring pixels or a second
 * picture overrides {@link #filterPixels}.
 */
public class GPUImageFilter {

    public GPUImageFilter() {
    }

    /**
     * Returns a new ARGB_8888 bitmap: the source run through this filter. The source is kept.
     */
    public Bitmap apply(Bitmap source) {
        int width = source.getWidth();
        int height = source.getHeight();
        int[] pixels = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        pixels = filterPixels(pixels, width, height);
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    /**
     * Filters the ARGB pixels (row by row) and returns the result, which may be the same array.
     * By default each pixel goes through {@link #filterColor}; alpha is kept.
     */
    protected int[] filterPixels(int[] pixels, int width, int height) {
        float[] rgb = new float[3];
        for (int y = 0; y < height; y++) {
            float v = (y + 0.5f) / height;
            for (int x = 0; x < width; x++) {
                int i = y * width + x;
                int c = pixels[i];
                rgb[0] = ((c >> 16) & 0xff) / 255f;
                rgb[1] = ((c >> 8) & 0xff) / 255f;
                rgb[2] = (c & 0xff) / 255f;
                filterColor(rgb, (x + 0.5f) / width, v);
                pixels[i] = (c & 0xff000000) | (toByte(rgb[0]) << 16) | (toByte(rgb[1]) << 8) | toByte(rgb[2]);
            }
        }
        return pixels;
    }

    /**
     * Changes one colour in place: rgb in 0..1, (u, v) the pixel's place in 0..1 from the top
     * left. The pass-through filter keeps it.
     */
    protected void filterColor(float[] rgb, float u, float v) {
    }

    protected static int toByte(float value) {
        int b = Math.round(value * 255f);
        return b < 0 ? 0 : (b > 255 ? 255 : b);
    }

    protected static float luminance(float[] rgb) {
        return 0.2125f * rgb[0] + 0.7154f * rgb[1] + 0.0721f * rgb[2];
    }

    protected static float mix(float a, float b, float t) {
        return a + (b - a) * t;
    }
}
