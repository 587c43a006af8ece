/*
 * Wraps the Google Mobile Ads SDK for banners, interstitials and native requests. A single static
 * InterstitialAd is shared: loadInterstitial replaces it, and showInterstitial shows it only when
 * it is already loaded. Otherwise showInterstitial reports failure and starts a new load so a
 * later call can succeed, and a shown interstitial is reloaded once it closes. Banner views are
 * added to the caller's layout and report through BannerCallback. Native requests go to
 * AdmobNativeLoader, or fall back to a banner view that has not been loaded.
 */
package ads.core;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import collage.editor.shape.ImageUtils;
import collage.editor.shape.UnityLog;

public class AdmobAds {

    /**
     * Null until loadInterstitial first runs with a non-empty id and a context. Every such call
     * replaces it.
     */
    public static InterstitialAd interstitialAd;

    public static InterstitialAd getInterstitialAd() {
        return interstitialAd;
    }

    public static void loadAdView(final Context context, final String id, final NativeAdCallback listener) {
        // Without a native id, a banner view is handed out instead
        if (ImageUtils.isEmpty(id)) {
            // Example: an empty native id and banner id X give a medium-rectangle AdView for X,
            // passed to onLoaded without any loadAd call being made here.
            String admobBannerId = AdSettings.getInstance().getAdmobBannerId(context);
            if (ImageUtils.isEmpty(admobBannerId)) {
                if (listener != null)
                    listener.onFailed();
            } else {
                final AdView adView = new AdView(context);
                adView.setAdUnitId(admobBannerId);
                adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
                if (listener != null)
                    listener.onLoaded(adView);
            }
        } else {
            AdmobNativeLoader.loadNativeAd(context, id, listener);
        }
    }

    public static void loadInterstitial(Context context,String id){
        // When the id or the context is missing, the previous interstitialAd stays in place.
        if (ImageUtils.isEmpty(id) || context == null) {
            return;
        }
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(id);
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    public static void showBanner(final Activity context, final ViewGroup group, final int width, final String id, final BannerCallback callback, boolean hide) {
        // hide counts as success: the group is hidden and onLoaded fires. An empty id hides the
        // group and reports onFailed.
        if (hide) {
            group.setVisibility(View.GONE);
            if (callback != null)
                callback.onLoaded();
        } else if (ImageUtils.isEmpty(id)) {
            group.setVisibility(View.GONE);
            if (callback != null)
                callback.onFailed();
        } else {
            AdView adView = new AdView(context);
            adView.setAdUnitId(id);
            // width is a style code: 1 gives a banner, 2 a medium rectangle and 3 a large banner.
            if (width == 2) {
                adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
            } else if (width == 3) {
                adView.setAdSize(AdSize.LARGE_BANNER);
            } else if (width == 1) {
                adView.setAdSize(AdSize.BANNER);
            }
            // The group is hidden only when loading fails. On success it keeps its current
            // visibility, which the fallback listeners set to VISIBLE before a retry.
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    UnityLog.logVerbose("Admob banner failed: " + errorCode);
                    group.setVisibility(View.GONE);
                    if (callback != null)
                        callback.onFailed();
                }

                @Override
                public void onAdLoaded() {
                    if (callback != null)
                        callback.onLoaded();
                }
            });
            // The view is attached to the group before the request starts.
            group.addView(adView);
            adView.loadAd(new AdRequest.Builder().build());
        }
    }

    public static void showInterstitial(final Context context, final InterstitialCallback callback, boolean hide) {
        if (hide) {
            if (callback != null)
                callback.onClosed();
        } else if (ImageUtils.isNetworkAvailable(context)) {
            //Admob Interstitial callback options
            if (interstitialAd != null) {
                // A new listener is set on every show, so only the most recent caller's callback
                // receives onClosed.
                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        if (callback != null) {
                            callback.onClosed();
                        }
                        // Reloads on close so the shared ad is ready again for the next show.
                        getInterstitialAd().loadAd(new com.google.android.gms.ads.AdRequest.Builder().build());
                    }
                });

                // When the ad is not loaded yet, the caller gets onFailed at once and a new load
                // starts in the background.
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                } else {
                    UnityLog.logVerbose("Admob Interstitial error isLoaded = false");
                    if (callback != null)
                        callback.onFailed();
                    interstitialAd.loadAd(new com.google.android.gms.ads.AdRequest.Builder().build());
                }

            } else {
                UnityLog.logVerbose("Admob Interstitial error mInterstitialAdmob = null");
                // With no interstitial yet, one is created with the current id for a later call,
                // and this request still fails.
                loadInterstitial(context, AdSettings.getInstance().getAdmobInterstitialId(context));
                if (callback != null)
                    callback.onFailed();
            }
        } else {
            // With no network the shared ad is left untouched and the request fails.
            UnityLog.logVerbose("Admob Interstitial offline");
            if (callback != null)
                callback.onFailed();
        }
    }
}
