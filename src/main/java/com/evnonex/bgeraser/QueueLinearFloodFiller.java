package com.evnonex.bgeraser;

import android.graphics.Bitmap;

import java.util.ArrayDeque;

/**
 * Scanline flood fill, written back into the given bitmap: from the start pixel, every pixel
 * 4-connected to it whose alpha, red, green and blue each lie within the tolerance of the target
 * colour becomes the new colour. Each pixel is visited once, so the fill ends even when the new
 * colour itself matches the target (a tap on an area already cleared).
 */
public class QueueLinearFloodFiller {

    private final Bitmap image;
    private final int targetColor;
    private final int newColor;
    private int tolerance = 0;

    private int width, height;
    private int[] pixels;
    private boolean[] checked;
    private final ArrayDeque<int[]> ranges = new ArrayDeque<int[]>();

    public QueueLinearFloodFiller(Bitmap img, int targetColor, int newColor) {
        this.image = img;
        this.targetColor = targetColor;
        this.newColor = newColor;
    }

    public void setTolerance(int tolerance) {
        this.tolerance = tolerance;
    }

    public void floodFill(int x, int y) {
        width = image.getWidth();
        height = image.getHeight();
        pixels = new int[width * height];
        checked = new boolean[width * height];
        image.getPixels(pixels, 0, width, 0, 0, width, height);

        if (matches(y * width + x)) {
            fillLine(x, y);
        }
        while (!ranges.isEmpty()) {
            int[] range = ranges.poll();
            for (int nextY = range[2] - 1; nextY <= range[2] + 1; nextY += 2) {
                if (nextY < 0 || nextY >= height) continue;
                for (int i = range[0]; i <= range[1]; i++) {
                    if (!checked[nextY * width + i] && matches(nextY * width + i)) {
                        fillLine(i, nextY);
                    }
                }
            }
        }
        image.setPixels(pixels, 0, width, 0, 0, width, height);
    }

    /** Fills the run of matching pixels through (x, y) on its row and queues it. */
    private void fillLine(int x, int y) {
        int row = y * width;
        int left = x;
        while (left - 1 >= 0 && !checked[row + left - 1] && matches(row + left - 1)) {
            left--;
        }
        int right = x;
        while (right + 1 < width && !checked[row + right + 1] && matches(row + right + 1)) {
            right++;
        }
        for (int i = left; i <= right; i++) {
            pixels[row + i] = newColor;
            checked[row + i] = true;
        }
        ranges.add(new int[]{left, right, y});
    }

    private boolean matches(int index) {
        int color = pixels[index];
        for (int shift = 0; shift <= 24; shift += 8) {
            int difference = ((color >>> shift) & 0xff) - ((targetColor >>> shift) & 0xff);
            if (Math.abs(difference) > tolerance) {
                return false;
            }
        }
        return true;
    }
}
