// Plain stand-in for the Google Mobile Ads SDK native ad image type.
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

public abstract class NativeAd {

    public abstract static class Image {

        /** The image */
        public abstract Drawable getDrawable();
    }
}
