/*
 * Blurs a bitmap off the calling thread and delivers the result as a BitmapDrawable in the obj of
 * a Message sent to the given Handler. blur queues a task on a fixed thread pool that is created
 * on first use and then shared. The task copies the pixels into an int array and runs a number of
 * box-blur rounds, each blurring rows and then columns by writing every pass transposed. A final
 * pair of blurColumns passes applies fractional-radius smoothing and restores row-major order
 * before the pixels fill a new ARGB_8888 bitmap.
 */
package com.ralvizo.hejing.ble;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 对图片进行模糊处理，结果通过Handler发送
 */
public class ImageBlur {

    /**
     * The pool size is the processor count times this value, so 4 cores give 8 threads.
     */
    private static int threadMultiplier = 2;
    private static float horizontalRadius = 3;
    private static float verticalRadius = 3;
    /**
     * Each round is two full passes over the image, so blur time grows linearly with this count.
     */
    private static int iterations = 5;

    private static ExecutorService executor;

    /**
     * The pool is not created until the first blur call; later calls reuse the same pool.
     */
    private static ExecutorService getExecutor() {
        if (executor == null) {
            executor = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors() * threadMultiplier);
        }

        return executor;
    }

    public static void blur(Bitmap bkg, Handler handler) {
        // Returns at once, and the result reaches the handler's thread later; with a null handler
        // the blurred image is built but never delivered.
        getExecutor().submit(new BlurTask(bkg, handler));
    }

    private static class BlurTask implements Runnable {

        private Bitmap bitmap;
        private Handler handler;

        public BlurTask(Bitmap bitmap, Handler handler) {
            this.bitmap = bitmap;
            this.handler = handler;
        }

        @Override
        public void run() {
            blurInternal(bitmap, handler);
        }
    }

    private static void blurInternal(Bitmap bitmap, Handler handler) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // pixels2 is scratch: each pass reads one array and writes the other, transposed.
        int[] pixels = new int[width * height];
        int[] pixels2 = new int[pixels.length];

        Bitmap blurred = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

        for (int i = 0; i < iterations; i++) {

            // blurRows writes its output transposed, so the second call, with width and height
            // swapped, blurs the original columns and transposes back; after each round, pixels is
            // in row-major order again.
            blurRows(pixels, pixels2, width, height, horizontalRadius);
            blurRows(pixels2, pixels, height, width, verticalRadius);

        }

        // With both radii at 3, the fractional part is 0, so these two passes leave values
        // unchanged and only transpose twice; they change pixels only for non-integer radii.
        blurColumns(pixels, pixels2, width, height, horizontalRadius);
        blurColumns(pixels2, pixels, height, width, verticalRadius);

        blurred.setPixels(pixels, 0, width, 0, 0, width, height);
        if (handler != null) {
            BitmapDrawable bitmapDrawable = new BitmapDrawable(blurred);
            Message message = new Message();

            message.obj = bitmapDrawable;
            handler.sendMessage(message);
        }

    }

    private static void blurRows(int[] in, int[] out, int width, int height, float radius) {
        int widthMinus1 = width - 1;
        int r = (int) radius;
        // A lookup table replaces a division per channel: a window sum of tableSize values of at
        // most 255 stays below 256 * tableSize, so every index fits. With r = 3, tableSize is 7,
        // the table has 1792 entries, and a sum of 700 maps to 100.
        int tableSize = 2 * r + 1;
        int divide[] = new int[256 * tableSize];

        for (int i = 0; i < 256 * tableSize; i++)
            divide[i] = i / tableSize;

        int inIndex = 0;

        for (int y = 0; y < height; y++) {
            int outIndex = y;
            int ta = 0, tr = 0, tg = 0, tb = 0;

            // Seeds the window for x = 0; indices before 0 clamp to the first pixel, so for r = 3
            // pixel 0 is counted four times alongside pixels 1 to 3.
            for (int i = -r; i <= r; i++) {
                int rgb = in[inIndex + clamp(i, 0, width - 1)];
                ta += (rgb >> 24) & 0xff;
                tr += (rgb >> 16) & 0xff;
                tg += (rgb >> 8) & 0xff;
                tb += rgb & 0xff;
            }

            for (int x = 0; x < width; x++) {

                // Writing to y, then y + height, and so on stores pixel (x, y) at x * height + y,
                // which transposes the image.
                out[outIndex] = (divide[ta] << 24) | (divide[tr] << 16) | (divide[tg] << 8) | divide[tb];

                // Slides the window by adding the pixel at x + r + 1 and dropping the one at x -
                // r, both clamped to the row, which matches the edge repetition used in the seed.
                int i1 = x + r + 1;
                if (i1 > widthMinus1) i1 = widthMinus1;
                int i2 = x - r;
                if (i2 < 0) i2 = 0;
                int rgb1 = in[inIndex + i1];
                int rgb2 = in[inIndex + i2];

                ta += ((rgb1 >> 24) & 0xff) - ((rgb2 >> 24) & 0xff);
                // Subtracting before shifting is exact because the masked difference is a multiple
                // of 65536 (or 256 for green), and the arithmetic shift keeps its sign.
                tr += (((rgb1 & 0x00ff0000) - (rgb2 & 0x00ff0000)) >> 16);
                tg += (((rgb1 & 0x0000ff00) - (rgb2 & 0x0000ff00)) >> 8);
                tb += (rgb1 & 0xff) - (rgb2 & 0xff);
                outIndex += height;
            }

            inIndex += width;
        }

    }

    private static void blurColumns(int[] in, int[] out, int width, int height, float radius) {
        int r = (int) radius;
        // f is the part of the radius beyond whole pixels, and f2 normalises the weights: 1 for
        // the centre and f for each neighbour.
        float f = radius - r;

        float f2 = 1 / (1 + 2 * f);

        int inIndex = 0;

        for (int y = 0; y < height; y++) {
            int outIndex = y;

            // The first and last pixel of each row are copied without weighting.
            out[outIndex] = in[inIndex];
            outIndex += height;

            for (int x = 1; x < width - 1; x++) {
                int i = inIndex + x;

                int rgb1 = in[i - 1];
                int rgb2 = in[i];
                int rgb3 = in[i + 1];

                int a1 = (rgb1 >> 24) & 0xff;
                int r1 = (rgb1 >> 16) & 0xff;
                int g1 = (rgb1 >> 8) & 0xff;
                int b1 = rgb1 & 0xff;

                int a2 = (rgb2 >> 24) & 0xff;
                int r2 = (rgb2 >> 16) & 0xff;
                int g2 = (rgb2 >> 8) & 0xff;
                int b2 = rgb2 & 0xff;

                int a3 = (rgb3 >> 24) & 0xff;
                int r3 = (rgb3 >> 16) & 0xff;
                int g3 = (rgb3 >> 8) & 0xff;
                int b3 = rgb3 & 0xff;

                // A weighted average of three neighbours: with radius 3.5, f and f2 are both 0.5,
                // so left 100, centre 200 and right 100 give (200 + 100) * 0.5 = 150.
                a1 = a2 + (int) (f * (a1 + a3));
                r1 = r2 + (int) (f * (r1 + r3));
                g1 = g2 + (int) (f * (g1 + g3));
                b1 = b2 + (int) (f * (b1 + b3));

                // The compound assignment casts the product back to int, truncating it.
                a1 *= f2;
                r1 *= f2;
                g1 *= f2;
                b1 *= f2;

                int rgb = (a1 << 24) | (r1 << 16) | (g1 << 8) | b1;
                out[outIndex] = rgb;
                outIndex += height;

            }

            out[outIndex] = in[inIndex + width - 1];
            inIndex += width;
        }

    }

    /**
     * Pins x into the range a to b: clamp(-2, 0, 9) is 0, clamp(12, 0, 9) is 9 and clamp(5, 0, 9)
     * is 5.
     */
    public static int clamp(int x, int a, int b) {
        return (x < a) ? a : (x > b) ? b : x;
    }

}
