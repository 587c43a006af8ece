/*
 * Wraps the Audience Network SDK for banner views and one shared interstitial. loadInterstitial
 * builds and requests an interstitial into a static field. showInterstitial later reads that field
 * and swaps in a listener that forwards close and failure to its caller, then either shows the ad
 * or reports failure at once. If the field is still null, showInterstitial starts a load with the
 * id from AdSettings and fails the current request. loadBanner attaches an AdView to the given
 * container and hides the container when no ad can be had.
 */
package app.ads.facebook;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import ads.core.AdSettings;
import ads.core.BannerCallback;
import ads.core.InterstitialCallback;

import collage.editor.shape.UnityLog;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

public class FacebookAds {

    /**
     * Shared between loadInterstitial and showInterstitial; each successful loadInterstitial call
     * replaces it with a new instance.
     */
    public static InterstitialAd interstitialAd;

    public static InterstitialAd getInterstitial() {
        return interstitialAd;
    }

    public static void loadInterstitial(Context context, String fbInterstitial) {
        // A null or empty id creates nothing, so any earlier interstitial stays in the field.
        if (fbInterstitial != null && !fbInterstitial.equals("")) {
            interstitialAd = new InterstitialAd(context, fbInterstitial);

            // Set listeners for the Interstitial Ad
            interstitialAd.setAdListener(new InterstitialAdListener() {
                @Override
                public void onInterstitialDisplayed(Ad ad) {

                }

                @Override
                public void onInterstitialDismissed(Ad ad) {

                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    // Load errors here are only logged, since loadInterstitial has no caller
                    // callback to notify.
                    UnityLog.logVerbose("FB Interstitial error: " + adError.getErrorMessage());
                }

                @Override
                public void onAdLoaded(Ad ad) {

                }

                @Override
                public void onAdClicked(Ad ad) {
                    // Interstitial ad clicked callback
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    // Interstitial ad impression logged callback
                }
            });

            interstitialAd.loadAd();
        }
    }

    public static void initAudienceNetwork(Context context) {
        AudienceNetworkAds.initialize(context);
    }

    public static void loadBanner(Context context, final ViewGroup container, int size, String fbBanner, final BannerCallback callback) {
        if (fbBanner != null && !fbBanner.equals("")) {
            // Size 2 picks the 250dp-high rectangle; any other value, such as 0 or 1, gives the
            // 50dp-high banner.
            AdSize adSize = (size == 2) ? AdSize.RECTANGLE_HEIGHT_250 : AdSize.BANNER_HEIGHT_50;
            AdView adView = new AdView(context, fbBanner, adSize);
            if (container != null) {
                container.addView(adView);
            }
            adView.setAdListener(new AdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {
                    UnityLog.logVerbose("FB banner error: " + adError.getErrorMessage());
                    // Hiding the container keeps an empty ad slot from taking space when no banner
                    // arrives.
                    container.setVisibility(View.GONE);
                    if (callback != null) {
                        callback.onFailed();
                    }
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    if (callback != null) {
                        callback.onLoaded();
                    }
                }

                @Override
                public void onAdClicked(Ad ad) {
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                }
            });

            // Request an ad
            adView.loadAd();
        } else {
            // With no id, no view is created and failure is reported synchronously.
            container.setVisibility(View.GONE);
            if (callback != null) {
                callback.onFailed();
            }
        }
    }

    public static void showInterstitial(Context context, final InterstitialCallback callback) {
        if (FacebookAds.getInterstitial() != null) {
            // The listener set below replaces the one from loadInterstitial, so all later events
            // of this ad reach this caller's callback.
            InterstitialAd interstitial = FacebookAds.getInterstitial();
            // Only a shown ad reports its error here: every other path below has failed already.
            final boolean showing = !interstitial.isAdInvalidated() && interstitial.isAdLoaded();

            // Set listeners for the Interstitial Ad
            interstitial.setAdListener(new InterstitialAdListener() {
                @Override
                public void onInterstitialDisplayed(Ad ad) {
                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    if (callback != null) {
                        callback.onClosed();
                    }
                    // Reloading after dismissal prepares the next show; it goes through the field,
                    // so it reloads whatever instance the field holds at that moment.
                    FacebookAds.getInterstitial().loadAd();
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    UnityLog.logVerbose("FB Interstitial error: " + adError.getErrorMessage());
                    // For example, when the ad was still loading, the caller already got onFailed
                    // in the last branch, and a later load error is only logged.
                    if (callback != null && showing) {
                        callback.onFailed();
                    }
                }

                @Override
                public void onAdLoaded(Ad ad) {
                }

                @Override
                public void onAdClicked(Ad ad) {
                    // Interstitial ad clicked callback
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    // Interstitial ad impression logged callback
                }
            });

            // Check if interstitial ad has been invalidated or not
            if (interstitial.isAdInvalidated()) {
                // An invalidated ad cannot be shown; the caller fails and AdsStub.initAds is
                // called with a reason tag.
                UnityLog.logVerbose("FB Interstitial invalidated");
                if (callback != null) {
                    callback.onFailed();
                }
                AdsStub.initAds(context, "InterstitialInvalidated");
            } else if (interstitial.isAdLoaded()) {
                // The outcome arrives later through the listener: dismissal calls onClosed, a
                // display error calls onFailed.
                interstitial.show();
            } else {
                // A load still in progress is not waited for; the caller fails now.
                if (callback != null) {
                    callback.onFailed();
                }
            }
        } else {
            UnityLog.logVerbose("FB Interstitial mInterstitialFb = null");
            // The id comes from AdSettings so a load starts for later calls, while this request
            // fails immediately.
            String adsId = AdSettings.getInstance().getFacebookInterstitialId(context);
            loadInterstitial(context, adsId);
            if (callback != null) {
                callback.onFailed();
            }
        }
    }
}
