/*
 * Requests one Audience Network native ad for a given placement id and reports the result through
 * a caller callback. On load, the ad object itself is handed to the callback; on an SDK error or a
 * missing id, onFailed is called instead. The missing-id case fails synchronously, before any SDK
 * request.
 */
package app.ads.facebook;

import android.content.Context;

import ads.core.NativeAdCallback;

import collage.editor.shape.UnityLog;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;

public class FacebookNativeAds {
    public static void loadNativeAd(Context context, String fbNative, final NativeAdCallback callback) {
        if (fbNative != null && !fbNative.equals("")) {
            // A local instance per call; the listener captures it and passes this same object to
            // the callback.
            NativeAd nativeAd = new NativeAd(context, fbNative);

            // Set a listener to get notified on changes or when the native ad is loaded.
            nativeAd.setAdListener(new NativeAdListener() {
                @Override
                public void onMediaDownloaded(Ad ad) {

                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    UnityLog.logVerbose("FB NativeAds failed: " + adError.getErrorMessage());
                    if (callback != null) {
                        callback.onFailed();
                    }
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    if (nativeAd != null) {
                        // Clears any view registration on the ad before the caller binds it to its
                        // own views.
                        nativeAd.unregisterView();
                    }
                    if (callback != null) {
                        callback.onLoaded(nativeAd);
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
            nativeAd.loadAd();
        } else {
            // A null or empty id reports failure without creating an ad.
            UnityLog.logVerbose("FB NativeAds failed adsId = null");
            if (callback != null) {
                callback.onFailed();
            }
            return;
        }
    }
}
