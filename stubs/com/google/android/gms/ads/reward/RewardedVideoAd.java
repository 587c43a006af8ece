// Plain stand-in for the Google Mobile Ads SDK rewarded video ad: it never has a video.
package com.google.android.gms.ads.reward;

public class RewardedVideoAd {
}
