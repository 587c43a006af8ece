/*
 * Robolectric test of the crop fragment on a 200x100 bitmap, with a listener that records each
 * callback as a string. Photo points are mapped into view coordinates through the view's
 * displayMatrix, so the drags land on the same photo spots at any view size. The test first drags
 * the top left corner to the centre and applies, then drags the whole box far to the left and
 * applies. It then cancels by button and by method, and compares the recorded list.
 */
package com.bramerel.collage.musically.grid.crop;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import live.face.fliters.R;

@RunWith(RobolectricTestRunner.class)
public class CropFragmentTest {

    /**
     * One drag as a single DOWN, one MOVE and an UP, at times 0, 10 and 20 ms; there are no steps
     * in between.
     */
    private static void drag(View view, float[] from, float[] to) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, from[0], from[1], 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, to[0], to[1], 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, to[0], to[1], 0));
    }

    @Test
    public void cropHandsBackTheDraggedBoxInPhotoPixelsAndCancelNothing() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        container.setId(View.generateViewId());
        // A container with a generated id gives the fragment a place to be added.
        activity.setContentView(container);
        // Callback results in the order they came.
        final List<String> calls = new ArrayList<>();
        // As SquareArtActivity.showCropFragment sets it up.
        CropFragment fragment = new CropFragment();
        fragment.setListener(new CropFragment.CropListener() {
            @Override
            public void onCancel() {
                calls.add("cancel");
            }

            @Override
            public void onCrop(int left, int top, int right, int bottom) {
                calls.add(left + "," + top + "," + right + "," + bottom);
            }
        });
        // Crop boxes are reported in this bitmap's 200x100 pixels.
        fragment.setBitmap(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888));
        // commitNow attaches the fragment at once, so cropView exists on the next lines.
        activity.getSupportFragmentManager().beginTransaction().add(container.getId(), fragment, "crop_fragment").commitNow();
        shadowOf(Looper.getMainLooper()).idle();

        CropFragment.CropView view = fragment.cropView;
        // Points of the photo where the view shows them: its corner, its centre, the centre of the
        // box after the first drag and a point far to the left of that.
        float[] p = {0, 0, 100, 50, 150, 75, -350, 75};
        // mapPoints converts the array in place, from photo pixels to view coordinates.
        view.displayMatrix.mapPoints(p);
        // The top left corner to the centre, then the whole box far to the left.
        drag(view, new float[]{p[0], p[1]}, new float[]{p[2], p[3]});
        // Dragging the corner from (0, 0) to the centre (100, 50) leaves the box from 100 to 200
        // across and from 50 to 100 down: "100,50,200,100".
        activity.findViewById(R.id.crop_apply).performClick();
        // The box centre moves from (150, 75) to (-350, 75), 500 pixels left. The box stops at the
        // left edge and keeps its 100-pixel width, giving "0,50,100,100".
        drag(view, new float[]{p[4], p[5]}, new float[]{p[6], p[7]});
        activity.findViewById(R.id.crop_apply).performClick();
        // Both the cancel button and cancelCrop must each call onCancel, which gives the two
        // "cancel" entries.
        activity.findViewById(R.id.crop_cancel).performClick();
        fragment.cancelCrop();

        assertEquals(Arrays.asList("100,50,200,100", "0,50,100,100", "cancel", "cancel"), calls);
    }
}
