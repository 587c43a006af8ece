/*
 * Requests one unified native ad from the Google Mobile Ads SDK for an ad unit id, and reports it
 * or the failure through NativeAdCallback. The loaded UnifiedNativeAd is passed to onLoaded as an
 * untyped Object.
 */
package ads.core;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import collage.editor.shape.UnityLog;

public class AdmobNativeLoader {

    public static void loadNativeAd(Context context, String id, final NativeAdCallback listener) {
        AdLoader.Builder builder = new AdLoader.Builder(context, id);
        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                if (listener != null)
                    listener.onLoaded(unifiedNativeAd);
            }
        });
        builder.build();
        // The failure listener is attached before the last build, so the loader that sends the
        // request carries both the native-ad listener and the failure listener.
        builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                UnityLog.logVerbose("Admob Native View failed: " + errorCode);
                if (listener != null)
                    listener.onFailed();
            }
        });
        builder.build().loadAd(new AdRequest.Builder().build());
    }
}
