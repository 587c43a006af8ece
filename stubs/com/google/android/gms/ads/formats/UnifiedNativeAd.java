// Plain stand-in for the Google Mobile Ads SDK native ad: the stand-in loader never makes one.
package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.VideoController;

public abstract class UnifiedNativeAd {

    /** Advertiser */
    public abstract String getAdvertiser();

    /** Body */
    public abstract String getBody();

    /** Call to action */
    public abstract String getCallToAction();

    /** Headline */
    public abstract String getHeadline();

    /** Icon */
    public abstract NativeAd.Image getIcon();

    /** Price */
    public abstract String getPrice();

    /** Star rating */
    public abstract Double getStarRating();

    /** Store */
    public abstract String getStore();

    public abstract VideoController getVideoController();

    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd);
    }
}
