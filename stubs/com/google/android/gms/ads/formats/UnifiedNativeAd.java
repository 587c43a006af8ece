// Plain stand-in for the Google Mobile Ads SDK native ad: the stand-in loader never makes one.
package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.VideoController;

public abstract class UnifiedNativeAd {

    /** Advertiser */
    public abstract String a();

    /** Body */
    public abstract String b();

    /** Call to action */
    public abstract String c();

    /** Headline */
    public abstract String d();

    /** Icon */
    public abstract NativeAd.Image e();

    /** Price */
    public abstract String g();

    /** Star rating */
    public abstract Double h();

    /** Store */
    public abstract String i();

    public abstract VideoController j();

    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd);
    }
}
