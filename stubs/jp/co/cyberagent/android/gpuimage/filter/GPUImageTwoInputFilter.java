// A plain stand-in for GPUImage's two-input filter; it blends the two images pixel by pixel on the
// CPU.
package jp.co.cyberagent.android.gpuimage.filter;

import android.graphics.Bitmap;

/**
 * A filter that blends a second image over the first. The second image is read when the filter
 * is applied, so it may still be drawn on after setBitmap().
 */
public abstract class GPUImageTwoInputFilter {
    private Bitmap second;

    /** Sets the second image. */
    public void setBitmap(Bitmap bitmap) {
        second = bitmap;
    }

    /** One blended pixel from a pixel of the first image and the one over it in the second. */
    protected abstract int blend(int base, int over);

    /** Blends the second image into the given mutable bitmap (the stand-in's own, for GPUImage). */
    public void apply(Bitmap target) {
        int width = target.getWidth();
        int height = target.getHeight();
        Bitmap over = second;
        if (over.getWidth() != width || over.getHeight() != height) {
            over = Bitmap.createScaledBitmap(second, width, height, true);
        }
        int[] basePixels = new int[width * height];
        int[] overPixels = new int[width * height];
        target.getPixels(basePixels, 0, width, 0, 0, width, height);
        over.getPixels(overPixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < basePixels.length; i++) {
            basePixels[i] = blend(basePixels[i], overPixels[i]);
        }
        target.setPixels(basePixels, 0, width, 0, 0, width, height);
    }
}
