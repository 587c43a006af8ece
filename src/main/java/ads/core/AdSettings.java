/*
 * Lazily created singleton that holds ad ids pushed at runtime and the ordered list of provider
 * type codes read by the fallback chains. Each id getter prefers its runtime field and falls back
 * to the matching AdConfig getter when the field is null or empty. setAllIds calls setFacebookIds,
 * which calls setAdmobIds. After assigning the ids, setAdmobIds and setFacebookIds preload
 * interstitials, and setAdmobIds also preloads a rewarded video, using the resolved ids.
 */
package ads.core;

import android.content.Context;

import java.util.List;

import app.ads.facebook.FacebookAds;
import com.app.lib.ads.mediation.settings.SettingsStore;

// Holds ad ids set at runtime, falling back to the ones in AdConfig
public class AdSettings {

    public static AdSettings instance;

    /**
     * Created on the first call and returned unchanged afterwards, so the ids and type list it
     * holds last for the process.
     */
    public static AdSettings getInstance() {
        if (instance == null) {
            instance = new AdSettings();
        }
        return instance;
    }

    // region Admob
    public String admobBannerId;
    public String admobInterstitialId;
    public String admobVideoId;
    public String admobNativeId;


    /**
     * Example: an admobBannerId of "" falls back to AdConfig.getAdmobBannerId, while a non-empty
     * value goes to SettingsStore.resolve. The other seven id getters follow the same rule.
     */
    public String getAdmobBannerId(Context context) {
        if (admobBannerId == null || admobBannerId.equals("")) {
            return AdConfig.getAdmobBannerId(context);
        } else {
            return SettingsStore.getInstance().resolve(context, admobBannerId);
        }
    }

    public String getAdmobInterstitialId(Context context) {
        if (admobInterstitialId == null || admobInterstitialId.equals("")) {
            return AdConfig.getAdmobInterstitialId(context);
        } else {
            return SettingsStore.getInstance().resolve(context, admobInterstitialId);
        }
    }

    public String getAdmobNativeId(Context context) {
        if (admobNativeId == null || admobNativeId.equals("")) {
            return AdConfig.getAdmobNativeId(context);
        } else {
            return SettingsStore.getInstance().resolve(context, admobNativeId);
        }
    }

    public String getAdmobVideoId(Context context) {
        if (admobVideoId == null || admobVideoId.equals("")) {
            return AdConfig.getAdmobVideoId(context);
        } else {
            return SettingsStore.getInstance().resolve(context, admobVideoId);
        }
    }
    // endregion


    // region Facebook
    public String facebookBannerId;
    public String facebookRewardId;
    public String facebookInterstitialId;
    public String facebookNativeId;

    public String getFacebookBannerId(Context context) {
        if (facebookBannerId == null || facebookBannerId.equals("")) {
            return AdConfig.getFacebookBannerId(context);
        } else {
            return SettingsStore.getInstance().resolve(context, facebookBannerId);
        }
    }

    public String getFacebookInterstitialId(Context context) {
        if (facebookInterstitialId == null || facebookInterstitialId.equals("")) {
            return AdConfig.getFacebookInterstitialId(context);
        } else {
            return SettingsStore.getInstance().resolve(context, facebookInterstitialId);
        }
    }

    public String getFacebookNativeId(Context context) {
        if (facebookNativeId == null || facebookNativeId.equals("")) {
            return AdConfig.getFacebookNativeId(context);
        } else {
            return SettingsStore.getInstance().resolve(context, facebookNativeId);
        }
    }

    public String getFacebookRewardId(Context context) {
        if (facebookRewardId == null || facebookRewardId.equals("")) {
            return AdConfig.getFacebookRewardId(context);
        } else {
            return SettingsStore.getInstance().resolve(context, facebookRewardId);
        }
    }
    // endregion


    // region Other
    /**
     * The app sells no ad removal, so it is never ad-free.
     */
    public static boolean isAdFree(Context context) {
        return false;
    }

    /**
     * Ordered provider codes: index 0 is tried first, then index 1 and index 2 by the fallback
     * code. Entries after index 2 are never tried. The field stays null until setAdTypeList runs.
     */
    public List<String> adTypeList;

    public List<String> getAdTypeList() {
        return adTypeList;
    }

    /**
     * Guards the WithFallback paths. The fallback listeners later call getAdTypeList().size()
     * without a null check, relying on this test having passed when the chain started.
     */
    public boolean hasAdTypes() {
        return adTypeList != null && adTypeList.size() > 0;
    }

    public void setAdmobIds(Context context, String banner,
                            String interstitial,
                            String video,
                            String nativeId) {
        // All four ids are assigned even when null. Preloading then goes through the getters, so
        // an empty argument means the AdConfig id is used.
        this.admobBannerId = banner;
        this.admobInterstitialId = interstitial;
        this.admobVideoId = video;
        this.admobNativeId = nativeId;
        // The video id goes to the shared RewardedVideoManager, which is created on first use.
        String admobVideo = getAdmobVideoId(context);
        if (admobVideo != null && !admobVideo.equals("")) {
            RewardedVideoManager.getInstance(context).loadAd(admobVideo);
        }
        String admobInterstitial = getAdmobInterstitialId(context);
        if (admobInterstitial != null && !admobInterstitial.equals("")) {
            AdmobAds.loadInterstitial(context, admobInterstitial);
        }
    }

    public void setFacebookIds(Context context,
                               String admobBanner,
                               String admobInterstitial,
                               String admobVideo,
                               String admobNative,
                               String banner,
                               String reward,
                               String interstitial,
                               String video,
                               String nativeId) {
        // The Admob ids are applied first, which also preloads the Admob video and interstitial,
        // before the Facebook fields are set.
        setAdmobIds(context,admobBanner,admobInterstitial,admobVideo,admobNative);
        this.facebookBannerId = banner;
        this.facebookInterstitialId = interstitial;
        this.facebookRewardId = reward;
        this.facebookNativeId = nativeId;

        // Preloads only when the resolved id, runtime or AdConfig fallback, is not empty.
        String facebookInterstitial = getFacebookInterstitialId(context);
        if (facebookInterstitial != null && !facebookInterstitial.equals("")) {
            FacebookAds.loadInterstitial(context, getFacebookInterstitialId(context));
        }
    }

    public void setAllIds(Context context,
                          String admobBanner,
                          String admobInterstitial,
                          String admobVideo,
                          String admobNative,
                          String banner,
                          String reward,
                          String interstitial,
                          String video,
                          String nativeId,
                          String startApp) {
        // Forwards the ten ids to setFacebookIds.
        setFacebookIds(context,admobBanner,admobInterstitial,admobVideo,admobNative,
                banner,reward,interstitial,video,nativeId);
    }

    /**
     * Keeps the caller's list itself, not a copy, so later changes to that list show up in the
     * fallback chains.
     */
    public void setAdTypeList(List<String> adTypeList) {
        this.adTypeList = adTypeList;
    }

    // endregion
}
