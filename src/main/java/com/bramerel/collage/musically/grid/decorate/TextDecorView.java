/*
 * Draws a TextData's text across the view's width through the text's transform, and lets a touch
 * drag it. A down touch is mapped back through the inverse transform into the text's own
 * coordinates and tested against the laid-out lines. A miss deselects this view and lets the touch
 * fall through. A hit deselects the sibling text views and selects this one. Moves then shift the
 * transform by each finger step, and the lift hands the TextData to the touch-up listener.
 */
package com.bramerel.collage.musically.grid.decorate;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.text.Layout;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.bramerel.collage.musically.grid.canvas.DecorateView;

import live.face.fliters.R;

/**
 * A text layer over the photo. It fills its container and draws its text where the text's
 * transform puts it; a touch on the text selects it and drags it, a touch beside it goes on to the
 * views below.
 */
public class TextDecorView extends DecorateView {
    public TextData textData;
    /**
     * The previous event's position, updated after every handled event, so each move shifts the
     * text by only the step since the last one.
     */
    public float lastX, lastY;
    private final Paint selectionPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Buffer reused for mapping one touch point, so hit tests allocate no array.
     */
    private final float[] point = new float[2];

    public TextDecorView(Context context, TextData textData) {
        super(context);
        this.textData = textData;
        selectionPaint.setStyle(Paint.Style.STROKE);
        selectionPaint.setStrokeWidth(getResources().getDimension(R.dimen.editor_text_selection_stroke));
        selectionPaint.setColor(ContextCompat.getColor(context, R.color.editor_option_selected));
    }

    public TextData getTextData() {
        return textData;
    }

    @Override
    public DecorateData getData() {
        return textData;
    }

    @Override
    public boolean isMovable() {
        return true;
    }

    @Override
    public void setMatrix(TransformMatrix matrix) {
        textData.transform.set(matrix);
        invalidate();
    }

    @Override
    public void setDecorateViewSelected(boolean isSelected) {
        setSelected(isSelected);
        invalidate();
    }

    /**
     * The listener also learns at once where the text stands, so the text follows the photo
     * before it is first dragged.
     */
    @Override
    public void setOnDecorateViewTouchUp(TouchUpListener touchUp) {
        super.setOnDecorateViewTouchUp(touchUp);
        if (touchUp != null) {
            touchUp.onTouchUp(textData);
        }
    }

    /** The text's bounds in its own coordinates, laid out across the view's width. */
    private RectF textBounds() {
        RectF bounds = new RectF();
        // Before layout the width is 0 and an empty rectangle is returned, so no touch can hit it.
        if (getWidth() == 0) return bounds;
        Layout layout = DecorateManager.makeLayout(textData, getWidth());
        // Left starts at the width and right at 0 so the min and max settle on the widest extent
        // of the lines: lines spanning 20..180 and 40..160 give 20..180.
        bounds.set(getWidth(), 0, 0, layout.getHeight());
        for (int i = 0; i < layout.getLineCount(); i++) {
            bounds.left = Math.min(bounds.left, layout.getLineLeft(i));
            bounds.right = Math.max(bounds.right, layout.getLineRight(i));
        }
        return bounds;
    }

    @Override
    public boolean isTouchInside(float x, float y) {
        Matrix inverse = new Matrix();
        textData.transform.invert(inverse);
        point[0] = x;
        point[1] = y;
        inverse.mapPoints(point);
        return textBounds().contains(point[0], point[1]);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        // The selection box is drawn inside the same save and restore, so it follows the text's
        // scale and rotation.
        canvas.concat(textData.transform);
        DecorateManager.drawText(canvas, textData, getWidth());
        if (isSelected()) {
            canvas.drawRect(textBounds(), selectionPaint);
        }
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (!isTouchInside(x, y)) {
                    setDecorateViewSelected(false);
                    // Returning false on a down leaves the touch to the views below, and the rest
                    // of this gesture does not come here.
                    return false;
                }
                ViewGroup parent = (ViewGroup) getParent();
                for (int i = 0; i < parent.getChildCount(); i++) {
                    if (parent.getChildAt(i) instanceof TextDecorView) {
                        ((TextDecorView) parent.getChildAt(i)).setDecorateViewSelected(false);
                    }
                }
                setDecorateViewSelected(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // postTranslate adds the step in view pixels after the existing transform. Going
                // from (100,50) to (110,45) moves the text 10 right and 5 up, whatever its
                // rotation.
                textData.transform.postTranslate(x - lastX, y - lastY);
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                if (touchUpListener != null) {
                    touchUpListener.onTouchUp(textData);
                }
                break;
        }
        lastX = x;
        lastY = y;
        return true;
    }
}
