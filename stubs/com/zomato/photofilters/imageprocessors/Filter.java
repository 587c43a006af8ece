// A plain stand-in for the photo-filter library's filter (no registry serves the library, whose
// filters run in its native NativeImageProcessor); it applies its sub-filters to the pixels in Java.
package com.zomato.photofilters.imageprocessors;

import android.graphics.Bitmap;

import com.zomato.photofilters.imageprocessors.subfilters.BrightnessSubFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * A filter made of sub-filters, applied in the order they were added.
 */
public class Filter {
    private final List<BrightnessSubFilter> subFilters = new ArrayList<>();

    /** Adds a sub-filter. */
    public void addSubFilter(BrightnessSubFilter subFilter) {
        subFilters.add(subFilter);
    }

    /** Applies the sub-filters to the bitmap, itself when mutable, else to a mutable copy. */
    public Bitmap processFilter(Bitmap bitmap) {
        Bitmap result = bitmap.isMutable() ? bitmap : bitmap.copy(Bitmap.Config.ARGB_8888, true);
        for (BrightnessSubFilter subFilter : subFilters) {
            subFilter.apply(result);
        }
        return result;
    }
}
