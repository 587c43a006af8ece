/*
 * Routes banner, interstitial and native ad requests to AdmobAds or FacebookAds by a type code,
 * and sets up ad settings at startup. Type codes are the AdPreferences constants. The WithFallback
 * entry points try entry 0 of the ordered list in AdSettings, then entries 1 and 2 on failure, or
 * use ADMOB alone when the list is empty. initAds has to run first: it picks the preference file,
 * copies saved ids into AdConfig, parses the type list and only then initializes the SDKs. Every
 * later call reads these values.
 */
package ads.core;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.MobileAds;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import app.ads.facebook.FacebookAds;
import app.ads.facebook.FacebookNativeAds;
import collage.editor.shape.ImageUtils;

public class AdController {

    //region Show Banner
    public static void showBanner(Activity context, ViewGroup adsLayout, int style, boolean isAdsDisabled, String adType, BannerCallback listener) {
        // This is the entry point the banner fallback listeners call for their second and third
        // tries.
        showBannerForProvider(context,adsLayout,style,isAdsDisabled,adType,listener);
    }

    /**
     * Disabled ads count as success: the layout is hidden and onLoaded fires, so callers carry on.
     * A null type, STARTAPP and any unknown code all report onFailed at once, which lets a
     * fallback listener move on to the next type in the list.
     */
    public static void showBannerForProvider(final Activity context, final ViewGroup adsLayout, int style, boolean isAdsDisabled, String adType, final BannerCallback listener) {
        if (isAdsDisabled) {
            adsLayout.setVisibility(View.GONE);
            if (listener != null)
                listener.onLoaded();
            return;
        }
        if (adType == null) {
            if (listener != null)
                listener.onFailed();
        } else if (adType.equals(AdPreferences.ADMOB))
            AdmobAds.showBanner(context, adsLayout, style, AdSettings.getInstance().getAdmobBannerId(context), listener, isAdsDisabled);
        else if (adType.equals(AdPreferences.STARTAPP)) {
            if (listener != null)
                listener.onFailed();
        } else if (adType.equals(AdPreferences.FACEBOOK)) {
            // Style 2 asks for a Facebook banner with the reward id. Every other style uses the
            // banner id.
            FacebookAds
                    .loadBanner(context, adsLayout, style, style == 2 ? AdSettings.getInstance().getFacebookRewardId(context) : AdSettings.getInstance().getFacebookBannerId(context), listener);
        } else if (listener != null)
            listener.onFailed();
    }

    /**
     * Shows a banner with ads enabled and no listener, so only the fallback chain reacts to
     * failures.
     */
    public static void showBannerDefault(Activity context, ViewGroup adsLayout, int style) {
        showBannerNoListener(context, adsLayout, style, false);
    }

    public static void showBannerNoListener(Activity context, ViewGroup adsLayout, int style, boolean isAdsDisabled) {
        showBannerWithFallback(context, adsLayout, style, null, isAdsDisabled);
    }

    public static void showBannerWithFallback(final Activity context, final ViewGroup adsLayout, final int style, final BannerCallback listener, final boolean isAdsDisabled) {
        // With a non-empty list only entry 0 is tried here. BannerFallbackListener wraps the
        // caller's listener to try entries 1 and 2 on failure. Example: with the list [fb, am], a
        // failed fb banner is followed by an am banner in the same layout. Without a list, ADMOB
        // is tried once and its result goes straight to the listener.
        if (AdSettings.getInstance().hasAdTypes())
            showBannerForProvider(context,adsLayout,style,isAdsDisabled,AdSettings.getInstance().getAdTypeList().get(0), new BannerFallbackListener(listener, adsLayout, context, style, isAdsDisabled));
        else
            showBannerForProvider(context,adsLayout,style,isAdsDisabled, AdPreferences.ADMOB, listener);
    }
    //endregion

    //region Show Interstitial
    public static void showInterstitial(Context context, boolean isAdsDisabled, String adType, InterstitialCallback listener) {
        showInterstitialForProvider(context, isAdsDisabled, adType, listener);
    }

