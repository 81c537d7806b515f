/*
 * Blurs a bitmap on the CPU by copying its pixels into an int array and running a separable box
 * blur as two passes of one shared routine, rows then columns, through a temporary buffer. The
 * result is then written back to the destination bitmap.
 */
package com.samsung.radio.graphics.blur;

import android.graphics.Bitmap;

/**
 * Bitmap effects done on the pixels in Java, for platforms without the RenderScript blur.
 */
public class BitmapEffects {

    /**
     * Blurs src into dst (they may be the same mutable bitmap) with a box blur of the given
     * radius, run horizontally and then vertically.
     */
    public static void bitmapBlur(Bitmap src, Bitmap dst, int radius) {
        final int width = src.getWidth();
        final int height = src.getHeight();
        int[] pixels = new int[width * height];
        src.getPixels(pixels, 0, width, 0, 0, width, height);
        // Each pass reads neighbours it would otherwise have overwritten, so it writes into a
        // separate buffer.
        int[] temp = new int[pixels.length];
        boxBlur(pixels, temp, width, height, radius, 1, width);
        // Swapping length and lines and the two strides makes the same routine walk columns: base
        // becomes the column index and neighbours lie width apart.
        boxBlur(temp, pixels, height, width, radius, width, 1);
        dst.setPixels(pixels, 0, width, 0, 0, width, height);
    }

    /**
     * One pass along lines of the given length; step is the distance between neighbours in a
     * line and lineStep the distance between lines.
     */
    private static void boxBlur(int[] in, int[] out, int length, int lines, int radius, int step, int lineStep) {
        for (int line = 0; line < lines; line++) {
            int base = line * lineStep;
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0, count = 0;
                // The window is clamped at the edges, so count shrinks there: with radius 2, pixel
                // 0 averages positions 0 to 2 (count 3), while an inner pixel averages 5.
                for (int k = Math.max(0, i - radius); k <= Math.min(length - 1, i + radius); k++) {
                    int p = in[base + k * step];
                    a += p >>> 24;
                    r += (p >> 16) & 0xff;
                    g += (p >> 8) & 0xff;
                    b += p & 0xff;
                    count++;
                }
                // Integer division truncates: reds of 10, 11, 12 and 12 sum to 45, and 45 / 4
                // gives 11.
                out[base + i * step] = (a / count) << 24 | (r / count) << 16 | (g / count) << 8 | (b / count);
            }
        }
    }
}
