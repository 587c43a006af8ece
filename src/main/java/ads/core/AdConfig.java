/*
 * Holds process-wide static ad unit keys for each provider. AdController.loadAdIds fills them
 * through the setters from saved preferences. The getters pass the current key to
 * SettingsStore.resolve together with a Context, so they should run after the setters. A key that
 * was never set is still null when it reaches resolve. The base URL is a plain static pair with no
 * resolve step.
 */
package ads.core;

import android.content.Context;

import com.app.lib.ads.mediation.settings.SettingsStore;

// Globally stored ad unit keys
public class AdConfig {

    // <editor-fold desc="Admob">
    public static String admobBannerKey;

    public static String admobVideoKey;

    public static String admobInterstitialKey;

    public static String admobNativeKey;

    /**
     * Each getter reads the static key again on every call, so a setter call made later changes
     * what the next call returns.
     */
    public static String getAdmobVideoId(Context context) {
        return SettingsStore.getInstance().resolve(context, admobVideoKey);
    }

    public static String getAdmobBannerId(Context context) {
        return SettingsStore.getInstance().resolve(context, admobBannerKey);
    }

    public static String getAdmobInterstitialId(Context context) {
        return SettingsStore.getInstance().resolve(context, admobInterstitialKey);
    }

    public static String getAdmobNativeId(Context context) {
        return SettingsStore.getInstance().resolve(context, admobNativeKey);
    }

    // </editor-fold>

    // <editor-fold desc="Facebook">
    public static String facebookBannerKey;
    /**
     * AdController uses this reward id instead of the banner id for Facebook banners of style 2,
     * reaching it through AdSettings when no runtime reward id is set.
     */
    public static String facebookRewardKey;
    public static String facebookInterstitialKey;
    public static String facebookNativeKey;

    public static String getFacebookBannerId(Context context) {
        return SettingsStore.getInstance().resolve(context, facebookBannerKey);
    }

    public static String getFacebookRewardId(Context context) {
        return SettingsStore.getInstance().resolve(context, facebookRewardKey);
    }

    public static String getFacebookInterstitialId(Context context) {
        return SettingsStore.getInstance().resolve(context, facebookInterstitialKey);
    }

    public static String getFacebookNativeId(Context context) {
        return SettingsStore.getInstance().resolve(context, facebookNativeKey);
    }

    // </editor-fold>


    public static void setAdmobBannerKey(String adUnitId) {
        // The setters overwrite the field unconditionally, even with null. loadAdIds only calls
        // them for values that ImageUtils.isEmpty does not report as empty.
        AdConfig.admobBannerKey = adUnitId;
    }

    public static void setAdmobVideoKey(String adUnitId) {
        AdConfig.admobVideoKey = adUnitId;
    }

    public static void setAdmobInterstitialKey(String adUnitId) {
        AdConfig.admobInterstitialKey = adUnitId;
    }

    public static void setAdmobNativeKey(String adUnitId) {
        AdConfig.admobNativeKey = adUnitId;
    }

    public static void setFacebookBannerKey(String placementId) {
        AdConfig.facebookBannerKey = placementId;
    }

    public static void setFacebookRewardKey(String placementId) {
        AdConfig.facebookRewardKey = placementId;
    }

    public static void setFacebookInterstitialKey(String placementId) {
        AdConfig.facebookInterstitialKey = placementId;
    }

    public static void setFacebookVideoKey (String placementId) {
        // The value is not stored
    }

    public static void setFacebookNativeKey(String placementId) {
        AdConfig.facebookNativeKey = placementId;
    }

    public static void setStartAppKey(String devId) {
        // The value is not stored
    }

    // Address of the app's own ad server, read by RemoteAdsApi
    public static String baseUrl;

    /**
     * Returns null until setBaseUrl has been called. Unlike the ad key getters, it applies no
     * resolve step.
     */
    public static String getBaseUrl() {
        return baseUrl;
    }

    public static void setBaseUrl(String url) {
        AdConfig.baseUrl = url;
    }
}
