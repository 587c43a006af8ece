/*
 * Handles the first interstitial attempt. A close ends the flow with onDone, while a failure moves
 * on to the second type in the AdSettings list through an InterstitialRetryListener. The stored
 * listener is kept for the third attempt.
 */
package ads.core;

import android.content.Context;

public final class InterstitialFallbackListener implements InterstitialCallback {
    public final AdDoneCallback callback;
    public final Context context;
    public final boolean isAdsDisabled;
    public final InterstitialCallback listener;

    public InterstitialFallbackListener(AdDoneCallback callback, Context context, boolean isAdsDisabled, InterstitialCallback listener) {
        this.callback = callback;
        this.context = context;
        this.isAdsDisabled = isAdsDisabled;
        this.listener = listener;
    }

    @Override
    public void onFailed() {
        // Example: with a one-entry list such as [fb], a failure goes straight to onDone.
        if (AdSettings.getInstance().getAdTypeList().size() > 1) {
            AdController.showInterstitial(context,isAdsDisabled,AdSettings.getInstance().getAdTypeList().get(1), new InterstitialRetryListener(this));
        } else {
            if (callback != null)
                callback.onDone();
        }
    }

    @Override
    public void onClosed() {
        if (callback != null)
            callback.onDone();
    }
}
