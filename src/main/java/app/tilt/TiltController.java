/*
 * Drives a tilt-shift focus overlay: it holds one settings object per mode and two paints whose
 * shaders come from the current settings, and draws the overlay bitmap cut by those shaders with
 * DST_IN inside a saved layer. Touch gestures rewrite the current settings' matrix, a one-finger
 * drag translating it and a two-finger pinch scaling about the pinch midpoint and rotating about
 * the bitmap centre. After every handled event update() is called and the shaders are read back
 * into the paints. Switching to linear or radial starts a fade posted on the host view, which
 * shows the highlight shape with a changing alpha.
 */
package app.tilt;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.MotionEvent;
import android.view.View;

public class TiltController {
    public Paint maskPaint;
    public Paint fadePaint;
    public Paint bitmapPaint;
    public Paint focusPaint;
    public Paint highlightPaint;

    public TiltSettings noneSettings;
    public TiltSettings linearSettings;
    public TiltSettings radialSettings;
    public TiltSettings currentSettings;

    /**
     * The overlay is drawn at this factor, so an overlay 400 px wide covers 1000 px of the base
     * bitmap.
     */
    public static float SCALE = 2.5f;

    public View view;

    /**
     * Alpha added per frame while fading in or out, set by startFade: 230 / (26 - 8) = 12 with
     * integer division.
     */
    public int step;
    public int maxAlpha = 0xe6; // 230
    public int feather = 8;
    // middle frame of the fade: frameCount / 2 + 1
    public int center = 26;
    public boolean animating = false;
    public int frame = 0;
    public int frameDuration = 50;
    /**
     * The fade runs through frames 1 to 51.
     */
    public int frameCount = 51;
    public Runnable animator = new FadeAnimationTask();
    /**
     * frameDuration is already 50 here because fields initialise in declaration order, giving 50 /
     * 4 = 12 ms between posted frames.
     */
    public int frameDelay = frameDuration / 4;

    /**
     * Non-null only after a second finger comes down; ACTION_MOVE takes it as the signal that
     * rotation applies.
     */
    public float[] touchPoints = new float[4];

    public Matrix matrix = new Matrix();
    public float rotation;
    public PointF midPoint = new PointF();
    /**
     * 0 is no gesture (moves still drag from startPoint), 1 is one-finger drag and 2 is pinch.
     */
    public int touchMode = 0;
    public float startAngle;
    public float startDistance = 1.0f;
    public boolean touching = false;

    /**
     * Each move rebuilds the matrix from this snapshot plus the change since the gesture began, so
     * changes do not compound across events.
     */
    public Matrix startMatrix = new Matrix();
    public PointF startPoint = new PointF();
    public int width;
    public int height;

    public long lastTime = System.nanoTime();

    public TiltController(View view, Bitmap overlay, TiltSettings src, int viewWidth, int viewHeight) {
        this.view = view;

        width = viewWidth;
        height = viewHeight;

        maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        focusPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        focusPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        highlightPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

        bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bitmapPaint.setColor(0xffffffff);
        maskPaint.setColor(0xdfffffff);

        fadePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fadePaint.setColor(0xdfffffff);


        bitmapPaint.setFilterBitmap(true);

        linearSettings = new TiltSettings(TiltSettings.TiltType.LINEAR, viewWidth, viewHeight);
        radialSettings = new TiltSettings(TiltSettings.TiltType.RADIAL, viewWidth, viewHeight);
        noneSettings = new TiltSettings(TiltSettings.TiltType.NONE, viewWidth, viewHeight);

        // A linear or radial src replaces that mode's default, so its edits survive switching
        // modes and back; any other src is only made current.
        if (src != null) {
            currentSettings = src;
            if (src.type == TiltSettings.TiltType.LINEAR) {
                linearSettings = src;
            } else if (src.type == TiltSettings.TiltType.RADIAL) {
                radialSettings = src;
            }
        } else {
            currentSettings = linearSettings;
        }

        focusPaint.setShader(currentSettings.focusShader);
        highlightPaint.setShader(currentSettings.highlightShader);

        // This matrix only places the overlay bitmap; gestures change currentSettings.matrix
        // instead.
        matrix.reset();
        matrix.postScale(SCALE, SCALE);
    }

