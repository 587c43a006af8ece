package app.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;

import com.bramerel.collage.musically.grid.canvas.DecorateView;
import com.bramerel.collage.musically.grid.decorate.DecorateData;
import com.bramerel.collage.musically.grid.decorate.TransformMatrix;
import com.bramerel.collage.musically.grid.effect.ImageProcessor;
import com.bramerel.collage.musically.grid.sticker.StickerData;

import app.decorate.DecorateListener;

/**
 * A sticker on the photo. It draws its bitmap, with its effects, at transform's matrix; the user
 * drags it, turns and scales it by the scale handle (bottom right) and deletes it by the remove
 * handle (top left), both shown while it is selected. The effects (blur, motion blur, focal zoom,
 * hair colour) make getSavedStickerBitmap(), at the source's size; the opacity stays in paint, so
 * the saved image draws that bitmap with paint at the same matrix and position.
 */
public class StickerView extends DecorateView {

    public static final int TOUCH_NONE = 0;
    public static final int TOUCH_DRAG = 1;
    public static final int TOUCH_SCALE = 2;

    public interface EditModeListener {
        void onEditStart(StickerView sticker);

        void onEditEnd(StickerView sticker);
    }

    public StickerData transform = new StickerData();
    /**
     * The decoration base's view of the same matrix: its transform is transform.matrix itself.
     */
    public DecorateData decorateData = new DecorateData();
    /**
     * The paint's alpha is the sticker's opacity, kept out of savedBitmap. Filtering smooths the
     * bitmap when it is scaled or turned.
     */
    public Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    public Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * The sticker as given, before the hair colour.
     */
    public Bitmap baseBitmap;
    /**
     * The sticker tinted with the hair colour; null until a colour is picked.
     */
    public Bitmap colorBitmap;
    /**
     * Starts as the same object as baseBitmap, and applyEffects replaces it.
     */
    public Bitmap savedBitmap;
    public Bitmap removeIcon;
    public Bitmap scaleIcon;
    public int resId;
    public String path;

    public int colorStickerIndex = 0;
    public int blurSticker = 0;
    public float motionBlurDistance = 0;
    public float motionBlurAngle = 0;
    public int focalZoomHorizontal = 0;
    public int focalZoomVertical = 0;

    public boolean viewSelected = false;
    /**
     * False until the sticker has a place: then it is centred once the view has a size.
     */
    public boolean placed = false;
    public int touchMode = TOUCH_NONE;
    public float lastX, lastY;

    public DecorateListener.TouchUpListener selectedListener;
    public EditModeListener editModeListener;

    /**
     * data is a place to start from (its matrix and position); null centres the sticker in the
     * view. resId and path say where the bitmap came from (-1 and null for none).
     */
    public StickerView(Context context, Bitmap bitmap, StickerData data, Bitmap removeIcon, Bitmap scaleIcon, int resId, String path) {
        super(context);
        this.baseBitmap = bitmap;
        this.savedBitmap = bitmap;
        this.removeIcon = removeIcon;
        this.scaleIcon = scaleIcon;
        this.resId = resId;
        this.path = path;
        if (data != null) {
            // set copies the values, so later changes to data do not move this sticker.
            transform.matrix.set(data.matrix);
            transform.positionX = data.positionX;
            transform.positionY = data.positionY;
            placed = true;
        }
        // Both objects share one matrix, so a move made through either is seen by the other.
        decorateData.transform = transform.matrix;

        framePaint.setStyle(Paint.Style.STROKE);
        // A 2 dp frame line.
        framePaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
        framePaint.setColor(Color.WHITE);
    }

    public void setTextAndStickerSelectedListener(DecorateListener.TouchUpListener listener) {
        this.selectedListener = listener;
    }

    public void setStickerViewEditModeListener(EditModeListener listener) {
        this.editModeListener = listener;
    }

    public StickerData getStickerData() {
        return transform;
    }

    @Override
    public DecorateData getData() {
        return decorateData;
    }

    /**
     * Copies the values in, so transform.matrix stays the one object getData() hands out.
     */
    @Override
    public void setMatrix(TransformMatrix matrix) {
        transform.matrix.set(matrix);
        invalidate();
    }

    public Bitmap getSavedStickerBitmap() {
        return savedBitmap;
    }

    public int getBitmapAlpha() {
        return paint.getAlpha();
    }

    public void setBitmapAlpha(int alpha) {
        // The opacity stays in paint and is not baked into the bitmap.
        paint.setAlpha(alpha);
        invalidate();
    }

    public int getBlurSticker() {
        return blurSticker;
    }

