package app.face.filters.lib.common.api;

import ads.core.AdConfig;
import app.face.filters.lib.common.model.AdsResponse;
import net.ApiCall;
import net.ResponseCallback;

/**
 * The app's own ad server: the ad list is read from the base URL kept by AdConfig.
 */
public class RemoteAdsApi {

    public static void fetchAds(ResponseCallback<AdsResponse> callback) {
        // The answer reaches callback later, parsed into an AdsResponse.
        new ApiCall<>(AdConfig.getBaseUrl(), AdsResponse.class).enqueue(callback);
    }
}
