/*
 * Robolectric test of the gallery sheet. Setup puts three photos into the fake media store, adds
 * the sheet with a callback that records every event, and sets its options before the looper runs.
 * The pick button must start CustomPhotoGalleryActivity for a result. The test runs that picker
 * itself and hands its result back to the host. A selection must reach onOpenEditor with the
 * chosen ids and orientations, while cancelling must reach nothing. The header back button must
 * call onClose once.
 */
package collection.gallery;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.GridView;

import com.bramerel.collage.musically.grid.collage.CustomPhotoGalleryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

import live.face.fliters.R;

@RunWith(RobolectricTestRunner.class)
public class GalleryFragmentTest {
    FragmentActivity host;
    GalleryFragment sheet;
    /**
     * Each onOpenEditor call stored as one array of its four arguments, in the order the calls
     * came.
     */
    final List<Object[]> opened = new ArrayList<>();
    /**
     * Counts onClose calls.
     */
    int closed;

    @Before
    public void setUp() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        MediaStoreProvider media = Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        // Ids 11, 12 and 13 with orientations 0, 90 and 270 and dates 100, 200 and 300, so the ids
        // and orientations asserted later can each be matched to one row.
        media.add(11, "/sdcard/DCIM/a.jpg", 1, 0, 100);
        media.add(12, "/sdcard/DCIM/b.jpg", 1, 90, 200);
        media.add(13, "/sdcard/DCIM/c.jpg", 1, 270, 300);
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // As FragmentHelper.showGalleryFragment, then MainCollageActivity.showFragment for btn_shapes.
        sheet = new GalleryFragment();
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, sheet, "GalleryFragmentTag").commitAllowingStateLoss();
        sheet.setCallback(new GalleryFragment.OnGalleryEventListener() {
            @Override
            public void onClose() {
                closed++;
            }

            @Override
            public void onOpenEditor(long[] ids, int[] orientations, boolean isScrapbook, boolean isShapeMode) {
                opened.add(new Object[]{ids, orientations, isScrapbook, isShapeMode});
            }
        });
        // The setters run after the commit but before the idle below, so they are in place before
        // the fragment's view is created.
        sheet.setAnimated(true);
        sheet.setCollapsible(false);
        sheet.setShowBanner(true);
        sheet.setMode(GalleryFragment.MODE_NORMAL);
        shadowOf(getMainLooper()).idle();
    }

    Intent openPicker() {
        sheet.getView().findViewById(R.id.btn_gallery_pick).performClick();
        // The recorded intent is kept so the result can be handed back later as the answer to this
        // same request.
        Intent pick = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(CustomPhotoGalleryActivity.class.getName(), pick.getComponent().getClassName());
        return pick;
    }

    @Test
    public void pickedPhotosOpenTheEditor() {
        Intent pick = openPicker();
        // Robolectric does not launch the requested activity, so the test builds the picker from
        // the same intent.
        CustomPhotoGalleryActivity picker = Robolectric.buildActivity(CustomPhotoGalleryActivity.class, pick).setup().get();
        // The activity requeries its managed cursors when it comes back, so none may be closed.
        for (Cursor cursor : shadowOf(picker).getManagedCursors()) {
            assertFalse(cursor.isClosed());
        }
        // Cells 1 and 2 of the grid are selected, each through a different child view; the result
        // must carry ids 12 and 13 with orientations 90 and 270.
        GridView grid = picker.findViewById(R.id.grdImages);
        ((ViewGroup) grid.getChildAt(1)).getChildAt(0).performClick();
        ((ViewGroup) grid.getChildAt(2)).getChildAt(1).performClick();
        picker.findViewById(R.id.btnSelect).performClick();

        // Hands the picker's result code and data to the host as the answer to the pick request.
        shadowOf(host).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals(1, opened.size());
        assertArrayEquals(new long[]{12, 13}, (long[]) opened.get(0)[0]);
        assertArrayEquals(new int[]{90, 270}, (int[]) opened.get(0)[1]);
        // For this setup, the scrapbook flag must be false and the shape mode flag must be true.
        assertEquals(false, opened.get(0)[2]);
        assertEquals(true, opened.get(0)[3]);
    }

    @Test
    public void cancelledPickerOpensNothingAndBackCloses() {
        Intent pick = openPicker();
        CustomPhotoGalleryActivity picker = Robolectric.buildActivity(CustomPhotoGalleryActivity.class, pick).setup().get();
        picker.onBackPressed();
        // Going back without choosing leaves the result as RESULT_CANCELED, and handing that
        // result on must open no editor.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
        shadowOf(host).receiveResult(pick, Activity.RESULT_CANCELED, shadowOf(picker).getResultIntent());
        assertTrue(opened.isEmpty());

        sheet.getView().findViewById(R.id.gallery_header_back_button).performClick();
        // One click of the header back button gives exactly one onClose.
        assertEquals(1, closed);
    }
}
