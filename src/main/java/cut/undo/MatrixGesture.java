package cut.undo;

import android.graphics.Matrix;
import android.view.MotionEvent;

/**
 * Pans and zooms a drawing matrix by touch: one finger pans, two pinch about their middle. After a
 * finger goes up the middle jumps, so the next move only takes the new one.
 */
public class MatrixGesture {
    public float lastX;
    public float lastY;
    public float lastDistance;
    public boolean refocus = false;

    /**
     * Moves the matrix by the event; true when it changed, so the view is drawn again.
     */
    public boolean apply(MotionEvent event, Matrix matrix) {
        int count = event.getPointerCount();
        float x = 0.0f;
        float y = 0.0f;
        for (int i = 0; i < count; i++) {
            x += event.getX(i);
            y += event.getY(i);
        }
        // The middle of all pointers; with one finger it is that finger.
        x /= count;
        y /= count;
        // The spread of the first two pointers; 0 with one finger, which turns scaling off.
        float distance = count > 1 ? (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1)) : 0.0f;
        int action = event.getActionMasked();
        boolean moved = action == MotionEvent.ACTION_MOVE && !refocus;
        if (moved) {
            matrix.postTranslate(x - lastX, y - lastY);
            if (distance > 0.0f && lastDistance > 0.0f) {
                // Scales about the middle by the spread ratio, e.g. 200 px after 100 px doubles
                // the size.
                matrix.postScale(distance / lastDistance, distance / lastDistance, x, y);
            }
        }
        // Any other event, DOWN included, only records the last values, so the next move starts
        // from there.
        refocus = action == MotionEvent.ACTION_POINTER_UP;
        lastX = x;
        lastY = y;
        lastDistance = distance;
        return moved;
    }
}
