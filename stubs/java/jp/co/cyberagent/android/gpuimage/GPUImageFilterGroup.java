package jp.co.cyberagent.android.gpuimage;

import java.util.List;

/**
 * Stand-in for GPUImage 1.x's GPUImageFilterGroup, computed on the CPU: runs its filters one after the other.
 */
public class GPUImageFilterGroup extends GPUImageFilter {
    private final List<GPUImageFilter> filters;

    public GPUImageFilterGroup(List<GPUImageFilter> filters) {
        this.filters = filters;
    }

    @Override
    protected int[] filterPixels(int[] pixels, int width, int height) {
        for (GPUImageFilter filter : filters) {
            pixels = filter.filterPixels(pixels, width, height);
        }
        return pixels;
    }
}
