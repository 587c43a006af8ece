// Plain stand-in for the Google Mobile Ads SDK entry point (not served by any registry): it
// starts nothing and reaches no network.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public class MobileAds {

    /**
     * The rewarded video ad for the context; it never has a video.
     */
    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        return new RewardedVideoAd();
    }

    /**
     * Initialisation; there is nothing to start.
     */
    public static void initialize(Context context) {
    }
}
