/*
 * Follows one text sticker from typing to saving. DecorateManager opens its text editor into a
 * host frame, and the typed message becomes a TextDecorView in the sticker container. A drag moves
 * it, and saveState and restoreState carry its message and matrix into a fresh manager and an
 * emptied container. drawText then paints it, through the restored matrix, where the drag left it.
 * The helpers compare matrices entry by entry and look for fully white pixels near a point.
 */
package com.bramerel.collage.musically.grid.decorate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import live.face.fliters.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DecorateManagerTest {

    /**
     * Matrix has no value comparison that assertArrayEquals can use, so the nine entries are
     * copied into a plain array.
     */
    private static float[] values(Matrix matrix) {
        float[] values = new float[9];
        matrix.getValues(values);
        return values;
    }

    /** Whether a white pixel of the text lies within 20 pixels of x, y. */
    private static boolean inkNear(Bitmap bitmap, int x, int y) {
        // The square runs from x-20 and y-20 up to, but not including, x+20 and y+20. getPixel
        // throws outside the bitmap, so x and y must lie at least 20 pixels inside every edge.
        // Only exact Color.WHITE counts; antialiased edge pixels do not.
        for (int i = x - 20; i < x + 20; i++) {
            for (int j = y - 20; j < y + 20; j++) {
                if (bitmap.getPixel(i, j) == Color.WHITE) return true;
            }
        }
        return false;
    }

    @Test
    public void aTextIsAddedDraggedKeptOverARecreationAndDrawnWhereItStands() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The sticker container the texts go into, and the one the editor opens in.
        FrameLayout root = new FrameLayout(activity), container = new FrameLayout(activity), editorHost = new FrameLayout(activity);
        // addTextLayer takes the host's id rather than the view, so the host needs one before the
        // call.
        editorHost.setId(View.generateViewId());
        root.addView(container);
        root.addView(editorHost);
        activity.setContentView(root);
        DecorateManager manager = new DecorateManager();
        manager.addTextLayer(activity, container, editorHost.getId());
        // Runs the work that addTextLayer posted, so the editor's field and Done button can be
        // found below.
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) activity.findViewById(R.id.text_editor_field)).setText("Hi");
        activity.findViewById(R.id.text_editor_done).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The editor was already closed by Done, and closeTextEditor reports false for that.
        assertFalse(manager.closeTextEditor(activity));
        TextDecorView text = (TextDecorView) container.getChildAt(0);

        // The drag starts at the container's centre, where the test expects the new text, and ends
        // 30 right and 60 up. The old centre then falls outside the text.
        float x = container.getWidth() / 2f, y = container.getHeight() / 2f;
        text.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        text.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x + 30, y - 60, 0));
        text.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x + 30, y - 60, 0));
        assertFalse(text.isTouchInside(x, y));
        // Back deselects the dragged text once, then goes on.
        assertTrue(DecorateManager.hasTextLayers(container));
        assertFalse(DecorateManager.hasTextLayers(container));

        Bundle state = new Bundle();
        manager.saveState(state, container, null);
        container.removeAllViews();
        // A new manager and the emptied container mean that only the bundle can supply the message
        // and matrix.
        new DecorateManager().restoreState(activity, state, container, editorHost.getId(), null);
        TextData restored = ((TextDecorView) container.getChildAt(0)).getTextData();
        assertEquals("Hi", restored.message);
        // A delta of 0 demands that the restored matrix equal the dragged one entry for entry.
        assertArrayEquals(values(text.getTextData().getMatrix()), values(restored.getMatrix()), 0);

        // As SquareEditView.saveResultImage draws it.
        Bitmap saved = Bitmap.createBitmap(container.getWidth(), container.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(saved);
        canvas.setMatrix(restored.getMatrix());
        // The canvas carries the restored matrix, so drawText lands at (x+30, y-60), with ink
        // there and none at the old centre.
        DecorateManager.drawText(canvas, restored, container.getWidth());
        assertTrue(inkNear(saved, (int) x + 30, (int) y - 60));
        assertFalse(inkNear(saved, (int) x, (int) y));
    }
}
