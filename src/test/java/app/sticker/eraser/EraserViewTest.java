/*
 * Robolectric tests of the sticker eraser and its brush dialogs. EraserView runs on a solid blue
 * StickerView and is fed synthetic touch events. alphaAt calls onDraw before reading the source
 * bitmap, so every check sees the erasing applied. One test covers stroke erasing, undo, redo and
 * the history limit; another covers a single tap. A third opens EraserBrush's size and hardness
 * dialogs, checks their previews, and checks that the picked values are returned and stored in
 * preferences.
 */
package app.sticker.eraser;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import app.sticker.StickerView;
import live.face.fliters.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EraserViewTest {

    static void stroke(EraserView v, float x) {
        // A 20-pixel horizontal stroke at y 50: down and one move at x - 10, then a move and up at
        // x + 10.
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        float[] xs = {x - 10, x - 10, x + 10, x + 10};
        for (int i = 0; i < 4; i++) v.onTouchEvent(MotionEvent.obtain(0, 0, actions[i], xs[i], 50, 0));
    }

    /** The eraser on a blue sticker of the given size. */
    static EraserView blueEraser(int width, int height) {
        Application app = RuntimeEnvironment.getApplication();
        Bitmap source = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.BLUE);
        return new EraserView(app, new StickerView(app, source, null, null, null, -1, null));
    }

    /** Alpha of the eraser's result at (x, 50) after a draw. */
    static int alphaAt(EraserView v, int x) {
        // Erasing becomes visible in the source bitmap only after a draw, so each read draws onto
        // a throwaway canvas first.
        v.onDraw(new Canvas(Bitmap.createBitmap(600, 100, Bitmap.Config.ARGB_8888)));
        return Color.alpha(v.getSourceBitmap().getPixel(x, 50));
    }

    @Test
    public void strokeErasesUndoRestoresRedoErasesAgainAndHistoryStopsAtItsCap() {
        Application app = RuntimeEnvironment.getApplication();
        EraserView eraser = blueEraser(600, 100);

        stroke(eraser, 20);
        assertTrue(alphaAt(eraser, 20) < 64);
        assertEquals(255, alphaAt(eraser, 300));
        eraser.undo();
        assertEquals(255, alphaAt(eraser, 20));
        eraser.redo();
        assertTrue(alphaAt(eraser, 20) < 64);

        // The history limit comes from a resource, so the test follows whatever value it holds.
        int cap = app.getResources().getInteger(R.integer.eraser_sticker_history_max);
        // Strokes at x 560, far from the first one at x 20.
        for (int i = 0; i < cap; i++) stroke(eraser, 560);
        // One more undo than the limit empties the history; the stroke at 560 is restored, but the
        // first stroke stays erased because it was pushed out.
        for (int i = 0; i <= cap; i++) eraser.undo();
        assertEquals(255, alphaAt(eraser, 560));
        assertTrue(alphaAt(eraser, 20) < 64);
    }

    @Test
    public void tapErasesOnlyAroundTheTap() {
        EraserView eraser = blueEraser(600, 300);
        // A down and up at the same point with no move between them.
        eraser.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 400, 200, 0));
        eraser.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 400, 200, 0));
        eraser.onDraw(new Canvas(Bitmap.createBitmap(600, 300, Bitmap.Config.ARGB_8888)));
        Bitmap result = eraser.getSourceBitmap();
        assertTrue(Color.alpha(result.getPixel(400, 200)) < 64);
        // Points well away from the tap keep full alpha, so the tap erased only near (400, 200).
        assertEquals(255, Color.alpha(result.getPixel(200, 100)));
        assertEquals(255, Color.alpha(result.getPixel(10, 5)));
    }

    @Test
    public void brushDialogsPreviewAndKeepSizeAndHardness() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final int[] picked = new int[1];
        EraserBrush.BrushValueListener listener = new EraserBrush.BrushValueListener() {
            public void onValueSelected(int value) { picked[0] = value; }
        };
        EraserBrush.showBrushDialog(activity, EraserBrush.BrushMode.SIZE, 30, listener);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The size dialog's preview icon width is tied to the size passed in, and pressing done
        // returns that size unchanged.
        assertEquals(40, ((ImageView) dialog.findViewById(R.id.iv_icon)).getDrawable().getIntrinsicWidth());
        dialog.findViewById(R.id.btn_done).performClick();
        assertEquals(30, picked[0]);

        EraserBrush.showBrushDialog(activity, EraserBrush.BrushMode.HARDNESS, 60, listener);
        dialog = ShadowDialog.getLatestDialog();
        // For hardness 60, the seek bar opens at 30.
        assertEquals(30, ((SeekBar) dialog.findViewById(R.id.seek_bar)).getProgress());
        dialog.findViewById(R.id.btn_done).performClick();
        assertEquals(60, picked[0]);
        // Both dialogs store their values in the "setting" preferences under "size" and
        // "hardness".
        assertEquals(60, activity.getSharedPreferences("setting", 0).getInt("hardness", 0));
        assertEquals(30, activity.getSharedPreferences("setting", 0).getInt("size", 0));
    }
}
