package com.bramerel.collage.musically.grid.editor;

import android.view.MotionEvent;

/**
 * Follows the first two fingers on the screen and reports how far the line between them has
 * turned, in degrees, since the second finger went down. A turn that looks counter-clockwise on
 * the screen is positive.
 */
public class RotationDetector {

    public interface OnRotationListener {
        public void onRotation(RotationDetector rotationDetector);
    }

    private static final int INVALID_POINTER_ID = -1;

    public OnRotationListener listener;
    public int firstPointerId = INVALID_POINTER_ID;
    public int secondPointerId = INVALID_POINTER_ID;
    public float startAngle;
    public float rotation;

    public RotationDetector(OnRotationListener listener) {
        this.listener = listener;
    }

    public float getRotation() {
        return rotation;
    }

    public boolean handleTouch(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                firstPointerId = event.getPointerId(0);
                // A new gesture drops any second finger left from the last one.
                secondPointerId = INVALID_POINTER_ID;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Only the first extra finger becomes the second one; a third finger is ignored.
                if (firstPointerId != INVALID_POINTER_ID && secondPointerId == INVALID_POINTER_ID) {
                    secondPointerId = event.getPointerId(event.getActionIndex());
                    // The turn is measured from this angle, so it reads 0 when the second finger
                    // lands.
                    startAngle = lineAngle(event);
                    rotation = 0;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (firstPointerId != INVALID_POINTER_ID && secondPointerId != INVALID_POINTER_ID) {
                    // A start of 170 and a current angle of -170 give -340, which the loops below
                    // bring to 20.
                    float angle = lineAngle(event) - startAngle;
                    // Kept within -180 (included) and 180, so a small turn past the back of the
                    // circle does not read as almost a whole turn.
                    while (angle >= 180) angle -= 360;
                    while (angle < -180) angle += 360;
                    rotation = angle;
                    if (listener != null) {
                        listener.onRotation(this);
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                int liftedId = event.getPointerId(event.getActionIndex());
                // Lifting either tracked finger stops the turn. If the first finger lifted, more
                // fingers are ignored until the next ACTION_DOWN; otherwise the next finger down
                // restarts the turn at 0.
                if (liftedId == firstPointerId || liftedId == secondPointerId) {
                    secondPointerId = INVALID_POINTER_ID;
                    if (liftedId == firstPointerId) {
                        firstPointerId = INVALID_POINTER_ID;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                firstPointerId = INVALID_POINTER_ID;
                secondPointerId = INVALID_POINTER_ID;
                break;
        }
        // Always true, so the caller sees every event as handled.
        return true;
    }

    /**
     * The angle of the line from the first to the second finger; the screen's y axis points down,
     * so it is turned around to make counter-clockwise positive.
     */
    private float lineAngle(MotionEvent event) {
        int first = event.findPointerIndex(firstPointerId);
        int second = event.findPointerIndex(secondPointerId);
        return (float) Math.toDegrees(Math.atan2(event.getY(first) - event.getY(second),
                event.getX(second) - event.getX(first)));
    }
}
