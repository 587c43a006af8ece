/*
 * Applies a remote JSON config array whose elements are objects keyed by the app's package name or
 * by "common". A package entry supplies the update status, ad unit ids, disable_sa, ads_list and
 * hide_ad_home; a common entry supplies fallbacks for the last three. After every element is
 * scanned, package values win over common ones for the ad-type list, the StartApp setting and the
 * ads-enabled flag. A broadcast then reports success and the update status. A forced update
 * (status 2) ends processing at once and skips the remaining settings.
 */
package app.config.remote;

import android.content.Context;
import android.content.Intent;

import ads.core.AdController;
import ads.core.AdPreferences;
import ads.core.AdSettings;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RemoteConfigParser {

    /**
     * Returns the update status (0, 1 or 2). Example: version_code 120, current 110, status 2
     * gives a broadcast with update_app 2 and a return of 2.
     */
    public static int apply(Context context, JSONArray config, String packageName, int currentVersion) {

        //  0 version code không hợp lệ
        //  1 version code hợp lệ
        //  2 version code hợp lệ
        int updateStatus = 0;
        // Tri-state values: -1 when the key is absent or unreadable, otherwise 1 for true and 0
        // for false.
        int disableSa = -1, commonDisableSa = -1;
        int hideAdHome = -1, commonHideAdHome = -1;
        // Null means no ads_list was found for that entry.
        List<String> adsList = null, commonList = null;

        if (config != null) {
            try {
                for (int i = 0; i < config.length(); i++) {
                    // A non-object element throws and lands in the catch below; ad ids saved from
                    // earlier elements stay saved, while lists and flags are not applied.
                    JSONObject remoteConfig = config.getJSONObject(i);
                    Iterator iterator = remoteConfig.keys();
                    while (iterator.hasNext()) {
                        String key = (String) iterator.next();
                        // If several elements carry the package key, each later one overwrites the
                        // values parsed before.
                        if (key.equals(packageName)) {
                            updateStatus = parseUpdateStatus(remoteConfig, key, currentVersion);
                            if (updateStatus == 2) {
                                sendStatusBroadcast(context, true, 2);
                                // Returns before lists, StartApp and ads-enabled settings are
                                // applied.
                                return updateStatus;
                            } else {
                                applyAdSettings(context, remoteConfig, key);
                                disableSa = parseDisableSa(remoteConfig, key);
                                adsList = parseAdsList(remoteConfig, key);
                                hideAdHome = parseHideAdHome(remoteConfig, key);
                            }
                        } else if (key.equals("common")) {
                            // The common entry never sets ad ids or the update status.
                            commonList = parseAdsList(remoteConfig, "common");
                            commonDisableSa = parseDisableSa(remoteConfig, "common");
                            commonHideAdHome = parseHideAdHome(remoteConfig, key);
                        }
                    }
                }
                // Lists are set first because applySaSettings may remove STARTAPP from the list
                // that was just installed.
                applyAdsLists(context, adsList, commonList);
                applySaSettings(context, disableSa, commonDisableSa);
                applyHideAdHome(hideAdHome, commonHideAdHome);

                if (updateStatus == -1) {
                    updateStatus = 0;
                }
                sendStatusBroadcast(context, true, updateStatus);

            } catch (Exception e) {
                // The failure broadcast carries whatever update status had been parsed before the
                // exception.
                sendStatusBroadcast(context, false, updateStatus);
            }
        }
        // A null config returns 0 with no broadcast sent.
        return updateStatus;
    }

    /**
     * Keys missing from the package object become empty strings through optString, and they still
     * overwrite the stored and in-memory ids.
     */
    public static void applyAdSettings(Context context, JSONObject remoteConfig, String packageName) {
        try {
            // If the package value is not an object, the exception is caught and no id is saved.
            JSONObject jsonObject = remoteConfig.getJSONObject(packageName);
            String admobBannerId = jsonObject.optString("am_ba");
            String admobInterstitialId = jsonObject.optString("am_in");
            String admobVideoId = jsonObject.optString("am_vi");
            String admobNativeId = jsonObject.optString("am_na");

            String fbBannerId = jsonObject.optString("fb_ba");
            String fbInterstitialId = jsonObject.optString("fb_in");
            String fbRewardId = jsonObject.optString("fb_re");
            String fbNativeId = jsonObject.optString("fb_na");

            String startAppId = jsonObject.optString("sa_id");

            // No Facebook video id is read: its slot is passed null.
            saveAdSettings(context, admobBannerId, admobInterstitialId, admobVideoId, admobNativeId,
                    fbBannerId, fbRewardId, fbInterstitialId, null, fbNativeId, startAppId);

            AdSettings.getInstance().setAllIds(context, admobBannerId, admobInterstitialId,
                    admobVideoId, admobNativeId, fbBannerId, fbRewardId,
                    fbInterstitialId, null, fbNativeId, startAppId);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns 1 or 2 only when the remote version_code is strictly greater than the current one;
     * equal versions (110 vs 110), another status value or a missing field give 0.
     */
    public static int parseUpdateStatus(JSONObject remoteConfig, String packageName, int currentVersion) {
        try {
            JSONObject jsonObject = remoteConfig.getJSONObject(packageName);
            int status = jsonObject.getInt("status");
            int versionCode = jsonObject.getInt("version_code");
            if (versionCode > currentVersion) {
                if (status == 1) {
                    return 1;
                } else if (status == 2) {
                    return 2;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Gives -1 when the package object or its hide_ad_home boolean is missing.
     */
    public static int parseHideAdHome(JSONObject remoteConfig, String packageName) {
        try {
            JSONObject jsonObject = remoteConfig.getJSONObject(packageName);
            return jsonObject.getBoolean("hide_ad_home") ? 1 : 0;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Gives -1 when the package object or its disable_sa boolean is missing.
     */
    public static int parseDisableSa(JSONObject remoteConfig, String packageName) {
        try {
            JSONObject jsonObject = remoteConfig.getJSONObject(packageName);
            return jsonObject.getBoolean("disable_sa") ? 1 : 0;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Returns null when ads_list is missing; an empty array gives an empty list, which
     * applyAdsLists treats the same as missing.
     */
    public static List<String> parseAdsList(JSONObject remoteConfig, String packageName) {
        try {
            JSONObject jsonObject = remoteConfig.getJSONObject(packageName);
            JSONArray jsonArray = jsonObject.getJSONArray("ads_list");
            List<String> tempList = new ArrayList<>();
            if (jsonArray != null) {
                for (int j = 0; j < jsonArray.length(); j++) {
                    tempList.add(jsonArray.optString(j));
                }
            }
            return tempList;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void sendFailureBroadcast(Context context) {
        sendStatusBroadcast(context, false, 0);
    }

    /**
     * The status extra is 1 on success and 2 on failure; update_app carries the update code.
     */
    public static void sendStatusBroadcast(Context context, boolean success, int updateApp) {
        Intent intent = new Intent();
        intent.setAction("com.example.photoframe.PROCESS_RESPONSE");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("status", (success) ? 1 : 2);
        intent.putExtra("update_app", updateApp);
        context.sendBroadcast(intent);
    }

    /**
     * Only -1 in the package value falls through to the common value; when both are -1, the flag
     * is left untouched.
     */
    public static void applyHideAdHome(int hideAdHome, int commonHideAdHome) {
        switch (hideAdHome) {
            case 1:
                RemoteFlags.getInstance().setAdsEnabled(false);
                return;
            case 0:
                RemoteFlags.getInstance().setAdsEnabled(true);
                return;
        }

        switch (commonHideAdHome) {
            case 1:
                RemoteFlags.getInstance().setAdsEnabled(false);
                return;
            case 0:
                RemoteFlags.getInstance().setAdsEnabled(true);
                return;
        }
    }

    /**
     * A value of 1 removes STARTAPP from the list AdSettings returns, and 0 calls
     * AdController.initOptional. The common value is consulted only when the package value is -1.
     */
    public static void applySaSettings(Context context, int disableSa, int commonDisableSa) {
        switch (disableSa) {
            case 1:
                if (AdSettings.getInstance().hasAdTypes()) {
                    List<String> adsTypeList = AdSettings.getInstance().getAdTypeList();
                    adsTypeList.remove(AdPreferences.STARTAPP);
                }
                return;
            case 0:
                AdController.initOptional(context);
                return;
        }

        switch (commonDisableSa) {
            case 1:
                if (AdSettings.getInstance().hasAdTypes()) {
                    List<String> adsTypeList = AdSettings.getInstance().getAdTypeList();
                    adsTypeList.remove(AdPreferences.STARTAPP);
                }
                return;
            case 0:
                AdController.initOptional(context);
                return;
        }
    }

    /**
     * A package list is used only if non-empty; otherwise the common list is tried, and when both
     * are empty or null the current list stays.
     */
    public static void applyAdsLists(Context context, List<String> adsList, List<String> commonList) {
        if (adsList != null && adsList.size() > 0) {
            AdSettings.getInstance().setAdTypeList(adsList);
            saveAdsList(context, adsList);
        } else {
            if (commonList != null && commonList.size() > 0) {
                AdSettings.getInstance().setAdTypeList(commonList);
                saveAdsList(context, commonList);
            }
        }
    }

    public static void saveAdsList(Context context, List<String> adsList) {
        if (adsList != null && adsList.size() > 0) {
            // Stored as a JSON array string, for example ["a","b"] for a two-entry list.
            String jsonAdsList = new Gson().toJson(adsList);
            AdPreferences.setAdTypeList(context, jsonAdsList);
        }
    }

    public static void saveAdSettings(Context context, String admobBannerId, String admobInterstitialId,
                                      String admobVideoId, String admobNativeId,
                                      String fbBannerId, String fbRewardId, String fbInterstitialId,
                                      String fbVideoId, String fbNativeId, String startAppId) {
        AdPreferences.setAdmobBannerId(context, admobBannerId);
        AdPreferences.setAdmobInterstitialId(context, admobInterstitialId);
        AdPreferences.setAdmobNativeId(context, admobNativeId);
        AdPreferences.setAdmobVideoId(context, admobVideoId);

        AdPreferences.setFacebookBannerId(context, fbBannerId);
        AdPreferences.setFacebookInterstitialId(context, fbInterstitialId);
        AdPreferences.setFacebookNativeId(context, fbNativeId);
        AdPreferences.setFacebookRewardId(context, fbRewardId);
        // Stores whatever is passed; applyAdSettings always passes null here.
        AdPreferences.setFacebookVideoId(context, fbVideoId);

        AdPreferences.setStartAppId(context, startAppId);
    }
}
