// A plain stand-in for the GPU image renderer the app calls under this name; it computes the
// filter from the pixels on the CPU instead of rendering it with OpenGL.
package e.a.a.a.a;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Holds an image and a filter, and gives the image with the filter applied.
 */
public class a_2 {
    private Bitmap image;
    private e_2 filter;

    public a_2(Context context) {
    }

    /** Sets the image. */
    public void o(Bitmap bitmap) {
        image = bitmap;
    }

    /** Sets the filter. */
    public void m(e_2 filter) {
        this.filter = filter;
    }

    /** A new bitmap: the image with the filter applied, or a copy of it without one. */
    public Bitmap h() {
        Bitmap result = image.copy(Bitmap.Config.ARGB_8888, true);
        if (filter != null) {
            filter.apply(result);
        }
        return result;
    }
}
