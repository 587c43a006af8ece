/*
 * Robolectric tests of the blur eraser, drawn with native graphics so pixels are real. host places
 * the fragment on a striped photo, stroke touches the view where canvasMatrix shows given image
 * points, and sharp compares the result with editBitmap at row 40. The tests run brush, redraw,
 * undo, redo, zoom, toggle, slider, save, back and removal through the fragment's own widgets,
 * idling the main looper where a step posts work.
 */
package app.blur.eraser;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import app.tabs.TabResources;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BlurEraserFragmentTest {
    private FragmentActivity activity;
    /**
     * Set by the callback's onSave and checked after the save click.
     */
    private Bitmap saved;
    /**
     * Set by the callback's onCancel and checked after the back click.
     */
    private boolean cancelled;

    /** Hosts the fragment as SquareArtActivity.showBlurFragment does, on a striped photo. */
    private BlurEraserFragment host() {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Stripes four pixels wide alternate black and white, so any blur mixes them into grey and
        // shows up in a pixel compare; a plain photo would look the same blurred.
        Bitmap photo = Bitmap.createBitmap(160, 80, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 160; x++) {
            for (int y = 0; y < 80; y++) photo.setPixel(x, y, (x / 4) % 2 == 0 ? Color.BLACK : Color.WHITE);
        }
        // Hosted under the tag blur_fragment, as the comment above says SquareArtActivity does.
        BlurEraserFragment fragment = BlurEraserFragment.newInstance("blur");
        fragment.setCallback(new BlurEraserFragment.EditorCallback() {
            public void onCancel() { cancelled = true; }
            public void onSave(Bitmap bitmap) { saved = bitmap; }
        });
        fragment.setEditBitmap(photo);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment, "blur_fragment").commitNow();
        // Runs work posted while the fragment was attached, so its views are ready before the test
        // touches them.
        shadowOf(Looper.getMainLooper()).idle();
        // A hard brush, so the redraw brush gives back every pixel under its middle.
        fragment.brushPanel.hardnessSeekBar.setProgress(100);
        return fragment;
    }

    /** A stroke along photo row y from x1 to x2, touched where the view shows it. */
    private static void stroke(EraserView view, float x1, float x2, float y) {
        // Both ends are mapped in one call, so they go through the same matrix.
        float[] p = {x1, y, x2, y};
        view.canvasMatrix.mapPoints(p);
        // Down and a first move at the start, a move to the end, then up there.
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        float[] xs = {p[0], p[0], p[2], p[2]};
        // Down time, event time and meta state are all 0; only action and position matter here.
        for (int i = 0; i < 4; i++) view.dispatchTouchEvent(MotionEvent.obtain(0, 0, actions[i], xs[i], p[1], 0));
    }

    /** Whether the result shows the photo as it was at (x, 40). */
    private static boolean sharp(BlurEraserFragment fragment, int x) {
        // Row 40 is the row every stroke in these tests runs along.
        return fragment.eraserView.getOriginalBitmap().getPixel(x, 40) == fragment.editBitmap.getPixel(x, 40);
    }

    @Test
    public void brushBlursUnderItsStrokeRedrawRestoresUndoRedoStepWithThePanelAndZoomPans() {
        BlurEraserFragment fragment = host();
        EraserView view = fragment.eraserView;
        CutEraserFragment panel = fragment.brushPanel;
        // Nothing is undoable before the first stroke.
        assertFalse(panel.undoButton.isEnabled());

        stroke(view, 20, 100, 40);
        assertFalse(sharp(fragment, 60));
        // The pixel at 280 is outside the stroke and keeps the photo.
        assertTrue(sharp(fragment, 280));
        assertTrue(panel.undoButton.isEnabled());

        panel.redrawButton.performClick();
        // Choosing redraw leaves undo off, so the earlier blur stroke cannot be undone from here.
        assertFalse(panel.undoButton.isEnabled());
        stroke(view, 20, 100, 40);
        // The same stroke with the redraw brush gives the photo back at 60.
        assertTrue(sharp(fragment, 60));
        assertTrue(panel.undoButton.isEnabled());
        // A new stroke leaves nothing to redo.
        assertFalse(panel.redoButton.isEnabled());

        panel.undoButton.performClick();
        assertFalse(sharp(fragment, 60));
        // One undo takes back the redraw stroke and leaves no further step.
        assertFalse(panel.undoButton.isEnabled());
        assertTrue(panel.redoButton.isEnabled());
        panel.redoButton.performClick();
        assertTrue(sharp(fragment, 60));

        // In zoom mode a stroke pans instead of painting: 230 stays sharp and the matrix moves by
        // the drag.
        panel.zoomButton.performClick();
        Matrix before = new Matrix(view.canvasMatrix);
        stroke(view, 200, 260, 40);
        assertTrue(sharp(fragment, 230));
        float[] moved = new float[9];
        float[] was = new float[9];
        view.canvasMatrix.getValues(moved);
        before.getValues(was);
        // A drag from 200 to 260 moves the x translation by 60.
        assertEquals(60, moved[Matrix.MTRANS_X] - was[Matrix.MTRANS_X], 0.01);
    }

    @Test
    public void toggleSwapsTheBrushAndTellsThePanelAndTheSliderSetsTheBlur() {
        BlurEraserFragment fragment = host();
        EraserView view = fragment.eraserView;
        CutEraserFragment panel = fragment.brushPanel;

        fragment.toggleButton.performClick();
        // Delivers the broadcast the toggle sends to the panel.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, view.getMode());
        // The pixel at 280, untouched by any stroke, no longer matches the photo after the toggle.
        assertFalse(sharp(fragment, 280));
        // The broadcast swapped the panel's buttons: redraw now picks the brush.
        panel.redrawButton.performClick();
        assertTrue(panel.eraserButton.isSelected());
        stroke(view, 20, 100, 40);
        assertTrue(sharp(fragment, 60));
        // The stroke brings back the photo around 60 and leaves 280 as it was.
        assertFalse(sharp(fragment, 280));

        // Tab 1 shows the slider fragment, which is only attached once the looper has run.
        fragment.tabLayout.getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();
        fragment.seekFragment.seekBar.setProgress(0);
        // A blur of 0 makes the untouched pixel at 280 match the photo again.
        assertTrue(sharp(fragment, 280));
    }

    @Test
    public void saveHandsOnThePhotoSizedResultBackCancelsAndRemovalTakesThePanelAlong() {
        BlurEraserFragment fragment = host();
        fragment.saveButton.performClick();
        // The saved result has the edited photo's size.
        assertEquals(fragment.editBitmap.getWidth(), saved.getWidth());
        assertEquals(fragment.editBitmap.getHeight(), saved.getHeight());
        fragment.backButton.performClick();
        // Back reports a cancel through the callback.
        assertTrue(cancelled);

        TabResources.applyIcons(TabResources.NORMAL_ICONS, TabResources.SELECTED_ICONS, fragment.tabLayout);
        // applyIcons must leave the two tabs in place.
        assertEquals(2, fragment.tabLayout.getTabCount());

        activity.getSupportFragmentManager().beginTransaction().remove(fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        // Removing the fragment also removes its brush panel.
        assertFalse(fragment.brushPanel.isAdded());
    }
}
