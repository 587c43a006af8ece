/*
 * Offers a static ad-initialization hook taking a context and reason string.
 */
package app.ads.facebook;

import android.content.Context;

public class AdsStub {

    public static void initAds(Context context, String byWhat) {
    }
}
