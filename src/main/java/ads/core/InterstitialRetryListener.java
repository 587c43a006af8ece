/*
 * Handles the second interstitial attempt for its InterstitialFallbackListener. It ends with
 * onDone on close, or on failure when the list has no third type.
 */
package ads.core;

public class InterstitialRetryListener implements InterstitialCallback {
    public final InterstitialFallbackListener owner;

    public InterstitialRetryListener(InterstitialFallbackListener owner) {
        this.owner = owner;
    }

    @Override
    public void onFailed() {
        if (AdSettings.getInstance().getAdTypeList().size() > 2) {
            // The third try reports to the owner's listener, which AdController builds to call
            // onDone on either outcome.
            AdController.showInterstitial(owner.context, owner.isAdsDisabled,AdSettings.getInstance().getAdTypeList().get(2), owner.listener);
        } else {
            if (owner.callback != null)
                owner.callback.onDone();
        }
    }

    @Override
    public void onClosed() {
        if (owner.callback != null)
            owner.callback.onDone();
    }
}
