/*
 * Sharpens on the CPU: each colour channel times 1 + 4s, minus s times its four neighbours' sum,
 * with edge pixels repeating themselves; alpha is kept, and the result goes into a new array.
 */
package jp.co.cyberagent.android.gpuimage;

/**
 * Stand-in for GPUImage 1.x's GPUImageSharpenFilter, computed on the CPU: pushes each pixel away from the mean of its four neighbours by the sharpness (-1..1; 0 keeps the picture, below 0 softens).
 */
public class GPUImageSharpenFilter extends GPUImageFilter {
    private volatile float sharpness;

    public GPUImageSharpenFilter() {
        this(0f);
    }

    public GPUImageSharpenFilter(float sharpness) {
        this.sharpness = sharpness;
    }

    public void setSharpness(float sharpness) {
        this.sharpness = sharpness;
    }

    @Override
    protected int[] filterPixels(int[] pixels, int width, int height) {
        float s = sharpness;
        int[] out = new int[pixels.length];
        for (int y = 0; y < height; y++) {
            int up = Math.max(y - 1, 0) * width;
            int down = Math.min(y + 1, height - 1) * width;
            for (int x = 0; x < width; x++) {
                int left = Math.max(x - 1, 0);
                int right = Math.min(x + 1, width - 1);
                int c = pixels[y * width + x];
                int result = c & 0xff000000;
                for (int shift = 16; shift >= 0; shift -= 8) {
                    float around = ((pixels[y * width + left] >> shift) & 0xff) + ((pixels[y * width + right] >> shift) & 0xff)
                            + ((pixels[up + x] >> shift) & 0xff) + ((pixels[down + x] >> shift) & 0xff);
                    float value = ((c >> shift) & 0xff) * (1f + 4f * s) - s * around;
                    result |= toByte(value / 255f) << shift;
                }
                out[y * width + x] = result;
            }
        }
        return out;
    }
}