    /**
     * Draws the bitmap at SCALE, cut by the focus shader, in its own layer, and draws nothing for
     * NONE; it builds fresh paints, so no controller instance is needed.
     */
    public static void drawMaskedBitmap(Canvas canvas, Bitmap bitmap, int width, int height, TiltSettings settings) {
        if (settings.type != TiltSettings.TiltType.NONE) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setFilterBitmap(true);
            // The separate layer makes the DST_IN rectangle mask only
            // what is drawn here, not the photo underneath.
            int id = canvas.saveLayer(0.0F, 0.0F, width, height, paint, Canvas.ALL_SAVE_FLAG);
            Matrix matrix = new Matrix();
            matrix.postScale(SCALE, SCALE);
            canvas.drawBitmap(bitmap, matrix, paint);
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setShader(settings.focusShader);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            canvas.drawRect(0.0F, 0.0F, width, height, paint);
            canvas.restoreToCount(id);
        }
    }

    /**
     * With step 12: frames 1 to 16 rise as frame * 12 (frame 10 gives 120), frame 17 jumps to 230,
     * frames 18 to 34 hold 230, and later frames fall as (51 - frame) * 12 (frame 50 gives 12,
     * frame 51 gives 0).
     */
    public int alphaAt(int frame) {
        if (frame == this.center - this.feather - 1) {
            return this.maxAlpha;
        } else if (frame < this.center - this.feather) {
            return frame * this.step;
        } else {
            return frame > this.center + this.feather ? (this.frameCount - frame) * this.step : this.maxAlpha;
        }
    }

    public void drawOverlay(Canvas canvas, Bitmap overlay, int viewWidth, int viewHeight) {
        if (currentSettings.type != TiltSettings.TiltType.NONE) {
            // The layer keeps the DST_IN mask from erasing the base bitmap already on the canvas.
            int id = canvas.saveLayer(0.0F, 0.0F, viewWidth, viewHeight, bitmapPaint, Canvas.ALL_SAVE_FLAG);
            if (!touching && overlay != null && !overlay.isRecycled()) {
                canvas.drawBitmap(overlay, matrix, bitmapPaint);
            }

            if (touching) {
                // While a finger is down the overlay is hidden and a white fill of alpha 0xdf, cut
                // by the highlight shader below, shows the focus shape being moved.
                canvas.drawRect(0.0F, 0.0F, viewWidth, viewHeight, maskPaint);
            } else if (animating) {
                // fadePaint's alpha is set per frame by FadeAnimationTask, so this fill fades the
                // highlight shape in and out.
                canvas.drawRect(0.0F, 0.0F, viewWidth, viewHeight, fadePaint);
            }

            // The focus mask is used only when idle; while touching or fading, the highlight paint
            // is used.
            canvas.drawRect(0.0F, 0.0F, viewWidth, viewHeight, !touching && !animating ? focusPaint : highlightPaint);
            canvas.restoreToCount(id);
        }
    }

    /**
     * Degrees of the vector from pointer 1 to pointer 0, from atan2, in the range -180 to 180; the
     * event must hold two pointers.
     */
    public final float computeAngle(MotionEvent event) {
        double deltaX = event.getX(0) - event.getX(1);
        double deltaY = event.getY(0) - event.getY(1);
        double radians = Math.atan2(deltaY, deltaX);
        return (float) Math.toDegrees(radians);
    }

    /**
     * NONE switches without a fade; linear and radial restart it.
     */
    public void setMode(TiltSettings.TiltType mode) {
        if (mode == TiltSettings.TiltType.LINEAR) {
            currentSettings = linearSettings;
            startFade();
        } else if (mode == TiltSettings.TiltType.RADIAL) {
            currentSettings = radialSettings;
            startFade();
        } else if (mode == TiltSettings.TiltType.NONE) {
            currentSettings = noneSettings;
        }

        focusPaint.setShader(currentSettings.focusShader);
        highlightPaint.setShader(currentSettings.highlightShader);

        this.view.postInvalidate();
    }

    public final float computeSpacing(MotionEvent e) {
        float x = e.getX(0) - e.getX(1);
        float y = e.getY(0) - e.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    public final void computeMidpoint(PointF point, MotionEvent event) {
        float x = (event.getX(0) + event.getX(1)) / 2.0F;
        float y = (event.getY(0) + event.getY(1)) / 2.0F;
        point.set(x, y);
    }

    public boolean onTouch(MotionEvent event) {
        // Returning false for NONE leaves the touch unconsumed.
        if (currentSettings.type == TiltSettings.TiltType.NONE) {
            return false;
        } else {
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN: {
                    touching = true;
                    startMatrix.set(currentSettings.matrix);
                    startPoint.set(event.getX(), event.getY());
                    touchMode = 1;
                    touchPoints = null;
                    break;
                }

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL: {
                    touchMode = 0;
                    touching = false;
                    touchPoints = null;
                    break;
                }

                case MotionEvent.ACTION_POINTER_UP: {
                    // The finger left down drags on from the pinched matrix, from where it is now.
                    int index = event.getActionIndex() == 0 ? 1 : 0;
                    startMatrix.set(currentSettings.matrix);
                    startPoint.set(event.getX(index), event.getY(index));
                    touchMode = 0;
                    touchPoints = null;
                    break;
                }

                case MotionEvent.ACTION_MOVE: {
                    if (touchMode == 1) {
                        currentSettings.matrix.set(startMatrix);
                        currentSettings.matrix.postTranslate(event.getX() - startPoint.x, event.getY() - startPoint.y);
                    } else if (touchMode == 2 && event.getPointerCount() == 2) {
                        float newDist = computeSpacing(event);
                        currentSettings.matrix.set(startMatrix);
                        // Pinches narrower than 10 px skip scaling, since a tiny divisor-sized
                        // distance gives extreme ratios; e.g. a start of 100 px and a current 150
                        // px scale by 1.5 about midPoint.
                        if (newDist > 10.0F) {
                            float scale = newDist / startDistance;
                            currentSettings.matrix.postScale(scale, scale, this.midPoint.x, this.midPoint.y);
                        }

                        if (touchPoints != null) {
                            rotation = computeAngle(event);
                            float delta = rotation - startAngle;
                            // Rotation is the change in finger angle since the second finger
                            // landed: 30 to 45 degrees turns 15 degrees about the centre of width
                            // by height, the bitmap size.
                            currentSettings.matrix.postRotate(delta, (float) (width / 2), (float) (height / 2));
                        } else {
                            // Without recorded touch points the pinch falls back to a plain drag
                            // from the snapshot.
                            currentSettings.matrix.set(startMatrix);
                            currentSettings.matrix.postTranslate(event.getX() - startPoint.x, event.getY() - startPoint.y);
                        }
                    } else {
                        currentSettings.matrix.set(startMatrix);
                        currentSettings.matrix.postTranslate(event.getX() - startPoint.x, event.getY() - startPoint.y);
                    }
                    break;
                }

                case MotionEvent.ACTION_POINTER_DOWN: {
                    startDistance = computeSpacing(event);
                    // Below 10 px touchMode is left unchanged, though touchPoints and startAngle
                    // are still recorded.
                    if (startDistance > 10.0F) {
                        startMatrix.set(currentSettings.matrix);
                        computeMidpoint(midPoint, event);
                        touchMode = 2;
                    }

                    touchPoints = new float[4];
                    touchPoints[0] = event.getX(0);
                    touchPoints[1] = event.getX(1);
                    touchPoints[2] = event.getY(0);
                    touchPoints[3] = event.getY(1);
                    startAngle = computeAngle(event);
                }
            }

            // Runs after any handled action so the shaders follow the matrix, and the paints take
            // the shaders from the settings again afterwards.
            currentSettings.update();
            focusPaint.setShader(currentSettings.focusShader);
            highlightPaint.setShader(currentSettings.highlightShader);
            view.postInvalidate();
            return true;
        }
    }

    public void startFade() {
        frame = 0;
        step = maxAlpha / (center - feather);
        animating = true;
        // A restart cancels any pending frame first, so two chains never run at once.
        view.removeCallbacks(animator);
        view.post(animator);
    }

    public class FadeAnimationTask implements Runnable {

        @Override
        public void run() {
            long now = System.nanoTime();

            // Frames to advance from elapsed time: 120 ms since the last run gives 120 / 50 = 2,
            // and less than one frame's duration still advances by 1.
            int skip = (int) ((now - lastTime) / 1E6F) / frameDuration;
            if (skip <= 0) skip = 1;

            // The first frame always advances by exactly 1, since lastTime may be left over from
            // an earlier fade.
            frame = frame == 0 ? frame + 1 : frame + skip;
            int alpha = alphaAt(frame);
            boolean changed = alpha != fadePaint.getAlpha();
            fadePaint.setAlpha(alpha);
            boolean next = true;
            // At or past frameCount the fade ends and no further frame is posted.
            if (frame >= frameCount) {
                animating = false;
                next = false;
            }

            if (next) {
                view.postDelayed(this, frameDelay);
            }

            // Frames on the plateau keep the alpha already drawn, so they are not redrawn; the last
            // frame always is, as the fade ends.
            if (changed || !next) {
                view.invalidate();
            }

            lastTime = System.nanoTime();
        }
    }
}
