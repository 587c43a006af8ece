/*
 * Feeds RotationDetector three hand-built events: a first finger down, a second finger down, then
 * a move. It checks the angle the listener reads from getRotation. The event helper builds a
 * multi-pointer MotionEvent from x, y pairs and is public so that another test can build the same
 * events.
 */
package com.bramerel.collage.musically.grid.editor;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RotationDetectorTest {

    /** A touch event with a finger at each x, y pair; TiltFragmentTest uses it too. */
    public static MotionEvent event(int action, float... xy) {
        // An odd trailing value in xy has no partner and is dropped. Pointer ids equal their
        // indices, 0 to count-1.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // The zeros and ones after coords are meta state, button state, x and y precision, device
        // id, edge flags, source and flags.
        return MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void aQuarterTurnOfTwoFingersGivesNinetyDegrees() {
        // NaN is the starting value, so a listener that never fires fails the check against 90.
        final float[] seen = {Float.NaN};
        RotationDetector detector = new RotationDetector(new RotationDetector.OnRotationListener() {
            @Override
            public void onRotation(RotationDetector rotationDetector) {
                seen[0] = rotationDetector.getRotation();
            }
        });
        detector.handleTouch(event(MotionEvent.ACTION_DOWN, 100, 100));
        // Pointer index 1 is packed into the action's index bits, marking the second finger as the
        // one that went down.
        detector.handleTouch(event(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 200, 100));
        // The second finger goes a quarter turn round the first, counter-clockwise on the screen.
        detector.handleTouch(event(MotionEvent.ACTION_MOVE, 100, 100, 100, 0));
        // The vector from the first finger goes from (100, 0) to (0, -100). Screen y grows
        // downward, so that turn comes out as +90.
        assertEquals(90, seen[0], 0.01);
    }
}
