/*
 * Process-wide holder for the SDK's rewarded video ad, created from the Context of the first
 * getInstance call. Later calls return the same object whatever Context they pass.
 */
package ads.core;

import android.content.Context;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardedVideoAd;

public class RewardedVideoManager {
    public RewardedVideoAd rewardedVideoAd;

    public RewardedVideoManager(Context context) {
        rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(context);
    }

    public static RewardedVideoManager instance;

    public static RewardedVideoManager getInstance(Context context) {
        if (instance == null) {
            instance = new RewardedVideoManager(context);
        }
        return instance;
    }

    public void loadAd(String id) {
    }
}