    public static void showInterstitialForProvider(Context context, boolean isAdsDisabled,String adType, InterstitialCallback listener) {
        // Disabled ads report onClosed, not onFailed, so callers continue as if an ad had been
        // shown and dismissed.
        if (isAdsDisabled) {
            if (listener != null)
                listener.onClosed();
            return;
        }
        // A null type, STARTAPP and any unknown code report onClosed rather than onFailed. Inside
        // a fallback chain, such a type therefore ends the flow with onDone instead of trying the
        // next type.
        if (adType == null) {
            if (listener != null)
                listener.onClosed();
        } else if (adType.equals(AdPreferences.ADMOB))
            AdmobAds.showInterstitial(context, listener,isAdsDisabled);
        else if (adType.equals(AdPreferences.STARTAPP)) {
            if (listener != null)
                listener.onClosed();
        } else if (adType.equals(AdPreferences.FACEBOOK)) {
            FacebookAds.showInterstitial(context, listener);
        } else if (listener != null)
            listener.onClosed();
    }

    public static void showInterstitialWithCallback(Context context, final AdDoneCallback callback) {
        // Shows an interstitial with ads enabled. The caller only learns that the flow ended,
        // through onDone.
        showInterstitialWithFallback(context, callback, false);
    }

    public static void showInterstitialWithFallback(final Context context, final AdDoneCallback callback, final boolean isAdsDisabled) {
        // Both branches fold the two InterstitialCallback outcomes into a single onDone. The
        // anonymous callback handed to InterstitialFallbackListener is only used for the third
        // attempt, which InterstitialRetryListener starts with owner.listener.
        if (AdSettings.getInstance().hasAdTypes()) {
            showInterstitialForProvider(context,isAdsDisabled,AdSettings.getInstance().getAdTypeList().get(0), new InterstitialFallbackListener(callback, context, isAdsDisabled, new InterstitialCallback() {
                @Override
                public void onFailed() {
                    if (callback != null)
                        callback.onDone();
                }

                @Override
                public void onClosed() {
                    if (callback != null)
                        callback.onDone();
                }
            }));
        } else {
            // With no type list, only ADMOB is tried, and either outcome ends in onDone.
            showInterstitialForProvider(context,isAdsDisabled, AdPreferences.ADMOB, new InterstitialCallback() {
                @Override
                public void onFailed() {
                    if (callback != null)
                        callback.onDone();
                }

                @Override
                public void onClosed() {
                    if (callback != null)
                        callback.onDone();
                }
            });
        }
    }
    //endregion

    //region Load Native
    public static void loadNative(Context context, String adType, NativeAdCallback listener) {
        // Plain alias; loadWithFallback uses it for its second and third attempts.
        loadFromProvider(context, adType, listener);
    }

    public static void loadFromProvider(Context context, String adType, NativeAdCallback listener) {
        // A null type, STARTAPP and any unknown code fail at once. ADMOB may return a native ad
        // or, when no native id exists, a banner AdView (see AdmobAds.loadAdView), which is why
        // listeners receive an untyped Object.
        if (adType == null) {
            if (listener != null)
                listener.onFailed();
        } else if (adType.equals(AdPreferences.ADMOB))
            AdmobAds.loadAdView(context, AdSettings.getInstance().getAdmobNativeId(context), listener);
        else if (adType.equals(AdPreferences.STARTAPP)) {
            if (listener != null)
                listener.onFailed();
        } else if (adType.equals(AdPreferences.FACEBOOK)) {
            FacebookNativeAds.loadNativeAd(context, AdSettings.getInstance().getFacebookNativeId(context), listener);
        } else if (listener != null)
            listener.onFailed();
    }

    public static void loadWithFallback(final Context context, final NativeAdCallback callback) {
        // The native chain is built inline: entry 0, then entry 1 on failure, then entry 2 with
        // the caller's callback directly. Example: with the list [am, fb] and am failing, fb is
        // loaded; if fb fails too, size 2 is not greater than 2, so callback.onFailed runs. The
        // list is read again from AdSettings at each failure.
        if (AdSettings.getInstance().hasAdTypes()) {
            loadFromProvider(context, AdSettings.getInstance().getAdTypeList().get(0), new NativeAdCallback() {
                @Override
                public void onLoaded(Object object) {
                    if (callback != null)
                        callback.onLoaded(object);
                }

                @Override
                public void onFailed() {
                    if (AdSettings.getInstance().getAdTypeList().size() > 1) {
                        loadNative(context, AdSettings.getInstance().getAdTypeList().get(1), new NativeAdCallback() {
                            @Override
                            public void onFailed() {
                                if (AdSettings.getInstance().getAdTypeList().size() > 2) {
                                    loadNative(context, AdSettings.getInstance().getAdTypeList().get(2), callback);
                                } else {
                                    if (callback != null)
                                        callback.onFailed();
                                }
                            }

                            @Override
                            public void onLoaded(Object object) {
                                if (callback != null)
                                    callback.onLoaded(object);
                            }
                        });
                    } else {
                        if (callback != null)
                            callback.onFailed();
                    }
                }
            });
        } else {
            // With an empty or unset list, only ADMOB is tried, with the caller's callback.
            loadFromProvider(context, AdPreferences.ADMOB, callback);
        }
    }
    //endregion

