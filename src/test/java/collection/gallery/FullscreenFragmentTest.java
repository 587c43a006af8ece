/*
 * Robolectric test of the fullscreen viewer, run with native graphics so the PNGs decode to their
 * real sizes. The test checks that the ViewPager starts at the chosen index and builds only the
 * neighbouring pages, each decoded from its file and turned by its item's orientation. It then
 * checks that close removes the fragment, and that a new instance built from a one-item list shows
 * exactly one page.
 */
package collection.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import live.face.fliters.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FullscreenFragmentTest {

    /**
     * Writes a blank PNG whose width is in its name into the app's files directory; because each
     * test image has a different width, a page's drawable width shows which item it holds.
     */
    static String image(FragmentActivity activity, int width, int height) throws Exception {
        File file = new File(activity.getFilesDir(), width + "x" + height + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    // As FragmentHelper.showFullscreenFragment does.
    static FullscreenFragment show(FragmentActivity activity, ArrayList<CollageItem> items, int index) {
        FullscreenFragment fragment = FullscreenFragment.newInstance(items, index);
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment, "FullscreenFragmentTag").commitAllowingStateLoss();
        // Idling runs the pending commitAllowingStateLoss so the fragment's view exists before it
        // is returned.
        shadowOf(getMainLooper()).idle();
        return fragment;
    }

    @Test
    public void startsAtTheChosenImageAndCloseRemovesIt() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ArrayList<CollageItem> items = new ArrayList<>();
        // Arguments are the context, an orientation in degrees and the image path; only the third
        // item is turned, by 90 degrees.
        items.add(new CollageItem(host, 0, image(host, 10, 20)));
        items.add(new CollageItem(host, 0, image(host, 11, 20)));
        items.add(new CollageItem(host, 90, image(host, 12, 20)));

        FullscreenFragment fullscreen = show(host, items, 2);
        ViewPager pager = fullscreen.getView().findViewById(R.id.vp_fullscreen);
        assertEquals(2, pager.getCurrentItem());
        // Pages 1 and 2 are made, each with its decoded image; the chosen one is turned by 90 degrees.
        ArrayList<Integer> widths = new ArrayList<>();
        for (int i = 0; i < pager.getChildCount(); i++) {
            Drawable drawable = ((ImageView) pager.getChildAt(i).findViewById(R.id.imv_fullscreen_content)).getDrawable();
            widths.add(drawable.getIntrinsicWidth());
        }
        // Worked values: page 1 is the 11x20 image with orientation 0, so its width is 11, and
        // page 2 is the 12x20 image turned by 90 degrees, so its width is 20; the size check rules
        // out page 0, whose width would be 10.
        assertTrue(widths.toString(), widths.contains(20) && widths.contains(11) && widths.size() == 2);

        fullscreen.close();
        shadowOf(getMainLooper()).idle();
        // Close must remove the fragment from the manager, not just hide it.
        assertNull(host.getSupportFragmentManager().findFragmentByTag("FullscreenFragmentTag"));

        ArrayList<CollageItem> saved = new ArrayList<>();
        saved.add(new CollageItem(host, 0, image(host, 13, 20)));
        fullscreen = show(host, saved, 0);
        // The adapter counts only the list passed to this instance, so one item gives one page,
        // whatever the earlier instance held.
        assertEquals(1, ((ViewPager) fullscreen.getView().findViewById(R.id.vp_fullscreen)).getAdapter().getCount());
    }
}