    /**
     * Blur radius 0 to 25.
     */
    public void setBlurSticker(int blur) {
        blurSticker = blur;
        applyEffects();
    }

    public float getMotionBlurDistance() {
        return motionBlurDistance;
    }

    public float getMotionBlurAngle() {
        return motionBlurAngle;
    }

    /**
     * Smears the sticker along the angle (radians); a distance of 1 is 4 % of the sticker's longer
     * side, 0 is off.
     */
    public void setMotionBlur(float distance, float angle) {
        motionBlurDistance = distance;
        motionBlurAngle = angle;
        applyEffects();
    }

    public int getFocalZoomHorizontal() {
        return focalZoomHorizontal;
    }

    public int getFocalZoomVertical() {
        return focalZoomVertical;
    }

    /**
     * Zoom blur out of the sticker's centre, each way on its own; 100 streaks to 20 % beyond the
     * sticker's size, 0 is off.
     */
    public void setFocalZoom(int horizontal, int vertical) {
        focalZoomHorizontal = horizontal;
        focalZoomVertical = vertical;
        applyEffects();
    }

    public int getColorStickerIndex() {
        return colorStickerIndex;
    }

    public void setColorStickerIndex(int index) {
        // Does not redraw. The colour itself arrives through setColorBitmap.
        colorStickerIndex = index;
    }

    /**
     * The hair-coloured copy of baseBitmap; the effects start from it.
     */
    public void setColorBitmap(Bitmap bitmap) {
        colorBitmap = bitmap;
        applyEffects();
    }

    /**
     * A new sticker bitmap, such as the eraser's result; its colour is part of it, so no hair colour
     * is picked any more.
     */
    public void setStickerSource(Bitmap bitmap) {
        baseBitmap = bitmap;
        colorBitmap = null;
        colorStickerIndex = 0;
        applyEffects();
    }

    /**
     * Sets every effect at once: motion blur distance and angle, blur, focal zoom horizontal and
     * vertical. The eraser's result already carries the effects, so it is set with zeros.
     */
    public void setEffects(float motionDistance, float motionAngle, int blur, int focalHorizontal, int focalVertical) {
        motionBlurDistance = motionDistance;
        motionBlurAngle = motionAngle;
        blurSticker = blur;
        focalZoomHorizontal = focalHorizontal;
        focalZoomVertical = focalVertical;
        applyEffects();
    }

    /**
     * Makes savedBitmap from the coloured (or base) bitmap: blur, then motion blur, then focal zoom.
     */
    public void applyEffects() {
        Bitmap result = colorBitmap != null ? colorBitmap : baseBitmap;
        // With no bitmap at all, savedBitmap is left as it was.
        if (result == null) return;

        if (blurSticker > 0) {
            // A processor is made for each call and released right away.
            ImageProcessor processor = new ImageProcessor();
            result = processor.process(getContext(), result, blurSticker);
            processor.release();
        }

        // Measured after the blur, on the bitmap being smeared.
        int longSide = Math.max(result.getWidth(), result.getHeight());
        if (motionBlurDistance > 0) {
            // Distance 1 on a 500 px long side gives 20 px and 21 samples. Distance 5 gives 100
            // px, but the samples stop at 32.
            float length = motionBlurDistance * 0.04f * longSide;
            int samples = Math.max(2, Math.min(32, (int) length + 1));
            float[] scale = new float[samples], dx = new float[samples], dy = new float[samples];
            for (int k = 0; k < samples; k++) {
                // t runs from -length/2 to +length/2, so the smear spreads both ways and the
                // sticker does not shift.
                float t = length * ((float) k / (samples - 1) - 0.5f);
                // A scale of 1 makes each sample a pure shift. The same array serves as both
                // scaleX and scaleY.
                scale[k] = 1;
                dx[k] = t * (float) Math.cos(motionBlurAngle);
                dy[k] = t * (float) Math.sin(motionBlurAngle);
            }
            result = averageSamples(result, scale, scale, dx, dy);
        }

        if (focalZoomHorizontal > 0 || focalZoomVertical > 0) {
            int samples = 16;
            float[] scaleX = new float[samples], scaleY = new float[samples], zero = new float[samples];
            for (int k = 0; k < samples; k++) {
                float t = (float) k / (samples - 1);
                // A setting of 100 ends at 1/1.2 ≈ 0.833: each pixel takes content from nearer the
                // centre, stretched up to 20 % beyond the sticker's size.
                scaleX[k] = 1 / (1 + focalZoomHorizontal / 500f * t);
                scaleY[k] = 1 / (1 + focalZoomVertical / 500f * t);
            }
            // The offsets are zero, so the zoom stays centred.
            result = averageSamples(result, scaleX, scaleY, zero, zero);
        }

        // The previous bitmap is not recycled here, since it can be baseBitmap or colorBitmap.
        savedBitmap = result;
        invalidate();
    }

