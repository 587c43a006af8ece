// Plain stand-in for the Google Mobile Ads SDK ad listener: every event does nothing unless
// overridden.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdFailedToLoad(int errorCode) {
    }

    /**
     * The ad was closed.
     */
    public void onAdClosed() {
    }

    /**
     * The ad was loaded.
     */
    public void onAdLoaded() {
    }
}
