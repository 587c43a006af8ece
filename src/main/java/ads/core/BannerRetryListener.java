/*
 * Handles the outcome of the second banner attempt, reading the group, activity, style and caller
 * callback from its BannerFallbackListener.
 */
package ads.core;

import android.view.View;

public class BannerRetryListener implements BannerCallback {
    public final BannerFallbackListener owner;

    public BannerRetryListener(BannerFallbackListener owner) {
        this.owner = owner;
    }

    @Override
    public void onLoaded() {
        if (owner.callback != null)
            owner.callback.onLoaded();
    }

    @Override
    public void onFailed() {
        // A third type gets one last try reporting straight to the caller's callback, so its
        // failure ends the chain.
        if (AdSettings.getInstance().getAdTypeList().size() > 2) {
            owner.group.setVisibility(View.VISIBLE);
            AdController.showBanner(owner.activity, owner.group, owner.width, owner.isAdsDisabled, AdSettings.getInstance().getAdTypeList().get(2), owner.callback);
        } else {
            if (owner.callback != null)
                owner.callback.onFailed();
        }
    }
}
