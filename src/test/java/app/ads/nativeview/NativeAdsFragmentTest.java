/*
 * Robolectric tests of the native ad card, served from a real HTTP server bound to this machine.
 * The server answers PNG paths with a 7x5 image and every other path with the status and json
 * fields as they stand at request time, so each test sets them before hosting the fragment. Loads
 * finish on other threads and are delivered on the main looper, so waitFor polls with real sleeps
 * and idles the looper between checks. The tests cover binding a server ad and its store link, an
 * answer arriving after the fragment is removed, and hiding the card when every source fails.
 */
package app.ads.nativeview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedDrawable;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;
import java.util.function.IntSupplier;
import java.util.function.Supplier;

import javax.imageio.ImageIO;

import ads.core.AdConfig;
import ads.core.AdSettings;
import ads.core.NativeAdCallback;
import app.stickers.util.TagSetup;
import collage.editor.shape.ImageUtils;
import live.face.fliters.R;

@RunWith(RobolectricTestRunner.class)
public class NativeAdsFragmentTest {

    /** Hosts the card and hears its failure, as the home screen does. */
    public static class HostActivity extends FragmentActivity implements NativeAdCallback {
        /**
         * Set by onFailed; the failure test polls it through waitFor and the others check it stays
         * false.
         */
        boolean failed;

        @Override
        public void onLoaded(Object object) {
        }

        @Override
        public void onFailed() {
            failed = true;
        }
    }

    /**
     * One server per test, started in setUp and stopped in tearDown.
     */
    private HttpServer server;
    /**
     * Read by the server through suppliers on every request, so a test may set these after setUp.
     */
    private int status;
    private String json;

    /** Ad server on this machine: a 7x5 PNG for *.png, else the status and json asked for then. */
    public static HttpServer startAdServer(IntSupplier status, Supplier<String> json) throws Exception {
        // Encoded once up front; its width of 7 is what the tests wait for on the bound icon.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(7, 5, BufferedImage.TYPE_INT_RGB), "png", png);
        // Port 0 lets the system pick a free port, and a backlog of 0 takes the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // An image path always gets 200 and the PNG, whatever status is set.
            boolean image = exchange.getRequestURI().getPath().endsWith(".png");
            byte[] body = image ? png.toByteArray() : json.get().getBytes(StandardCharsets.UTF_8);
            // The length is sent before the body, which is then written in full.
            exchange.sendResponseHeaders(image ? 200 : status.getAsInt(), body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        // Serves on its own thread, so the fragment's requests are answered while the test thread
        // sleeps in waitFor.
        server.start();
        return server;
    }

    @Before
    public void startServerAndForgetAds() throws Exception {
        server = startAdServer(() -> status, () -> json);
        // Ad list requests go under /ads/ on the local server.
        AdConfig.setBaseUrl(url("/ads/"));
        AdSettings.instance = null;
        // No provider key is set unless a test sets one, so the first two tests use only the
        // server.
        AdConfig.admobNativeKey = AdConfig.facebookNativeKey = null;
    }

    @After
    public void stopServer() {
        // Stops at once, without waiting for open exchanges.
        server.stop(0);
    }

    private String url(String path) {
        // The port is read back from the server because the system picked it at bind time.
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private static HostActivity host(NativeAdsFragment fragment) {
        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        // commitNow attaches the fragment at once, so getView is ready when host returns.
        activity.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commitNow();
        return activity;
    }

    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // At most 500 rounds of 10 ms, about five seconds, idling the main looper each round so
        // posted results get handled.
        for (int i = 0; i < 500 && !condition.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails the test if the condition never held within the rounds.
        assertTrue(condition.call());
    }

    @Test
    public void serverAdIsBoundAsACardThatOpensTheStore() throws Exception {
        status = 200;
        // The first ad names this app's own package and the second another app with text and an
        // icon.
        json = "{\"ads\":[{\"packageName\":\"live.face.fliters\",\"title\":\"This app\"},"
                + "{\"packageName\":\"com.other.app\",\"title\":\"Other app\",\"description\":\"Try it\","
                + "\"callToAction\":\"Install\",\"iconUrl\":\"" + url("/icon.png") + "\"}]}";
        NativeAdsFragment fragment = new NativeAdsFragment();
        fragment.enableServerAds();
        fragment.setCardRadius(20);
        // With the second ad not preferred, the first would be shown unless something skips it.
        fragment.setPreferSecondAd(false);
        HostActivity activity = host(fragment);
        View root = fragment.getView();
        final ImageView icon = root.findViewById(R.id.ad_app_icon);

        // The first ad promotes this app, so the second is shown.
        waitFor(() -> ((RoundedDrawable) icon.getDrawable()).getSourceBitmap().getWidth() == 7);
        assertEquals("Other app", ((TextView) root.findViewById(R.id.ad_headline)).getText().toString());
        assertEquals("Install", ((TextView) root.findViewById(R.id.ad_call_to_action)).getText().toString());
        CardView card = root.findViewById(R.id.rootView);
        // The radius was given as 20 in dp and is read back in pixels.
        assertEquals(ImageUtils.dpToPx(20, activity), card.getRadius(), 0.01);
        // The card is as high as its ad, not as the screen.
        assertEquals(root.findViewById(R.id.tnaRoot).getHeight(), card.getHeight());

        // A click on the card must start an activity viewing the advertised package in the market.
        card.performClick();
        assertEquals("market://details?id=com.other.app",
                shadowOf(activity).getNextStartedActivity().getDataString());
        assertFalse(activity.failed);
    }

    @Test
    public void serverAdAnsweringAfterTheCardIsGoneIsStillBound() throws Exception {
        status = 200;
        // An ad with only a package and an icon; the other fields are absent.
        json = "{\"ads\":[{\"packageName\":\"com.other.app\",\"iconUrl\":\"" + url("/icon.png") + "\"}]}";
        NativeAdsFragment fragment = new NativeAdsFragment();
        fragment.enableServerAds();
        HostActivity activity = host(fragment);
        final ImageView icon = fragment.getView().findViewById(R.id.ad_app_icon);

        // The home screen leaves before the answer, which comes on the main thread, is handled.
        activity.getSupportFragmentManager().beginTransaction().remove(fragment).commitNow();
        // The icon view was taken before removal and must still get the bitmap.
        waitFor(() -> ((RoundedDrawable) icon.getDrawable()).getSourceBitmap().getWidth() == 7);
    }

    @Test
    public void cardIsHiddenAndHostHearsWhenEveryProviderAndTheServerFail() throws Exception {
        // An error status and a body that is not JSON, so the server source fails too.
        status = 500;
        json = "down";
        TagSetup.registerDefaultTags();
        AdConfig.setAdmobNativeKey("am-native");
        AdConfig.setFacebookNativeKey("fb-native");
        NativeAdsFragment fragment = new NativeAdsFragment();
        final HostActivity activity = host(fragment);

        // Both providers' loads fail under Robolectric, so the host must hear it.
        waitFor(() -> activity.failed);
        assertEquals(View.GONE, fragment.getView().findViewById(R.id.fmlNativeAds).getVisibility());
    }
}
