/*
 * Robolectric tests of the tilt feature. Each hosts a TiltFragment in an activity with a red photo
 * and an 80-pixel blue image. The tests check that the mode buttons pick the type that OK delivers
 * and that cancel reports back. TiltController.drawMaskedBitmap must keep the photo at the focus
 * and show the blue image far from it. Touch events on TiltView update the matrix in the
 * controller's current settings. Dividing screen coordinates by view.scale converts them into that
 * matrix's space, and the gesture tests depend on this.
 */
package app.tilt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.bramerel.collage.musically.grid.editor.RotationDetectorTest.event;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import live.face.fliters.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TiltFragmentTest {
    /**
     * The settings from the latest OK and whether cancel was pressed, filled in by the callback.
     */
    private TiltSettings delivered;
    private boolean cancelled;

    private static Bitmap solid(int size, int color) {
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    /**
     * commitNow attaches the fragment at once, so getView and tiltView are ready when this
     * returns.
     */
    private TiltFragment host(int size) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        TiltFragment fragment = new TiltFragment();
        fragment.setBitmaps(solid(size, Color.RED), solid(80, Color.BLUE));
        fragment.setCallback(new TiltFragment.TiltCallback() {
            @Override
            public void onOk(TiltSettings settings) {
                delivered = settings;
            }

            @Override
            public void onCancel() {
                cancelled = true;
            }
        });
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    @Test
    public void modeButtonsSwitchTheTypeThatOkDelivers() {
        TiltFragment fragment = host(200);
        // The buttons and types are paired by index, and each button is followed by OK so every
        // switch is delivered.
        int[] buttons = {R.id.tilt_button_radial, R.id.tilt_button_none, R.id.tilt_button_linear};
        TiltSettings.TiltType[] types = {TiltSettings.TiltType.RADIAL, TiltSettings.TiltType.NONE, TiltSettings.TiltType.LINEAR};
        for (int i = 0; i < buttons.length; i++) {
            fragment.getView().findViewById(buttons[i]).performClick();
            fragment.getView().findViewById(R.id.tilt_ok).performClick();
            assertEquals(types[i], delivered.type);
        }
        fragment.getView().findViewById(R.id.tilt_cancel).performClick();
        assertTrue(cancelled);
    }

    @Test
    public void maskedBitmapIsSharpInTheFocusAndBlurredFarFromIt() {
        for (TiltSettings.TiltType type : new TiltSettings.TiltType[]{TiltSettings.TiltType.RADIAL, TiltSettings.TiltType.LINEAR}) {
            // A radial and a linear tilt are both checked, at the same 200x200 size as the target.
            TiltSettings settings = new TiltSettings(type, 200, 200);
            for (int shift = 0; shift <= 60; shift += 60) {
                // The second round moves the focus down as a drag does.
                settings.matrix.setTranslate(0, shift);
                // The test calls update after every matrix change and before drawing.
                settings.update();
                Bitmap result = solid(200, Color.RED);
                // Sharp red must survive at the shifted focus, while the corner must be pure blue
                // from the other bitmap.
                TiltController.drawMaskedBitmap(new Canvas(result), solid(80, Color.BLUE), 200, 200, settings);
                assertEquals(type + " focus", Color.RED, result.getPixel(100, 100 + shift));
                assertEquals(type + " corner", Color.BLUE, result.getPixel(0, 0));
            }
        }
    }

    @Test
    public void dragAfterLiftingOneOfTwoFingersGoesOnFromThePinchedFocus() {
        TiltView view = host(200).tiltView;
        // The pointer index is packed into the action bits, so this is a second finger going down
        // as pointer 1.
        int secondDown = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        int secondUp = MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        view.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 100, 100));
        view.dispatchTouchEvent(event(secondDown, 100, 100, 150, 100));
        // The fingers go from 50 apart to 100 apart, so the pinch doubles the scale and a radius
        // of 1 maps to 2.
        view.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 100, 100, 200, 100));
        Matrix expected = new Matrix(view.controller.currentSettings.matrix);
        assertEquals(2, expected.mapRadius(1), 0.001);

        // The second finger lifts, then the first moves 1 pixel; the result must equal the pinched
        // matrix moved by 1 / scale with no jump.
        view.dispatchTouchEvent(event(secondUp, 100, 100, 200, 100));
        view.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 101, 100));
        expected.postTranslate(1 / view.scale, 0);
        float[] want = new float[9], got = new float[9];
        expected.getValues(want);
        view.controller.currentSettings.matrix.getValues(got);
        assertArrayEquals(want, got, 0.001f);
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void dragAndPinchFollowTheFingersAtTheDrawnScale() {
        // Fixed screen qualifiers make the screen size known. Sizes 400 and 1600 then give
        // different view scales, and both must track the fingers the same way.
        int secondDown = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        for (int size : new int[]{400, 1600}) {
            TiltView view = host(size).tiltView;
            float[] start = new float[9], dragged = new float[9];
            view.controller.currentSettings.matrix.getValues(start);
            view.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 360, 360));
            view.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 360, 540));
            view.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 360, 540));
            view.controller.currentSettings.matrix.getValues(dragged);
            // A 180-pixel drag on screen, multiplied back by scale, must equal the change in the
            // matrix translation.
            assertEquals(size + " drag", 180, (dragged[Matrix.MTRANS_Y] - start[Matrix.MTRANS_Y]) * view.scale, 0.01);

            // The point drawn between the fingers stays there while they spread.
            float[] middle = {360 / view.scale, 400 / view.scale};
            // The screen point (360, 400), divided by scale, is mapped back through the inverse
            // into the matrix's source space.
            Matrix inverse = new Matrix();
            view.controller.currentSettings.matrix.invert(inverse);
            inverse.mapPoints(middle);
            view.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 300, 400));
            view.dispatchTouchEvent(event(secondDown, 300, 400, 420, 400));
            // The fingers start at 300 and 420 and spread to 240 and 480; their midpoint stays at
            // x 360.
            view.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 240, 400, 480, 400));
            view.controller.currentSettings.matrix.mapPoints(middle);
            // Mapping the source point forward again and multiplying by scale must land back on
            // (360, 400).
            assertArrayEquals(size + " pinch", new float[]{360, 400}, new float[]{middle[0] * view.scale, middle[1] * view.scale}, 0.01f);
        }
    }
}
