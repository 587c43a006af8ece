// A plain stand-in for the native photo-filter library's filter the app calls under this name;
// it applies its sub-filters to the pixels in Java.
package c.f.a.a;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/**
 * A filter made of sub-filters, applied in the order they were added.
 */
public class a_2 {
    private final List<c.f.a.a.d.a_2> subFilters = new ArrayList<>();

    /** Adds a sub-filter. */
    public void a(c.f.a.a.d.a_2 subFilter) {
        subFilters.add(subFilter);
    }

    /** Applies the sub-filters to the bitmap, itself when mutable, else to a mutable copy. */
    public Bitmap b(Bitmap bitmap) {
        Bitmap result = bitmap.isMutable() ? bitmap : bitmap.copy(Bitmap.Config.ARGB_8888, true);
        for (c.f.a.a.d.a_2 subFilter : subFilters) {
            subFilter.apply(result);
        }
        return result;
    }
}
