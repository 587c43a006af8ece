// A plain stand-in for GPUImage's filter base type; as in the library, the plain filter leaves the
// image as it is.
package jp.co.cyberagent.android.gpuimage.filter;

import android.graphics.Bitmap;

/**
 * A filter over the pixels of a bitmap; this one changes nothing.
 */
public class GPUImageFilter {

    /** Applies the filter to the given mutable bitmap (the stand-in's own, for GPUImage). */
    public void apply(Bitmap target) {
    }
}
