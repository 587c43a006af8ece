/*
 * Saves ad type codes, per-provider ad ids and the ordered type list as strings in one private
 * SharedPreferences file named by the static preferenceName. Each typed getter and setter maps to
 * putValue or getValue with a fixed key, so an id is read and written under the same key. Getters
 * return null when nothing was saved. setPreferenceName redirects every later read and write, so
 * it has to run before them, as AdController.initAds does.
 */
package ads.core;

import android.content.Context;
import android.content.SharedPreferences;

// Stores ad ids in shared preferences

public class AdPreferences {
    /**
     * These codes are what the type list holds. AdController compares them with equals, so a list
     * entry is dispatched only if it matches one exactly.
     */
    public static final String ADMOB = "am";
    public static final String FACEBOOK = "fb";
    public static final String STARTAPP = "sa";

    /**
     * File name in use until setPreferenceName is called. Values written under one name are not
     * seen after switching to another.
     */
    public static String preferenceName = "FRM";

    public static void setPreferenceName(String name) {
        preferenceName = name;
    }

    /**
     * Stored as raw text; AdController.loadAdTypeList parses it as a JSON array of type codes.
     */
    public static void setAdTypeList(Context context, String adTypes) {
        putValue(context, "ad_type_list", adTypes);
    }

    public static String getAdTypeList(Context context) {
        return getValue(context, "ad_type_list");
    }


    public static void setAdmobBannerId(Context context, String admobBannerId) {
        putValue(context, "am_ba", admobBannerId);
    }

    public static String getAdmobBannerId(Context context) {
        return getValue(context, "am_ba");
    }


    public static void setAdmobInterstitialId(Context context, String admobInterstitialId) {
        putValue(context, "am_in", admobInterstitialId);
    }

    public static String getAdmobInterstitialId(Context context) {
        return getValue(context, "am_in");
    }


    public static void setAdmobNativeId(Context context, String admobNativeId) {
        putValue(context, "am_na", admobNativeId);
    }

    public static String getAdmobNativeId(Context context) {
        return getValue(context, "am_na");
    }


    public static void setAdmobVideoId(Context context, String admobVideoId) {
        putValue(context, "am_vi", admobVideoId);
    }

    public static String getAdmobVideoId(Context context) {
        return getValue(context, "am_vi");
    }

    // endregion


    // region Facebook
    public static void setFacebookBannerId(Context context, String facebookBannerId) {
        putValue(context, "fb_ba", facebookBannerId);
    }

    public static String getFacebookBannerId(Context context) {
        return getValue(context, "fb_ba");
    }


    public static void setFacebookInterstitialId(Context context, String facebookInterstitialId) {
        putValue(context, "fb_in", facebookInterstitialId);
    }

    public static String getFacebookInterstitialId(Context context) {
        return getValue(context, "fb_in");
    }


    public static void setFacebookNativeId(Context context, String facebookNativeId) {
        putValue(context, "fb_na", facebookNativeId);
    }

    public static String getFacebookNativeId(Context context) {
        return getValue(context, "fb_na");
    }


    public static void setFacebookRewardId(Context context, String facebookRewardId) {
        putValue(context, "fb_re", facebookRewardId);
    }

    public static String getFacebookRewardId(Context context) {
        return getValue(context, "fb_re");
    }


    public static void setFacebookVideoId(Context context, String facebookVideoId) {
        putValue(context, "fb_vi", facebookVideoId);
    }

    public static String getFacebookVideoId(Context context) {
        return getValue(context, "fb_vi");
    }
    // endregion


    // region Other
    public static void setStartAppId(Context context, String startAppId) {
        putValue(context, "sa_id", startAppId);
    }

    public static String getStartAppId(Context context) {
        return getValue(context, "sa_id");
    }
    // endregion

    // region Shared Preferences
    public static void putValue(Context context, String key, String value) {
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a getValue right after, in the same process, sees the new value. A null value removes
        // the key.
        SharedPreferences sharedPreferences = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public static String getValue(Context context, String key) {
        // A missing key returns null, which callers check with ImageUtils.isEmpty.
        return context.getSharedPreferences(preferenceName,Context.MODE_PRIVATE).getString(key, null);
    }
    // endregion
}
