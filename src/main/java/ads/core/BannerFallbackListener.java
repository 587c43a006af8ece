/*
 * Wraps a caller's BannerCallback so that a failed first-choice banner is retried with the second
 * type in the AdSettings list. It keeps the layout, activity, style and disabled flag for that
 * retry, and BannerRetryListener reads them from it.
 */
package ads.core;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public final class BannerFallbackListener implements BannerCallback {
    public final BannerCallback callback;
    public final ViewGroup group;
    public final Activity activity;
    public final int width;
    public final boolean isAdsDisabled;
    public BannerFallbackListener(BannerCallback callback, ViewGroup group, Activity context, int width, boolean isAdsDisabled) {
        this.callback = callback;
        this.group = group;
        this.activity = context;
        this.width = width;
        this.isAdsDisabled = isAdsDisabled;
    }

    @Override
    public void onLoaded() {
        if (callback != null)
            callback.onLoaded();
    }

    @Override
    public void onFailed() {
        // The group is made visible again because the failed attempt hid it. Example: with the
        // list [am, fb], a failed am banner is followed by an fb banner. With a one-entry list the
        // failure goes to the caller. A BannerRetryListener receives the second outcome, so a
        // third entry can still be tried.
        if (AdSettings.getInstance().getAdTypeList().size() > 1) {
            group.setVisibility(View.VISIBLE);
            AdController.showBanner(activity,group,width,isAdsDisabled, AdSettings.getInstance().getAdTypeList().get(1), new BannerRetryListener(this));
        } else {
            if (callback != null)
                callback.onFailed();
        }
    }
}
