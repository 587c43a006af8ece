/*
 * The loaded value is untyped because the Admob path can return a UnifiedNativeAd or an AdView.
 */
package ads.core;

public interface NativeAdCallback {
    void onLoaded(Object object);

    void onFailed();
}