    /**
     * Each pixel becomes the average (premultiplied) of the source pixels at centre + (p - centre)
     * * scale + d, one per sample; samples outside the bitmap count as transparent.
     */
    public static Bitmap averageSamples(Bitmap source, float[] scaleX, float[] scaleY, float[] dx, float[] dy) {
        int width = source.getWidth();
        int height = source.getHeight();
        int[] pixels = new int[width * height];
        int[] out = new int[width * height];
        // getPixels returns unpremultiplied ARGB, so alpha is weighted in below.
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        float cx = width / 2f, cy = height / 2f;
        int samples = dx.length;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                long a = 0, r = 0, g = 0, b = 0;
                for (int k = 0; k < samples; k++) {
                    // Samples at the pixel's centre (+0.5) and takes the pixel it falls in.
                    int sx = (int) Math.floor(cx + (x + 0.5f - cx) * scaleX[k] + dx[k]);
                    int sy = (int) Math.floor(cy + (y + 0.5f - cy) * scaleY[k] + dy[k]);
                    // A skipped sample still counts in a / samples, so edges fade toward
                    // transparent.
                    if (sx < 0 || sy < 0 || sx >= width || sy >= height) continue;
                    int color = pixels[sy * width + sx];
                    int alpha = color >>> 24;
                    a += alpha;
                    // Colour is weighted by alpha, so transparent pixels do not darken the mix.
                    r += ((color >> 16) & 0xFF) * alpha;
                    g += ((color >> 8) & 0xFF) * alpha;
                    b += (color & 0xFF) * alpha;
                }
                // Alpha is averaged over all samples, colour over the alpha. Example: an opaque
                // red sample plus one outside gives alpha 127 and red 255.
                out[y * width + x] = a == 0 ? 0 : (int) ((a / samples) << 24 | (r / a) << 16 | (g / a) << 8 | (b / a));
            }
        }
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(out, 0, width, 0, 0, width, height);
        return result;
    }

    /**
     * Selecting and deselecting tell the edit mode listener, once per change.
     */
    public void setViewSelected(boolean selected) {
        // Repeating the current state neither redraws nor tells the listener.
        if (viewSelected == selected) return;
        viewSelected = selected;
        if (editModeListener != null) {
            if (selected) {
                editModeListener.onEditStart(this);
            } else {
                editModeListener.onEditEnd(this);
            }
        }
        invalidate();
    }

    @Override
    public void onRemoved() {
        // A removed sticker is deselected, so the listener still gets onEditEnd.
        setViewSelected(false);
    }

    /**
     * The first time the view has a size, an unplaced sticker goes to its middle, scaled down to
     * at most half the shorter side.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Runs once. A sticker given data, a zero size or no bitmap is skipped.
        if (placed || w <= 0 || h <= 0 || savedBitmap == null) return;
        placed = true;
        int bw = savedBitmap.getWidth(), bh = savedBitmap.getHeight();
        // A view of 1080 by 1920 and a bitmap of 800 by 600 give min(1, 540 / 800) = 0.675. A
        // small bitmap is never enlarged.
        float scale = Math.min(1f, Math.min(w, h) / 2f / Math.max(bw, bh));
        transform.matrix.reset();
        // The bitmap's centre goes to the origin, is scaled there, then moved to the view's
        // centre. Since each step is post-applied, this order matters.
        transform.matrix.postTranslate(-transform.positionX - bw / 2f, -transform.positionY - bh / 2f);
        transform.matrix.postScale(scale, scale);
        transform.matrix.postTranslate(w / 2f, h / 2f);
    }

    /**
     * The sticker's corners on the view: top left, top right, bottom right, bottom left.
     */
    public float[] getCorners() {
        float left = transform.positionX, top = transform.positionY;
        // savedBitmap must not be null here.
        float right = left + savedBitmap.getWidth(), bottom = top + savedBitmap.getHeight();
        float[] corners = {left, top, right, top, right, bottom, left, bottom};
        transform.matrix.mapPoints(corners);
        return corners;
    }

    @Override
    public boolean isTouchInside(float x, float y) {
        Matrix inverse = new Matrix();
        // A matrix that cannot be inverted, such as a scale of 0, counts as a touch outside.
        if (savedBitmap == null || !transform.matrix.invert(inverse)) return false;
        float[] point = {x, y};
        inverse.mapPoints(point);
        float px = point[0] - transform.positionX, py = point[1] - transform.positionY;
        return px >= 0 && py >= 0 && px < savedBitmap.getWidth() && py < savedBitmap.getHeight();
    }

    public static boolean isOnHandle(Bitmap icon, float cx, float cy, float x, float y) {
        if (icon == null) return false;
        // A circle centred on the corner, whose radius is half the icon's larger side.
        float radius = Math.max(icon.getWidth(), icon.getHeight()) / 2f;
        return (x - cx) * (x - cx) + (y - cy) * (y - cy) <= radius * radius;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A recycled bitmap cannot be drawn.
        if (savedBitmap == null || savedBitmap.isRecycled()) return;

        canvas.save();
        canvas.concat(transform.matrix);
        canvas.drawBitmap(savedBitmap, transform.positionX, transform.positionY, paint);
        canvas.restore();

        if (viewSelected) {
            float[] c = getCorners();
            for (int i = 0; i < 4; i++) {
                // Wraps from the last corner back to the first to close the frame.
                int j = (i + 1) % 4;
                canvas.drawLine(c[2 * i], c[2 * i + 1], c[2 * j], c[2 * j + 1], framePaint);
            }
            if (removeIcon != null) {
                // Each handle is centred on its corner, so it follows the sticker when it turns.
                canvas.drawBitmap(removeIcon, c[0] - removeIcon.getWidth() / 2f, c[1] - removeIcon.getHeight() / 2f, null);
            }
            if (scaleIcon != null) {
                canvas.drawBitmap(scaleIcon, c[4] - scaleIcon.getWidth() / 2f, c[5] - scaleIcon.getHeight() / 2f, null);
            }
        }
    }

    /**
     * A touch outside the sticker deselects it and goes on to the views below.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        if (savedBitmap == null) return false;

        // getAction() keeps the pointer index bits, so a second finger's events match no case and
        // return false.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                float[] c = getCorners();
                // Only a selected sticker shows its handles, so the first tap selects and a later
                // tap can delete.
                if (viewSelected && isOnHandle(removeIcon, c[0], c[1], x, y)) {
                    touchMode = TOUCH_NONE;
                    showDeleteConfirmDialog(getContext(), this);
                    return true;
                }
                if (viewSelected && isOnHandle(scaleIcon, c[4], c[5], x, y)) {
                    touchMode = TOUCH_SCALE;
                } else if (isTouchInside(x, y)) {
                    touchMode = TOUCH_DRAG;
                } else {
                    setViewSelected(false);
                    return false;
                }
                lastX = x;
                lastY = y;
                setViewSelected(true);
                if (selectedListener != null) {
                    // Only touches that hit the sticker reach the listener.
                    selectedListener.onTouchDown(decorateData);
                }
                return true;
            }

            case MotionEvent.ACTION_MOVE:
                if (touchMode == TOUCH_DRAG) {
                    transform.matrix.postTranslate(x - lastX, y - lastY);
                } else if (touchMode == TOUCH_SCALE) {
                    // Scales by the change of the finger's distance from the centre and turns by
                    // the change of its angle around it.
                    float[] center = {transform.positionX + savedBitmap.getWidth() / 2f,
                            transform.positionY + savedBitmap.getHeight() / 2f};
                    // Mapped onto the view so that the finger and the centre share coordinates.
                    transform.matrix.mapPoints(center);
                    float oldDx = lastX - center[0], oldDy = lastY - center[1];
                    float newDx = x - center[0], newDy = y - center[1];
                    float oldLength = (float) Math.hypot(oldDx, oldDy);
                    float newLength = (float) Math.hypot(newDx, newDy);
                    // A finger on the centre has no length or angle to compare.
                    if (oldLength > 0 && newLength > 0) {
                        float scale = newLength / oldLength;
                        // Crossing ±180° can give about -350°, which turns the sticker the same as
                        // +10°.
                        float degrees = (float) Math.toDegrees(Math.atan2(newDy, newDx) - Math.atan2(oldDy, oldDx));
                        // Scaling and turning about the mapped centre keeps that centre in place.
                        transform.matrix.postScale(scale, scale, center[0], center[1]);
                        transform.matrix.postRotate(degrees, center[0], center[1]);
                    }
                }
                // Each move is measured from the previous event, not from the first touch.
                lastX = x;
                lastY = y;
                invalidate();
                return true;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touchMode = TOUCH_NONE;
                if (selectedListener != null) {
                    selectedListener.onTouchUp(this);
                }
                // The selected listener gets the view, while touchUpListener gets the data.
                if (touchUpListener != null) {
                    touchUpListener.onTouchUp(decorateData);
                }
                invalidate();
                return true;
        }
        return false;
    }
}