    //region Init Ads
    public static void initAds(Context context, String prefName, boolean initAdmob, boolean initFacebook, boolean initOther) {
        // The file name must be set before anything is read, because every AdPreferences getter
        // uses preferenceName to choose the file.
        AdPreferences.setPreferenceName(prefName);
        loadAdIds(context);
        loadAdTypeList(context);
        // The SDK steps come after the ids are loaded because initAdmob and initFacebook
        // immediately preload an interstitial with ids read through AdSettings and AdConfig.
        if (initAdmob)
            initAdmob(context);
        if (initFacebook)
            initFacebook(context);
        if (initOther)
            initOptional(context);
    }

    public static void initAdmob(Context context) {
        // Preloads the shared interstitial so a later showInterstitial can show it.
        // loadInterstitial does nothing when the id is empty.
        MobileAds.initialize(context);
        AdmobAds.loadInterstitial(context, AdSettings.getInstance().getAdmobInterstitialId(context));
    }

    public static void initFacebook(Context context) {
        FacebookAds.initAudienceNetwork(context);
        FacebookAds.loadInterstitial(context, AdSettings.getInstance().getFacebookInterstitialId(context));
    }

    public static void initOptional(Context context) {
    }


    public static void loadAdTypeList(Context context) {
        // Expects a JSON array of type codes; for example ["fb","am"] becomes the list fb, am. An
        // empty preference leaves the current list in AdSettings as it was. Malformed JSON is only
        // printed and also leaves the list unchanged.
        String orderList = AdPreferences.getAdTypeList(context);
        if (!ImageUtils.isEmpty(orderList)) {
            try {
                JSONArray array = new JSONArray(orderList);
                List<String> list = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    list.add(array.optString(i));
                }
                // The list in AdSettings is replaced only after every entry has been read, so a
                // parse error never leaves it half filled.
                AdSettings.getInstance().setAdTypeList(list);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only values that ImageUtils.isEmpty does not report as empty are copied. A key already set
     * in AdConfig therefore survives when its preference is missing.
     */
    public static void loadAdIds(Context context) {
        /* Admob Ads Id Load Global */
        String admobBanner = AdPreferences.getAdmobBannerId(context);
        if (!ImageUtils.isEmpty(admobBanner))
            AdConfig.setAdmobBannerKey(admobBanner);
        String admobInterstitial = AdPreferences.getAdmobInterstitialId(context);
        if (!ImageUtils.isEmpty(admobInterstitial))
            AdConfig.setAdmobInterstitialKey(admobInterstitial);
        String admobNative = AdPreferences.getAdmobNativeId(context);
        if (!ImageUtils.isEmpty(admobNative))
            AdConfig.setAdmobNativeKey(admobNative);
        String admobVideo = AdPreferences.getAdmobVideoId(context);
        if (!ImageUtils.isEmpty(admobVideo))
            AdConfig.setAdmobVideoKey(admobVideo);

        /* Facebook Ads Ids Load Global */
        String facebookBanner = AdPreferences.getFacebookBannerId(context);
        if (!ImageUtils.isEmpty(facebookBanner))
            AdConfig.setFacebookBannerKey(facebookBanner);
        String facebookReward = AdPreferences.getFacebookRewardId(context);
        if (!ImageUtils.isEmpty(facebookReward))
            AdConfig.setFacebookRewardKey(facebookReward);
        String facebookInterstitial = AdPreferences.getFacebookInterstitialId(context);
        if (!ImageUtils.isEmpty(facebookInterstitial))
            AdConfig.setFacebookInterstitialKey(facebookInterstitial);
        String facebookNative = AdPreferences.getFacebookNativeId(context);
        if (!ImageUtils.isEmpty(facebookNative))
            AdConfig.setFacebookNativeKey(facebookNative);
        String facebookVideo = AdPreferences.getFacebookVideoId(context);
        if (!ImageUtils.isEmpty(facebookVideo))
            AdConfig.setFacebookVideoKey(facebookVideo);

        /* StartApp Ads Ids Load Global */
        String startAppId = AdPreferences.getStartAppId(context);
        if (!ImageUtils.isEmpty(startAppId))
            AdConfig.setStartAppKey(startAppId);
    }

    //endregion


}
