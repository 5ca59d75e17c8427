package com.evnonex.photoeditorformen.util;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * A square convolution kernel with a divisor (Factor) and an offset added to each result.
 */
public class ConvolutionMatrix {
    public double[][] Matrix;
    public double Factor = 1;
    public double Offset = 1;

    public ConvolutionMatrix(int size) {
        Matrix = new double[size][size];
    }

    public void applyConfig(double[][] config) {
        for (int y = 0; y < Matrix.length; ++y) {
            System.arraycopy(config[y], 0, Matrix[y], 0, Matrix.length);
        }
    }

    /**
     * Each inner pixel becomes the kernel-weighted sum of its 3x3 neighbourhood divided by Factor
     * plus Offset, per colour channel, clamped to 0..255; alpha and the 1 px border are kept.
     */
    public static Bitmap computeConvolution3x3(Bitmap src, ConvolutionMatrix matrix) {
        int width = src.getWidth();
        int height = src.getHeight();
        int[] in = new int[width * height];
        src.getPixels(in, 0, width, 0, 0, width, height);
        int[] out = in.clone();

        for (int y = 1; y < height - 1; ++y) {
            for (int x = 1; x < width - 1; ++x) {
                double r = 0, g = 0, b = 0;
                for (int i = 0; i < 3; ++i) {
                    for (int j = 0; j < 3; ++j) {
                        int p = in[(y + i - 1) * width + x + j - 1];
                        double k = matrix.Matrix[i][j];
                        r += Color.red(p) * k;
                        g += Color.green(p) * k;
                        b += Color.blue(p) * k;
                    }
                }
                out[y * width + x] = Color.argb(Color.alpha(in[y * width + x]),
                        clamp(r / matrix.Factor + matrix.Offset),
                        clamp(g / matrix.Factor + matrix.Offset),
                        clamp(b / matrix.Factor + matrix.Offset));
            }
        }

        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(out, 0, width, 0, 0, width, height);
        return result;
    }

    private static int clamp(double v) {
        return v < 0 ? 0 : v > 255 ? 255 : (int) v;
    }
}
