// A plain stand-in for GPUImage's renderer (the library renders through OpenGL, which Robolectric
// lacks); it computes the filter from the pixels on the CPU.
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageTwoInputFilter;

/**
 * Holds an image and a filter, and gives the image with the filter applied.
 */
public class GPUImage {
    private Bitmap image;
    private GPUImageTwoInputFilter filter;

    public GPUImage(Context context) {
    }

    /** Sets the image. */
    public void setImage(Bitmap bitmap) {
        image = bitmap;
    }

    /** Sets the filter. */
    public void setFilter(GPUImageTwoInputFilter filter) {
        this.filter = filter;
    }

    /** A new bitmap: the image with the filter applied, or a copy of it without one. */
    public Bitmap getBitmapWithFilterApplied() {
        Bitmap result = image.copy(Bitmap.Config.ARGB_8888, true);
        if (filter != null) {
            filter.apply(result);
        }
        return result;
    }
}
