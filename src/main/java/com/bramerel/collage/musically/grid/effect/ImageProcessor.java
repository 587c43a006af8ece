package com.bramerel.collage.musically.grid.effect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

/**
 * The app's blur: a blurred copy of a bitmap, for the sticker blur and the editor's blurred
 * background. Three box passes each way approach a Gaussian; colours are blurred premultiplied, so
 * transparent pixels do not darken the edges, and the image's border pixels stand in for what
 * lies beyond it. The work buffers are kept between calls until release().
 */
public class ImageProcessor {

    public static final int MAX_BLUR = 25;

    /**
     * The blur of the last process() call, 0 to MAX_BLUR.
     */
    public int defaultBlur = 0;

    public int[] pixels;
    public int[][] channels;
    public int[] line;

    /**
     * A blurred ARGB_8888 copy of the bitmap; blur is a radius in pixels, clamped to 0..MAX_BLUR,
     * and 0 gives a plain copy.
     */
    public Bitmap process(Context context, Bitmap bitmap, int blur) {
        // A blur of 40 becomes 25, and a negative one becomes 0.
        defaultBlur = Math.max(0, Math.min(MAX_BLUR, blur));
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int size = width * height;
        // Buffers only grow, so smaller images reuse them.
        if (pixels == null || pixels.length < size) {
            pixels = new int[size];
            channels = new int[4][size];
            line = new int[Math.max(width, height)];
        }
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

        if (defaultBlur > 0) {
            for (int i = 0; i < size; i++) {
                int color = pixels[i];
                // The unsigned shift keeps alpha within 0..255 instead of going negative.
                int alpha = color >>> 24;
                channels[0][i] = alpha;
                // Premultiplied: red 200 at alpha 128 is stored as 100.
                channels[1][i] = ((color >> 16) & 0xFF) * alpha / 255;
                channels[2][i] = ((color >> 8) & 0xFF) * alpha / 255;
                channels[3][i] = (color & 0xFF) * alpha / 255;
            }
            // Three passes of this box radius give about the spread of a Gaussian of radius blur.
            int radius = (defaultBlur + 2) / 3;
            for (int[] channel : channels) {
                for (int pass = 0; pass < 3; pass++) {
                    boxBlur(channel, width, height, radius, true);
                    boxBlur(channel, width, height, radius, false);
                }
            }
            for (int i = 0; i < size; i++) {
                int alpha = channels[0][i];
                if (alpha == 0) {
                    pixels[i] = 0;
                } else {
                    // Undoes the premultiply: 100 at alpha 128 gives 199; min caps values that
                    // rounding pushes past 255.
                    pixels[i] = (alpha << 24) | (Math.min(255, channels[1][i] * 255 / alpha) << 16)
                            | (Math.min(255, channels[2][i] * 255 / alpha) << 8)
                            | Math.min(255, channels[3][i] * 255 / alpha);
                }
            }
        }

        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    /**
     * One box pass over every row (horizontal) or column of the channel, in place.
     */
    public final void boxBlur(int[] channel, int width, int height, int radius, boolean horizontal) {
        int length = horizontal ? width : height;
        int lines = horizontal ? height : width;
        int step = horizontal ? 1 : width;
        int window = 2 * radius + 1;
        for (int l = 0; l < lines; l++) {
            int start = horizontal ? l * width : l;
            for (int i = 0; i < length; i++) {
                // The line is copied first, because writing in place would feed blurred values
                // back into the running sum.
                line[i] = channel[start + i * step];
            }
            int sum = 0;
            for (int i = -radius; i <= radius; i++) {
                // Indices past either end read the edge pixel, so borders keep their weight.
                sum += line[Math.max(0, Math.min(length - 1, i))];
            }
            for (int i = 0; i < length; i++) {
                // A radius of 3 averages 7 pixels; the integer division rounds down.
                channel[start + i * step] = sum / window;
                // Slides the window one step: adds the pixel coming in and drops the one going
                // out.
                sum += line[Math.min(length - 1, i + radius + 1)] - line[Math.max(0, i - radius)];
            }
        }
    }

    public int getDefaultBlur() {
        return defaultBlur;
    }

    /**
     * Frees the work buffers; the next process() makes them again.
     */
    public void release() {
        pixels = null;
        channels = null;
        line = null;
    }

    /**
     * The given area of the source as a new bitmap, drawn rather than cut out, for old platforms;
     * recycleSource recycles the source afterwards.
     */
    public static Bitmap cropCompat(Bitmap source, int x, int y, int width, int height, boolean recycleSource) {
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Drawn shifted so (x, y) lands at the origin; any part outside the source stays
        // transparent.
        new Canvas(result).drawBitmap(source, -x, -y, null);
        if (recycleSource) {
            // Recycled only after the source has been drawn.
            source.recycle();
        }
        return result;
    }
}
