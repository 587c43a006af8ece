/*
 * Lets the user choose a rectangle of a bitmap. CropFragment holds the bitmap and listener and
 * wires Cancel and Apply. CropView keeps cropRect in the bitmap's pixel coordinates and uses
 * displayMatrix only to map the box to the screen for drawing and hit tests, and to turn finger
 * movement back into pixels. Apply passes the rounded box to the listener; the fragment itself
 * never cuts the bitmap.
 */
package com.bramerel.collage.musically.grid.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import live.face.fliters.R;

/**
 * Shows the photo with a crop box the user drags by its corners or moves as a whole. Crop hands
 * the box to the listener in the photo's pixels; cancel hands back nothing.
 */
public class CropFragment extends Fragment {

    public interface CropListener {
        public void onCancel();

        public void onCrop(int left, int top, int right, int bottom);
    }

    /**
     * May be null; both buttons check before calling it.
     */
    public CropListener listener;
    /**
     * Kept here so a view created later still receives it, whether setBitmap comes before or after
     * onCreateView.
     */
    public Bitmap bitmap;
    public CropView cropView;

    public void setListener(CropListener listener) {
        this.listener = listener;
    }

    /**
     * The photo to crop; the box starts around all of it. Null lets the fragment let go of the
     * photo it held.
     */
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        // cropView is null before onCreateView and after onDestroyView; the held bitmap reaches
        // the view when it is next created.
        if (cropView != null) {
            cropView.setBitmap(bitmap);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.square_crop_fragment, container, false);
        cropView = (CropView) view.findViewById(R.id.crop_view);
        // Passing the bitmap again resets the box to the whole photo, so a recreated view loses
        // the earlier box.
        cropView.setBitmap(bitmap);
        view.findViewById(R.id.crop_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelCrop();
            }
        });
        view.findViewById(R.id.crop_apply).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no bitmap, Apply does nothing at all; closing the fragment is left to the
                // listener.
                if (listener != null && bitmap != null) {
                    RectF box = cropView.cropRect;
                    // dragBox keeps the box within 0..width and 0..height, so the rounded edges
                    // stay inside the photo. For example, 10.4 becomes 10.
                    listener.onCrop(Math.round(box.left), Math.round(box.top), Math.round(box.right), Math.round(box.bottom));
                }
            }
        });
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the view lets a later setBitmap skip it instead of touching a detached view.
        cropView = null;
    }

    public void cancelCrop() {
        if (listener != null) {
            listener.onCancel();
        }
    }

    /**
     * Draws the photo fitted into the view and the crop box over it. The box is kept in the photo's
     * pixels, inside the photo and no smaller than two handles.
     */
    public static class CropView extends View {
        /**
         * dragMode holds 0 to 3 for the corner being dragged, MOVE for the whole box, or NONE.
         */
        private static final int NONE = -1, MOVE = 4;

        public Bitmap bitmap;
        public RectF cropRect = new RectF();
        public Matrix displayMatrix = new Matrix();
        /**
         * Measured in screen pixels. It sets the corner hit distance, the margin around the fitted
         * photo, and, through dragBox, the smallest box.
         */
        public float handleRadius;
        public int dragMode = NONE;
        public float lastX, lastY;
        private final Paint shadePaint = new Paint();
        private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final RectF viewRect = new RectF();

        public CropView(Context context, AttributeSet attrs) {
            super(context, attrs);
            handleRadius = getResources().getDimension(R.dimen.editor_crop_handle_radius);
            shadePaint.setColor(ContextCompat.getColor(context, R.color.editor_crop_shade));
            borderPaint.setColor(ContextCompat.getColor(context, R.color.editor_crop_border));
            borderPaint.setStyle(Paint.Style.STROKE);
            borderPaint.setStrokeWidth(handleRadius / 8);
        }

        public void setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
            if (bitmap != null) {
                // On null the old box stays, but drawing and touch both stop until a photo is set.
                cropRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
            }
            fitBitmap();
            invalidate();
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            fitBitmap();
        }

        /** Fits the photo into the view, a handle's radius in from each side. */
        private void fitBitmap() {
            displayMatrix.reset();
            // Before layout the width is 0. The matrix stays identity, and onSizeChanged fits the
            // photo once the size is known.
            if (bitmap == null || getWidth() == 0) return;
            float room = 2 * handleRadius;
            // Example: a 1000×800 view, handleRadius 40 and a 2000×1000 photo give room 80 and
            // scale min(920/2000, 720/1000) = 0.46. The photo shows at 920×460, centred at (40,
            // 170).
            float scale = Math.min((getWidth() - room) / bitmap.getWidth(), (getHeight() - room) / bitmap.getHeight());
            displayMatrix.postScale(scale, scale);
            displayMatrix.postTranslate((getWidth() - bitmap.getWidth() * scale) / 2, (getHeight() - bitmap.getHeight() * scale) / 2);
        }

        private float scale() {
            // The matrix only scales evenly and translates, so mapping a length of 1 gives that
            // scale, 0.46 in the example.
            return displayMatrix.mapRadius(1);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (bitmap == null || bitmap.isRecycled()) return;
            canvas.drawBitmap(bitmap, displayMatrix, null);
            displayMatrix.mapRect(viewRect, cropRect);
            // Shades the photo outside the box.
            canvas.drawRect(0, 0, getWidth(), viewRect.top, shadePaint);
            canvas.drawRect(0, viewRect.bottom, getWidth(), getHeight(), shadePaint);
            canvas.drawRect(0, viewRect.top, viewRect.left, viewRect.bottom, shadePaint);
            canvas.drawRect(viewRect.right, viewRect.top, getWidth(), viewRect.bottom, shadePaint);
            canvas.drawRect(viewRect, borderPaint);
            float[] corners = {viewRect.left, viewRect.top, viewRect.right, viewRect.top,
                    viewRect.right, viewRect.bottom, viewRect.left, viewRect.bottom};
            for (int i = 0; i < 8; i += 2) {
                // The circles are drawn at half of handleRadius, but a touch counts within the
                // full handleRadius.
                canvas.drawCircle(corners[i], corners[i + 1], handleRadius / 2, borderPaint);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Returning false on ACTION_DOWN means this view gets no more of that gesture.
            if (bitmap == null) return false;
            float x = event.getX(), y = event.getY();
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    displayMatrix.mapRect(viewRect, cropRect);
                    // Corners are numbered clockwise from the top left.
                    float[] corners = {viewRect.left, viewRect.top, viewRect.right, viewRect.top,
                            viewRect.right, viewRect.bottom, viewRect.left, viewRect.bottom};
                    dragMode = NONE;
                    for (int i = 0; i < 4; i++) {
                        // Corners are tested before the inside of the box, so a press near a
                        // corner resizes rather than moves.
                        if (Math.hypot(x - corners[2 * i], y - corners[2 * i + 1]) <= handleRadius) {
                            dragMode = i;
                            break;
                        }
                    }
                    if (dragMode == NONE && viewRect.contains(x, y)) {
                        dragMode = MOVE;
                    }
                    lastX = x;
                    lastY = y;
                    // A press outside the box and away from the corners is refused, leaving the
                    // gesture to other views.
                    return dragMode != NONE;
                case MotionEvent.ACTION_MOVE:
                    if (dragMode == NONE) return false;
                    // Screen movement becomes photo pixels. At scale 0.46, a 23 px move is 50
                    // pixels.
                    float dx = (x - lastX) / scale(), dy = (y - lastY) / scale();
                    lastX = x;
                    lastY = y;
                    dragBox(dx, dy);
                    invalidate();
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    dragMode = NONE;
                    return true;
            }
            return true;
        }

        /** Moves the dragged corner, or the whole box, by dx, dy photo pixels. */
        private void dragBox(float dx, float dy) {
            float w = bitmap.getWidth(), h = bitmap.getHeight();
            // The smallest side is one handle diameter in photo pixels, capped by the photo's
            // shorter side. With handleRadius 40 at scale 0.46, that is 80/0.46 ≈ 174 pixels.
            float min = Math.min(2 * handleRadius / scale(), Math.min(w, h));
            RectF r = cropRect;
            if (dragMode == MOVE) {
                // Moving clamps the delta so the box keeps its size and stays inside the photo.
                // With left at 10, a dx of −30 becomes −10.
                dx = Math.max(-r.left, Math.min(dx, w - r.right));
                dy = Math.max(-r.top, Math.min(dy, h - r.bottom));
                r.offset(dx, dy);
                return;
            }
            // Corners 0 and 3 lie on the left side; left stays between 0 and right − min.
            if (dragMode == 0 || dragMode == 3) {
                r.left = Math.max(0, Math.min(r.left + dx, r.right - min));
            } else {
                r.right = Math.min(w, Math.max(r.right + dx, r.left + min));
            }
            // Corners 0 and 1 lie on the top; bottom stays between top + min and the photo's
            // height.
            if (dragMode == 0 || dragMode == 1) {
                r.top = Math.max(0, Math.min(r.top + dy, r.bottom - min));
            } else {
                r.bottom = Math.min(h, Math.max(r.bottom + dy, r.top + min));
            }
        }
    }
}
