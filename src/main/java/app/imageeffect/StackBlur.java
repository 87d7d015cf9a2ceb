package app.imageeffect;

import android.graphics.Bitmap;

/**
 * Stack blur (Mario Klingemann's algorithm) over the ARGB pixels of a bitmap, in plain Java.
 */
public class StackBlur {

    /**
     * Blurs the bitmap with the given radius. With canReuseInBitmap and a mutable source the
     * source itself is blurred and returned; otherwise a mutable copy is blurred. The alpha of each
     * pixel is kept. Null gives null.
     */
    public static Bitmap blur(Bitmap src, int radius, boolean canReuseInBitmap) {
        if (src == null) {
            return null;
        }
        Bitmap bitmap;
        if (canReuseInBitmap && src.isMutable()) {
            bitmap = src;
        } else {
            bitmap = src.copy(Bitmap.Config.ARGB_8888, true);
        }

        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pix = new int[w * h];
        bitmap.getPixels(pix, 0, w, 0, 0, w, h);

        int[][] channels = new int[3][w * h];
        for (int i = 0; i < pix.length; i++) {
            channels[0][i] = (pix[i] >> 16) & 0xff;
            channels[1][i] = (pix[i] >> 8) & 0xff;
            channels[2][i] = pix[i] & 0xff;
        }
        int[] rows = new int[w * h];
        for (int[] channel : channels) {
            // Rows first, then columns.
            blurLines(channel, rows, h, w, w, 1, radius);
            blurLines(rows, channel, w, h, 1, w, radius);
        }
        for (int i = 0; i < pix.length; i++) {
            pix[i] = (0xff000000 & pix[i]) | (channels[0][i] << 16) | (channels[1][i] << 8) | channels[2][i];
        }
        bitmap.setPixels(pix, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /**
     * One stack-blur pass over count lines of the given length; element i of line l sits at
     * l * lineStride + i * step. Each output is the mean of the 2 * radius + 1 neighbours (edges
     * repeated), weighted radius + 1 at the centre down to 1 at the ends.
     */
    private static void blurLines(int[] in, int[] out, int count, int length, int lineStride, int step, int radius) {
        int div = radius + radius + 1;
        int divsum = (radius + 1) * (radius + 1);
        int[] stack = new int[div];
        for (int line = 0; line < count; line++) {
            int base = line * lineStride;
            int sum = 0, insum = 0, outsum = 0;
            for (int i = -radius; i <= radius; i++) {
                int value = in[base + Math.min(length - 1, Math.max(i, 0)) * step];
                stack[i + radius] = value;
                sum += value * (radius + 1 - Math.abs(i));
                if (i > 0) {
                    insum += value;
                } else {
                    outsum += value;
                }
            }
            int stackpointer = radius;
            for (int i = 0; i < length; i++) {
                out[base + i * step] = sum / divsum;
                sum -= outsum;
                int oldest = (stackpointer - radius + div) % div;
                outsum -= stack[oldest];
                stack[oldest] = in[base + Math.min(i + radius + 1, length - 1) * step];
                insum += stack[oldest];
                sum += insum;
                stackpointer = (stackpointer + 1) % div;
                outsum += stack[stackpointer];
                insum -= stack[stackpointer];
            }
        }
    }
}
