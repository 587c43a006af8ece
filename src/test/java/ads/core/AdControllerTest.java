/*
 * Robolectric tests of the ad controller's fallback between AdMob and Facebook, its interstitial
 * callback and the remote config it stores and restores. Ad state lives in static fields, so
 * forgetAds clears it before each test and again in the middle of the config test to act like a
 * fresh start. Network loads fail under Robolectric, and their results only arrive once idle runs
 * the paused main looper, so each check of a fallback comes after idle.
 */
package ads.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import app.ads.facebook.FacebookAds;
import app.config.remote.RemoteConfigParser;
import app.stickers.util.TagSetup;

@RunWith(RobolectricTestRunner.class)
public class AdControllerTest {

    /**
     * Clears the settings, keys and interstitials held in static fields, so no test sees what an
     * earlier one set.
     */
    @Before
    public void forgetAds() {
        AdSettings.instance = null;
        AdConfig.admobBannerKey = AdConfig.admobInterstitialKey = null;
        AdConfig.facebookBannerKey = AdConfig.facebookInterstitialKey = null;
        AdmobAds.interstitialAd = null;
        FacebookAds.interstitialAd = null;
    }

    /**
     * Runs every task queued on the main looper, which is where ad load results are delivered.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void bannerFallsBackFromAdmobToFacebookAndStaysHiddenWhenBothFail() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdConfig.setAdmobBannerKey("am-banner");
        AdConfig.setFacebookBannerKey("fb-banner");

        // No stored order: AdMob alone.
        FrameLayout alone = new FrameLayout(activity);
        AdController.showBannerDefault(activity, alone, 1);
        idle();
        // With only AdMob in play, one banner is added and, once its load fails, the container is
        // hidden and no second provider is tried.
        assertEquals(1, alone.getChildCount());
        assertEquals(View.GONE, alone.getVisibility());

        TagSetup.registerDefaultTags();
        FrameLayout container = new FrameLayout(activity);
        AdController.showBannerDefault(activity, container, 1);
        // Before idle only AdMob's banner exists; Facebook's is added only after AdMob's failure
        // is delivered.
        assertTrue(container.getChildAt(0) instanceof com.google.android.gms.ads.AdView);
        assertEquals(1, container.getChildCount());
        idle();
        // Each failed banner stays in the container, which ends hidden.
        assertTrue(container.getChildAt(1) instanceof com.facebook.ads.AdView);
        assertEquals(View.GONE, container.getVisibility());
    }

    @Test
    public void interstitialEndsInExactlyOneOnDone() {
        Application app = RuntimeEnvironment.getApplication();
        final int[] done = {0};
        AdDoneCallback callback = new AdDoneCallback() {
            @Override
            public void onDone() {
                done[0]++;
            }
        };
        // With no keys and no providers started, the callback must still be told once.
        AdController.showInterstitialWithCallback(app, callback);
        idle();
        assertEquals(1, done[0]);

        TagSetup.registerDefaultTags();
        AdConfig.setAdmobInterstitialKey("am-interstitial");
        AdConfig.setFacebookInterstitialKey("fb-interstitial");
        AdController.initAdmob(app);
        AdController.initFacebook(app);
        // A null callback must be accepted; only the next call's callback counts, so the total is
        // one from before plus one.
        AdController.showInterstitialWithCallback(app, null);
        AdController.showInterstitialWithCallback(app, callback);
        idle();
        assertEquals(2, done[0]);
    }

    @Test
    public void remoteConfigIsStoredBroadcastAndRestoredByInitAds() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The same name is passed to initAds later, so the restore reads what apply stored.
        AdPreferences.setPreferenceName("ads_test");
        JSONArray config = new JSONArray("[{\"common\":{\"ads_list\":[\"am\"]}},"
                + "{\"live.face.fliters\":{\"status\":1,\"version_code\":5,\"am_ba\":\"am-b\","
                + "\"am_in\":\"am-i\",\"fb_in\":\"fb-i\",\"ads_list\":[\"fb\",\"am\"]}}]");

        // The app's version 4 is passed against version_code 5 in the config, and the broadcast
        // then carries update_app 1.
        assertEquals(1, RemoteConfigParser.apply(app, config, "live.face.fliters", 4));
        Intent sent = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("com.example.photoframe.PROCESS_RESPONSE", sent.getAction());
        assertEquals(1, sent.getIntExtra("status", 0));
        assertEquals(1, sent.getIntExtra("update_app", 0));
        // The package's own ads_list, fb then am, is the order kept, not the common list with am
        // alone.
        assertEquals(Arrays.asList("fb", "am"), AdSettings.getInstance().getAdTypeList());

        // The next start: nothing in memory until initAds reads the stored values.
        forgetAds();
        // Reads the stored keys and order back from the ads_test preferences.
        AdController.initAds(app, "ads_test", true, true, false);
        assertEquals("am-b", AdConfig.admobBannerKey);
        assertEquals("fb-i", AdConfig.facebookInterstitialKey);
        assertEquals(Arrays.asList("fb", "am"), AdSettings.getInstance().getAdTypeList());
        // Both providers' interstitials exist after the restore.
        assertNotNull(AdmobAds.interstitialAd);
        assertNotNull(FacebookAds.interstitialAd);
    }
}
