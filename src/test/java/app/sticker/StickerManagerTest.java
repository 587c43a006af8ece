/*
 * Robolectric tests of StickerManager in an activity whose root holds a sticker FrameLayout and a
 * picker container with a generated id. pickFirstSticker opens the sticker picker fragment in that
 * container, lays out its grid by hand, and clicks the frame of the first item. The tests check
 * that a pick adds one StickerView and hides the picker, that a failed decode only shows a toast,
 * and that back presses, dragging, raising and deleting work. The edit listener logs start and end
 * events into a list so their order can be asserted.
 */
package app.sticker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Matrix;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.bramerel.collage.musically.grid.decorate.DecorateData;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import live.face.fliters.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerManagerTest {
    FragmentActivity activity;
    FrameLayout stickers;
    /**
     * A generated id gives the picker container an id that addStickerFragment can place the
     * fragment into.
     */
    int pickerId = View.generateViewId();
    StickerManager manager = new StickerManager();
    /**
     * Records each edit callback in order; the tests compare its toString against expected
     * sequences.
     */
    List<String> edits = new ArrayList<>();
    StickerView.EditModeListener listener = new StickerView.EditModeListener() {
        public void onEditStart(StickerView c) { edits.add("start"); }
        public void onEditEnd(StickerView c) { edits.add("end"); }
    };

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        stickers = new FrameLayout(activity);
        FrameLayout picker = new FrameLayout(activity);
        picker.setId(pickerId);
        root.addView(stickers);
        root.addView(picker);
        activity.setContentView(root);
        // Lets the content view's layout run so the sticker container has a size before a sticker
        // is placed.
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    void pickFirstSticker() {
        manager.addStickerFragment(activity, stickers, pickerId, listener);
        idle();
        assertTrue(manager.stickerFragment.isVisible());
        // The grid is measured and laid out by hand at 400x400 so that the holder for position 0
        // exists to be clicked.
        manager.stickerFragment.stickerGrid.measure(0, 0);
        manager.stickerFragment.stickerGrid.layout(0, 0, 400, 400);
        manager.stickerFragment.stickerGrid.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.imv_item_sticker_frame).performClick();
        idle();
    }

    /**
     * Builds a single-pointer event with down and event times of 0 and no meta state, then
     * dispatches it through the normal touch path.
     */
    static void touch(View v, int action, float x, float y) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    @Test
    public void pickingAddsOneStickerAndHidesPickerAndFailedDecodeAddsNone() {
        pickFirstSticker();
        assertEquals(1, stickers.getChildCount());
        assertTrue(stickers.getChildAt(0) instanceof StickerView);
        // A successful pick leaves the fragment hidden rather than removed.
        assertTrue(manager.stickerFragment.isHidden());

        // Calling the callback directly with a missing file must not add a child; it must show the
        // loading-error toast instead.
        manager.callback.addStickers(new StickerSource[]{new StickerSource("/no/such/file.png")});
        assertEquals(1, stickers.getChildCount());
        assertEquals(activity.getString(R.string.sticker_loading_error_message), ShadowToast.getTextOfLatestToast());

        manager.addStickerFragment(activity, stickers, pickerId, listener);
        idle();
        // With the picker reopened, the first back press is consumed, and once it has closed the
        // picker the next one is not.
        assertTrue(manager.handleBackPress());
        idle();
        assertFalse(manager.handleBackPress());
    }

    @Test
    public void touchSelectsAndRaisesDragMovesAndRemoveHandleDeletes() {
        pickFirstSticker();
        // Picking twice leaves two stickers; child 0 is the older one, and it sits below the
        // other.
        pickFirstSticker();
        StickerView sticker = (StickerView) stickers.getChildAt(0);
        final List<DecorateData> upData = new ArrayList<>();
        sticker.setOnDecorateViewTouchUp(new com.bramerel.collage.musically.grid.canvas.DecorateView.TouchUpListener() {
            public void onTouchUp(DecorateData data) { upData.add(data); }
        });
        // The midpoint of corner pairs 0-1 and 4-5 is taken as the sticker's centre, and it must
        // match the centre of the container.
        float[] c = sticker.getCorners();
        float x = (c[0] + c[4]) / 2, y = (c[1] + c[5]) / 2;
        assertTrue(stickers.getWidth() > 0);
        assertEquals(stickers.getWidth() / 2f, x, 0.5);
        assertEquals(stickers.getHeight() / 2f, y, 0.5);
        float[] before = new float[9], after = new float[9];
        sticker.getStickerData().matrix.getValues(before);

        touch(sticker, MotionEvent.ACTION_DOWN, x, y);
        touch(sticker, MotionEvent.ACTION_MOVE, x + 30, y + 20);
        // A drag of (30, 20) must add exactly that to the matrix translation.
        touch(sticker, MotionEvent.ACTION_UP, x + 30, y + 20);
        sticker.getStickerData().matrix.getValues(after);
        assertEquals(before[Matrix.MTRANS_X] + 30, after[Matrix.MTRANS_X], 0.01);
        assertEquals(before[Matrix.MTRANS_Y] + 20, after[Matrix.MTRANS_Y], 0.01);
        // Touching the lower sticker raises it to the top index.
        assertSame(sticker, stickers.getChildAt(1));
        // Only a start is logged, because the sticker stays in edit mode after the drag.
        assertEquals("[start]", edits.toString());
        assertSame(sticker.getData(), upData.get(0));
        // The data passed to onTouchUp shares the sticker's live matrix object instead of holding
        // a copy.
        assertSame(sticker.getStickerData().matrix, sticker.getData().getTransform());

        c = sticker.getCorners();
        // A tap on corner 0 opens a confirmation dialog; pressing its positive button removes the
        // sticker and logs the end of editing.
        touch(sticker, MotionEvent.ACTION_DOWN, c[0], c[1]);
        touch(sticker, MotionEvent.ACTION_UP, c[0], c[1]);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(1, stickers.getChildCount());
        assertNotSame(sticker, stickers.getChildAt(0));
        assertEquals("[start, end]", edits.toString());
    }
}
